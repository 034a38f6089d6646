package com.weltero.tpc.tp4.command.abmfdatacommand;

import com.weltero.tpc.fragments.Tp4Fragment;
import com.weltero.tpc.tp4.model.controls.BaseModel;

/**
 * Parses a !P data command and applies the result to the model. This sets the override picture.
 */
public final class PDataCommandHandler implements ABMFHandler {
    @Override
    public void handle(BaseModel model,
                       String parameters,
                       Tp4Fragment page) {

        // The dynamic flag is cleared before the name is set, so the picture is not treated as
        // dynamic.
        model.setBitmapDynamic(false);
        model.setBitmapName(parameters);
    }
}
