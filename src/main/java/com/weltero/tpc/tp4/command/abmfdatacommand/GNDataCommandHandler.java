/*
 * Replaces the slider of a bargraph button, or the cursor of a joystick button, with one parsed
 * from the trimmed parameter. Other button types and non-button elements are untouched.
 */
package com.weltero.tpc.tp4.command.abmfdatacommand;

import com.weltero.tpc.fragments.Tp4Fragment;
import com.weltero.tpc.tp4.model.controls.BaseModel;
import com.weltero.tpc.tp4.model.controls.ButtonModel;
import com.weltero.tpc.tp4.render.cursor.Cursor;
import com.weltero.tpc.tp4.render.slider.Slider;
import com.weltero.tpc.utils.StringUtils;

public final class GNDataCommandHandler implements ABMFHandler {
    @Override
    public void handle(BaseModel element, String parameters, Tp4Fragment fragment) {
        if (element instanceof ButtonModel) {
            ButtonModel buttonModel = (ButtonModel) element;
            // Only the button type decides which parser receives the text, and both use the same
            // name trimming.
            switch (buttonModel.getButtonType()) {
                case BARGRAPH:
                    buttonModel.setSlider(Slider.parse(StringUtils.trimForName(parameters)));
                    break;
                case JOYSTICK:
                    buttonModel.setCursor(Cursor.parse(StringUtils.trimForName(parameters)));
                    break;
            }
        }
    }
}
