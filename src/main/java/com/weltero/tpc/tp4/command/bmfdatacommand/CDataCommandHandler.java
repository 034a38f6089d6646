/*
 * Decodes a one-digit code and a palette character, then sets a fill, border or text colour on
 * state 0 or 1. Odd codes target state 1 and even codes target state 0.
 */
package com.weltero.tpc.tp4.command.bmfdatacommand;

import com.weltero.tpc.fragments.Tp4Fragment;
import com.weltero.tpc.tp4.model.controls.BaseModel;
import com.weltero.tpc.tp4.model.controls.StateModel;
import com.weltero.tpc.tp4.model.info.ColorPalette;

import java.util.Collection;

public class CDataCommandHandler implements BMFHandler
{
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void handle(final BaseModel baseModel, final Collection<Short> j_stateNumbers, final String command, final Tp4Fragment tp4Fragment)
	{
		int cCode = 0;
		String value = null;

		if ((command != null) && (command.length() > 0))
		{
			try
			{
				// Only the first character is decoded; a non-digit leaves cCode at 0, which
				// matches no case below.
				cCode = Integer.decode(command.substring(0, 1));
			}
			catch (final NumberFormatException e)
			{
				// Eat it.
			}

			if ((1 <= cCode) && (cCode <= 6) && (command.length() > 1))
			{
				value = command.substring(1);
			}

			if (value == null)
			{
				// An out-of-range code, or a code with nothing after it, still yields "0" as the
				// value.
				value = "0";
			}
		}

		if (value != null)
		{
			final ColorPalette palette = tp4Fragment.tp4Project.colorPalette;
			// The palette key is the decimal code of the first value character.
			final Integer color = palette.getColor(String.valueOf(value.charAt(0) & 0xff));
			
			// Example: "3A" gives cCode 3 and value "A", so state 4 - 3 = 1 gets the colour for
			// key "65".
			switch (cCode)
			{
				case 1:
				case 2:
				{
					final StateModel state = baseModel.getState(2 - cCode);

					if (state != null)
					{
						state.setFillColor(color);
					}
				}
				break;

				case 3:
				case 4:
				{
					final StateModel state = baseModel.getState(4 - cCode);

					if (state != null)
					{
						state.setBorderColor(color);
					}
				}
				break;

				case 5:
				case 6:
				{
					final StateModel state = baseModel.getState(6 - cCode);

					if (state != null)
					{
						state.setTextColor(color);
					}
				}
				break;
			}
		}
	}
}
