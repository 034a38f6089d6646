/*
 * Sets range inversion flags on the addressed buttons from a value of 0 to 3: 0 and 1 clear or set
 * the main invert flag, and 2 and 3 clear or set the aux invert flag.
 */
package com.weltero.tpc.tp4.command;

import com.weltero.tpc.fragments.Tp4Fragment;
import com.weltero.tpc.tp4.model.controls.ButtonModel;
import com.weltero.tpc.utils.Logger;

public final class GIVCommandHandler extends ButtonModelCommandHandler {
	private Integer invertValue;

	@Override
	public void parse(String command, short port, Tp4Fragment activity) {
		super.parse(command, port, activity);

		try {
			invertValue = value != null ? Integer.decode(value) : null;
		} catch (NumberFormatException e) {
			Logger.w(e);
			invertValue = null;
		}
	}

	@Override
	public void execute(Tp4Fragment activity) {
		// Other values and text that does not parse skip every button, so the switch only ever
		// sees 0 to 3.
		if (invertValue != null && invertValue >= 0 && invertValue <= 3) {
			super.execute(activity);
		}
	}

	@Override
	protected void performAction(ButtonModel controller) {
		switch (invertValue) {
			case 0:
			case 1:
				// Parity picks the flag state: 1 % 2 gives true, 0 gives false.
				controller.setRangeInvert(invertValue % 2 != 0);
				break;
			case 2:
			case 3:
				controller.setRangeAuxInvert(invertValue % 2 != 0);
				break;
		}
	}
}
