/*
 * Sets a control's fill colour from a palette lookup, on the whole model when state 0 is listed
 * and on each listed state otherwise.
 */
package com.weltero.tpc.tp4.command.bmfdatacommand;

import com.weltero.tpc.fragments.Tp4Fragment;
import com.weltero.tpc.tp4.model.controls.BaseModel;
import com.weltero.tpc.tp4.model.controls.StateModel;
import com.weltero.tpc.tp4.model.info.ColorPalette;

import java.util.Collection;

public final class CFDataCommandHandler implements BMFHandler
{
	@Override
	public void handle(final BaseModel baseModel, final Collection<Short> stateNumbers, final String color, final Tp4Fragment tp4Fragment)
	{
	    final ColorPalette palette = tp4Fragment.tp4Project.colorPalette;
	    // The colour is resolved once and reused for every state.
	    final Integer c = palette.getColor(color);

		if (stateNumbers.contains((short) 0))
		{
	        baseModel.setFillColor(c);
		}
		else
		{
	        // State number n addresses getState(n - 1); numbers with no matching state are
	        // skipped.
	        for (final Short stateNumber : stateNumbers)
	        {
	            final StateModel stateModel = baseModel.getState(stateNumber - 1);
	            
	            if (stateModel != null)
	            {
	                stateModel.setFillColor(c);;
	            }
	        }
		}
	}
}
