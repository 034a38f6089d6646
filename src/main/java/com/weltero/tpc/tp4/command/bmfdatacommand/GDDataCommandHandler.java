/*
 * Sets a button's range down time to the decoded value times 100; non-button models are left as
 * they are.
 */
package com.weltero.tpc.tp4.command.bmfdatacommand;

import com.weltero.tpc.fragments.Tp4Fragment;
import com.weltero.tpc.tp4.model.controls.BaseModel;
import com.weltero.tpc.tp4.model.controls.ButtonModel;

import java.util.Collection;

public final class GDDataCommandHandler implements BMFHandler
{
	@Override
	public void handle(final BaseModel baseModel, final Collection<Short> stateNumbers, final String integer, final Tp4Fragment tp4Fragment)
	{
		// Integer.decode also takes hex, so "0x0A" gives 10 and a stored value of 1000.
		final Integer rangeDownTime = Integer.decode(integer);

		if (rangeDownTime != null)
		{
			if (baseModel instanceof ButtonModel)
			{
				final ButtonModel buttonController = (ButtonModel) baseModel;
				buttonController.setRangeDownTime(rangeDownTime * 100);
			}
		}
	}
}
