/*
 * Sets a control's border colour from a palette colour value, either model-wide or per state.
 */
package com.weltero.tpc.tp4.command.bmfdatacommand;

import com.weltero.tpc.fragments.Tp4Fragment;
import com.weltero.tpc.tp4.model.controls.BaseModel;
import com.weltero.tpc.tp4.model.controls.StateModel;
import com.weltero.tpc.tp4.model.info.ColorPalette;

import java.util.Collection;

public final class CBDataCommandHandler implements BMFHandler
{
	@Override
	public void handle(final BaseModel baseModel, final Collection<Short> stateNumbers, String colorText, final Tp4Fragment tp4Fragment)
	{
	    // A '#' value longer than seven characters is cut to '#' plus six: "#11223344" becomes
	    // "#112233".
	    if (colorText.startsWith("#") && colorText.length() > 7)
	    {
	        colorText = colorText.substring(0, 7);
	    }
	    
	    final ColorPalette palette = tp4Fragment.tp4Project.colorPalette;
	    final int color = palette.getColor(colorText);

		// State 0 means the whole model; otherwise state number n maps to getState(n - 1), so {1,
		// 3} updates states 0 and 2, and missing states are skipped.
		if (stateNumbers.contains((short) 0))
		{
	        baseModel.setBorderColor(color);
		}
		else
		{
	        for (final Short stateNumber : stateNumbers)
	        {
	            final StateModel stateModel = baseModel.getState(stateNumber - 1);
	            
	            if (stateModel != null)
	            {
	                stateModel.setBorderColor(color);
	            }
	        }
		}
	}
}
