/*
 * Sets a named popup's timeout. parse reads a name and a number after five skipped characters, and
 * execute writes the value directly to the popup model. A missing or unparsable timeout is still
 * applied as 0, because timeout is reset to 0 rather than to null.
 */
package com.weltero.tpc.tp4.command;

import android.text.TextUtils;

import com.weltero.tpc.fragments.Tp4Fragment;
import com.weltero.tpc.tp4.model.controls.PageModel;
import com.weltero.tpc.utils.Logger;

/**
 * Set popup pptimeout property.
 * 
 */
public final class PPTCommandHandler implements CommandHandler {

	/**
	 * Popup name
	 */
	private String popupName;

	/**
	 * Popup timeout
	 */
	private int timeout;

	@Override
	public void parse(String command, short port, final Tp4Fragment tp4Fragment) {

		popupName = null;
		timeout = 0;

		// SYNTAX:
		// PPT-[name];[timeout]
		String data = command.substring(5);
		if (data != null) {
			String _usbIds[] = data.split(";");
			if (_usbIds.length > 0) {
				popupName = _usbIds[0].trim();
				if (_usbIds.length == 2) {
					String value = _usbIds[1].trim();
					try {
						// Integer.decode accepts decimal, 0x hex and leading-zero octal, so "0x10"
						// gives 16 and "010" gives 8.
						timeout = Integer.decode(value);
					} catch (NumberFormatException nfe) {
						Logger.v(nfe.toString());
					}
				}
			}
		}
	}

	@Override
	public void execute(final Tp4Fragment tp4Fragment) {
		if (!TextUtils.isEmpty(popupName)) {
			// A name not found in popupModelsMap changes nothing.
			PageModel popup = tp4Fragment.tp4Project.popupModelsMap.get(popupName);
			if (popup != null) {
				popup.setTimeout(timeout);
			}
		}
	}

}
