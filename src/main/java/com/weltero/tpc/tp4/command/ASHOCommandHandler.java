/*
 * Shows or hides addressed buttons from the first character of the command value; other models are
 * ignored.
 */
package com.weltero.tpc.tp4.command;

import com.weltero.tpc.fragments.Tp4Fragment;
import com.weltero.tpc.tp4.model.controls.BaseModel;
import com.weltero.tpc.tp4.model.controls.ButtonModel;

public class ASHOCommandHandler extends ACommandHandler {

	private short visible;

	@Override
	public void parse(final String message, final short port, final Tp4Fragment control) {
		super.parse(message, port, control);

		// A missing or empty value gives 0, which hides; any other first code point is normalized
		// to 1, which shows.
		visible = (short) (value == null || value.length() < 1 ? 0 : value.codePointAt(0));
		if (visible != 0) {
			visible = 1;
		}
	}

	@Override
	protected void performAction(final BaseModel baseModel) {
		if (baseModel instanceof ButtonModel) {
			final ButtonModel button = (ButtonModel) baseModel;
			button.setHidden(visible == 0);
		}
	}
}
