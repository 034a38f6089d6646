/*
 * Sets a button's range down time from a parameter between 1 and 65535. The value is multiplied by
 * 100 before it is stored.
 */
package com.weltero.tpc.tp4.command.abmfdatacommand;

import com.weltero.tpc.fragments.Tp4Fragment;
import com.weltero.tpc.tp4.model.controls.BaseModel;
import com.weltero.tpc.tp4.model.controls.ButtonModel;
import com.weltero.tpc.utils.Logger;

public final class GDDataCommandHandler implements ABMFHandler {
    @Override
    public void handle(BaseModel element, String parameters, Tp4Fragment fragment) {
        if (element instanceof ButtonModel) {
            ButtonModel buttonModel = (ButtonModel) element;
            Integer holdTime = null;
            try {
                // Integer.decode also accepts hex and octal prefixes, so "0x10" gives 16 and a
                // stored time of 1600. Text it cannot parse is logged and ignored.
                holdTime = Integer.decode(parameters);
            } catch (Exception e) {
                Logger.w(e.toString());
            }

            if (holdTime != null && holdTime >= 1 && holdTime <= 0xFFFF) {
                buttonModel.setRangeDownTime(holdTime * 100);
            }
        }
    }
}
