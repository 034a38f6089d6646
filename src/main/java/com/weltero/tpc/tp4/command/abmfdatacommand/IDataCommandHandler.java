package com.weltero.tpc.tp4.command.abmfdatacommand;

import com.weltero.tpc.fragments.Tp4Fragment;
import com.weltero.tpc.tp4.model.controls.BaseModel;
import com.weltero.tpc.utils.StringUtils;

/**
 * Parses a !I data command and applies the result to the model. This sets the icon (slot).
 */
public final class IDataCommandHandler implements ABMFHandler {
    /**
     * Only the first character is read, and parameters must hold at least one.
     */
    @Override
    public void handle(BaseModel model,
                       String parameters,
                       Tp4Fragment page) {

        if (parameters.isEmpty()) {
            return;
        }
        //The icon slot is sent as a single byte
        String icon = String.valueOf(((int) parameters.charAt(0)) & 0xFF);

        // -1 is outside the accepted range, so a failed parse leaves the slot unchanged.
        int iconSlotNum = -1;
        try {
            iconSlotNum = Integer.parseInt(StringUtils.trimForNumber(icon));
        } catch (NumberFormatException e) {
            if (icon != null && icon.length() > 0) {
                iconSlotNum = icon.codePointAt(0);
            }
        }
        // A single byte gives 0 to 255, so 'A' sets slot 65.
        if (iconSlotNum >= 0 && iconSlotNum <= 9900) {
            model.setIconSlot(iconSlotNum);
        }
    }
}
