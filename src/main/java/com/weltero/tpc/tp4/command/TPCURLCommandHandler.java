/*
 * Launches an app or opens a URI named by the command. parse keeps the text after the first seven
 * characters, cut at "/TPC" if present. execute treats a value with no colon as a package name and
 * anything with a colon as a URI, and posts a warning toast when nothing could be started.
 */
package com.weltero.tpc.tp4.command;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.Toast;

import com.weltero.tpc.Application;
import com.weltero.tpc.R;
import com.weltero.tpc.fragments.Tp4Fragment;
import com.weltero.tpc.utils.Logger;
import com.weltero.tpc.view.ToastMaker;

public final class TPCURLCommandHandler implements CommandHandler {
	
	private static final String TPC_COMMAND_TERMINATOR = "/TPC";
	private String value;

	@Override
	public void parse(String string, short id, Tp4Fragment controller) {
		value = null;
		
		if (string != null) {
			String tpc = string.substring(7).trim();
			if (tpc.contains(TPC_COMMAND_TERMINATOR)) {
				int i = tpc.indexOf(TPC_COMMAND_TERMINATOR);
				// "TPCURL-geo:0,0/TPC" keeps "geo:0,0"; an empty result leaves value null, so
				// execute does nothing.
				tpc = tpc.substring(0, i).trim();
			}
			if (tpc.length() > 0) {
				value = tpc;
			}
		}
	}

	@Override
	public void execute(Tp4Fragment controller) {
		if (value != null) {
			int indexRunPacket = value.indexOf(":");
			final Context context = Application.getContext();
			Intent launchIntent = null;
			// Without a colon the package's launch intent is used. A package with no launch intent
			// leaves launchIntent null and leads to the toast.
			if (indexRunPacket < 0) {
				PackageManager manager = context.getPackageManager();
				launchIntent = manager.getLaunchIntentForPackage(value);
				if (launchIntent != null) {
					context.startActivity(launchIntent);
				}
			} else {
				Uri parse = Uri.parse(value);
				launchIntent = new Intent(Intent.ACTION_VIEW, parse);
				launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				try {
					context.startActivity(launchIntent);
				} catch (ActivityNotFoundException e) {
					Logger.d("Error " + e);
					launchIntent = null;
				}
			}
			if (launchIntent == null) {
				Application.getHandler().post(new Runnable() {

					@Override
					public void run() {
						String msg = context.getResources().getString(R.string.cannot_launch_tpcurl)
								+ " " + value;
						ToastMaker.construct(msg, ToastMaker.ToastType.WARNING, Toast.LENGTH_SHORT)
								.show();
					}
				});
			}
		}
	}
}
