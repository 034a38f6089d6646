/*
 * Stores a sound name on addressed button models: on the button itself when the state range
 * includes 0, otherwise on each listed state.
 */
package com.weltero.tpc.tp4.command;

import com.weltero.tpc.fragments.Tp4Fragment;
import com.weltero.tpc.tp4.model.controls.ButtonModel;
import com.weltero.tpc.tp4.model.controls.StateModel;

/**
 *
 * ^BSO Assigns a sound file to a button, or to the given states of a button.
 *
 */
public final class BSOCommandHandler extends WeakRangedStatedHandler {

    @Override
    public void parse(String command, short port, Tp4Fragment tp4Fragment) {
        super.parse(command, port, tp4Fragment);

        // A missing value becomes an empty string, so the sound name that is set is never null.
        value = (value == null) ? "" : value.trim();
    }

    @Override
    protected void performAction(ButtonModel buttonModel) {
        // Nonzero state numbers are one-based, so state 2 maps to getState(1), and states returned
        // as null are skipped.
        if (statesRange.contains((short) 0)) {
            buttonModel.setSound(value);
        } else {
            for (Short i : statesRange) {
                StateModel state = buttonModel.getState(i - 1);
                if (state != null) {
                    state.setSound(value);
                }
            }
        }
    }
}
