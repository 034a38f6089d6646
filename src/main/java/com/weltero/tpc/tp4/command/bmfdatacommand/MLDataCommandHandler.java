/*
 * Decodes the data as an integer and sets it as a button's maximum text length, so "0x20" gives
 * 32.
 */
package com.weltero.tpc.tp4.command.bmfdatacommand;

import com.weltero.tpc.fragments.Tp4Fragment;
import com.weltero.tpc.tp4.model.controls.BaseModel;
import com.weltero.tpc.tp4.model.controls.ButtonModel;
import com.weltero.tpc.utils.Logger;

import java.util.Collection;

public final class MLDataCommandHandler implements BMFHandler {

    @Override
    public void handle(BaseModel target, Collection<Short> states, String data, Tp4Fragment tp4Fragment) {
        Integer maxLength;
        try {
            // A value that fails to decode is logged, and the command stops before the target is
            // touched.
            maxLength = Integer.decode(data);
        } catch (NumberFormatException e) {
            Logger.w(e);
            return;
        }
        //Check if it is a button controller
        if (target instanceof ButtonModel) {
            ButtonModel buttonController = (ButtonModel) target;
            buttonController.setMaxTextLength(maxLength);
        }
    }
}
