/*
 * Sets icon justification and its x and y offsets, parsed from the data by the shared
 * justification parser, on the control or on the listed states.
 */
package com.weltero.tpc.tp4.command.bmfdatacommand;

import com.weltero.tpc.fragments.Tp4Fragment;
import com.weltero.tpc.tp4.command.CommandHelper;
import com.weltero.tpc.tp4.model.controls.BaseModel;
import com.weltero.tpc.tp4.model.controls.StateModel;

import java.util.Collection;

public final class JIDataCommandHandler implements BMFHandler {

    @Override
    public void handle(BaseModel target, Collection<Short> states, String data, Tp4Fragment tp4Fragment) {
        CommandHelper.JustificationValues values = CommandHelper.parseJustificationString(data);
        // When state 0 is listed, only the control is changed; otherwise state n is looked up as
        // getState(n - 1), and missing states are skipped.
        if (states.contains((short) 0)) {
            target.setIconJustification(values.justification, values.x, values.y);
        } else {
            for (Short index : states) {
                StateModel state = target.getState(index - 1);
                if (state != null) {
                    state.setIconJustification(values.justification, values.x, values.y);
                }
            }
        }
    }
}
