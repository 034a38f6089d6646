/*
 * Takes no payload data; execution only asks the fragment's energy manager to sleep.
 */
package com.weltero.tpc.tp4.command;

import com.weltero.tpc.fragments.Tp4Fragment;

public final class SLEEPCommandHandler implements CommandHandler {

    @Override
    public void parse(final String entryPayload, final short entryPort, final Tp4Fragment tp4Fragment) {
    }

    @Override
    public void execute(final Tp4Fragment tp4Fragment) {
        tp4Fragment.energyManager.sleep();
    }

}
