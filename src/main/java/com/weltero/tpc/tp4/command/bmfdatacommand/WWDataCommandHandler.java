/*
 * Sets word wrapping on a model or its states from a command payload; a null payload changes
 * nothing, and the flag is true only for exactly "1" (so "true" or " 1" turn wrapping off).
 */
package com.weltero.tpc.tp4.command.bmfdatacommand;

import com.weltero.tpc.fragments.Tp4Fragment;
import com.weltero.tpc.tp4.model.controls.BaseModel;
import com.weltero.tpc.tp4.model.controls.StateModel;

import java.util.Collection;

public final class WWDataCommandHandler implements BMFHandler {

    @Override
    public void handle(BaseModel model, Collection<Short> channels, String rawString, Tp4Fragment controller) {
        if (rawString == null) {
            return;
        }

        boolean value = rawString.equals("1");
        // Channel 0 sets the model-wide flag; channel n sets state n - 1.
        if (channels.contains((short) 0)) {
            model.setWordWrap(value);
        } else {
            StateModel state;
            for (Short i : channels) {
                state = model.getState(i - 1);
                if (state != null)
                    state.setTextWordWrapped(value);
            }
        }
    }
}
