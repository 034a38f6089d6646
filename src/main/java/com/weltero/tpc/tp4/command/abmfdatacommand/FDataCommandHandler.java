/*
 * Sets an element's font index from the parameter's first character, reduced to its low byte.
 * Empty text returns without a change.
 */
package com.weltero.tpc.tp4.command.abmfdatacommand;

import com.weltero.tpc.fragments.Tp4Fragment;
import com.weltero.tpc.tp4.model.controls.BaseModel;
import com.weltero.tpc.utils.Logger;
import com.weltero.tpc.utils.StringUtils;

public final class FDataCommandHandler implements ABMFHandler {
    @Override
    public void handle(BaseModel element, String parameters, Tp4Fragment fragment) {
        Integer indexFont = null;
        if (parameters.isEmpty()) {
            return;
        }
        // The low byte is written in decimal, so a one-digit string maps back to the same value
        // (byte 7 gives "7" and index 7). Longer strings parse to the same number, e.g. "A" gives
        // "65" and index 65.
        String fontNumberString = String.valueOf(parameters.charAt(0) & 0xff);
        if (fontNumberString.length() == 1) {
            indexFont = fontNumberString.codePointAt(0) - '0';
        } else {
            try {
                indexFont = Integer.parseInt(StringUtils.trimForNumber(fontNumberString));
            } catch (NumberFormatException ex) {
                Logger.d(ex.toString());
            }
        }
        if (indexFont != null) {
            element.setFontIndex(indexFont);
        }
    }
}
