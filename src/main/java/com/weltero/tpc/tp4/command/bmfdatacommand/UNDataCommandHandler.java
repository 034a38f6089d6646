/*
 * Sets display text on a model or on some of its states from a command payload; a null payload
 * counts as empty, and the text goes through StringUtils.convertUnicode before every pipe becomes
 * a line break.
 */
package com.weltero.tpc.tp4.command.bmfdatacommand;

import com.weltero.tpc.fragments.Tp4Fragment;
import com.weltero.tpc.tp4.model.controls.BaseModel;
import com.weltero.tpc.tp4.model.controls.StateModel;
import com.weltero.tpc.utils.StringUtils;

import java.util.Collection;

public final class UNDataCommandHandler implements BMFHandler {

    @Override
    public void handle(BaseModel model, Collection<Short> channels, String rawString, Tp4Fragment controller) {

        String str = (rawString == null ? "" : rawString);

        str = StringUtils.convertUnicode(str);
        str = str.replaceAll("\\|", "\n");

        // Channel 0 addresses the whole model; any other channel n targets state n - 1, and states
        // the model does not return are skipped.
        if (channels.contains((short) 0)) {
            model.setText(str);
        } else {
            StateModel state;
            for (Short ch : channels) {
                state = model.getState(ch - 1);

                if (state != null) {
                    state.setText(str);
                }
            }
        }
    }
}
