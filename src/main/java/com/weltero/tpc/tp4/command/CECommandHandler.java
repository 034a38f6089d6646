package com.weltero.tpc.tp4.command;

import com.weltero.tpc.fragments.Tp4Fragment;
import com.weltero.tpc.net.NetLinxManager;
import com.weltero.tpc.tp4.model.controls.ButtonModel;
import com.weltero.tpc.tp4.model.controls.StateModel;
import com.weltero.tpc.tp4.model.info.ColorPalette;

/**
 * Base of the ?BCB, ?BCF, ?BCT, ?BMP, ?BOP and ?BRD queries, "?XXX-codes,states". Every asked
 * state of every button at the codes (state 0 asks for all of them) is answered with one custom
 * event, sent by sendParamFromState with the button's address code as id and the query's port.
 */
public abstract class CECommandHandler extends WeakRangedStatedHandler {

    /**
     * Length of a colour written by getStringColor, "#RRGGBBAA".
     */
    private static final short COLOR_LENGTH = 9;

    protected NetLinxManager netLinxManager;

    /**
     * Event fields, set before each sendParamFromState call: flag, v1 and v3 are 0 and v2 is the
     * length of a colour text. Subclasses overwrite what their event carries.
     */
    protected short flag;
    protected short v1;
    protected short v2;
    protected short v3;

    @Override
    public void parse(String command, short port, Tp4Fragment tp4Fragment) {
        super.parse(command, port, tp4Fragment);
        netLinxManager = tp4Fragment.netLinxManager;
    }

    @Override
    protected void performAction(ButtonModel buttonModel) {
        boolean allStates = statesRange.contains((short) 0);
        // States are answered in their own order; numbers the button lacks are skipped.
        for (int i = 0; i < buttonModel.getStateCount(); i++) {
            if (allStates || statesRange.contains((short) (i + 1))) {
                flag = v1 = v3 = 0;
                v2 = COLOR_LENGTH;
                sendParamFromState(buttonModel.getState(i), buttonModel.getAddressCode(), port);
            }
        }
    }

    protected String getStringColor(int color) {
        return ColorPalette.getColorString(color);
    }

    /**
     * Sends the custom event that answers the query for one state.
     */
    protected abstract void sendParamFromState(StateModel state, short channelCode, short port);
}
