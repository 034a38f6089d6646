/*
 * Looks up a border by name in the project palette and assigns it to addressed button models,
 * either to the button as a whole or to listed states.
 */
package com.weltero.tpc.tp4.command;

import android.text.TextUtils;

import com.weltero.tpc.fragments.Tp4Fragment;
import com.weltero.tpc.tp4.model.controls.ButtonModel;
import com.weltero.tpc.tp4.model.controls.StateModel;
import com.weltero.tpc.tp4.model.info.Border;

/**
 *
 * ^BRD Associates a named border with a button.
 *
 */
public final class BRDCommandHandler extends WeakRangedStatedHandler {

    private Border border;

    @Override
    public void parse(String command, short port, Tp4Fragment tp4Fragment) {
        super.parse(command, port, tp4Fragment);
        // When the value is null or empty, the border from an earlier parse on this handler is
        // kept, because the field is not reset here.
        if (!TextUtils.isEmpty(value)) {
            border = tp4Fragment.tp4Project.borderPalette.getBorderByName(value, false);
        }
    }

    @Override
    protected void performAction(ButtonModel buttonModel) {
        // State 0 means the button itself. Other state numbers are one-based and are shifted down
        // by one for getState.
        if (statesRange.contains((short) 0)) {
            buttonModel.setBorder(border);
        } else {
            for (Short i : statesRange) {
                StateModel state = buttonModel.getState(i - 1);
                if (state != null) {
                    state.setBorder(border);
                }
            }
        }
    }
}
