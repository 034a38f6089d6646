/*
 * Hides every popup by posting one hideAllPopups call to the UI handler; parse ignores the
 * command, so any arguments have no effect.
 */
package com.weltero.tpc.tp4.command;

import com.weltero.tpc.fragments.Tp4Fragment;

/**
 * Hide all popups.
 * 
 */
public final class PPXCommandHandler implements CommandHandler {

	@Override
	public void parse(String command, short port, final Tp4Fragment tp4Fragment) {

	}

	@Override
	public void execute(final Tp4Fragment tp4Fragment) {
		tp4Fragment.uiHandler.post(new Runnable() {
			@Override
			public void run() {
				tp4Fragment.popupManager.hideAllPopups();
			}
		});
	}

}
