/*
 * Switches which server the app works with and resets state when that choice changes. serverName
 * and prevServerName are static, so the choice outlives the handler instance and is readable
 * through getServerName and getServerMessage.
 */
package com.weltero.tpc.tp4.command;

import android.text.TextUtils;
import android.widget.Toast;

import com.weltero.tpc.Application;
import com.weltero.tpc.fragments.Tp4Fragment;
import com.weltero.tpc.prefs.Preferences;
import com.weltero.tpc.receivers.pushnotification.C2DMReceiver;
import com.weltero.tpc.view.ToastMaker;

public final class TPCSCommandHandler implements CommandHandler {
	public static final String MAIN = "main";
	public static final String BETA = "beta";
	public static final String BETA2 = "beta2";

	private static String serverName = null;
	private static String prevServerName = null;

	public static String getServerName() {
		return serverName;
	}

	public static String getServerMessage() {
		StringBuilder sb = new StringBuilder();
		sb.append("Working with ");
		sb.append(TextUtils.isEmpty(serverName) ? MAIN : serverName);
		sb.append(" server");
		return sb.toString();
	}

	private String name;

	@Override
	public void parse(String string, short id, Tp4Fragment controller) {
		// The name is whatever follows the first five characters, so "TPCS-beta" gives "beta".
		name = string.length() > 5 ? string.substring(5) : null;
	}

	@Override
	public void execute(Tp4Fragment controller) {

		// Repeating the current name, compared case-insensitively, returns early. A new name shows
		// a toast, clears the push registration id and wipes stored preference data.
		if (!android.text.TextUtils.isEmpty(name) && !name.equalsIgnoreCase("main")) {
			serverName = name;
			if (!TextUtils.isEmpty(prevServerName)) {
				//need not to pop message and to call C2DMReceiver workflow again, if we already got such an ID
				if (prevServerName.equalsIgnoreCase(serverName))
					return;
			}
			prevServerName = serverName;
		} else {
			// "main" or an empty name selects the default server. The reset below runs only when a
			// non-default server was set before.
			serverName = null;
			if (TextUtils.isEmpty(prevServerName)) {
				prevServerName = serverName;
				return;
			} else {
				prevServerName = serverName;
			}
		}

		Application.getHandler().post(new Runnable() {
			public void run() {
				ToastMaker.construct(getServerMessage(), ToastMaker.ToastType.INFORMATION, Toast.LENGTH_LONG).show();
			}
		});

		C2DMReceiver.clearPushRegistrationId();
		Preferences prefs = Application.getPrefs();
		if (prefs != null) {
			prefs.clearData();
		}
	}
}
