/*
 * Base for commands that address controls by port and code ranges. parse reads a code range, a
 * state range and any trailing value, and execute runs the subclass's performAction on each button
 * and page bound to each port code. Subclasses that extend parse, such as the color handler, call
 * this parse first so the fields are reset and filled.
 */
package com.weltero.tpc.tp4.command;

import com.weltero.tpc.fragments.Tp4Fragment;
import com.weltero.tpc.tp4.model.Tp4Project;
import com.weltero.tpc.tp4.model.controls.BaseModel;
import com.weltero.tpc.tp4.model.controls.ButtonModel;
import com.weltero.tpc.tp4.model.controls.PageModel;
import com.weltero.tpc.tp4.model.utils.ModelsHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Ranged command with states
 * 
 */
public abstract class RangedStatedCommandHandler implements CommandHandler {

	/**
	 * Matches two comma-separated runs of digits, dots and ampersands. The match is not anchored,
	 * so a leading command name is skipped: in "X5, 1, text" the groups are "5" and "1", and the
	 * match ends at "text".
	 */
	private final static Pattern TEXT_COMMAND_PATTERN = Pattern
			.compile("([\\.&0-9]+)\\s*,\\s*([\\.&0-9]+)\\s*,\\s*");

	/**
	 * Collection of codes to process
	 */
	protected Collection<Short> codeRange;

	/**
	 * Collection of states to process
	 */
	protected Collection<Short> statesRange;

	/**
	 * Port used to search code to process
	 */
	protected short port;

	/**
	 * General value attribute
	 */
	protected String value;

	@Override
	public void parse(final String command, final short port, final Tp4Fragment tp4Fragment) {

		this.port = port;
		this.statesRange = null;
		this.codeRange = null;
		value = null;

		// Initialize known data
		Matcher matcher = TEXT_COMMAND_PATTERN.matcher(command);
		// This pattern always has two groups, so find alone decides. A command without both ranges
		// leaves them null, and execute then does nothing.
		if (matcher.find() && matcher.groupCount() == 2) {
			codeRange = CommandHelper.getRange(matcher.group(1));
			statesRange = CommandHelper.getRange(matcher.group(2));
			// Process data following command
			if (matcher.end() < command.length()) {
				value = command.substring(matcher.end());
			}
		}
	}

	@Override
	public void execute(final Tp4Fragment tp4Fragment) {
		if (statesRange != null && codeRange != null) {
			for (Short addressCode : codeRange) {
				// Controls are looked up by the code combined with the handler's port, so the same
				// code with another port reaches a different key.
				Integer portCode = ModelsHelper.createPortCode(port, addressCode);
				Tp4Project tp4Project = tp4Fragment.tp4Project;
				ArrayList<ButtonModel> buttonModels = tp4Project.buttonModels.get(portCode);
				if (buttonModels != null) {
					BaseModel baseModel;
					for (ButtonModel buttonModel : buttonModels) {
						baseModel = buttonModel;
						performAction(baseModel, tp4Fragment);
					}
				}
				// Pages bound to the same port code are handled after the buttons.
				ArrayList<PageModel> pageModels = tp4Project.pageModels.get(portCode);
				if (pageModels != null) {
					BaseModel baseModel;
					for (PageModel pageModel : pageModels) {
						baseModel = pageModel;
						performAction(baseModel, tp4Fragment);
					}
				}
			}
		}
	}

	/**
	 * Perform the appropriate action on <tt>baseModel</tt>.
	 * 
	 * @param baseModel
	 * @param tp4Fragment
	 */
	protected abstract void performAction(BaseModel baseModel, Tp4Fragment tp4Fragment);

}
