/*
 * Resolves a border value to one or two palette borders and applies them to a control. A named
 * style supplies an off border and an on border; otherwise one border is found by name, then by
 * index. Buttons receive the list together with the state numbers, while other models take only
 * its first border.
 */
package com.weltero.tpc.tp4.command.bmfdatacommand;

import com.weltero.tpc.fragments.Tp4Fragment;
import com.weltero.tpc.tp4.model.controls.BaseModel;
import com.weltero.tpc.tp4.model.controls.ButtonModel;
import com.weltero.tpc.tp4.model.info.Border;
import com.weltero.tpc.tp4.model.info.BorderPalette;
import com.weltero.tpc.tp4.model.info.BorderStyle;
import com.weltero.tpc.utils.StringUtils;

import java.util.ArrayList;
import java.util.Collection;

public final class BDataCommandHandler implements BMFHandler
{
	@Override
	public void handle(final BaseModel baseModel, final Collection<Short> stateNumbers, final String border, final Tp4Fragment tp4Fragment)
	{
		// Holds at most two borders: off then on for a style, or a single border otherwise.
		final ArrayList<Border> borders = new ArrayList<Border>(2);
		final BorderPalette palette = tp4Fragment.tp4Project.borderPalette;
		final BorderStyle borderStyle = palette.getBordersForStyle(StringUtils.trimForName(border));
		
		if (borderStyle != null)
		{
			borders.add(borderStyle.offStateBorder);
			borders.add(borderStyle.onStateBorder);
		}
		else
		{
			Border b = palette.getBorderByName(StringUtils.trimForName(border), false);
			
			if (b == null)
			{
				// Fall back to a numeric index, or the character code of a single-character value.
				final String borderText = StringUtils.trimForBMF(border);
				int borderIndex = 0;
				
				if ((borderText != null) && (borderText.length() > 0))
				{
					try
					{
						borderIndex = Integer.parseInt(StringUtils.trimForBMF(borderText));
					}
					catch (final NumberFormatException e)
					{
						// A non-numeric value such as "A" gives index 65, its first code point; an
						// empty value keeps index 0.
						borderIndex = borderText.codePointAt(0);
					}
				}
				
				b = palette.getBorderByIndex(borderIndex);
			}

			if (b == null)
			{
				// Nothing is changed when no border matches by name or by index.
				return;
			}
			
			borders.add(b);
		}
		
		if (baseModel instanceof ButtonModel)
		{
			// Set or clear borders only to those states specified.
			final ButtonModel button = (ButtonModel) baseModel;
			button.setBordersForStates(borders, stateNumbers);
		}
		else
		{
			if (!borders.isEmpty())
			{
				// For a style this is the off-state border.
				baseModel.setBorder(borders.get(0));
			}
		}
	}
}
