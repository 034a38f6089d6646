package com.weltero.tpc.tp4.command;

import com.weltero.tpc.Application;
import com.weltero.tpc.R;
import com.weltero.tpc.fragments.Tp4Fragment;

/**
 * Handles the MODEL! event.<br>
 * Description: Will cause the device to respond with its model name to the port the query was received on.
 */
public final class MODELCommandHandler implements CommandHandler {

    private short port;


    @Override
    public void parse(String commandEvent, short joinId, Tp4Fragment tp4Fragment) {
        // The join id is the port the query arrived on. It is kept so the reply returns to that
        // same port.
        port = joinId;
    }

    @Override
    public void execute(Tp4Fragment tp4Fragment) {
        // The reply text comes from the app's string resources.
        tp4Fragment.netLinxManager.sendCommand(port, Application.getContext().getString(R.string.model_name_response));
    }
}
