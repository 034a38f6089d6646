package com.weltero.tpc.tp4.command.abmfdatacommand;

import com.weltero.tpc.fragments.Tp4Fragment;
import com.weltero.tpc.tp4.command.CommandHelper;
import com.weltero.tpc.tp4.model.controls.BaseModel;

/**
 * Parses a !J data command and applies the result to the model. This sets the
 * justification of the text.
 */
public final class JDataCommandHandler implements ABMFHandler {

    @Override
    public void handle(BaseModel model,
                       String parameters,
                       Tp4Fragment page) {

        // Parsing goes through CommandHelper, not JustificationCommandHandler, so its rules may
        // differ from those of !JB and !JI.
        CommandHelper.JustificationValues justificationValues = CommandHelper.parseJustificationString(parameters);
        model.setTextJustification(justificationValues.justification, justificationValues.x, justificationValues.y);
    }
}
