/*
 * Sets the ramp-down time on the addressed buttons from the trimmed value, read with
 * Integer.decode. Text that does not parse leaves the field null and skips the update.
 */
package com.weltero.tpc.tp4.command;

import com.weltero.tpc.fragments.Tp4Fragment;
import com.weltero.tpc.tp4.model.controls.ButtonModel;
import com.weltero.tpc.utils.Logger;

public final class GRDCommandHandler extends ButtonModelCommandHandler {
	private Integer rampDownTime;

	@Override
	public void parse(String command, short port, Tp4Fragment activity) {
		super.parse(command, port, activity);

		value = value == null ? "" : value.trim();
		if (value != null) {
			// Reset so that a failed decode does not apply the previous command's time.
			rampDownTime = null;

			try {
				rampDownTime = Integer.decode(value);
			} catch (NumberFormatException e) {
				Logger.w(e);
			}
		}
	}

	@Override
	public void execute(Tp4Fragment activity) {
		if (rampDownTime != null) {
			super.execute(activity);
		}
	}

	@Override
	protected void performAction(ButtonModel controller) {
		// The parsed value is scaled by 100 before it is stored, so "5" becomes 500.
		controller.setRangeDownTime(rampDownTime * 100);
	}
}
