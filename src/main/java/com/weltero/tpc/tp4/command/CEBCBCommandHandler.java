/*
 * Sends custom event 1011 for a button state, with the state number in v1 and the state's border
 * color as a string, leaving flag, v2 and v3 as inherited.
 */
package com.weltero.tpc.tp4.command;

import com.weltero.tpc.tp4.model.controls.StateModel;

public final class CEBCBCommandHandler extends CECommandHandler {

    @Override
    protected void sendParamFromState(StateModel state, short channelCode, short port) {
        v1 = (short) state.getNumber();
        netLinxManager.sendCustomEvent((short) 1011, channelCode,
                                        port, flag, v1, v2, v3,
                                        getStringColor(state.getBorderColor()));
    }
}
