package com.weltero.tpc.tp4.command;

import com.weltero.tpc.fragments.Tp4Fragment;
import com.weltero.tpc.tp4.model.info.Resource;
import com.weltero.tpc.utils.Logger;

/**
 * Set refresh rate for image retrieved by RAF.<br/>
 * Syntax:
 * RSR-[name],[time] <br/>
 * <ul>
 * <li>name, the name of the resource
 * <li>time, the refresh rate
 * </ul>
 * 
 */
public final class RSRCommandHandler extends ResourceCommandHandler {

	/**
	 * Refresh rate
	 */
	private Integer refresh;

	@Override
	public void parse(String command, short port, final Tp4Fragment tp4Fragment) {

		// The base parse sets resourceName and urlParams, which is the text after the first comma.
		super.parse(command, port, tp4Fragment);

		refresh = null;

		if (urlParams != null) {
			try {
				// "RSR-cam,30" gives 30, and "0x1E" also gives 30. On failure refresh stays null
				// and execute does nothing.
				refresh = Integer.decode(urlParams);
			} catch (NumberFormatException nfe) {
				Logger.v(nfe.toString());
			}
		}
	}

	@Override
	public void execute(Tp4Fragment tp4Fragment) {
		if (resourceName != null && refresh != null) {
			Resource resource = tp4Fragment.dynamicBitmapManager.getResource(resourceName);
			if (resource != null) {
				resource.refresh = refresh;
				// Re-registered after changing refresh.
				tp4Fragment.dynamicBitmapManager.addOrUpdateResource(resource);
			}
		}
	}

}
