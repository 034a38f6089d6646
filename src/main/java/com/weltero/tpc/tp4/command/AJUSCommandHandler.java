/*
 * Sets text justification and an x and y offset on the models at one address, with CommandHelper
 * decoding the value.
 */
package com.weltero.tpc.tp4.command;

import android.text.TextUtils;

import com.weltero.tpc.fragments.Tp4Fragment;
import com.weltero.tpc.tp4.model.controls.BaseModel;
import com.weltero.tpc.tp4.model.enums.Justification;

public final class AJUSCommandHandler extends ACommandHandler {
    protected Justification justification;

    protected int x;
    protected int y;

    @Override
    public void parse(String fullCommand, short addressPort, Tp4Fragment fragment) {
        super.parse(fullCommand, addressPort, fragment);
        // Only the first byte of the value is kept, written as signed decimal text: "A" becomes
        // "65". An empty value becomes "".
        value = (TextUtils.isEmpty(value)) ? "" : String.valueOf(value.getBytes()[0]).trim();
        CommandHelper.JustificationValues justificationValues = CommandHelper.parseJustificationString(value);
        justification = justificationValues.justification;
        x = justificationValues.x;
        y = justificationValues.y;
    }

    @Override
    protected void performAction(BaseModel controller) {
        controller.setTextJustification(justification, x, y);
    }
}
