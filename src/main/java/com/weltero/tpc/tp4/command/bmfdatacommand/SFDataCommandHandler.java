/*
 * Gives or takes text input focus for a button based on the data: a nonzero integer grabs focus
 * through the fragment's text input manager, while zero or anything that does not parse as an
 * integer releases it.
 */
package com.weltero.tpc.tp4.command.bmfdatacommand;

import com.weltero.tpc.fragments.Tp4Fragment;
import com.weltero.tpc.tp4.controller.AbstractButtonController;
import com.weltero.tpc.tp4.controller.TextInputController;
import com.weltero.tpc.tp4.manager.TextInputManager;
import com.weltero.tpc.tp4.model.controls.BaseModel;
import com.weltero.tpc.tp4.model.controls.ButtonModel;

import java.util.Collection;

public final class SFDataCommandHandler implements BMFHandler {

    @Override
    public void handle(BaseModel target, Collection<Short> states, String data, Tp4Fragment tp4Fragment) {
        boolean grabFocus = false;
        try {
            // The data is trimmed first, so " 1 " counts as 1.
            int focus = Integer.parseInt(data.trim());
            if (focus != 0) {
                grabFocus = true;
            }
        } catch (NumberFormatException e) {
            grabFocus = false;
        }
        if (target instanceof ButtonModel) {
            ButtonModel button = (ButtonModel) target;
            AbstractButtonController buttonController = tp4Fragment.getButtonController(button);
            // Only buttons whose controller is a TextInputController are affected; other buttons
            // and targets that are not a ButtonModel are left alone.
            if (buttonController instanceof TextInputController) {
                TextInputController textInputController = (TextInputController) buttonController;
                TextInputManager textInputManager = tp4Fragment.textInputManager;
                if (grabFocus) {
                    textInputManager.grabTextInputFocus(textInputController);
                } else {
                    textInputManager.releaseFocus(textInputController);
                }
            }
        }
    }
}
