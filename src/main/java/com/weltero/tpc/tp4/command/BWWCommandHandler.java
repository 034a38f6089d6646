/*
 * Parses a 0 or 1 word-wrap flag and applies it to a whole button model or to selected states; any
 * other value is ignored.
 */
package com.weltero.tpc.tp4.command;

import com.weltero.tpc.fragments.Tp4Fragment;
import com.weltero.tpc.tp4.model.controls.BaseModel;
import com.weltero.tpc.tp4.model.controls.StateModel;

/**
 * ^BWW Defines Word Wrapping behavior for a button’s text.
 *
 */
public final class BWWCommandHandler extends RangedStatedCommandHandler {

    /**
     * True only when the trimmed value is "1".
     */
    boolean isWordWrapped;

    @Override
    public void parse(String command, short port, Tp4Fragment tp4Fragment) {
        super.parse(command, port, tp4Fragment);

        value = (value == null) ? "" : value.trim();
        isWordWrapped = value.equals("1");
    }

    @Override
    public void execute(Tp4Fragment tp4Fragment) {
        // Only exactly "0" or "1" passes, so "2" or "" leaves word wrap unchanged. parse must run
        // first, because it makes value non-null and trims it.
        if (value.equals("0") || value.equals("1")) {
            super.execute(tp4Fragment);
        }
    }

    @Override
    protected void performAction(BaseModel model, Tp4Fragment tp4Fragment) {
        // State 0 targets the model; other numbers are one-based states shifted down for getState.
        if (statesRange.contains((short) 0)) {
            model.setWordWrap(isWordWrapped);
        } else {
            for (Short i : statesRange) {
                StateModel state = model.getState(i - 1);
                if (state != null) {
                    state.setTextWordWrapped(isWordWrapped);
                }
            }
        }
    }
}
