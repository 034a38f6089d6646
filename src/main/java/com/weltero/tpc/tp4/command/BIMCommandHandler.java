/*
 * Sets the input mask of each addressed button from the trimmed command value.
 */
package com.weltero.tpc.tp4.command;

import android.text.TextUtils;

import com.weltero.tpc.fragments.Tp4Fragment;
import com.weltero.tpc.tp4.model.controls.ButtonModel;

/**
 * Input Mask for Serial Feedback Button
 */
public final class BIMCommandHandler extends ButtonModelCommandHandler {

	@Override
	public void parse(final String message, final short port, final Tp4Fragment control) {
		super.parse(message, port, control);

		value = value == null ? value : value.trim();

	}

	@Override
	protected void performAction(final ButtonModel buttonModel) {
		// An empty or whitespace-only value leaves the existing mask in place.
		if (!TextUtils.isEmpty(value)) {
			buttonModel.setInputMask(value);
		}
	}
}
