/*
 * Sets the sound name from the data on the control when state 0 is listed, and otherwise on each
 * listed state that exists, with state n found at getState(n - 1).
 */
package com.weltero.tpc.tp4.command.bmfdatacommand;

import com.weltero.tpc.fragments.Tp4Fragment;
import com.weltero.tpc.tp4.model.controls.BaseModel;
import com.weltero.tpc.tp4.model.controls.StateModel;

import java.util.Collection;

public final class SODataCommandHandler implements BMFHandler {

    @Override
    public void handle(BaseModel target, Collection<Short> states, String data, Tp4Fragment tp4Fragment) {
        if (states.contains((short) 0)) {
            target.setSound(data);
        } else {
            for (Short index : states) {
                StateModel state = target.getState(index - 1);
                if (state != null) {
                    state.setSound(data);
                }
            }
        }
    }
}
