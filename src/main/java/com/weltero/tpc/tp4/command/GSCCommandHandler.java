/*
 * Changes the color of a joystick's cursor or a bargraph's slider by name. parse resolves the
 * color text through the project's color palette, execute runs the inherited button handling only
 * when that lookup produced a color, and performAction applies it according to the button's type.
 */
package com.weltero.tpc.tp4.command;

import com.weltero.tpc.fragments.Tp4Fragment;
import com.weltero.tpc.tp4.model.controls.ButtonModel;
import com.weltero.tpc.tp4.model.info.ColorPalette;

/**
 * Handles the GSC! (BUTTONNAME, COLOR) event.<br>
 * Description: Change a Bargraph or Joystick's color.
 */
public final class GSCCommandHandler extends ButtonModelCommandHandler {

    /**
     * Palette color for the current command; null when the name was not found, which stops
     * execute.
     */
    private Integer color;


    @Override
    public void parse(String commandEvent, short joinId, Tp4Fragment tp4Fragment) {
        super.parse(commandEvent, joinId, tp4Fragment);

        value = (value == null) ? "" : value.trim();

        if (value != null) {
            // The palette belongs to the loaded project, so names resolve against that project's
            // own color table.
            ColorPalette palette = tp4Fragment.tp4Project.colorPalette;
            color = palette.getColor(value);
        }
    }

    @Override
    public void execute(Tp4Fragment tp4Fragment) {
        if (color != null) {
            super.execute(tp4Fragment);
        }
    }

    /**
     * Only joystick and bargraph buttons react; any other button type leaves the model unchanged.
     */
    @Override
    protected void performAction(ButtonModel model) {
        switch (model.getButtonType()) {
            case JOYSTICK: {
                model.setCursorColor(color);
                break;
            }

            case BARGRAPH: {
                model.setSliderColor(color);
                break;
            }
        }
    }
}
