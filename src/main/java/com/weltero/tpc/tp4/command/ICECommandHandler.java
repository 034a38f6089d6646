package com.weltero.tpc.tp4.command;

import com.weltero.tpc.fragments.Tp4Fragment;
import com.weltero.tpc.net.intercom.Intercom;
import com.weltero.tpc.utils.Logger;

/**
 * Handles the ICE! event.<br>
 * Description: Passes the event on to the intercom, if one is available.
 */
public final class ICECommandHandler implements CommandHandler {

    /**
     * ICE! carries no parameters, so there is nothing to parse.
     */
    @Override
    public void parse(String commandEvent, short joinId, Tp4Fragment tp4Fragment) {}

    @Override
    public void execute(Tp4Fragment tp4Fragment) {
        Logger.v("ICECommandHandler:handleEvent");
        InternalCommand.tp4Fragment = tp4Fragment;
        // Does nothing when no intercom instance is returned.
        Intercom intercom = Intercom.getInstance(true);
        if (intercom != null) {
            intercom.ice();
        }
    }
}
