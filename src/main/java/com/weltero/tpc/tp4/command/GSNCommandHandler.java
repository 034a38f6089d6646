/*
 * Changes the shape of a joystick's cursor or a bargraph's slider. The trimmed name from the
 * command is handed to Cursor.parse or Slider.parse depending on the button type, and buttons of
 * other types are left unchanged.
 */
package com.weltero.tpc.tp4.command;

import com.weltero.tpc.fragments.Tp4Fragment;
import com.weltero.tpc.tp4.model.controls.ButtonModel;
import com.weltero.tpc.tp4.render.cursor.Cursor;
import com.weltero.tpc.tp4.render.slider.Slider;

/**
 * Handles the GSN! (BUTTONNAME, NAME) event.<br>
 * Description: Change a Bargraph or Joystick's shape.
 */
public final class GSNCommandHandler extends ButtonModelCommandHandler {

    @Override
    public void parse(String commandEvent, short joinId, Tp4Fragment tp4Fragment) {
        super.parse(commandEvent, joinId, tp4Fragment);

        // Unlike its sibling handlers, a missing value stays null rather than becoming an empty
        // string, and execute is not overridden, so the action runs even then.
        value = (value == null) ? value : value.trim();  // OK, if null
    }

    @Override
    protected void performAction(ButtonModel model) {
        switch (model.getButtonType()) {
            case JOYSTICK: {
                model.setCursor(Cursor.parse(value));
                break;
            }

            case BARGRAPH: {
                model.setSlider(Slider.parse(value));
                break;
            }
        }
    }
}
