package com.weltero.tpc.tp4.command.abmfdatacommand;

import com.weltero.tpc.tp4.model.controls.BaseModel;
import com.weltero.tpc.tp4.model.enums.Justification;

/**
 * Parses a !JI  data command and applies the result to the model. This sets the
 * Justification of the icon.
 */
public final class JIDataCommandHandler extends JustificationCommandHandler {
    /**
     * Applies the parsed justification and offsets to the icon, not the text or picture.
     */
    @Override
    protected void applyJustification(BaseModel model, Justification justification, int x, int y) {
        model.setIconJustification(justification, x, y);
    }
}
