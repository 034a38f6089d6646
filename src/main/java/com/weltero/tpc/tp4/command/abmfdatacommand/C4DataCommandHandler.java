/*
 * Sets the border color of state 0 from the parameter's first character. Its low byte, in decimal,
 * names the palette color. Empty text, unknown colors and a missing state change nothing.
 */
package com.weltero.tpc.tp4.command.abmfdatacommand;

import com.weltero.tpc.fragments.Tp4Fragment;
import com.weltero.tpc.tp4.model.controls.BaseModel;
import com.weltero.tpc.tp4.model.controls.StateModel;
import com.weltero.tpc.tp4.model.info.ColorPalette;

public final class C4DataCommandHandler implements ABMFHandler {
    @Override
    public void handle(BaseModel element, String parameters, Tp4Fragment fragment) {
        ColorPalette palette = fragment.tp4Project.colorPalette;
        if (parameters.isEmpty()) {
            return;
        }
        // Only the low byte counts, so codes 10 and 266 both select the palette name "10".
        String colorName = String.valueOf(parameters.charAt(0) & 0xff);
        Integer color = palette.getColor(colorName);
        if (color != null) {
            StateModel state = element.getState(0);
            if (state != null) {
                state.setBorderColor(color);
            }
        }
    }
}
