/*
 * Sets the animation a named popup uses when shown. parse maps an effect word to a number from 0
 * to 9, and execute converts that number with PopupAnimation.parse and stores it on the popup
 * model. An effect matching no known word leaves showEffect null, so execute changes nothing.
 */
package com.weltero.tpc.tp4.command;

import android.text.TextUtils;

import com.weltero.tpc.fragments.Tp4Fragment;
import com.weltero.tpc.tp4.model.controls.PageModel;
import com.weltero.tpc.tp4.model.enums.PopupAnimation;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Set popup ShowEffect property.
 *
 */
public final class PSECommandHandler implements CommandHandler {

	/**
	 * Popup name
	 */
	private String popupName;

	/**
	 * Popup showEffect
	 */
	private Integer showEffect;

	/**
	 * Each alternative is anchored, so the whole effect text must be one known word, with case
	 * ignored. Because of (fade)*, "slidefromleftfadefade" also matches, but it hits no branch
	 * below and so stays null.
	 */
	private static final String SHOW_EFFECT = "^none$|^Fade$|^slidefrom(left|right|top|bottom)(fade)*$";

	private static final Pattern SHOW_EFFECT_PATTERN = Pattern.compile(SHOW_EFFECT, Pattern.CASE_INSENSITIVE);

	@Override
	public void parse(String command, short port, final Tp4Fragment tp4Fragment) {

		popupName = null;
		showEffect = null;

		// SYNTAX:
		// PSE-[name];[showeffect]
		String data = command.substring(5);
		if (data != null) {
			String _usbIds[] = data.split(";");
			if (_usbIds.length > 0) {
				// At least two fields are needed. Fields after the effect are ignored, and the
				// name is not trimmed.
				if (_usbIds.length >= 2) {
					popupName = _usbIds[0];
					// Spaces are removed first, so "Slide From Top Fade" becomes slidefromtopfade
					// and maps to 8.
					final Matcher matcher = SHOW_EFFECT_PATTERN.matcher(_usbIds[1].replaceAll(" ", ""));
					if (matcher.find()) {
						String value = matcher.group(0);
						if (value != null) {
							value = value.toLowerCase();
							if (value.equals("none"))
								showEffect = 0;
							else if (value.equals("fade"))
								showEffect = 1;
							else if (value.equals("slidefromleft"))
								showEffect = 2;
							else if (value.equals("slidefromright"))
								showEffect = 3;
							else if (value.equals("slidefromtop"))
								showEffect = 4;
							else if (value.equals("slidefrombottom"))
								showEffect = 5;
							else if (value.equals("slidefromleftfade"))
								showEffect = 6;
							else if (value.equals("slidefromrightfade"))
								showEffect = 7;
							else if (value.equals("slidefromtopfade"))
								showEffect = 8;
							else if (value.equals("slidefrombottomfade"))
								showEffect = 9;
						}
					}
				}
			}
		}
	}

	@Override
	public void execute(final Tp4Fragment tp4Fragment) {
		if (!TextUtils.isEmpty(popupName) && showEffect != null) {
			PageModel popup = tp4Fragment.tp4Project.popupModelsMap.get(popupName);
			if (popup != null) {
				popup.setShowEffect(PopupAnimation.parse(showEffect));
			}
		}
	}

}
