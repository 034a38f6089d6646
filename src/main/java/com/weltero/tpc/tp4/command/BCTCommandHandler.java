/*
 * Sets the text color parsed by RangedColorHandler; state 0 in the range targets the whole model,
 * and any other number n targets state index n-1.
 */
package com.weltero.tpc.tp4.command;

import com.weltero.tpc.fragments.Tp4Fragment;
import com.weltero.tpc.tp4.model.controls.BaseModel;
import com.weltero.tpc.tp4.model.controls.StateModel;

/**
 * BC?-x,y,z,type,color
 */
public final class BCTCommandHandler extends RangedColorHandler {

	@Override
	protected void performAction(final BaseModel baseModel, final Tp4Fragment tp4Fragment) {

		if (statesRange.contains((short)0)) {
			baseModel.setTextColor(color);
		} else {
			for (final Short stateIndex : statesRange) {
				final StateModel state = baseModel.getState(stateIndex - 1);
				// A state the model lacks is skipped.
				if (state != null) {
					state.setTextColor(color);
				}
			}
		}
	}
}
