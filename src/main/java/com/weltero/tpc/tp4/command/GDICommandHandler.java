/*
 * Sets the range drag increment on the addressed buttons. A missing value or one that does not
 * parse makes execute skip the update entirely.
 */
package com.weltero.tpc.tp4.command;

import com.weltero.tpc.fragments.Tp4Fragment;
import com.weltero.tpc.tp4.model.controls.ButtonModel;
import com.weltero.tpc.utils.Logger;

public final class GDICommandHandler extends ButtonModelCommandHandler {
	private Integer dragInc;

	@Override
	public void parse(String command, short port, Tp4Fragment activity) {
		super.parse(command, port, activity);

		try {
			// Integer.decode reads "0x10" and "#10" as 16 and a leading zero as octal, so "010"
			// gives 8.
			dragInc = value != null ? Integer.decode(value) : null;
		} catch (NumberFormatException e) {
			Logger.w(e);
			dragInc = null;
		}
	}

	@Override
	public void execute(Tp4Fragment activity) {
		if (dragInc != null) {
			super.execute(activity);
		}
	}

	@Override
	protected void performAction(ButtonModel controller) {
		controller.setRangeDragIncrement(dragInc);
	}
}
