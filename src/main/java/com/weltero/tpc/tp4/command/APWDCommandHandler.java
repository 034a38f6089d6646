/*
 * Takes everything after the first hyphen of a message longer than five characters and stores it
 * as password 1 in the app preferences.
 */
package com.weltero.tpc.tp4.command;

import com.weltero.tpc.Application;
import com.weltero.tpc.fragments.Tp4Fragment;

public final class APWDCommandHandler implements CommandHandler {

	private String newValue;

	@Override
	public void parse(final String message, final short port, final Tp4Fragment control) {

		newValue = null;

		if (message.length() > 5) {
			final int pos = message.indexOf('-') + 1;
			if (pos > 0 && pos < message.length()) {
				newValue = message.substring(pos);
			}
		}
	}

	@Override
	public void execute(final Tp4Fragment tp4Fragment) {
		// A message without usable text stores an empty password.
		Application.getPrefs().setPassword(1, newValue == null ? "" : newValue);
	}
}
