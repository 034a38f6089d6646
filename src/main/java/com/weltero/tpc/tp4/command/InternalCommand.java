package com.weltero.tpc.tp4.command;

/**
 * Just for information purposes
 *
 */
public class InternalCommand {

    /**
     * Sets the specified channel to be on or off.
     */
    public static void changeChannel(short port, short code, int level) {

    }

    /**
     * Uses the text sent to change the address text.
     */
    public static void changeAddressText(short port, short code, String text) {

    }

    /**
     * Updates the slider (pull-up) button so that it displays the current level value.
     */
    public static void changeLevelValue(short port, short code, int level) {

    }
}
