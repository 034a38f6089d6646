/*
 * Sets the slider color of a bargraph button, or the cursor color of a joystick button, from the
 * palette color named by the whole parameter. Other button types and non-button elements are left
 * unchanged.
 */
package com.weltero.tpc.tp4.command.abmfdatacommand;

import com.weltero.tpc.fragments.Tp4Fragment;
import com.weltero.tpc.tp4.model.controls.BaseModel;
import com.weltero.tpc.tp4.model.controls.ButtonModel;
import com.weltero.tpc.tp4.model.info.ColorPalette;
import com.weltero.tpc.utils.Logger;

public final class GCDataCommandHandler implements ABMFHandler {
    @Override
    public void handle(BaseModel element, String parameters, Tp4Fragment fragment) {
        if (element instanceof ButtonModel) {
            ButtonModel buttonModel = (ButtonModel) element;
            Integer color = null;
            ColorPalette colorPalette = fragment.tp4Project.colorPalette;
            // A lookup that throws is logged and treated like a missing color, so nothing is
            // changed.
            try {
                color = colorPalette.getColor(parameters);
            } catch (Exception e) {
                Logger.w(e.toString());
            }

            if (color != null) {
                // The color is read before the type is checked, so for other button types the
                // lookup still runs but its result is dropped.
                switch (buttonModel.getButtonType()) {
                    case BARGRAPH:
                        buttonModel.setSliderColor(color);
                        break;
                    case JOYSTICK:
                        buttonModel.setCursorColor(color);
                        break;
                }
            }
        }
    }
}
