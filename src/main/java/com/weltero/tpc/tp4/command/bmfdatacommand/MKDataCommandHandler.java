/*
 * Stores the data unchanged as the input mask of a button; any target that is not a ButtonModel is
 * left untouched.
 */
package com.weltero.tpc.tp4.command.bmfdatacommand;

import com.weltero.tpc.fragments.Tp4Fragment;
import com.weltero.tpc.tp4.model.controls.BaseModel;
import com.weltero.tpc.tp4.model.controls.ButtonModel;

import java.util.Collection;

public final class MKDataCommandHandler implements BMFHandler {

    @Override
    public void handle(BaseModel target, Collection<Short> states, String data, Tp4Fragment tp4Fragment) {
        //Check if it is a button controller
        if (target instanceof ButtonModel) {
            ButtonModel buttonController = (ButtonModel) target;
            buttonController.setInputMask(data);
        }
    }
}
