/*
 * Switches the fragment's TOP command handling from the number after the first five payload
 * characters. Zero disables it, any other number enables it, and unparsable text stores -1, which
 * also disables.
 */
package com.weltero.tpc.tp4.command;

import com.weltero.tpc.fragments.Tp4Fragment;
import com.weltero.tpc.utils.Logger;

public final class TOPCommandHandler implements CommandHandler {

    private Integer flag;

    @Override
    public void parse(final String entryPayload, final short entryPort, final Tp4Fragment tp4Fragment) {
        try {
            // Integer.valueOf reads decimal only, so "ABCDE1" enables and "ABCDE0x1" fails to
            // parse.
            flag = Integer.valueOf(entryPayload.substring(5));
            // Any non-zero value, such as 5 or -3, becomes 1, so only 1 means enabled.
            if(flag != 0){
                flag = 1;
            }
        } catch(final NumberFormatException ex) {
            flag = -1;
            Logger.d(ex.toString());
        }
    }

    @Override
    public void execute(final Tp4Fragment tp4Fragment) {
        tp4Fragment.setTOPCommandEnabled(flag == 1);
    }

}
