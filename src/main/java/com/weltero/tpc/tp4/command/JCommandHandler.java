/*
 * Shared parsing for the justification commands, which turn the trimmed value into a justification
 * and an x/y offset through CommandHelper. Subclasses read the three protected fields in
 * performAction.
 */
package com.weltero.tpc.tp4.command;

import android.text.TextUtils;

import com.weltero.tpc.fragments.Tp4Fragment;
import com.weltero.tpc.tp4.model.enums.Justification;

public abstract class JCommandHandler extends WeakRangedStatedHandler {

    protected Justification justification;

    protected int x;
    protected int y;


    @Override
    public void parse(String commandEvent, short joinId, Tp4Fragment tp4Fragment) {
        super.parse(commandEvent, joinId, tp4Fragment);

        justification = Justification.ABSOLUTE;
        // An empty or missing value leaves ABSOLUTE at offset 0,0 rather than the previous
        // command's result.
        x = y = 0;

        if (!TextUtils.isEmpty(this.value)) {
            this.value = this.value.trim();
            CommandHelper.JustificationValues justificationValues = CommandHelper.parseJustificationString(value);
            justification = justificationValues.justification;
            x = justificationValues.x;
            y = justificationValues.y;
        }
    }
}
