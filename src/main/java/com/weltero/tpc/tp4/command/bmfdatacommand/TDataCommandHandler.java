/*
 * Sets text on the control or on the listed one-based states after converting the line markers in
 * the data.
 */
package com.weltero.tpc.tp4.command.bmfdatacommand;

import com.weltero.tpc.fragments.Tp4Fragment;
import com.weltero.tpc.tp4.model.controls.BaseModel;
import com.weltero.tpc.tp4.model.controls.StateModel;

import java.util.Collection;

public final class TDataCommandHandler implements BMFHandler {

    @Override
    public void handle(BaseModel target, Collection<Short> states, String data, Tp4Fragment tp4Fragment) {
        //Convert | and \r characters from sent utf8 data
        if (data == null) {
            data = "";
        } else {
            // Each '|' becomes a newline and each carriage return is removed, so "a|b\r" becomes
            // "a", a newline, then "b"; null data is stored as an empty string.
            data = data.replaceAll("\\|", "\n").replaceAll("\r", "");
        }
        if (states.contains((short) 0)) {
            target.setText(data);
        } else {
            for (Short index : states) {
                StateModel state = target.getState(index - 1);
                if (state != null) {
                    state.setText(data);
                }
            }
        }
    }
}
