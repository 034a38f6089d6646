/*
 * Toggles a popup. The command is parsed as prefix-popup;page, the same way the hide and open
 * handlers parse it, and the toggle is posted to the UI handler. A command with no name before the
 * semicolon leaves the popup name empty, so execute skips it.
 */
package com.weltero.tpc.tp4.command;

import android.text.TextUtils;

import com.weltero.tpc.fragments.Tp4Fragment;

/**
 * Toggle popup
 */
public final class PPGCommandHandler implements CommandHandler {

	/**
	 * Popup name
	 */
	private String popupName;

	/**
	 * Optional page name
	 */
	private String pageName;

	@Override
	public void parse(String command, short port, final Tp4Fragment tp4Fragment) {

		pageName = null;
		popupName = null;

		if (command != null) {

			// [prefix]-[popupname];[page name] or
			// [prefix]-[popupname]
			int index = command.indexOf('-') + 1;
			if (index > 0 && index < command.length()) {
				String data = command.substring(index);
				index = data.indexOf(';');
				if (index > -1) {
					popupName = data.substring(0, index).trim();
					// Steps past the semicolon; with "PPG-menu;" nothing follows, so pageName
					// stays null while popupName is "menu".
					index++;
					if (index < data.length()) {
						pageName = data.substring(index).trim();
					}
				} else {
					popupName = data.trim();
				}
			}
		}
	}

	@Override
	public void execute(final Tp4Fragment tp4Fragment) {
		// Copies are taken so the posted Runnable uses this call's values.
		final String popupName = this.popupName;
		final String pageName = this.pageName;
		if (!TextUtils.isEmpty(popupName)) {
			tp4Fragment.uiHandler.post(new Runnable() {
				@Override
				public void run() {
					tp4Fragment.popupManager.togglePopup(pageName, popupName);
				}
			});
		}
	}

}
