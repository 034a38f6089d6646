/*
 * Appends text to addressed models, either to the whole model when state 0 is in the range or to
 * each listed 1-based state that exists.
 */
package com.weltero.tpc.tp4.command;

import com.weltero.tpc.fragments.Tp4Fragment;
import com.weltero.tpc.tp4.model.controls.BaseModel;
import com.weltero.tpc.tp4.model.controls.StateModel;

/**
 * BA?-x,y,z,:type:value
 */
public final class BATCommandHandler extends RangedStatedCommandHandler {

	@Override
	public void parse(final String message, final short port, final Tp4Fragment control) {
		super.parse(message, port, control);

		if (value != null) {
			// A pipe becomes a line break and carriage returns are dropped, so "a|b\r" becomes "a"
			// and "b" on two lines.
			value = value.replaceAll("\\|", "\n");
			value = value.replaceAll("\r", "");
		}
	}

	@Override
	protected void performAction(final BaseModel baseModel, final Tp4Fragment tp4Fragment) {
		if (statesRange.contains((short)0)) {
			baseModel.appendText(value);
		} else {
			for (final Short stateIndex : statesRange) {
				final StateModel state = baseModel.getState(stateIndex - 1);
				if (state != null) {
					state.appendText(value);
				}
			}
		}
	}
}
