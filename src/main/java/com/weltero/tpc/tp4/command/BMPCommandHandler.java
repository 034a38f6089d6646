/*
 * Sets a bitmap name on a whole button model or on selected states, and marks it dynamic when the
 * project's resources hold an entry under that name.
 */
package com.weltero.tpc.tp4.command;

import com.weltero.tpc.fragments.Tp4Fragment;
import com.weltero.tpc.tp4.model.controls.BaseModel;
import com.weltero.tpc.tp4.model.controls.StateModel;

/**
 *
 * ^BMP Loads a bitmap file as a button background.
 *
 *
 */
public final class BMPCommandHandler extends RangedStatedCommandHandler {

    @Override
    protected void performAction(BaseModel model, Tp4Fragment tp4Fragment) {
        // An empty name becomes null, so it clears the bitmap and is never marked dynamic.
        if (value != null && value.isEmpty())
            value = null;
        boolean isDynamic = value != null && tp4Fragment.tp4Project.resources.get(value) != null;
        // A range containing state 0 targets the whole model. Otherwise each one-based state
        // number is shifted down, so state 1 is getState(0), and states returned as null are
        // skipped.
        if (statesRange.contains((short) 0)) {
            model.setBitmapName(value);
            model.setBitmapDynamic(isDynamic);
        } else {
            for (Short i : statesRange) {
                StateModel state = model.getState(i - 1);
                if (state != null) {
                    state.setBitmapName(value);
                    state.setBitmapDynamic(isDynamic);
                }
            }
        }
    }
}
