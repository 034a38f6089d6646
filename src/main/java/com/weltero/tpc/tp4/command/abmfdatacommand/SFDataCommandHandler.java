/*
 * Grabs or releases text input focus for a button's text input controller, depending on whether
 * the parameter is a nonzero integer. The page supplies both the button's controller and the
 * shared TextInputManager that holds the focus.
 */
package com.weltero.tpc.tp4.command.abmfdatacommand;

import com.weltero.tpc.fragments.Tp4Fragment;
import com.weltero.tpc.tp4.controller.AbstractButtonController;
import com.weltero.tpc.tp4.controller.TextInputController;
import com.weltero.tpc.tp4.manager.TextInputManager;
import com.weltero.tpc.tp4.model.controls.BaseModel;
import com.weltero.tpc.tp4.model.controls.ButtonModel;

/**
 * Parses a !SF data command and applies the result to the model. This sets the text focus
 * for the button.
 */
public final class SFDataCommandHandler implements ABMFHandler {
    @Override
    public void handle(BaseModel model,
                       String parameters,
                       Tp4Fragment page) {

        // Any unparsable value, including null or empty parameters, counts as 0 and so releases
        // focus; "2" or "-1" grabs it.
        boolean setFocus = false;
        try {
            int focusInt = Integer.parseInt(parameters.trim());
            setFocus = (focusInt != 0);
        } catch (Exception e) {//treated as 0
        }
        if (model instanceof ButtonModel) {
            ButtonModel button = (ButtonModel) model;

            AbstractButtonController buttonController = page.getButtonController(button);
            // Buttons whose controller is not a text input controller ignore the command.
            if (buttonController instanceof TextInputController) {
                TextInputController controller = (TextInputController) buttonController;
                TextInputManager manager = page.textInputManager;
                if (setFocus) {
                    manager.grabTextInputFocus(controller);
                } else {
                    manager.releaseFocus(controller);
                }
            }
        }
    }
}
