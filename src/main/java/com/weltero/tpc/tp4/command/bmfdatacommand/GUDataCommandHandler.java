/*
 * Decodes the data as an integer and stores one hundred times that value as the button's range up
 * time; targets that are not a ButtonModel are left unchanged.
 */
package com.weltero.tpc.tp4.command.bmfdatacommand;

import com.weltero.tpc.fragments.Tp4Fragment;
import com.weltero.tpc.tp4.model.controls.BaseModel;
import com.weltero.tpc.tp4.model.controls.ButtonModel;

import java.util.Collection;

public final class GUDataCommandHandler implements BMFHandler {

    @Override
    public void handle(BaseModel target, Collection<Short> states, String data, Tp4Fragment tp4Fragment) {
        Integer range = Integer.decode(data);
        if (range != null) {
            if (target instanceof ButtonModel) {
                ButtonModel button = (ButtonModel) target;
                // For example, data "0x0A" decodes to 10 and is stored as 1000.
                button.setRangeUpTime(range * 100);
            }
        }
    }
}
