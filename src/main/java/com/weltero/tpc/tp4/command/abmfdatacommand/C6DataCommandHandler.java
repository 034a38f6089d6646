/*
 * Sets the text color of state 0 from the parameter's first character. Its low byte, in decimal,
 * names the palette color. Empty text, an unknown color or a missing state leave the element as it
 * was.
 */
package com.weltero.tpc.tp4.command.abmfdatacommand;

import com.weltero.tpc.fragments.Tp4Fragment;
import com.weltero.tpc.tp4.model.controls.BaseModel;
import com.weltero.tpc.tp4.model.controls.StateModel;
import com.weltero.tpc.tp4.model.info.ColorPalette;

public final class C6DataCommandHandler implements ABMFHandler {
    @Override
    public void handle(BaseModel element, String parameters, Tp4Fragment fragment) {
        ColorPalette palette = fragment.tp4Project.colorPalette;
        if (parameters.isEmpty()) {
            return;
        }
        // Because only the low byte is kept, "A" (65) and code 321 map to the same name "65".
        String colorName = String.valueOf(parameters.charAt(0) & 0xff);
        Integer color = palette.getColor(colorName);
        if (color != null) {
            StateModel state = element.getState(0);
            if (state != null) {
                state.setTextColor(color);
            }
        }
    }
}
