/*
 * Turns a 0 to 255 value in the data into an opacity fraction and applies it to the control when
 * state 0 is listed, or otherwise to the listed one-based states.
 */
package com.weltero.tpc.tp4.command.bmfdatacommand;

import com.weltero.tpc.fragments.Tp4Fragment;
import com.weltero.tpc.tp4.model.controls.BaseModel;
import com.weltero.tpc.tp4.model.controls.StateModel;
import com.weltero.tpc.utils.Logger;

import java.util.Collection;

public final class OPDataCommandHandler implements BMFHandler {

    @Override
    public void handle(BaseModel target, Collection<Short> states, String data, Tp4Fragment tp4Fragment) {
        float opacity;
        try {
            int o = Integer.decode(data);
            // For example, 128 gives about 0.502 and 255 gives 1.0; a negative value or one above
            // 255 falls outside 0 to 1, and the command is dropped.
            opacity = o / 255f;
            if (opacity < 0 || opacity > 1) {
                return;
            }
        } catch (NumberFormatException e) {
            Logger.w(e);
            return;
        }
        if (states.contains((short)0)) {
            target.setOpacity(opacity);
        } else {
            for (Short index : states) {
                StateModel state = target.getState(index-1);
                if (state != null) {
                    state.setOpacity(opacity);
                }
            }
        }
    }
}
