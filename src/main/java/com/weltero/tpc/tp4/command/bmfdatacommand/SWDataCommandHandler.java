/*
 * Shows or hides a button from a number or a single character in the data: 0 hides it, and any
 * other value from 1 to 0xffff shows it.
 */
package com.weltero.tpc.tp4.command.bmfdatacommand;

import com.weltero.tpc.fragments.Tp4Fragment;
import com.weltero.tpc.tp4.model.controls.BaseModel;
import com.weltero.tpc.tp4.model.controls.ButtonModel;

import java.util.Collection;

public final class SWDataCommandHandler implements BMFHandler {


    @Override
    public void handle(BaseModel target, Collection<Short> states, String data, Tp4Fragment tp4Fragment) {
        //1) Decode as a number (hex or decimal)
        //2) Otherwise use the code point of the first character
        //3) Set default
        Integer event = null;
        // Null or empty data leaves the button as it is; "0x10" decodes to 16, and a non-numeric
        // "A" falls back to its code point, 65, which shows the button.
        if (data != null && data.length() > 0) {
            try {
                event = Integer.decode(data);
            } catch (NumberFormatException e) {
                try {
                    event = data.codePointAt(0);
                } catch (NumberFormatException x) {
                    event = null;
                }
            }
        }
        if (event != null && target instanceof ButtonModel) {
            ButtonModel b = (ButtonModel) target;
            //Check bounds
            if (!(event < 0 || event > 0xffff)) {
                b.setHidden(event == 0);
            }
        }
    }
}
