/*
 * Hides one named popup on every page in the project. parse takes all text after the first dash,
 * untrimmed, as the name, and execute posts a loop over the page map's keys to the UI handler.
 */
package com.weltero.tpc.tp4.command;

import android.text.TextUtils;

import com.weltero.tpc.fragments.Tp4Fragment;

/**
 * Hide the named popup on all pages.
 *
 */
public final class PPKCommandHandler implements CommandHandler {

	/**
	 * Popups name
	 */
	private String popupName;

	@Override
	public void parse(String command, short port, final Tp4Fragment tp4Fragment) {

		popupName = null;

		int index = command.indexOf('-') + 1;
		if (index > 0 && index < command.length()) {
			// No trim is applied, so "PPK- menu" keeps the leading space in the name.
			popupName = command.substring(index);
		}
	}

	@Override
	public void execute(final Tp4Fragment tp4Fragment) {
		final String popupName = this.popupName;
		if (!TextUtils.isEmpty(popupName)) {
			tp4Fragment.uiHandler.post(new Runnable() {
				@Override
				public void run() {
					for (String pageName : tp4Fragment.tp4Project.pageModelsMap.keySet()) {
						tp4Fragment.popupManager.hidePopup(pageName, popupName);
					}
				}
			});
		}
	}

}
