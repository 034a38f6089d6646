/*
 * Sets a button's feedback mode from the trimmed command value, looked up through Feedback.find.
 */
package com.weltero.tpc.tp4.command;

import com.weltero.tpc.fragments.Tp4Fragment;
import com.weltero.tpc.tp4.model.controls.ButtonModel;
import com.weltero.tpc.tp4.model.enums.Feedback;

public final class BFBCommandHandler extends ButtonModelCommandHandler {

	private Feedback feedback;

	@Override
	public void parse(final String message, final short port, final Tp4Fragment control) {

		super.parse(message, port, control);
		value = value == null ? "" : value.trim();
		feedback = Feedback.find(value);
	}

	@Override
	protected void performAction(final ButtonModel buttonModel) {
		// If find yields no match, the button keeps its current feedback; a null value is searched
		// as an empty string.
		if (feedback != null) {
			buttonModel.setFeedback(feedback);
		}
	}
}
