/*
 * Turns gesture tracing on when the text after the first five characters, trimmed, is "ON" in any
 * case or "1", and turns it off for anything else.
 */
package com.weltero.tpc.tp4.command;

import com.weltero.tpc.fragments.Tp4Fragment;

public final class GCECommandHandler implements CommandHandler {
	private String value;

	@Override
	public void parse(String command, short port, Tp4Fragment activity) {
		value = command.substring(5);
	}

	@Override
	public void execute(Tp4Fragment activity) {
		value = value == null ? "" : value.trim();
		activity.gestureProcessor.setTraceEnabled(value.equalsIgnoreCase("ON") || value.equals("1"));
	}
}
