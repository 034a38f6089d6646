/*
 * Controls speech recognition. parse takes the trimmed text between the first and second hyphen,
 * and execute stops on "END", cancels on "CANCEL" (any case) and starts for anything else,
 * including a missing value.
 */
package com.weltero.tpc.tp4.command;

import com.weltero.tpc.fragments.Tp4Fragment;

public final class TPCSTTCommandHandler implements CommandHandler {

	private static final String PARAMETER_END = "END";
	private static final String PARAMETER_CANCEL = "CANCEL";
	private String value;

	@Override
	public void parse(String string, short id, final Tp4Fragment controller) {
		value = null;

		if (string != null) {
			// "TPCSTT-end" stops recognition.
			String[] result = string.split("-");
			if (result != null && result.length > 1) {
				value = result[1].trim();
			}
		}
	}

	@Override
	public void execute(final Tp4Fragment controller) {
		if ((value != null) && (PARAMETER_END.equalsIgnoreCase(value))) {
			controller.fireStopStt();
		} else if ((value != null) && (PARAMETER_CANCEL.equalsIgnoreCase(value))) {
			controller.fireCancelStt();
		} else {
			controller.fireStartStt();
		}
	}
}
