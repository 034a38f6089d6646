/*
 * Parses a page-flip command into an action word and an optional page name, then attaches one
 * matching PageFlip to each button stored under the command's port and every code in its range.
 * parse must run before execute: it clears both fields and fills them from the value left by
 * RangedCommandHandler's parse, and execute reads them through addPageFlip.
 */
package com.weltero.tpc.tp4.command;

import android.text.TextUtils;

import com.weltero.tpc.fragments.Tp4Fragment;
import com.weltero.tpc.tp4.model.controls.ButtonModel;
import com.weltero.tpc.tp4.model.enums.PageFlipType;
import com.weltero.tpc.tp4.model.info.PageFlip;
import com.weltero.tpc.tp4.model.utils.ModelsHelper;
import com.weltero.tpc.utils.Logger;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class APFCommandHandler extends RangedCommandHandler {

	/**
	 * The first group is greedy, so the split falls at the last comma: "Show , Info" gives action
	 * "Show" and page "Info", while "a,b,c" gives "a,b" and "c".
	 */
	private static Pattern pattern = Pattern.compile("(.*)\\s*,\\s*(.*)");
	private String action;
	private String pageName;

	@Override
	public void parse(final String message, final short port, final Tp4Fragment control) {
		action = null;
		pageName = null;
		if (!TextUtils.isEmpty(message)) {
			super.parse(message, port, control);

			final Matcher matcher = pattern.matcher(value == null ? "" : value);
			if (matcher.find() && matcher.groupCount() == 2) {
				action = matcher.group(1).trim();
				pageName = matcher.group(2);
			} else {
				// Without a comma, the untrimmed value is the whole action and no page name is
				// kept.
				action = value;
				pageName = null;
			}
		}
	}

	@Override
	public void execute(final Tp4Fragment tp4Fragment) {
		for (final Short code : codeRange) {
			final Integer key = ModelsHelper.createPortCode(port, code);
			final ArrayList<ButtonModel> buttonModels = tp4Fragment.tp4Project.buttonModels.get(key);
			if (buttonModels != null) {
				for (final ButtonModel buttonModel : buttonModels) {
					addPageFlip(buttonModel);
				}
			}
		}
	}

	private void addPageFlip(final ButtonModel model) {
		PageFlipType pageFlipType = PageFlipType.UNKNOWN;
		// Short forms other than "Stan" match in any case; the long forms and "Stan" must match
		// exactly.
		if (action.equals("Stan") || action.equals("StandardPage")) {
			pageFlipType = PageFlipType.NEXT_PAGE;
		} else if (action.equalsIgnoreCase("Prev") || action.equals("PreviousPage")) {
			pageFlipType = PageFlipType.PREVIOUS_PAGE;
		} else if (action.equalsIgnoreCase("Show") || action.equals("ShowPopup")) {
			pageFlipType = PageFlipType.SHOW_POPUP;
		} else if (action.equalsIgnoreCase("Hide") || action.equals("HidePopup")) {
			pageFlipType = PageFlipType.HIDE_POPUP;
		} else if (action.equalsIgnoreCase("Togg") || action.equals("TogglePopup")) {
			pageFlipType = PageFlipType.TOGGLE_POPUP;
		} else if (action.equalsIgnoreCase("ClearG") || action.equals("ClearGroup")) {
			pageFlipType = PageFlipType.HIDE_GROUP;
		} else if (action.equalsIgnoreCase("ClearP") || action.equals("ClearPage")) {
			pageFlipType = PageFlipType.HIDE_POPUP_ON_PAGE;
		} else if (action.equalsIgnoreCase("ClearA") || action.equals("ClearAll")) {
			pageFlipType = PageFlipType.HIDE_ALL_POPUPS;
		}

		// An unrecognised action is only logged, which leaves the button's page flips unchanged.
		if (pageFlipType == PageFlipType.UNKNOWN) {
			Logger.w("Unknown page flip action:%s, page name:%s", action, pageName);
		} else {
			model.addPageFlip(new PageFlip(pageFlipType, pageName));
		}
	}
}
