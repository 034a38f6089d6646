/*
 * Removes page flips from the addressed buttons. parse lets RangedCommandHandler fill the
 * inherited port, codeRange and value fields, then splits value into an action name and a page
 * name. execute checks the action against PAGE_ACTION, looks up the buttons for each port/address
 * key and deletes matching flips from each button. Both fields are reset at the start of parse, so
 * an empty or unsplittable command makes execute return at once.
 */
package com.weltero.tpc.tp4.command;

import android.text.TextUtils;

import com.weltero.tpc.fragments.Tp4Fragment;
import com.weltero.tpc.tp4.model.controls.ButtonModel;
import com.weltero.tpc.tp4.model.enums.PageFlipType;
import com.weltero.tpc.tp4.model.info.PageFlip;
import com.weltero.tpc.tp4.model.utils.ModelsHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class DPFCommandHandler extends RangedCommandHandler {
	/**
	 * Accepts each short form alone or followed by the rest of its name; the * also admits repeats
	 * such as "ShowPopupPopup", which deletePageFlip does not map, so those remove nothing.
	 */
	public final static String PAGE_ACTION = "^Stan(dardPage)*$|"
		+ "^Prev(iousPage)*$|"
		+ "^Show(Popup)*$|"
		+ "^Hide(Popup)*$|"
		+ "^Togg(lePopup)*$|"
		+ "^ClearG(roup)*$|"
		+ "^ClearP(age)*$|"
		+ "^ClearA(ll)*$";
	/**
	 * The greedy first group splits at the last comma: "Show, A,B" gives action "Show, A" and page
	 * "B".
	 */
	private static Pattern pattern = Pattern.compile("(.*)\\s*,\\s*(.*)");
	private static Pattern actionPattern = Pattern.compile(PAGE_ACTION, Pattern.CASE_INSENSITIVE);
	private String action;
	private String pageName;

	@Override
	public void parse(String command, short port, Tp4Fragment activity) {
		action = null;
		pageName = null;

		if (!TextUtils.isEmpty(command)) {
			super.parse(command, port, activity);

			Matcher matcher = pattern.matcher(value);
			if (matcher.find()) {
				if (matcher.groupCount() == 2) {
					action = matcher.group(1).trim();
					// The page name is not trimmed at the end, so trailing spaces take part in the
					// equality test.
					pageName = matcher.group(2);
				}
			}
		}
	}

	@Override
	public void execute(Tp4Fragment activity) {
		if (TextUtils.isEmpty(action) || TextUtils.isEmpty(pageName)) {
			return;
		}

		Matcher matcher = actionPattern.matcher(action);
		// matches() requires the whole action to fit one alternative; a partial match is rejected.
		if (matcher.matches()) {
			for (Short addressCode : codeRange) {
				Integer key = ModelsHelper.createPortCode(port, addressCode);
				ArrayList<ButtonModel> buttonModels = activity.tp4Project.buttonModels.get(key);

				if (buttonModels != null) {
					for (ButtonModel buttonModel : buttonModels) {
						deletePageFlip(buttonModel);
					}
				}
			}
		}
	}

	private void deletePageFlip(ButtonModel buttonModel) {
		List<PageFlip> pagesFlip = buttonModel.getPageFlips();
		PageFlipType flipType = PageFlipType.UNKNOWN;

		if (!pagesFlip.isEmpty()) {
			// Short and full names map to the same type; StandardPage maps to NEXT_PAGE and
			// ClearPage to HIDE_POPUP_ON_PAGE.
			if (action.equalsIgnoreCase("Stan") || action.equalsIgnoreCase("StandardPage")) {
				flipType = PageFlipType.NEXT_PAGE;
			} else if (action.equalsIgnoreCase("Prev") || action.equalsIgnoreCase("PreviousPage")) {
				flipType = PageFlipType.PREVIOUS_PAGE;
			} else if (action.equalsIgnoreCase("Show") || action.equalsIgnoreCase("ShowPopup")) {
				flipType = PageFlipType.SHOW_POPUP;
			} else if (action.equalsIgnoreCase("Hide") || action.equalsIgnoreCase("HidePopup")) {
				flipType = PageFlipType.HIDE_POPUP;
			} else if (action.equalsIgnoreCase("Togg") || action.equalsIgnoreCase("TogglePopup")) {
				flipType = PageFlipType.TOGGLE_POPUP;
			} else if (action.equalsIgnoreCase("ClearG") || action.equalsIgnoreCase("ClearGroup")) {
				flipType = PageFlipType.HIDE_GROUP;
			} else if (action.equalsIgnoreCase("ClearP") || action.equalsIgnoreCase("ClearPage")) {
				flipType = PageFlipType.HIDE_POPUP_ON_PAGE;
			} else if (action.equalsIgnoreCase("ClearA") || action.equalsIgnoreCase("ClearAll")) {
				flipType = PageFlipType.HIDE_ALL_POPUPS;
			}

			if (flipType != PageFlipType.UNKNOWN) {
				// Iterating over a copy lets flips be removed from pagesFlip without a
				// ConcurrentModificationException.
				for (PageFlip pageFlip : new ArrayList<>(pagesFlip)) {
					// A flip of the requested type is removed when its target equals pageName
					// or when it has no target.
					if (pageFlip.type == flipType) {
						if (pageFlip.value != null) {
							if (pageFlip.value.equals(pageName)) {
								pagesFlip.remove(pageFlip);
							}
						} else {
							if (pageFlip.value == null) {
								pagesFlip.remove(pageFlip);
							}
						}
					}
				}
			}
		}
	}
}
