/*
 * Sets a font index on the addressed controls. parse reads the index and has resourceManager load
 * the matching project font at once, and execute goes ahead only when the index parsed. State 0 in
 * the range sets the font on the whole control; otherwise each listed state gets it.
 */
package com.weltero.tpc.tp4.command;

import com.weltero.tpc.fragments.Tp4Fragment;
import com.weltero.tpc.tp4.model.controls.BaseModel;
import com.weltero.tpc.tp4.model.controls.StateModel;
import com.weltero.tpc.tp4.model.info.Font;
import com.weltero.tpc.utils.Logger;

public final class FONCommandHandler extends RangedStatedCommandHandler {
	private int indexFont;

	@Override
	public void parse(String command, short port, Tp4Fragment activity) {
		super.parse(command, port, activity);

		value = value == null ? "" : value.trim();
		try {
			indexFont = Integer.parseInt(value);
		} catch (NumberFormatException ex) {
			// -1 marks failure, so a literal "-1" argument is also skipped.
			indexFont = -1;
			Logger.w(ex.toString());
		}

		if(indexFont != -1){
			Font font = activity.tp4Project.fonts.get(indexFont);

			if(font != null){
				activity.resourceManager.loadFont(font);
			}
		}
	}

	@Override
	public void execute(Tp4Fragment activity) {
		if(indexFont != -1){
			super.execute(activity);
		}
	}

	@Override
	protected void performAction(BaseModel baseModel, Tp4Fragment activity) {
		if(statesRange.contains((short)0)){
			baseModel.setFontIndex(indexFont);
		}
		else{
			for (Short stateIndex : statesRange) {
				// Command states count from 1, while getState takes a 0-based index.
				StateModel state = baseModel.getState(stateIndex - 1);
				if(state != null){
					state.setFontIndex(indexFont);
				}
			}
		}
	}
}
