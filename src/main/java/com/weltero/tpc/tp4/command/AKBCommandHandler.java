/*
 * Opens the keyboard popup. parse splits the command at the first '-' into a command name and the
 * text after it. execute builds a dialog bundle from name, text and prompt and posts the popup to
 * the UI handler.
 */
package com.weltero.tpc.tp4.command;

import android.os.Bundle;

import com.weltero.tpc.fragments.Tp4Fragment;
import com.weltero.tpc.view.dialogs.KeyboardDialog;

/**
 * Keyboard popup commands. AKEYB, AKEYP and PKEYP take the whole text after '-';
 * other commands split it at ';' into text and prompt.
 */
public final class AKBCommandHandler implements CommandHandler {
    private String cmd;
    private String text;
    private String prompt;

    @Override
    public void parse(String fullCommand, short addressPort, Tp4Fragment fragment) {
        cmd = null;
        text = null;
        prompt = null;

        if (fullCommand != null) {
            int spaceIndex = fullCommand.indexOf('-') + 1;
            // With no '-', the whole trimmed command becomes the name and text and prompt stay
            // null.
            if (spaceIndex <= 0) {
                cmd = fullCommand.trim();
            } else {
                // The name is not trimmed, so "AKEYB -x" gives "AKEYB " and falls into the ';'
                // branch.
                cmd = fullCommand.substring(0, spaceIndex-1);
                if (spaceIndex < fullCommand.length()) {
                    String textValues = fullCommand.substring(spaceIndex).trim();
                    if (cmd.equalsIgnoreCase("AKEYB") || cmd.equalsIgnoreCase("AKEYP") || cmd.equalsIgnoreCase("PKEYP")) {
                        text = textValues;
                    } else {
                        int separatorIndex = textValues.indexOf(';');
                        // Example: "Hello; Enter name" gives text Hello and prompt Enter name; a
                        // trailing ';' leaves prompt null.
                        if (separatorIndex > -1) {
                            text = textValues.substring(0, separatorIndex).trim();
                            separatorIndex++;
                            if (separatorIndex < textValues.length())
                                prompt = textValues.substring(separatorIndex).trim();
                        } else text = textValues.trim();
                    }
                }
            }
        }
    }

    @Override
    public void execute(final Tp4Fragment fragment) {
        if (fragment == null)
            return;

        // The bundle is built on the calling thread and only the popup call is posted.
        final Bundle bundle = KeyboardDialog.createBundle(0, (short) 0, text, prompt, cmd);
        fragment.uiHandler.post(new Runnable() {
            @Override
            public void run() {
                fragment.popupManager.showKeyboard(bundle);
            }
        });
    }

}
