/*
 * Adds a color to the ranged, stated parsing. The color is looked up in the project palette from
 * the value text that follows the code and state ranges.
 */
package com.weltero.tpc.tp4.command;

import com.weltero.tpc.fragments.Tp4Fragment;
import com.weltero.tpc.tp4.model.info.ColorPalette;

/**
 * Ranged color command handler
 * 
 */
public abstract class RangedColorHandler extends RangedStatedCommandHandler {

	protected int color;

	@Override
	public void parse(String command, short port, final Tp4Fragment tp4Fragment) {

		super.parse(command, port, tp4Fragment);

		ColorPalette colorPalette = tp4Fragment.tp4Project.colorPalette;
		// value is null when nothing follows the ranges; getColor receives it as is.
		color = colorPalette.getColor(value);
	}

}
