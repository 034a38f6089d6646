package com.weltero.tpc.tp4.command;

import com.weltero.tpc.fragments.Tp4Fragment;
import com.weltero.tpc.tp4.model.controls.ButtonModel;
import com.weltero.tpc.tp4.model.controls.StateModel;
import com.weltero.tpc.tp4.model.utils.ModelsHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * BDO-m,a,b,cdefg
 * <br>
 * <br>
 * m- signal index.<br>
 * a - button address code.<br>
 * b - button state range (0 - the whole button).<br>
 * c,d,e,f,g - five digits representing controls (button, group, slider) to draw on
 * the button - <br>
 * 1st - (index 0) - button<br>
 * 2nd - (index 1) - group 1<br>
 * 3rd - (index 2) - group 2<br>
 * 4th - (index 3) slider<br>
 * 5th - (index 4) slider<br>
 * values assigned to each index indicate the order in which each
 * item should be drawn<br>
 * (1 - drawn first, 5 - drawn last)
 *
 */
public final class BDOCommandHandler extends RangedCommandHandler {

	/**
	 * The first group is the state range, using digits, '.' and '&'. The second is exactly five
	 * digits from 1 to 5, for example "12345".
	 */
	private static final Pattern DRAW_ORDER_PATTERN = Pattern.compile("([\\.&0-9]+)\\s*,\\s*([1-5]{5})");
	private static final String DRAW_ORDER = "([1-5]{5})";
	private static final short ZERO_VALUE = 0;

	private Collection<Short> stateRange;
	private String drawOrder;


	@Override
	public void parse(final String command, final short port, final Tp4Fragment tp4Fragment) {
		// Cleared first, so a value that does not match leaves both fields null and execute does
		// nothing.
		stateRange = null;
		drawOrder = null;

		if (command != null) {
			super.parse(command, port, tp4Fragment);

			// find() accepts the pattern anywhere in the value, so text around the match is
			// ignored.
			final Matcher matcher = DRAW_ORDER_PATTERN.matcher(value == null ? "" : value);
			if (matcher.find() && matcher.groupCount() == 2) {
				stateRange = CommandHelper.getRange(matcher.group(1));
				drawOrder = matcher.group(2);
			}
		}
	}

	@Override
	public void execute(final Tp4Fragment tp4Fragment) {
		// All three must be parsed. One missing part skips the whole command.
		if (codeRange != null && stateRange != null && drawOrder != null) {
			for (final Short code : codeRange) {
				final Integer key = ModelsHelper.createPortCode(port, code);
				final ArrayList<ButtonModel> buttonModels = tp4Fragment.tp4Project.buttonModels.get(key);
				if (buttonModels == null) {
					continue;
				}

				for (final ButtonModel model : buttonModels) {
					// A range containing 0 sets the order on the button itself. Otherwise the
					// 1-based states get it as a string, and missing states are skipped.
					if (stateRange.contains(ZERO_VALUE)) {
						model.setDrawOrder(drawOrder);
					} else {
						for (final Short stateIndex : stateRange) {
							final StateModel state = model.getState(stateIndex-1);
							if (state != null) {
								state.setStringDrawOrder(drawOrder);
							}
						}
					}
				}
			}
		}
	}
}
