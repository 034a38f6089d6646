package com.weltero.tpc.tp4.command;

import com.weltero.tpc.fragments.Tp4Fragment;
import com.weltero.tpc.tp4.model.controls.ButtonModel;
import com.weltero.tpc.utils.Logger;

/**
 * Handles the GRU! (BUTTONNAME, GRADUALTIME) event.<br>
 * Description: To set an analog join feedback to play back in a linear fashion over a certain amount of time.
 */
public final class GRUCommandHandler extends ButtonModelCommandHandler {

    /**
     * Ramp time as decoded from the value, kept as the raw number and multiplied by 100 in
     * performAction.
     */
    private Integer rampUpTime;


    @Override
    public void parse(String commandEvent, short joinId, Tp4Fragment tp4Fragment) {
        super.parse(commandEvent, joinId, tp4Fragment);

        value = (value == null) ? "" : value.trim();

        if (value != null) {
            // Reset first so an unparsable value leaves null and execute skips the command instead
            // of reusing an earlier time.
            rampUpTime = null;
            try {
                // decode also accepts hex ("0x0A" or "#0A" gives 10). An empty value throws and
                // leaves null.
                rampUpTime = Integer.decode(value);
            } catch (NumberFormatException e) {
                Logger.w(e);
            }
        }
    }

    @Override
    public void execute(Tp4Fragment tp4Fragment) {
        if (rampUpTime != null) {
            super.execute(tp4Fragment);
        }
    }

    @Override
    protected void performAction(ButtonModel model) {
        // For example, "5" is stored as 500.
        model.setRangeUpTime(rampUpTime * 100);
    }
}
