package com.weltero.tpc.tp4.command.abmfdatacommand;

import com.weltero.tpc.fragments.Tp4Fragment;
import com.weltero.tpc.tp4.model.controls.BaseModel;
import com.weltero.tpc.utils.Logger;
import com.weltero.tpc.utils.StringUtils;

/**
 * Parses a !WW data command and applies the result to the model. This sets the word wrap setting for
 * the button.
 */
public final class WWDataCommandHandler implements ABMFHandler {
    @Override
    public void handle(BaseModel model,
                       String parameters,
                       Tp4Fragment page) {

        Integer wordWrap = null;
        try { //read as decimal
            wordWrap = Integer.parseInt(StringUtils.trimForNumber(parameters));
        } catch (NumberFormatException e) {
            Logger.d(e.toString());
        }
        // Only 0 and 1 are accepted: 1 turns word wrap on and 0 off; anything else, or unparsable
        // text, leaves it unchanged.
        if (wordWrap != null && (wordWrap >= 0x0 && wordWrap <= 0x1)) {
            model.setWordWrap(wordWrap == 1);
        }
    }
}
