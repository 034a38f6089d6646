/*
 * Sets the lower bound of a button's range from the decoded value; other model types ignore it.
 */
package com.weltero.tpc.tp4.command.bmfdatacommand;

import com.weltero.tpc.fragments.Tp4Fragment;
import com.weltero.tpc.tp4.model.controls.BaseModel;
import com.weltero.tpc.tp4.model.controls.ButtonModel;

import java.util.Collection;

public final class GLDataCommandHandler implements BMFHandler
{
	@Override
	public void handle(final BaseModel baseModel, final Collection<Short> stateNumbers, final String integer, final Tp4Fragment tp4Fragment)
	{
		// Integer.decode reads "0x10" as 16; unparseable text raises NumberFormatException out of
		// this method.
		final Integer rangeLow = Integer.decode(integer);

		if (rangeLow != null)
		{
			if (baseModel instanceof ButtonModel)
			{
				final ButtonModel buttonController = (ButtonModel) baseModel;
				buttonController.setRangeLow(rangeLow);
			}
		}
	}
}
