/*
 * Parses an opacity given as a decimal or '#'-prefixed hexadecimal byte, scales it to a fraction
 * of 255, and stores it on a whole button model or on selected states.
 */
package com.weltero.tpc.tp4.command;

import com.weltero.tpc.fragments.Tp4Fragment;
import com.weltero.tpc.tp4.model.controls.BaseModel;
import com.weltero.tpc.tp4.model.controls.StateModel;
import com.weltero.tpc.utils.Logger;

/**
 *
 * ^BOP sets the opacity of a button’s bitmap/icon.
 *
 *
 */

public final class BOPCommandHandler extends RangedStatedCommandHandler {

    private float opacity;

    @Override
    public void parse(String command, short port, Tp4Fragment tp4Fragment) {
        // Reset to -1 before parsing, so a missing or unparsable value leaves -1, which
        // performAction passes on as it is.
        opacity = -1;
        super.parse(command, port, tp4Fragment);
        if (value != null) {
            value = value.trim();
            int radix = 10;
            // A leading '#' switches to base 16 and is stripped before parsing.
            if (value.startsWith("#")) {
                value = value.substring(1);
                radix = 16;
            }
            try {
                // "#80" gives 128/255 ≈ 0.502 and "255" gives 1.0; the result is not clamped, so
                // "510" yields 2.0.
                opacity = Integer.parseInt(value, radix) / 255.0f;
            } catch (NumberFormatException ex) {
                Logger.v(ex.toString());
            }
        }
    }

    @Override
    protected void performAction(BaseModel model, Tp4Fragment tp4Fragment) {
        if (statesRange.contains((short) 0)) {
            model.setOpacity(opacity);
        } else {
            for (Short i : statesRange) {
                StateModel state = model.getState(i - 1);
                if (state != null) {
                    state.setOpacity(opacity);
                }
            }
        }
    }
}
