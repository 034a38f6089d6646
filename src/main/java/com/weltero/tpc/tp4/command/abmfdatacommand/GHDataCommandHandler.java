/*
 * Sets a button's high range from the parameter, decoded as a decimal, hex or octal integer. Only
 * values within plus or minus 999999999 are kept.
 */
package com.weltero.tpc.tp4.command.abmfdatacommand;

import com.weltero.tpc.fragments.Tp4Fragment;
import com.weltero.tpc.tp4.model.controls.BaseModel;
import com.weltero.tpc.tp4.model.controls.ButtonModel;
import com.weltero.tpc.utils.Logger;

public final class GHDataCommandHandler implements ABMFHandler {
    @Override
    public void handle(BaseModel element, String parameters, Tp4Fragment fragment) {
        if (element instanceof ButtonModel) {
            ButtonModel buttonModel = (ButtonModel) element;
            Integer range = null;
            try {
                // Bad text is logged and leaves the range unchanged. A leading zero makes the text
                // octal, so "010" gives 8.
                range = Integer.decode(parameters);
            } catch (Exception e) {
                Logger.w(e.toString());
            }

            if (range != null && range >= -999999999 && range <= 999999999) {
                buttonModel.setRangeHigh(range);
            }
        }
    }
}
