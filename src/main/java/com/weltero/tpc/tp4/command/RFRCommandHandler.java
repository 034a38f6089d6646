/*
 * Forces the dynamic bitmap manager to reload one resource, named by the inherited parse from the
 * text between the dash and any comma.
 */
package com.weltero.tpc.tp4.command;

import android.text.TextUtils;

import com.weltero.tpc.fragments.Tp4Fragment;

/**
 * Refresh this RAF image resource.<br>
 * RFR-[resource name]
 * 
 */
public final class RFRCommandHandler extends ResourceCommandHandler {

	@Override
	public void execute(Tp4Fragment tp4Fragment) {
		if (!TextUtils.isEmpty(resourceName)) {
			tp4Fragment.dynamicBitmapManager.forceRefresh(resourceName);
		}
	}

}
