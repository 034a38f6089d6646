/*
 * Sets icon justification, with the offset parsed by JCommandHandler, either on the whole button
 * when state 0 is in the range or on each listed state.
 */
package com.weltero.tpc.tp4.command;

import com.weltero.tpc.tp4.model.controls.ButtonModel;
import com.weltero.tpc.tp4.model.controls.StateModel;

/**
 * Handles the JSI! (BUTTONNAME, STATES, POS) event.<br>
 * Description: Set the justification of the icon.
 */
public final class JSICommandHandler extends JCommandHandler {

    @Override
    protected void performAction(ButtonModel model) {
        if (statesRange.contains((short) 0)) {
            model.setIconJustification(justification, x, y);
        } else {
            for (Short stateIndex : statesRange) {
                // One-based state numbers shift to zero-based indices, and states the button lacks
                // are ignored.
                StateModel stateModel = model.getState(stateIndex - 1);
                if (stateModel != null) {
                    stateModel.setIconJustification(justification, x, y);
                }
            }
        }
    }
}
