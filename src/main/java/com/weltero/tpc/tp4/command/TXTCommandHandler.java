/*
 * Sets button text from the value parsed by WeakRangedStatedHandler, turning each '|' into a
 * newline and dropping carriage returns, so "On|Off" becomes two lines.
 */
package com.weltero.tpc.tp4.command;

import com.weltero.tpc.fragments.Tp4Fragment;
import com.weltero.tpc.tp4.model.controls.ButtonModel;
import com.weltero.tpc.tp4.model.controls.StateModel;

public class TXTCommandHandler extends WeakRangedStatedHandler {
	
	@Override
	public void parse(String string, short id, Tp4Fragment controller) {
		super.parse(string, id, controller);
		if (value != null) {
			value = value.replaceAll("\\|", "\n");
			value = value.replaceAll("\r", "");
		}
	}

	@Override
	protected void performAction(ButtonModel model) {
		// State 0 in the range targets the button's own text. Other numbers are 1-based state
		// indexes, and missing states are skipped.
		if (statesRange.contains((short)0)) {
			model.setText(value);
		} else {
			for (Short index : statesRange) {
				StateModel stateModel = model.getState(index - 1);
				if (stateModel != null) {
					stateModel.setText(value);
				}
			}
		}
	}
}
