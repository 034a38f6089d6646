/*
 * Handles the wake command: parsing stores nothing, and execution only asks the fragment's energy
 * manager to wake up.
 */
package com.weltero.tpc.tp4.command;

import com.weltero.tpc.fragments.Tp4Fragment;

public final class WAKECommandHandler implements CommandHandler {
    @Override
    public void parse(String commandText, short port, Tp4Fragment fragment) {
    }

    @Override
    public void execute(Tp4Fragment fragment) {
        fragment.energyManager.wakeUp();
    }
}
