/*
 * Shows or hides button models from a numeric payload value. The base parser leaves the raw value,
 * which parse decodes into intValue. Execute goes through the base class only for values in
 * 0..0xffff. performAction then hides a button when the value is zero and shows it otherwise.
 */
package com.weltero.tpc.tp4.command;

import com.weltero.tpc.fragments.Tp4Fragment;
import com.weltero.tpc.tp4.model.controls.ButtonModel;
import com.weltero.tpc.utils.Logger;

public final class SHOCommandHandler extends ButtonModelCommandHandler {

    private Integer intValue;

    @Override
    public void parse(final String entryPayload, final short entryPort, final Tp4Fragment tp4Fragment) {
        super.parse(entryPayload, entryPort, tp4Fragment);
        // Null becomes empty text, so decoding fails with a logged NumberFormatException instead
        // of a NullPointerException.
        value = value == null ? "" : value.trim();
        if(value != null){
            try{
                // Integer.decode accepts decimal, 0x or # hex and leading-0 octal, so "0x10" gives
                // 16; bad text leaves intValue null and execute skips.
                intValue = Integer.decode(value);
            } catch(final NumberFormatException ex){
                intValue = null;
                Logger.w(ex);
            }
        }
    }

    @Override
    public void execute(final Tp4Fragment tp4Fragment) {
        if(intValue != null && intValue >= 0 && intValue <= 0xffff){

            super.execute(tp4Fragment);
        }
    }

    @Override
    protected void performAction(final ButtonModel processingModel) {
        if(intValue != null){
            processingModel.setHidden(intValue == 0);
        }
    }
}
