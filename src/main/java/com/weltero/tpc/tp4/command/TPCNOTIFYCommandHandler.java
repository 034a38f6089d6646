/*
 * Feeds a message into the push-notification path. parse keeps everything after the first hyphen
 * and the spaces around it, and execute wraps that text in an Intent extra for
 * GCMHandler.onMessageReceived.
 */
package com.weltero.tpc.tp4.command;

import android.content.Intent;

import com.weltero.tpc.Application;
import com.weltero.tpc.fragments.Tp4Fragment;
import com.weltero.tpc.receivers.pushnotification.ExecutePushCommand;
import com.weltero.tpc.receivers.pushnotification.GCMHandler;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class TPCNOTIFYCommandHandler implements CommandHandler {
	private static Pattern PATTERN = Pattern.compile("\\s*-\\s*");

	private String message;

	@Override
	public void parse(String string, short id, Tp4Fragment controller) {
		message = null;
		if (string != null) {
			Matcher matcher = PATTERN.matcher(string);
			// With no hyphen, message stays null and execute does nothing; "TPCNOTIFY - hi there"
			// yields "hi there".
			if (matcher.find()) {
				message = string.substring(matcher.end());
			}
		}
	}

	@Override
	public void execute(Tp4Fragment controller) {
		if (message != null) {
			new GCMHandler().onMessageReceived(Application.getContext(), new Intent().putExtra(ExecutePushCommand.EXTRA_MESSAGE, message));
		}
	}
}
