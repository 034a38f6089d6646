/*
 * Opens a popup. parse splits prefix-popup;page into a trimmed popup name and an optional trimmed
 * page name, and execute posts showPopup to the UI handler. Without a page name the manager
 * receives null for it.
 */
package com.weltero.tpc.tp4.command;

import android.text.TextUtils;

import com.weltero.tpc.fragments.Tp4Fragment;

/**
 * Open popup
 *
 */
public final class PPNCommandHandler implements CommandHandler {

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
					// Steps past the semicolon; "PPN-menu; main " yields the name "menu" and the
					// page "main".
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
			// Copies are taken so the posted Runnable uses this call's values.
			final String popupName = this.popupName;
			final String pageName = this.pageName;
			tp4Fragment.uiHandler.post(new Runnable() {
				@Override
				public void run() {
					tp4Fragment.popupManager.showPopup(pageName, popupName);
				}
			});
		}
	}

}
