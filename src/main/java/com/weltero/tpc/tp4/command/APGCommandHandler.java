/*
 * Parses a popup name and a group name separated by the first semicolon and, when both are
 * present, assigns that group to the popup found by name in the project's popup map.
 */
package com.weltero.tpc.tp4.command;

import com.weltero.tpc.fragments.Tp4Fragment;
import com.weltero.tpc.tp4.model.controls.PageModel;

public final class APGCommandHandler implements CommandHandler {

	private String popupName;
	private String groupName;

	@Override
	public void parse(final String message, final short port, final Tp4Fragment control) {

		popupName = null;
		groupName = null;

		// The message needs at least five characters; after them, "Info; Main" gives popup "Info"
		// and group "Main".
		final String data = message.substring(5);
		if (data != null) {
			final int pos = data.indexOf(';');
			if (pos > -1) {
				popupName = data.substring(0, pos).trim();

				if (pos+1 < data.length()) {
					groupName = data.substring(pos + 1).trim();
				}
			}
		}
	}

	@Override
	public void execute(final Tp4Fragment tp4Fragment) {
		if (popupName != null && groupName != null) {
			final PageModel model = tp4Fragment.tp4Project.popupModelsMap.get(popupName);
			if (model != null) {
				model.setGroup(groupName);
			}
		}
	}
}
