/*
 * Sets bitmap justification and its x and y offsets on a control or on the listed states, parsing
 * the data with the BMF form of the justification parser rather than the plain form the text and
 * icon handlers use.
 */
package com.weltero.tpc.tp4.command.bmfdatacommand;

import com.weltero.tpc.fragments.Tp4Fragment;
import com.weltero.tpc.tp4.command.CommandHelper;
import com.weltero.tpc.tp4.model.controls.BaseModel;
import com.weltero.tpc.tp4.model.controls.StateModel;

import java.util.Collection;

public final class JBDataCommandHandler implements BMFHandler {

    @Override
    public void handle(BaseModel target, Collection<Short> states, String data, Tp4Fragment tp4Fragment) {
        //Justification is parsed with the BMF format
        CommandHelper.JustificationValues values = CommandHelper.parseJustificationStringForBMF(data);
        // State 0 applies to the control as a whole; any other number n targets getState(n - 1),
        // and absent states are skipped.
        if (states.contains((short) 0)) {
            target.setBitmapJustification(values.justification, values.x, values.y);
        } else {
            for (Short index : states) {
                StateModel state = target.getState(index - 1);
                if (state != null) {
                    state.setBitmapJustification(values.justification, values.x, values.y);
                }
            }
        }
    }
}
