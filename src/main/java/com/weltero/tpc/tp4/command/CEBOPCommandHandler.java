/*
 * Sends custom event 1015 with the state number in v1, its opacity as a byte in v2, v3 forced to
 * 0, and no text.
 */
package com.weltero.tpc.tp4.command;

import com.weltero.tpc.tp4.model.controls.StateModel;

public final class CEBOPCommandHandler extends CECommandHandler {

    @Override
    protected void sendParamFromState(StateModel state, short channelCode, short port) {
        v1 = (short) state.getNumber();
        v2 = (short) state.getOpacityAsByte();
        v3 = 0;
        netLinxManager.sendCustomEvent((short) 1015, channelCode,
                                        port, flag, v1, v2, v3, null);
    }
}
