/*
 * Sets a border from the project's border palette on the models at one address, chosen by the code
 * point of the first value character.
 */
package com.weltero.tpc.tp4.command;

import com.weltero.tpc.fragments.Tp4Fragment;
import com.weltero.tpc.tp4.model.controls.BaseModel;
import com.weltero.tpc.tp4.model.info.Border;

public final class ABORCommandHandler extends ACommandHandler {
    private Border border;

    @Override
    public void parse(String fullCommand, short addressPort, Tp4Fragment fragment) {
        super.parse(fullCommand, addressPort, fragment);
        // -1 marks a missing value, which leaves border null; a null result from the palette also
        // leaves execute doing nothing.
        int colorIndex = value != null && value.length() > 0 ? value.codePointAt(0): -1;
        border = colorIndex == -1 ? null : fragment.tp4Project.borderPalette.getBorderByIndex(colorIndex);
    }

    @Override
    public void execute(Tp4Fragment fragment) {
        if (border != null)
            super.execute(fragment);
    }

    @Override
    protected void performAction(BaseModel controller) {
        controller.setBorder(border);
    }

}
