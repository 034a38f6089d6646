/*
 * Sends custom event 1002 carrying the state's bitmap name, with the state number in v1 and the
 * name's length in v2; a missing name is sent as an empty string with length 0.
 */
package com.weltero.tpc.tp4.command;

import com.weltero.tpc.tp4.model.controls.StateModel;

public final class CEBMPCommandHandler extends CECommandHandler {

    @Override
    protected void sendParamFromState(StateModel state, short channelCode, short port) {
        String bitmapEmbedded = state.getBitmapName();
        if (bitmapEmbedded == null)
            bitmapEmbedded = "";

        v1 = (short) state.getNumber();
        v2 = (short) bitmapEmbedded.length();
        netLinxManager.sendCustomEvent((short) 1002, channelCode,
                                        port, flag, v1, v2, v3, bitmapEmbedded);
    }
}
