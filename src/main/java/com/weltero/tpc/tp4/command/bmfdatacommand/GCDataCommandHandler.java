/*
 * Applies a palette colour to a button's moving part: the slider of a bar graph or the cursor of a
 * joystick.
 */
package com.weltero.tpc.tp4.command.bmfdatacommand;

import com.weltero.tpc.fragments.Tp4Fragment;
import com.weltero.tpc.tp4.model.controls.BaseModel;
import com.weltero.tpc.tp4.model.controls.ButtonModel;
import com.weltero.tpc.tp4.model.info.ColorPalette;

import java.util.Collection;

public final class GCDataCommandHandler implements BMFHandler
{
	@Override
	public void handle(final BaseModel baseModel, final Collection<Short> stateNumbers, final String color, final Tp4Fragment tp4Fragment)
	{
	    final ColorPalette palette = tp4Fragment.tp4Project.colorPalette;
	    // The colour is resolved before the type checks, even if it ends up unused.
	    final int c = palette.getColor(color);
	    
	    if (baseModel instanceof ButtonModel)
		{
	    	final ButtonModel buttonModel = (ButtonModel) baseModel;
	    	
	    	switch (buttonModel.getButtonType())
	    	{
				case BARGRAPH:
					buttonModel.setSliderColor(c);
					break;
				case JOYSTICK:
					buttonModel.setCursorColor(c);
					break;
				// Other button types, and non-button models, ignore the value.
				default:
					break;
	    	}
		}
	}
}
