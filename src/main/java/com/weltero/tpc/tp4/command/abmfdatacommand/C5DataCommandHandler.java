/*
 * Sets the text color of state 1 from the parameter's first character. Its low byte, written in
 * decimal, is looked up as a palette color name. Empty text, unknown colors and a missing state
 * are skipped.
 */
package com.weltero.tpc.tp4.command.abmfdatacommand;

import com.weltero.tpc.fragments.Tp4Fragment;
import com.weltero.tpc.tp4.model.controls.BaseModel;
import com.weltero.tpc.tp4.model.controls.StateModel;
import com.weltero.tpc.tp4.model.info.ColorPalette;

public final class C5DataCommandHandler implements ABMFHandler {
    @Override
    public void handle(BaseModel element, String parameters, Tp4Fragment fragment) {
        ColorPalette palette = fragment.tp4Project.colorPalette;
        if (parameters.isEmpty()) {
            return;
        }
        // For example, a character with code 322 keeps its low byte and is looked up as "66".
        String colorName = String.valueOf(parameters.charAt(0) & 0xff);
        Integer color = palette.getColor(colorName);
        if (color != null) {
            StateModel state = element.getState(1);
            if (state != null) {
                state.setTextColor(color);
            }
        }
    }
}
