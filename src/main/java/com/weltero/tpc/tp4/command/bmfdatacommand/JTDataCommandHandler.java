/*
 * Parses a justification and x and y offsets from the data and applies them as text justification
 * to the control or to the listed states.
 */
package com.weltero.tpc.tp4.command.bmfdatacommand;

import com.weltero.tpc.fragments.Tp4Fragment;
import com.weltero.tpc.tp4.command.CommandHelper;
import com.weltero.tpc.tp4.model.controls.BaseModel;
import com.weltero.tpc.tp4.model.controls.StateModel;

import java.util.Collection;

public final class JTDataCommandHandler implements BMFHandler {

    @Override
    public void handle(BaseModel target, Collection<Short> states, String data, Tp4Fragment tp4Fragment) {
        CommandHelper.JustificationValues values = CommandHelper.parseJustificationString(data);
        // State 0 stands for the control itself; any other state number is one-based, and states
        // that are not present are passed over.
        if (states.contains((short) 0)) {
            target.setTextJustification(values.justification, values.x, values.y);
        } else {
            for (Short index : states) {
                StateModel state = target.getState(index - 1);
                if (state != null) {
                    state.setTextJustification(values.justification, values.x, values.y);
                }
            }
        }
    }
}
