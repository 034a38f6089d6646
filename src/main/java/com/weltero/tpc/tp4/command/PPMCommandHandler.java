/*
 * Sets whether a named popup is modal. parse reads a name and a mode after five skipped leading
 * characters, and execute writes the flag straight to the popup model without posting to the UI
 * handler. An unknown popup name changes nothing.
 */
package com.weltero.tpc.tp4.command;

import android.text.TextUtils;

import com.weltero.tpc.fragments.Tp4Fragment;
import com.weltero.tpc.tp4.model.controls.PageModel;
import com.weltero.tpc.utils.Logger;

/**
 * Set popup ppmodal property.
 *
 */
public final class PPMCommandHandler implements CommandHandler {

	/**
	 * Popup name
	 */
	private String popupName;

	/**
	 * Modality attribute
	 */
	private boolean isModal = false;

	@Override
	public void parse(String command, short port, final Tp4Fragment tp4Fragment) {

		isModal = false;
		popupName = null;

		// SYNTAX:
		// PPM[name];[mode]
		String data = command.substring(5);
		if (data != null) {
			String _usbIds[] = data.split(";");
			if (_usbIds.length > 0) {
				popupName = _usbIds[0].trim();
				// A mode is read only when exactly one semicolon splits the data; "dlg;1;x" leaves
				// the popup non-modal.
				if (_usbIds.length == 2) {
					String mode = _usbIds[1].trim().toUpperCase();
					// A mode starting with M, such as "MODAL", makes the popup modal. Any other
					// mode must decode to 1, as "1" or "0x1" do; anything else counts as
					// non-modal.
					if (mode.indexOf("M") == 0)
						isModal = true;
					else {
						// 0 or 1 hexadecimal, decimal or binary value
						mode = mode.replaceAll("\\+", "_");
						int modalValue = 0;
						try {
							modalValue = Integer.decode(mode);
						} catch (NumberFormatException nfe) {
							Logger.d(nfe.toString());
						}
						isModal = (modalValue == 1 ? true : false);
					}
				}
			}
		}
	}

	@Override
	public void execute(final Tp4Fragment tp4Fragment) {
		if (!TextUtils.isEmpty(popupName)) {
			PageModel popup = tp4Fragment.tp4Project.popupModelsMap.get(popupName);
			if (popup != null) {
				popup.setModal(isModal);
			}
		}
	}

}
