/*
 * Parses the command value as an integer maximum text length and, only when parsing succeeded,
 * applies it to every button model at the addressed codes through the inherited execute loop.
 */
package com.weltero.tpc.tp4.command;

import com.weltero.tpc.fragments.Tp4Fragment;
import com.weltero.tpc.tp4.model.controls.ButtonModel;
import com.weltero.tpc.utils.Logger;

/**
 *
 * ^BML Defines the maximum authorized length of button text.
 *
 */
public final class BMLCommandHandler extends ButtonModelCommandHandler {

    private Integer maxTextLength;

    @Override
    public void parse(String command, short port, Tp4Fragment tp4Fragment) {
        super.parse(command, port, tp4Fragment);

        try {
            // Integer.decode accepts decimal, "0x" or "#" hex and leading-zero octal, so "010"
            // gives 8 and "#20" gives 32; a parse failure is logged and leaves null.
            maxTextLength = value != null ? Integer.decode(value) : null;
        } catch (NumberFormatException e) {
            Logger.w(e);
            maxTextLength = null;
        }
    }

    @Override
    public void execute(Tp4Fragment tp4Fragment) {
        if (maxTextLength != null) {
            super.execute(tp4Fragment);
        }
    }

    @Override
    protected void performAction(ButtonModel buttonModel) {
        buttonModel.setMaxTextLength(maxTextLength);
    }

}
