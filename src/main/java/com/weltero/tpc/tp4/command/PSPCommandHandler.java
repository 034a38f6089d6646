/*
 * Sets the position a named popup's show effect uses. parse reads a name and an x,y pair after
 * five skipped characters, and execute passes both values to the popup model. Both coordinates
 * must decode, or execute does nothing.
 */
package com.weltero.tpc.tp4.command;

import com.weltero.tpc.fragments.Tp4Fragment;
import com.weltero.tpc.tp4.model.controls.PageModel;
import com.weltero.tpc.utils.Logger;

/**
 * Set popup PSP property.
 * 
 */
public final class PSPCommandHandler implements CommandHandler {

	/**
	 * Popup name
	 */
	private String popupName;

	/**
	 * Position
	 */
	private Integer x, y;

	@Override
	public void parse(String command, short port, final Tp4Fragment tp4Fragment) {

		popupName = null;
		y = null;
		x = null;

		// SYNTAX:
		// PSP-[name];[x-position,y-position]
		String data = command.substring(5);
		if (data != null) {
			String _usbIds[] = data.split(";");
			if (_usbIds.length > 0) {
				if (_usbIds.length == 2) {
					popupName = _usbIds[0];
					String position[] = _usbIds[1].split(",");
					// The parts are not trimmed, so "10, 20" fails to decode its second
					// coordinate.
					if (position.length == 2) {
						try {
							x = Integer.decode(position[0]);
							// If x decodes but y fails, x stays set while y is null, and execute's
							// null check still skips the command.
							y = Integer.decode(position[1]);
						} catch (NumberFormatException nfe) {
							Logger.v(nfe.toString());
						}
					}
				}
			}
		}
	}

	@Override
	public void execute(final Tp4Fragment tp4Fragment) {
		if (popupName != null && x != null && y != null) {
			PageModel popup = tp4Fragment.tp4Project.popupModelsMap.get(popupName);
			if (popup != null) {
				popup.setShowEffectPosition(x, y);
			}
		}
	}

}
