/*
 * Enables or disables the addressed buttons. parse reduces the value after the address to an
 * integer and treats any nonzero number, including negatives, as enabled, and performAction sets
 * the button's disabled flag to the opposite.
 */
package com.weltero.tpc.tp4.command;

import com.weltero.tpc.fragments.Tp4Fragment;
import com.weltero.tpc.tp4.model.controls.ButtonModel;

public final class ENACommandHandler extends ButtonModelCommandHandler {
	private boolean isEnabled;

	@Override
	public void parse(String command, short port, Tp4Fragment activity) {
		super.parse(command, port, activity);

		isEnabled = false;
		if (value != null) {
			// strip leading zeros/spaces and trailing spaces
			value = value.replaceAll("^[0 ]+| +$", "");
			int i = 0;

			try {
				// Text that does not parse, or text stripped down to nothing such as "000", leaves
				// i at 0 and so disables.
				i = Integer.parseInt(value);
			} catch (NumberFormatException e) {
			}

			isEnabled = i != 0;
		}
	}

	@Override
	protected void performAction(ButtonModel controller) {
		controller.setDisabled(!isEnabled);
	}
}
