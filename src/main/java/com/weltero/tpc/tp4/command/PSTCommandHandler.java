package com.weltero.tpc.tp4.command;

import com.weltero.tpc.fragments.Tp4Fragment;
import com.weltero.tpc.tp4.model.controls.PageModel;

/**
 * Set popup PST property.
 * 
 */
public final class PSTCommandHandler implements CommandHandler {

	/**
	 * Popup name
	 */
	private String popupName;

	/**
	 * Popup showTime
	 */
	private Integer showTime;

	@Override
	public void parse(String command, short port, final Tp4Fragment tp4Fragment) {

		popupName = null;
		showTime = null;

		// SYNTAX:
		// PST-[name];[time units]
		String data = command.substring(5);
		if (data != null) {
			String _usbIds[] = data.split(";");
			// Exactly two parts are required. The name is taken untrimmed.
			if (_usbIds.length == 2) {
				popupName = _usbIds[0];
				// A non-numeric time leaves showTime null, so the command is ignored.
				try {
					showTime = Integer.decode(_usbIds[1]);
				} catch (NumberFormatException e) {
					showTime = null;
				}
			}
		}
	}

	@Override
	public void execute(final Tp4Fragment tp4Fragment) {
		if (popupName != null && showTime != null) {
			PageModel popup = tp4Fragment.tp4Project.popupModelsMap.get(popupName);
			if (popup != null) {
				// The stored value is the command value times 100, so 5 becomes 500.
				popup.setShowTime(showTime*100);
			}
		}
	}

}
