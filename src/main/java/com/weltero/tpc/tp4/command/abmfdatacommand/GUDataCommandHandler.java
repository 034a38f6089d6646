package com.weltero.tpc.tp4.command.abmfdatacommand;

import com.weltero.tpc.fragments.Tp4Fragment;
import com.weltero.tpc.tp4.model.controls.BaseModel;
import com.weltero.tpc.tp4.model.controls.ButtonModel;
import com.weltero.tpc.utils.Logger;

/**
 * Parses a !GU data command and applies the result to the model. This sets the
 * range up time.
 */
public final class GUDataCommandHandler implements ABMFHandler {
    @Override
    public void handle(BaseModel model,
                       String parameters,
                       Tp4Fragment page) {

        // Only buttons carry a range up time; other models are left unchanged.
        if (model instanceof ButtonModel) {
            ButtonModel button = (ButtonModel) model;

            Integer rangeUpTime = null;
            try { //decimal, or hex/octal with a prefix
                rangeUpTime = Integer.decode(parameters);
            } catch (Exception e) {
                Logger.w(e.toString());
            }
            if (rangeUpTime != null && (rangeUpTime >= 0x01 && rangeUpTime <= 0xFFFF)) {
                // Scaled by 100, so 5 becomes 500; the largest accepted value, 0xFFFF, gives
                // 6553500, which fits in an int.
                int time = rangeUpTime * 100;

                button.setRangeUpTime(time);
            }
        }
    }
}
