/*
 * Sets the icon slot from a number or a single character in the data, either on the control itself
 * or on the states it lists.
 */
package com.weltero.tpc.tp4.command.bmfdatacommand;

import com.weltero.tpc.fragments.Tp4Fragment;
import com.weltero.tpc.tp4.model.controls.BaseModel;
import com.weltero.tpc.tp4.model.controls.StateModel;

import java.util.Collection;

public final class IDataCommandHandler implements BMFHandler {

    @Override
    public void handle(BaseModel target, Collection<Short> states, String data, Tp4Fragment tp4Fragment) {
        //1) Decode as a number (hex or decimal)
        //2) Otherwise use the code point of the first character
        //3) Set default
        int imageIndex = 0;
        // Null or empty data keeps slot 0; "12" gives 12, "0x1F" gives 31, and a non-numeric "A"
        // falls back to its code point, 65.
        if (data != null && data.length() > 0) {
            try {
                imageIndex = Integer.decode(data);
            } catch (NumberFormatException e) {
                try {
                    imageIndex = data.codePointAt(0);
                } catch (NumberFormatException x) {
                    imageIndex = 0;
                }
            }
        }
        // State number 0 addresses the whole control; other state numbers are one-based, so 1 maps
        // to getState(0), and states the control lacks are skipped.
        if (states.contains((short) 0)) {
            target.setIconSlot(imageIndex);
        } else {
            for (Short index : states) {
                StateModel state = target.getState(index - 1);
                if (state != null) {
                    state.setIconSlot(imageIndex);
                }
            }
        }
    }
}
