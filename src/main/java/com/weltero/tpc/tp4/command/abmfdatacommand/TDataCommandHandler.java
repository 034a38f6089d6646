package com.weltero.tpc.tp4.command.abmfdatacommand;

import com.weltero.tpc.fragments.Tp4Fragment;
import com.weltero.tpc.tp4.model.controls.BaseModel;

/**
 * Parses a !T data command and applies the result to the model. This sets the text.
 */
public final class TDataCommandHandler implements ABMFHandler {
    @Override
    public void handle(BaseModel model,
                       String parameters,
                       Tp4Fragment page) {

        //'|' marks a line break; carriage returns are dropped
        parameters = (parameters != null)
                ? parameters.replaceAll("\\|", "\n").replaceAll("\r", "")
                : "";
        // Null sets empty text, and "Line1|Line2\r" is stored as "Line1\nLine2".
        model.setText(parameters);
    }
}
