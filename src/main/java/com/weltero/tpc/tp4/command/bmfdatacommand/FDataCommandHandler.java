/*
 * Resolves a font index from the value, loads that font through the resource manager, then assigns
 * the index to the model or to the listed states.
 */
package com.weltero.tpc.tp4.command.bmfdatacommand;

import com.weltero.tpc.fragments.Tp4Fragment;
import com.weltero.tpc.tp4.model.controls.BaseModel;
import com.weltero.tpc.tp4.model.controls.StateModel;
import com.weltero.tpc.tp4.model.info.Font;
import com.weltero.tpc.utils.Logger;

import java.util.Collection;

/**
 * Sets the font by index. A number is the index whatever its length; a single other character
 * gives its code point.
 */
public final class FDataCommandHandler implements BMFHandler
{
	@Override
	public void handle(final BaseModel baseModel, final Collection<Short> stateNumbers, final String font, final Tp4Fragment tp4Fragment)
	{
		int indexFont = 0;

		// A single digit such as "7" takes the parse branch and gives index 7, while "x" gives its
		// code point 120.
		if (font.length() == 1 && !Character.isDigit(font.charAt(0)))
		{
		    indexFont = font.codePointAt(0);
		}
		else
		{
		    try
		    {
		        indexFont = Integer.parseInt(font);
		    }
		    catch (final NumberFormatException nfe)
		    {
				// Multi-character text that is not a number is logged and ignored.
				Logger.d(nfe.toString());
		        return;
		    }
		}

		Font fontModel = tp4Fragment.tp4Project.fonts.get(indexFont);
		
		if (fontModel != null)
		{
		    // The font is loaded before any model refers to its index; an index with no font
		    // changes nothing.
		    tp4Fragment.resourceManager.loadFont(fontModel);

		    if (stateNumbers.contains((short) 0))
            {
		    	baseModel.setFontIndex(indexFont);
            }
            else
            {
                for (final Short stateNumber : stateNumbers)
                {
                    final StateModel stateModel = baseModel.getState(stateNumber - 1);
                    
                    if (stateModel != null)
                    {
                        stateModel.setFontIndex(indexFont);
                    }
                }
            }
		}
	}
}
