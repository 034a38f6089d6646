/*
 * Sets an icon slot on the models at one address. The value is read as a decimal number, or, when
 * that fails, as the first character's code point; a missing value selects slot 0.
 */
package com.weltero.tpc.tp4.command;

import com.weltero.tpc.fragments.Tp4Fragment;
import com.weltero.tpc.tp4.model.controls.BaseModel;

public final class AICOCommandHandler extends ACommandHandler {
    private int iconIndex = -1;

    @Override
    public void parse(String fullCommand, short addressPort, Tp4Fragment fragment) {
        iconIndex = -1;
        super.parse(fullCommand, addressPort, fragment);
        if (value == null) {
            iconIndex = 0;
            // An empty string keeps the base execute from stopping on a null value.
            value = "";
        } else {
            try {
                iconIndex = Integer.parseInt(value);
            } catch (NumberFormatException e) {
                iconIndex = value.length() > 0 ? value.codePointAt(0) : -1;
            }
        }
    }

    @Override
    public void execute(Tp4Fragment fragment) {
        // Indices outside 0 to 9900 are dropped before any model is touched.
        if (iconIndex < 0 || iconIndex > 9900)
            return;
        super.execute(fragment);
    }

    @Override
    protected void performAction(BaseModel controller) {
        controller.setIconSlot(iconIndex);
    }
}
