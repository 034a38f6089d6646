package com.weltero.tpc.tp4.command.abmfdatacommand;

import com.weltero.tpc.fragments.Tp4Fragment;
import com.weltero.tpc.tp4.model.controls.BaseModel;
import com.weltero.tpc.tp4.model.controls.ButtonModel;

/**
 * Parses a !R data command and applies the result to the model. This sets the
 * override colors while pressed for the given button.
 */
public final class RDataCommandHandler implements ABMFHandler {
    @Override
    public void handle(BaseModel model,
                       String parameters,
                       Tp4Fragment page) {

        if (model instanceof ButtonModel) {
            ButtonModel button = (ButtonModel) model;

            // Reuses the !R handling from the bmfdatacommand package, so both commands parse
            // alike; models that are not buttons are ignored.
            com.weltero.tpc.tp4.command.bmfdatacommand.RDataCommandHandler.rExecute(button, parameters, page);
        }
    }
}
