/*
 * Stores the data as the chameleon image name, on the control when state 0 is listed and otherwise
 * on each listed state that exists.
 */
package com.weltero.tpc.tp4.command.bmfdatacommand;

import com.weltero.tpc.fragments.Tp4Fragment;
import com.weltero.tpc.tp4.model.controls.BaseModel;
import com.weltero.tpc.tp4.model.controls.StateModel;

import java.util.Collection;

public final class MIDataCommandHandler implements BMFHandler {

    @Override
    public void handle(BaseModel target, Collection<Short> states, String data, Tp4Fragment tp4Fragment) {
        if (states.contains((short)0)) {
            target.setChameleonImage(data);
        } else {
            for (Short index : states) {
                // State numbers are one-based here, so state 1 is getState(0).
                StateModel state = target.getState(index-1);
                if (state != null) {
                    state.setChameleonImageName(data);
                }
            }
        }
    }
}
