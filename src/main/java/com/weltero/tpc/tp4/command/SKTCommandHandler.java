/*
 * Reads a number from the payload and passes it to the fragment's setSktPort; unreadable input
 * changes nothing.
 */
package com.weltero.tpc.tp4.command;

import com.weltero.tpc.fragments.Tp4Fragment;
import com.weltero.tpc.utils.Logger;

public final class SKTCommandHandler implements CommandHandler {

    private Integer port;

    @Override
    public void parse(final String entryPayload, final short entryPort, final Tp4Fragment tp4Fragment) {
        // Reset first so a failed parse never reuses the port from an earlier command.
        port = null;
        try {
            // The number starts at index 5, so "ABCDE0x50" gives 80; a shorter payload or
            // non-numeric tail leaves port null.
            port = Integer.decode(entryPayload.substring(5));
        } catch(final NumberFormatException | StringIndexOutOfBoundsException ex) {
            Logger.d(ex.toString());
        }
    }

    @Override
    public void execute(final Tp4Fragment tp4Fragment) {
        if(port != null){
            tp4Fragment.setSktPort(port);
        }
    }

}
