/*
 * Speaks text through the controller's ttsManager, with an optional locale after the first
 * semicolon.
 */
package com.weltero.tpc.tp4.command;

import com.weltero.tpc.fragments.Tp4Fragment;

public final class TPCTTSCommandHandler implements CommandHandler {

	private String text;
	private String locale;

	@Override
	public void parse(String string, short id, Tp4Fragment controller) {
		locale = null;
		text = null;

		if (string != null) {
			int i = string.indexOf('-') + 1;
			// A hyphen with text after it is required. "TPCTTS-Hello;en_US" gives text "Hello" and
			// locale "en_US", and a trailing semicolon leaves locale null.
			if (i > 0 && i < string.length()) {
				String rawString = string.substring(i);
				i = rawString.indexOf(';');
				if (i > -1) {
					text = rawString.substring(0, i);
					i++;
				if (i < rawString.length())
					locale = rawString.substring(i);
				} else {
					text = rawString;
				}
			}
		}
	}

	@Override
	public void execute(Tp4Fragment controller) {
		if (text != null) {
			controller.ttsManager.say(text, locale);
		}
	}
}
