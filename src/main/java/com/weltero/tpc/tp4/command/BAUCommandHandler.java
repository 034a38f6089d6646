package com.weltero.tpc.tp4.command;

import com.weltero.tpc.fragments.Tp4Fragment;
import com.weltero.tpc.tp4.model.controls.BaseModel;
import com.weltero.tpc.tp4.model.controls.StateModel;
import com.weltero.tpc.utils.StringUtils;

/**
 * BAU-x,y,z,:type:value
 */
public final class BAUCommandHandler extends RangedStatedCommandHandler {

	@Override
	protected void performAction(final BaseModel baseModel, final Tp4Fragment tp4Fragment) {
		// State 0 appends to the whole model after Unicode conversion. Per-state text is appended
		// after the same conversion, with 1-based states that skip missing ones.
		if (statesRange.contains((short)0)) {
			baseModel.appendText(StringUtils.convertUnicode(value));
		} else {
			for (final Short stateIndex : statesRange) {
				final StateModel state = baseModel.getState(stateIndex - 1);
				if (state != null) {
					state.appendText(StringUtils.convertUnicode(value));
				}
			}
		}
	}
}
