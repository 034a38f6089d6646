/*
 * Reads a popup name and a group name, separated by ';', from the command after its first five
 * characters. On execute it looks up that popup and sets its group to null, and it does this only
 * when both names were found.
 */
package com.weltero.tpc.tp4.command;

import com.weltero.tpc.fragments.Tp4Fragment;
import com.weltero.tpc.tp4.model.controls.PageModel;

public final class DPGCommandHandler implements CommandHandler {
	private String popupName;
	private String groupName;

	@Override
	public void parse(String command, short port, Tp4Fragment activity) {
		popupName = null;
		groupName = null;
		String s = command.substring(5);

		if (s != null) {
			int i = s.indexOf(';');

			// Without a ';', or with ';' as the last character, groupName stays null and execute
			// does nothing.
			if (i > -1) {
				popupName = s.substring(0, i).trim();

				i++;

				if (i < s.length()) {
					groupName = s.substring(i).trim();
				}
			}
		}
	}

	@Override
	public void execute(Tp4Fragment activity) {
		if (popupName != null && groupName != null) {
			PageModel pageModel = activity.tp4Project.popupModelsMap.get(popupName);
			if (pageModel != null) {
				pageModel.setGroup(null);
			}
		}
	}
}
