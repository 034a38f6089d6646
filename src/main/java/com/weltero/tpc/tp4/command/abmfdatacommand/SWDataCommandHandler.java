package com.weltero.tpc.tp4.command.abmfdatacommand;

import com.weltero.tpc.fragments.Tp4Fragment;
import com.weltero.tpc.tp4.model.controls.BaseModel;
import com.weltero.tpc.tp4.model.controls.ButtonModel;

/**
 * Parses a !SW data command and applies the result to the model. This sets the hidden state.
 */
public final class SWDataCommandHandler implements ABMFHandler {
    @Override
    public void handle(BaseModel model,
                       String parameters,
                       Tp4Fragment page) {

        if (model instanceof ButtonModel) {
            ButtonModel button = (ButtonModel) model;

            Integer hidden = null;
            // Null or empty parameters leave the hidden state unchanged.
            if (parameters != null && parameters.length() > 0) {
                //First, remove leading zeros and spaces
                String number = parameters.replaceAll("^[ 0]+", "");
                //Next, read the first character as a decimal digit
                if (number.length() > 0)
                    try {
                        // Only the first remaining character counts, so "0 12" gives 1 and shows
                        // the button.
                        hidden = Integer.parseInt(number.substring(0, 1));
                    } catch (NumberFormatException e) {//Not a decimal digit
                        try {//Use the character code instead
                            hidden = number.codePointAt(0);
                        } catch (NumberFormatException e2) {
                        }
                    }
                else //Only zeros and spaces, so the value is 0
                    hidden = 0;
            }
            // A non-digit such as 'A' gives 65 and shows the button; characters above 0xFFFF are
            // ignored.
            if (hidden != null && (hidden >= 0x00 && hidden <= 0xFFFF)) {
                //A value of 0 hides the button
                button.setHidden(hidden == 0);
            }
        }
    }
}
