/*
 * Sets the lower range limit on the addressed buttons from the trimmed value, read with
 * Integer.decode. If decoding fails, rangeLow stays null and execute applies nothing.
 */
package com.weltero.tpc.tp4.command;

import com.weltero.tpc.fragments.Tp4Fragment;
import com.weltero.tpc.tp4.model.controls.ButtonModel;
import com.weltero.tpc.utils.Logger;

public final class GLLCommandHandler extends ButtonModelCommandHandler {
	private Integer rangeLow;

	@Override
	public void parse(String command, short port, Tp4Fragment activity) {
		super.parse(command, port, activity);

		value = value == null ? "" : value.trim();
		if (value != null) {
			// Reset so that a value left from an earlier command cannot apply after a failed
			// decode.
			rangeLow = null;

			try {
				rangeLow = Integer.decode(value);
			} catch (NumberFormatException e) {
				Logger.w(e);
			}
		}
	}

	@Override
	public void execute(Tp4Fragment activity) {
		if (rangeLow != null) {
			super.execute(activity);
		}
	}

	@Override
	protected void performAction(ButtonModel controller) {
		controller.setRangeLow(rangeLow);
	}
}
