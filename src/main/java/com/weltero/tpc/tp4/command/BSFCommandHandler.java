/*
 * Reads a focus flag from the command value. For each addressed button whose controller is a text
 * input controller, it grabs or releases text input focus through the fragment's text input
 * manager.
 */
package com.weltero.tpc.tp4.command;

import com.weltero.tpc.fragments.Tp4Fragment;
import com.weltero.tpc.tp4.controller.AbstractButtonController;
import com.weltero.tpc.tp4.controller.TextInputController;
import com.weltero.tpc.tp4.manager.TextInputManager;
import com.weltero.tpc.tp4.model.controls.ButtonModel;

/**
 *
 * ^BSF Sets or releases the text input focus on a button.
 *
 */
public final class BSFCommandHandler extends ButtonModelCommandHandler {

    private boolean isFocused;
    /**
     * Kept from parse because performAction receives only the button model, so parse must run
     * before execute.
     */
    private Tp4Fragment tp4Fragment;

    @Override
    public void parse(String command, short port, Tp4Fragment tp4Fragment) {
        super.parse(command, port, tp4Fragment);

        value = ((value == null) ? "" : value.trim());
        if (value != null) {
            // Only the exact trimmed string "1" grabs focus; "0", an empty value or any other text
            // releases it.
            isFocused = value.equals("1");
            this.tp4Fragment = tp4Fragment;
        }
    }

    @Override
    protected void performAction(ButtonModel buttonModel) {
        AbstractButtonController controller = tp4Fragment.getButtonController(buttonModel);
        // Buttons with another controller type, or with none, are left unchanged.
        if (controller instanceof TextInputController) {
            TextInputController inputController = (TextInputController)controller;
            TextInputManager textInputManager = tp4Fragment.textInputManager;
            if (isFocused) {
                textInputManager.grabTextInputFocus(inputController);
            } else {
                textInputManager.releaseFocus(inputController);
            }
        }
    }
}
