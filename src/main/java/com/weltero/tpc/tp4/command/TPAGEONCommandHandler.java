/*
 * Ignores its payload; execution turns on page tracing in the fragment's paging manager.
 */
package com.weltero.tpc.tp4.command;

import com.weltero.tpc.fragments.Tp4Fragment;

/**
 *  TPAGEON Command
 *
 */
public final class TPAGEONCommandHandler implements CommandHandler {

    @Override
    public void parse(final String entryPayload, final short entryPort, final Tp4Fragment tp4Fragment) {
    }

    @Override
    public void execute(final Tp4Fragment tp4Fragment) {
        // Tracing stays on until the TPAGEOFF command turns it off again.
        tp4Fragment.pagingManager.setTracingEnabled(true);
    }

}
