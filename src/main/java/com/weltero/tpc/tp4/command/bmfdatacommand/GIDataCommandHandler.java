/*
 * Sets one of a button's two invert flags from a decoded code of 0 to 3.
 */
package com.weltero.tpc.tp4.command.bmfdatacommand;

import com.weltero.tpc.fragments.Tp4Fragment;
import com.weltero.tpc.tp4.model.controls.BaseModel;
import com.weltero.tpc.tp4.model.controls.ButtonModel;
import com.weltero.tpc.utils.Logger;

import java.util.Collection;

public final class GIDataCommandHandler implements BMFHandler
{
	@Override
	public void handle(final BaseModel baseModel, final Collection<Short> stateNumbers, final String integer, final Tp4Fragment tp4Fragment)
	{
		Integer value;
		
		try
		{
			value = Integer.decode(integer);
		}
		catch (final NumberFormatException e)
		{	
			value = null;		
			// Unparseable text is logged and leaves both flags unchanged.
			Logger.w(e);
		}

		if(value != null)
		{	
			if (baseModel instanceof ButtonModel)
			{
				final ButtonModel buttonModel = (ButtonModel) baseModel;
				// 0/1 set the range invert, 2/3 the aux invert; odd values invert.
				switch(value)
				{
					case 0:
					case 1:
						buttonModel.setRangeInvert(value % 2 != 0);
						break;
					case 2:
					case 3:
						buttonModel.setRangeAuxInvert(value % 2 != 0);
						break;
				}
			}
		}
	}
}
