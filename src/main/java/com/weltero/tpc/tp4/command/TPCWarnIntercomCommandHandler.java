/*
 * Shows, hides or positions the intercom mode view from a comma list after the first hyphen, where
 * the first word picks mode 1, 2 or 3.
 */
package com.weltero.tpc.tp4.command;

import com.weltero.tpc.fragments.Tp4Fragment;
import com.weltero.tpc.net.intercom.Intercom;
import com.weltero.tpc.utils.Logger;

public final class TPCWarnIntercomCommandHandler implements CommandHandler {

	private Integer y;
	private Integer x;
	private Integer mode;

	@Override
	public void parse(String string, short id, Tp4Fragment controller) {
		y = null;
		x = null;
		mode = null;

		if (string != null) {
			// Spaces are removed before splitting, and coordinates go through Integer.decode. So
			// "posn,100,0x20" gives x 100 and y 32, while a bad number is logged and left null.
			String[] parts = string.substring(string.indexOf('-') + 1).replaceAll(" ", "").split(",");
			if (parts.length > 0) {
				if ("show".equalsIgnoreCase(parts[0])) {
					mode = 1;
				} else if ("hide".equalsIgnoreCase(parts[0])) {
					mode = 2;
				} else if ("posn".equalsIgnoreCase(parts[0])) {
					mode = 3;
				}
				if (parts.length > 1) {
					try {
						x = Integer.decode(parts[1]);
					} catch (NumberFormatException e) {
						Logger.w(e);
					}
					if (parts.length > 2) {
						try {
							y = Integer.decode(parts[2]);
						} catch (NumberFormatException e) {
							Logger.w(e);
						}
					}
				}
			}
		}
	}

	@Override
	public void execute(Tp4Fragment controller) {
		// unknown or missing mode
		if (mode == null) return;
		// Only posn keeps its coordinates; show and hide pass -1 for both.
		if (mode != 3) x = y = -1;
		if (mode > 0) Intercom.getModeView().setParams(mode, x, y);
	}
}
