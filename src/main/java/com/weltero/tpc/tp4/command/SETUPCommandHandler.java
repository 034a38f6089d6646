/*
 * Handles the setup command: parse only stores the fragment, and execute asks the passed
 * fragment's popup manager to show the protected-setup popup with the code of 'I'.
 */
package com.weltero.tpc.tp4.command;

import com.weltero.tpc.fragments.Tp4Fragment;

public final class SETUPCommandHandler implements CommandHandler {

    Tp4Fragment tp4Fragment = null;

    @Override
    public void parse(final String entryPayload, final short entryPort, final Tp4Fragment tp4Fragment) {
        this.tp4Fragment = tp4Fragment;
    }

    @Override
    public void execute(final Tp4Fragment tp4Fragment) {
        // A null fragment makes execution do nothing.
        if(tp4Fragment != null){
            tp4Fragment.popupManager.showPopupForProtectedSetup((short) 'I');
        }
    }
}
