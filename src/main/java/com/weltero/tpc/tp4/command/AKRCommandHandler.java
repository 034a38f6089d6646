/*
 * Opens the keyboard popup with no text or prompt, passing the whole command text unchanged as the
 * command in the dialog bundle.
 */
package com.weltero.tpc.tp4.command;

import com.weltero.tpc.fragments.Tp4Fragment;
import com.weltero.tpc.view.dialogs.KeyboardDialog;

/**
 * Keypad popup command.
 */
public final class AKRCommandHandler implements CommandHandler {
    private String command;

    @Override
    public void parse(String fullCommand, short addressPort, Tp4Fragment fragment) {
        command = fullCommand;
    }

    @Override
    public void execute(Tp4Fragment fragment) {
        if (fragment != null)
            fragment.popupManager.showKeyboard(KeyboardDialog.createBundle(0, (short) 0, null, null, command));
    }
}
