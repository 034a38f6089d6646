/*
 * Splits the command value into subcommands and runs each one through BMFDataCommand against the
 * model and the state range.
 */
package com.weltero.tpc.tp4.command;

import com.weltero.tpc.fragments.Tp4Fragment;
import com.weltero.tpc.tp4.command.bmfdatacommand.BMFDataCommand;
import com.weltero.tpc.tp4.model.controls.BaseModel;

/**
 * BMF-x,y,z,:type:value
 */
public final class BMFCommandHandler extends RangedStatedCommandHandler {

	private String[] subcommands = null;

	@Override
	public void parse(final String message, final short port, final Tp4Fragment control) {
		super.parse(message, port, control);

		subcommands = null;
		if (value != null && value.length() > 1) {
			// Splits before each percent sign followed by a letter; "%Tab%CFx" gives "", "Tab" and
			// "CFx", and element 0 is never executed.
			subcommands = value.split("%{1}(?=[a-zA-Z])");
		}
	}

	@Override
	protected void performAction(final BaseModel baseModel, final Tp4Fragment tp4Fragment) {
		if (subcommands != null && subcommands.length > 1) {
			for (int i=1; i < subcommands.length; i++) {
				BMFDataCommand.execute(subcommands[i].replaceAll("%%", "%"), baseModel, statesRange, tp4Fragment);
			}
		}
	}
}
