/*
 * Stores a new password for a security level in the app preferences. parse reads
 * pwd-level,password and keeps the level only if it decodes to 1 through 4; execute writes the
 * pair only when both parts are present. A command with no comma, or nothing after it, sets no
 * password.
 */
package com.weltero.tpc.tp4.command;

import com.weltero.tpc.Application;
import com.weltero.tpc.fragments.Tp4Fragment;
import com.weltero.tpc.utils.Logger;

/**
 * Change password for given security level
 * 
 */
public final class PWDCommandHandler implements CommandHandler {

	/**
	 * Security level
	 */
	private Integer passwordLevel;

	/**
	 * New password value
	 */
	private String newValue;

	@Override
	public void parse(String command, short port, final Tp4Fragment tp4Fragment) {

		passwordLevel = null;
		newValue = null;

		// pwd-[password level],[password value]
		if (command != null) {
			int index = command.indexOf('-') + 1;
			if (index > 0 && index < command.length()) {
				String data = command.substring(index);
				index = data.indexOf(',');
				if (index > -1) {
					try {
						passwordLevel = Integer.decode(data.substring(0, index).trim());
					} catch (NumberFormatException nfe) {
						Logger.v(nfe.toString());
					}
				} else {
					try {
						passwordLevel = Integer.decode(data.trim());
					} catch (NumberFormatException nfe) {
						Logger.v(nfe.toString());
					}
				}
				if (passwordLevel != null && 1 <= passwordLevel && passwordLevel <= 4) {
					// index still points at the comma, so this moves past it. With no comma, index
					// was -1 and becomes 0, which fails the check below.
					index++;
					if (index > 0 && index < data.length()) {
						// The password is not trimmed, so "pwd-2, abc" stores " abc".
						newValue = data.substring(index);
					}
				} else {
					passwordLevel = null;
				}
			}
		}
	}

	@Override
	public void execute(final Tp4Fragment tp4Fragment) {
		if ((passwordLevel != null) && (newValue != null)) {
			Application.getPrefs().setPassword(passwordLevel, newValue);
		}
	}

}
