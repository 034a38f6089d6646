/*
 * Passes a draw-order string unchanged to the model, or to each listed state when state 0 is
 * absent.
 */
package com.weltero.tpc.tp4.command.bmfdatacommand;

import com.weltero.tpc.fragments.Tp4Fragment;
import com.weltero.tpc.tp4.model.controls.BaseModel;
import com.weltero.tpc.tp4.model.controls.StateModel;

import java.util.Collection;

public final class DODataCommandHandler implements BMFHandler
{
	@Override
	public void handle(final BaseModel baseModel, final Collection<Short> stateNumbers, final String drawOrder, final Tp4Fragment tp4Fragment)
	{
		if (stateNumbers.contains((short) 0))
		{
	        // The string is stored as given; no parsing happens here.
	        baseModel.setDrawOrder(drawOrder);
		}
		else
		{
	        for (final Short stateNumber : stateNumbers)
	        {
	            // State numbers are 1-based, so number 1 is getState(0); a null state is skipped.
	            final StateModel stateModel = baseModel.getState(stateNumber - 1);
	            
	            if (stateModel != null)
	            {
	                stateModel.setStringDrawOrder(drawOrder);
	            }
	        }
		}
	}
}
