/*
 * Assigns an icon by slot number to a button or to selected states of it. parse reads the slot as
 * a decimal number or, when that fails, as the code point of the value's first character, so "A"
 * gives slot 65. execute acts only for slots 0 through 9900.
 */
package com.weltero.tpc.tp4.command;

import com.weltero.tpc.fragments.Tp4Fragment;
import com.weltero.tpc.tp4.model.controls.BaseModel;
import com.weltero.tpc.tp4.model.controls.StateModel;
import com.weltero.tpc.utils.Logger;

/**
 * Handles the ICO! (BUTTONNAME, STATES, INDEX) event.<br>
 * Description: Set an icon from the icon slot rather than by name.
 */
public final class ICOCommandHandler extends RangedStatedCommandHandler {

    // from 0 to 9900
    private int iconIndex;


    @Override
    public void parse(String commandEvent, short joinId, Tp4Fragment tp4Fragment) {
        super.parse(commandEvent, joinId, tp4Fragment);

        value = (value == null) ? "" : value.trim();  // OK, if null

        // -1 marks "no slot" and survives an empty value, so execute skips it.
        iconIndex = -1;

        try {
            iconIndex = Integer.parseInt(value);
        } catch (NumberFormatException e) {
            Logger.v(e.toString());

            if (value.length() > 0) {
                iconIndex = value.codePointAt(0);
            }
        }
    }

    @Override
    public void execute(Tp4Fragment tp4Fragment) {
        if (iconIndex >= 0 && iconIndex <= 9900) {
            super.execute(tp4Fragment);
        }
    }

    @Override
    protected void performAction(BaseModel model, Tp4Fragment tp4Fragment) {
        // State 0 in the range addresses the whole button; otherwise state numbers are one-based,
        // so state 1 is getState(0), and states the button lacks are skipped.
        if (statesRange.contains((short) 0)) {
            model.setIconSlot(iconIndex);
        } else {
            for (Short stateIndex : statesRange) {
                StateModel stateModel = model.getState(stateIndex - 1);
                if (stateModel != null) {
                    stateModel.setIconSlot(iconIndex);
                }
            }
        }
    }
}
