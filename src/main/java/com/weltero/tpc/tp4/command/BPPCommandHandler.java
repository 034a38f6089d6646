/*
 * Decodes the command value as the password character code and sets it on every addressed button
 * model; when decoding fails, execution is skipped.
 */
package com.weltero.tpc.tp4.command;

import com.weltero.tpc.fragments.Tp4Fragment;
import com.weltero.tpc.tp4.model.controls.ButtonModel;
import com.weltero.tpc.utils.Logger;

/**
 *
 * ^BPP Sets the password protection character of a button.
 *
 */
public final class BPPCommandHandler extends ButtonModelCommandHandler {

    private Integer passwordCharacter;

    @Override
    public void parse(String command, short port, Tp4Fragment tp4Fragment) {
        super.parse(command, port, tp4Fragment);

        // A missing value becomes an empty string, so the null check below always passes; decoding
        // "" then fails and leaves passwordCharacter null.
        value = ((value == null) ? "" : value.trim());
        if (value != null) {
            passwordCharacter = null;
            try {
                // Integer.decode accepts decimal or hex, so "42" and "0x2A" both give 42, the code
                // of '*'.
                passwordCharacter = Integer.decode(value);
            } catch (NumberFormatException e) {
                Logger.w(e);
            }
        }
    }

    @Override
    public void execute(Tp4Fragment tp4Fragment) {
        if (passwordCharacter != null) {
            super.execute(tp4Fragment);
        }
    }

    @Override
    protected void performAction(ButtonModel buttonModel) {
        buttonModel.setPasswordProtection(passwordCharacter);
    }
}
