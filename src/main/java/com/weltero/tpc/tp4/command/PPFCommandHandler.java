/*
 * Hides a popup. parse splits a prefix-popup;page command into a popup name and an optional page
 * name, and execute posts the hide call to the UI handler. execute reads whatever the latest parse
 * left, so parse must run first.
 */
package com.weltero.tpc.tp4.command;

import android.text.TextUtils;

import com.weltero.tpc.fragments.Tp4Fragment;

/**
 * Hide popup
 * 
 */
public final class PPFCommandHandler implements CommandHandler {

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
			// index is 0 when there is no dash and equals the length when the dash ends the
			// command; both cases leave the names null.
			if (index > 0 && index < command.length()) {
				String data = command.substring(index);
				index = data.indexOf(';');
				if (index > -1) {
					popupName = data.substring(0, index).trim();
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
		if (!TextUtils.isEmpty(popupName)) {
			final String popupName = this.popupName;
			final String pageName = this.pageName;
			tp4Fragment.uiHandler.post(new Runnable() {
				@Override
				public void run() {
					tp4Fragment.popupManager.hidePopup(pageName, popupName);
				}
			});
		}
	}

}
