/*
 * Opens the profiles screen on request. parse keeps the ProfilesFragment found by id R.id.profiles
 * only when the text after the first seven characters is "Show" in any case. execute posts that
 * fragment's showForce call to the application handler.
 */
package com.weltero.tpc.tp4.command;

import com.weltero.tpc.Application;
import com.weltero.tpc.R;
import com.weltero.tpc.fragments.Tp4Fragment;
import com.weltero.tpc.view.profiles.ProfilesFragment;

public final class TPCCUPCommandHandler implements CommandHandler {
	ProfilesFragment profilesFragment = null;

	@Override
	public void parse(String string, short id, Tp4Fragment controller) {
		// Cleared so any other parameter makes execute a no-op.
		profilesFragment = null;

		if ((controller != null) && (string.trim().length() > 7)) {
			String param = string.substring(7).trim();
			if (param.equalsIgnoreCase("Show")) {
				profilesFragment = (ProfilesFragment) controller.getFragmentManager().findFragmentById(R.id.profiles);
			}
		}
	}

	@Override
	public void execute(Tp4Fragment controller) {

		if (profilesFragment != null) {
			Application.getHandler().post(new Runnable() {

				@Override
				public void run() {
					profilesFragment.showForce();
				}
			});
		}
	}
}
