/*
 * Sets text justification and its x and y offsets, parsed from the data by the shared
 * justification parser, on a control or on the listed states.
 */
package com.weltero.tpc.tp4.command.bmfdatacommand;

import com.weltero.tpc.fragments.Tp4Fragment;
import com.weltero.tpc.tp4.command.CommandHelper;
import com.weltero.tpc.tp4.model.controls.BaseModel;
import com.weltero.tpc.tp4.model.controls.StateModel;

import java.util.Collection;

public final class JDataCommandHandler implements BMFHandler {

    @Override
    public void handle(BaseModel target, Collection<Short> states, String data, Tp4Fragment tp4Fragment) {
        CommandHelper.JustificationValues values = CommandHelper.parseJustificationString(data);
        // State 0 means the whole control; other state numbers are one-based, and states that do
        // not exist are skipped.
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
