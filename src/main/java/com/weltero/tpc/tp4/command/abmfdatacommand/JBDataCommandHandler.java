package com.weltero.tpc.tp4.command.abmfdatacommand;

import com.weltero.tpc.tp4.model.controls.BaseModel;
import com.weltero.tpc.tp4.model.enums.Justification;

/**
 * Parses a !JB  data command and applies the result to the model. This sets the
 * Justification of the picture.
 */
public final class JBDataCommandHandler extends JustificationCommandHandler {
    /**
     * Applies the parsed justification and offsets to the picture, not the text or icon.
     */
    @Override
    protected void applyJustification(BaseModel model, Justification justification, int x, int y) {
        model.setBitmapJustification(justification, x, y);
    }
}
