/*
 * Replies to a name query. parse records the port the command arrived on, and execute sends ^WCN-
 * plus the device name back to that port, so parse must run first.
 */
package com.weltero.tpc.tp4.command;

import com.weltero.tpc.fragments.Tp4Fragment;
import com.weltero.tpc.net.tptransfer.answers.AnswerSearchV1;

public final class WCNCommandHandler implements CommandHandler {
    private short port;

    @Override
    public void parse(String commandText, short port, Tp4Fragment fragment) {
        this.port = port;
    }

    @Override
    public void execute(Tp4Fragment fragment) {
        String response = "^WCN-" + AnswerSearchV1.getDeviceWCName();
        fragment.netLinxManager.sendCommand(port, response);
    }
}
