/*
 * Sets a button's range inversion flags from a numeric code. Codes 0 and 1 clear or set the main
 * invert flag. Codes 2 and 3 clear or set the auxiliary flag, which only joysticks accept.
 */
package com.weltero.tpc.tp4.command.abmfdatacommand;

import com.weltero.tpc.fragments.Tp4Fragment;
import com.weltero.tpc.tp4.model.controls.BaseModel;
import com.weltero.tpc.tp4.model.controls.ButtonModel;
import com.weltero.tpc.tp4.model.enums.ButtonType;
import com.weltero.tpc.utils.Logger;

public final class GIDataCommandHandler implements ABMFHandler {
    @Override
    public void handle(BaseModel element, String parameters, Tp4Fragment fragment) {
        if (element instanceof ButtonModel) {
            ButtonModel buttonModel = (ButtonModel) element;
            Integer invertCode = null;
            try {
                // Integer.decode accepts hex and octal forms too. Text it cannot parse is logged
                // and leaves both flags unchanged.
                invertCode = Integer.decode(parameters);
            } catch (Exception e) {
                Logger.w(e.toString());
            }

            boolean isCodeValid = invertCode != null;
            if (isCodeValid) {
                if (ButtonType.JOYSTICK == buttonModel.getButtonType()) {
                    // Joysticks take codes 0 to 3 and every other button type only 0 and 1, so
                    // code 2 sent to a bargraph is dropped.
                    isCodeValid = invertCode >= 0 && invertCode <= 3;
                } else {
                    isCodeValid = invertCode >= 0 && invertCode <= 1;
                }
            }

            if (isCodeValid) {
                switch (invertCode) {
                    case 0:
                    case 1:
                        // Odd codes set the flag and even codes clear it, e.g. 3 sets the
                        // auxiliary invert and 2 clears it.
                        buttonModel.setRangeInvert(invertCode % 2 != 0);
                        break;
                    case 2:
                    case 3:
                        buttonModel.setRangeAuxInvert(invertCode % 2 != 0);
                        break;
                }
            }
        }
    }
}
