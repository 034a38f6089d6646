/*
 * Enables or disables a button from a numeric value; other model types and the state numbers are
 * ignored.
 */
package com.weltero.tpc.tp4.command.bmfdatacommand;

import com.weltero.tpc.fragments.Tp4Fragment;
import com.weltero.tpc.tp4.model.controls.BaseModel;
import com.weltero.tpc.tp4.model.controls.ButtonModel;
import com.weltero.tpc.utils.Logger;

import java.util.Collection;

public final class ENDataCommandHandler implements BMFHandler
{
	@Override
	public void handle(final BaseModel baseModel, final Collection<Short> stateNumbers, final String string, final Tp4Fragment tp4Fragment)
	{
		boolean enabled = true;

		try
		{
			final int val = Integer.parseInt(string);

			// Only 0 to 65535 is accepted: "0" disables, "5" enables, and "70000" changes nothing.
			if ((val >= 0) && (val <= 65535))
			{
				enabled = val > 0;
			}
			else
			{
				// Value error.
				return;
			}
		}
		catch (final NumberFormatException e)
		{
            // Non-numeric text is logged and leaves the button as it is.
            Logger.w(e);
			return;
		}

		if (baseModel instanceof ButtonModel)
		{
			final ButtonModel buttonController = (ButtonModel) baseModel;
			buttonController.setDisabled(!enabled);
		}
	}
}
