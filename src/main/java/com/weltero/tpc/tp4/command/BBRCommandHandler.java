/*
 * Sets a bitmap name on addressed models or on their listed 1-based states, with state 0 meaning
 * the whole model.
 */
package com.weltero.tpc.tp4.command;

import com.weltero.tpc.fragments.Tp4Fragment;
import com.weltero.tpc.tp4.model.controls.BaseModel;
import com.weltero.tpc.tp4.model.controls.StateModel;
import com.weltero.tpc.tp4.model.info.Resource;

/**
 * BBR-x,y,z,:type:value
 */
public final class BBRCommandHandler extends RangedStatedCommandHandler {

	@Override
	protected void performAction(final BaseModel baseModel, final Tp4Fragment tp4Fragment) {

		// The bitmap counts as dynamic only when the dynamic bitmap manager holds a resource under
		// that name; the flag is set alongside the name.
		final Resource model = tp4Fragment.dynamicBitmapManager.getResource(value);
		final boolean dynamic = model != null;

		if (statesRange.contains((short)0)) {
			baseModel.setBitmapDynamic(dynamic);
			baseModel.setBitmapName(value);
		} else {
			for (final Short stateIndex : statesRange) {
				final StateModel state = baseModel.getState(stateIndex - 1);
				if (state != null) {
					state.setBitmapDynamic(dynamic);
					state.setBitmapName(value);
				}
			}
		}
	}
}
