/*
 * Plays a single beep through the fragment's player: parse records whether the command text is
 * exactly ABEEP, ignoring case, and execute passes that flag to the player.
 */
package com.weltero.tpc.tp4.command;

import com.weltero.tpc.fragments.Tp4Fragment;

public final class ABEEPCommandHandler implements CommandHandler {

    private boolean beepSingle;

    @Override
    public void parse(String fullCommand, short addressPort, Tp4Fragment fragment) {
        beepSingle = fullCommand.equalsIgnoreCase(ABEEP);
    }

    @Override
    public void execute(Tp4Fragment fragment) {
        fragment.mPlayer.beepSingle(beepSingle);
    }

    public static final String ABEEP = "ABEEP";
}
