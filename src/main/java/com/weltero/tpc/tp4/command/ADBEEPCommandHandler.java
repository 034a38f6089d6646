/*
 * Plays a double beep through the fragment's player: parse records whether the command text is
 * exactly ADBEEP, ignoring case, and execute passes that flag to the player.
 */
package com.weltero.tpc.tp4.command;

import com.weltero.tpc.fragments.Tp4Fragment;

public final class ADBEEPCommandHandler implements CommandHandler{

    private boolean beepDouble;

    @Override
    public void parse(String fullCommand, short addressPort, Tp4Fragment fragment) {
        beepDouble = fullCommand.equalsIgnoreCase(ADBEEP);
    }

    @Override
    public void execute(Tp4Fragment fragment) {
        fragment.mPlayer.beepDouble(beepDouble);
    }

    public static final String ADBEEP = "ADBEEP";
}
