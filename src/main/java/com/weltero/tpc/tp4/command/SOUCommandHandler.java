/*
 * Plays a sound named in the payload: the text after the first '-' becomes the file name, which
 * execute hands to the fragment's player with the flag true.
 */
package com.weltero.tpc.tp4.command;

import com.weltero.tpc.fragments.Tp4Fragment;

public final class SOUCommandHandler implements CommandHandler {

    private String soundFile;

    @Override
    public void parse(final String entryPayload, final short entryPort, final Tp4Fragment tp4Fragment) {
        if(entryPayload != null){
            final int nameIndex = entryPayload.indexOf('-') + 1;
            // nameIndex is 0 when there is no '-', and equals the length for a trailing '-';
            // either way soundFile keeps its earlier value.
            if(nameIndex > 0
                    && nameIndex < entryPayload.length()){

                soundFile = entryPayload.substring(nameIndex);
            }
        }
    }

    @Override
    public void execute(final Tp4Fragment tp4Fragment) {
        tp4Fragment.mPlayer.beepUser(soundFile, true);
    }

}
