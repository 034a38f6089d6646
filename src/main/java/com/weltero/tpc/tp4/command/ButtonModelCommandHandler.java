/*
 * Runs a subclass action on each button model registered under the port code built from the port
 * and each address in the parsed code range.
 */
package com.weltero.tpc.tp4.command;

import com.weltero.tpc.fragments.Tp4Fragment;
import com.weltero.tpc.tp4.model.controls.ButtonModel;
import com.weltero.tpc.tp4.model.utils.ModelsHelper;

import java.util.ArrayList;

/**
 *
 * Base handler for commands applied to every button model found at the
 * addressed codes of the port.
 *
 */

public abstract class ButtonModelCommandHandler extends RangedCommandHandler {

    @Override
    public void execute(Tp4Fragment tp4Fragment) {
        // Nothing runs unless parse produced both a code range and a value. Addresses with no
        // registered buttons are skipped.
        if (codeRange != null && value != null) {
            for (Short i : codeRange) {
                Integer portCode = ModelsHelper.createPortCode(port, i);
                ArrayList<ButtonModel> buttonModels = tp4Fragment.tp4Project.buttonModels.get(portCode);
                if (buttonModels != null) {
                    for (ButtonModel buttonModel : buttonModels) {
                        performAction(buttonModel);
                    }
                }
            }
        }
    }

    /**
     * Called once per button, so two addresses with three buttons each call it six times.
     */
    protected abstract void performAction(ButtonModel buttonModel);
}
