/*
 * Enables or disables the button models at one address from the first value character: code point
 * zero disables, and any other code point enables.
 */
package com.weltero.tpc.tp4.command;

import com.weltero.tpc.fragments.Tp4Fragment;
import com.weltero.tpc.tp4.model.controls.BaseModel;
import com.weltero.tpc.tp4.model.controls.ButtonModel;

public class AENACommandHandler extends ACommandHandler {
    private short ena;

    @Override
    public void parse(String fullCommand, short addressPort, Tp4Fragment fragment) {
        super.parse(fullCommand, addressPort, fragment);
        ena = (short)((value != null && value.length() >= 1) ? value.codePointAt(0) : 0);
        // Any nonzero code point is reduced to 1.
        if (ena != 0)
            ena = 1;
    }

    @Override
    protected void performAction(BaseModel controller) {
        // Page models reach here too but are left unchanged.
        if (controller instanceof ButtonModel)
            ((ButtonModel)controller).setDisabled(ena == 0);
    }
}
