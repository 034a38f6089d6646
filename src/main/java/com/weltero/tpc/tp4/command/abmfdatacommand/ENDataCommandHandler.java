/*
 * Enables or disables a button from the first significant character of the parameter. That
 * character is read as a digit, or otherwise by its code point. Zero disables, any other value
 * enables, and non-button elements are ignored.
 */
package com.weltero.tpc.tp4.command.abmfdatacommand;

import com.weltero.tpc.fragments.Tp4Fragment;
import com.weltero.tpc.tp4.model.controls.BaseModel;
import com.weltero.tpc.tp4.model.controls.ButtonModel;

public final class ENDataCommandHandler implements ABMFHandler {
    @Override
    public void handle(BaseModel element, String parameters, Tp4Fragment fragment) {
        if (element instanceof ButtonModel) {
            ButtonModel buttonModel = (ButtonModel) element;
            Integer enableValue = null;
            if (parameters != null && parameters.length() > 0) {
                // Leading spaces and zeros are stripped first, so "007" reads as 7 and "000" falls
                // to the zero case below.
                String processedValue = parameters.replaceAll("^[ 0]+", "");
                if (processedValue.length() > 0) {
                    try {
                        enableValue = Integer.parseInt(processedValue.substring(0, 1));
                    } catch (NumberFormatException e) {
                        try {
                            // A non-digit first character counts by its code point, e.g. "A" gives
                            // 65 and so enables the button.
                            enableValue = processedValue.codePointAt(0);
                        } catch (NumberFormatException ignore) {
                        }
                    }
                } else {
                    enableValue = 0; //only spaces and zeros == 0
                }
            }

            // Code points above 0xFFFF, such as a surrogate pair, fail this check. A null or empty
            // parameter also leaves the button unchanged.
            if (enableValue != null && enableValue >= 0x0000 && enableValue <= 0xFFFF) {
                buttonModel.setDisabled(enableValue == 0);
            }
        }
    }
}
