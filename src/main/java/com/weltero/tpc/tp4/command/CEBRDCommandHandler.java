/*
 * Sends custom event 1014 carrying the name of the state's border, or an empty string when the
 * state has no border, with the state number in v1 and the name's length in v2, so a border named
 * "thin" gives v2 = 4.
 */
package com.weltero.tpc.tp4.command;

import com.weltero.tpc.tp4.model.controls.StateModel;
import com.weltero.tpc.tp4.model.info.Border;

public final class CEBRDCommandHandler extends CECommandHandler {

    @Override
    protected void sendParamFromState(StateModel state, short channelCode, short port) {
        Border border = state.getBorder();
        String borderEmbedded = border != null ? border.name : "";

        v1 = (short) state.getNumber();
        v2 = (short) borderEmbedded.length();
        netLinxManager.sendCustomEvent((short) 1014, channelCode,
                                        port, flag, v1, v2, v3, borderEmbedded);
    }
}
