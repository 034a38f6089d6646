/*
 * Stores the next intercom mode from an IP address, transmit and receive values and a mode number.
 * parse reads the comma-separated text after the first '-' with spaces removed, and execute passes
 * the values to the intercom only when all four are present and IntercomMode.isCorrectData accepts
 * the address and the transmit and receive values.
 */
package com.weltero.tpc.tp4.command;

import com.weltero.tpc.fragments.Tp4Fragment;
import com.weltero.tpc.net.intercom.Intercom;
import com.weltero.tpc.net.intercom.IntercomMode;
import com.weltero.tpc.utils.Logger;

/**
 * Handles the ICS! (IP, TX, RX, MODE) event.<br>
 * Description: Sets the IP's rx value to the RX value and the IP's tx value to the TX value.
 */
public final class ICSCommandHandler implements CommandHandler {

    private String  ip;
    private Integer mode;
    private Integer tx;
    private Integer rx;


    @Override
    public void parse(String commandEvent, short joinId, Tp4Fragment tp4Fragment) {
        ip = null;
        mode = null;
        tx = null;
        rx = null;

        if (commandEvent != null) {
            commandEvent = commandEvent.substring(commandEvent.indexOf('-') + 1).replaceAll(" ", "");
            String[] params = commandEvent.split(",");
            // Fewer than three fields leave every value null; Integer.decode also accepts
            // hexadecimal such as "0x10" or "#10".
            if (params.length >= 3) {
                ip = params[0];
                try {
                    tx = Integer.decode(params[1]);
                } catch (NumberFormatException e) {
                    Logger.w(e.toString());
                }
                try {
                    rx = Integer.decode(params[2]);
                } catch (NumberFormatException e) {
                    Logger.w(e.toString());
                }
                // The mode field is optional here, but execute needs it, so a three-field command
                // is parsed yet never applied.
                if (params.length > 3) {
                    try {
                        mode = Integer.decode(params[3]);
                    } catch (NumberFormatException e) {
                        Logger.w(e.toString());
                    }
                }
            }
        }
    }

    @Override
    public void execute(Tp4Fragment tp4Fragment) {
        Logger.v("ICSCommandHandler:handleEvent");
        // The fragment is replaced only after validation, so rejected commands leave
        // InternalCommand pointing at the previous fragment.
        if (ip != null && tx != null && rx != null && mode != null && IntercomMode.isCorrectData(ip, tx, rx)) {
            InternalCommand.tp4Fragment = tp4Fragment;
            Intercom intercom = Intercom.getInstance(true);
            if (intercom != null) {
                intercom.setNextIntercomMode(ip, tx, rx, mode);
            }
        }
    }
}
