/*
 * Applies a data string to a button according to its button type: a joystick button gets a cursor
 * parsed from the data, and a bargraph button gets a slider parsed from it.
 */
package com.weltero.tpc.tp4.command.bmfdatacommand;

import com.weltero.tpc.fragments.Tp4Fragment;
import com.weltero.tpc.tp4.model.controls.BaseModel;
import com.weltero.tpc.tp4.model.controls.ButtonModel;
import com.weltero.tpc.tp4.render.cursor.Cursor;
import com.weltero.tpc.tp4.render.slider.Slider;

import java.util.Collection;

public final class GNDataCommandHandler implements BMFHandler {

    @Override
    public void handle(BaseModel target, Collection<Short> states, String data, Tp4Fragment tp4Fragment) {
        if (target instanceof ButtonModel) {
            ButtonModel button = (ButtonModel) target;

            // Other button types match no case and stay unchanged, and targets that are not a
            // ButtonModel were already skipped above.
            switch (button.getButtonType()) {
                case JOYSTICK:
                    button.setCursor(Cursor.parse(data));
                    break;
                case BARGRAPH:
                    button.setSlider(Slider.parse(data));
                    break;
            }
        }
    }
}
