package com.weltero.tpc.tp4.command.abmfdatacommand;

import com.weltero.tpc.fragments.Tp4Fragment;
import com.weltero.tpc.tp4.model.controls.BaseModel;

/**
 * Parses a !SO data command and applies the result to the model. This sets the sound to play
 * when a button is pressed.
 */
public final class SODataCommandHandler implements ABMFHandler {
    @Override
    public void handle(BaseModel model,
                       String parameters,
                       Tp4Fragment page) {
        // Surrounding whitespace is trimmed from the sound name; parameters must not be null.
        model.setSound(parameters.trim());
    }
}
