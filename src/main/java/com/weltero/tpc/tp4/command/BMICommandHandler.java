package com.weltero.tpc.tp4.command;

import com.weltero.tpc.fragments.Tp4Fragment;
import com.weltero.tpc.tp4.model.controls.BaseModel;
import com.weltero.tpc.tp4.model.controls.StateModel;

/**
 * ^BMI Sets the chameleon (mask) image of a button, or of the given states of
 * a button.
 *
 */
public final class BMICommandHandler extends RangedStatedCommandHandler {

    @Override
    protected void performAction(BaseModel model, Tp4Fragment tp4Fragment) {
        // State 0 addresses the button itself, so any range that contains it sets the button-level
        // image and ignores the other listed states.
        if (statesRange.contains((short) 0)) {
            model.setChameleonImage(value);
        } else {
            for (Short i : statesRange) {
                // States are numbered from 1 in the command, while getState takes a zero-based
                // index, so state 1 maps to index 0.
                StateModel state = model.getState(i - 1);
                if (state != null) {
                    state.setChameleonImageName(value);
                }
            }
        }
    }
}
