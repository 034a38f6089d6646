/*
 * Sets the hide effect of a named popup. parse splits the text after the first five characters on
 * ';', removes spaces from the effect name, and matches it case-insensitively against the allowed
 * names. The matched name becomes a code from 0 to 9, which execute converts with
 * PopupAnimation.parse and stores on the popup's page model. A failed match leaves the effect
 * null, so nothing changes.
 */
package com.weltero.tpc.tp4.command;

import android.text.TextUtils;

import com.weltero.tpc.fragments.Tp4Fragment;
import com.weltero.tpc.tp4.model.controls.PageModel;
import com.weltero.tpc.tp4.model.enums.PopupAnimation;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Handles the PHE! (POPUP NAME, HIDE EFFECT NAME) event.<br>
 * Description: Sets the effect that will be used to transition a popup page off screen (hidden).
 */
public final class PHECommandHandler implements CommandHandler {

    // 10 names
    private static final String HIDE_EFFECT = "^none$|^Fade$|^slideto(left|right|top|bottom)(fade)*$";

    /**
     * Each alternative is anchored on both ends, so the whole effect text must be one name, not
     * merely contain one.
     */
    private static final Pattern HIDE_EFFECT_PATTERN = Pattern.compile(HIDE_EFFECT, Pattern.CASE_INSENSITIVE);

    private String popupName;
    private Integer hideEffect;


    @Override
    public void parse(String commandEvent, short joinId, Tp4Fragment tp4Fragment) {
        popupName = null;
        hideEffect = null;

        String params = commandEvent.substring(5);

        if (params != null) {
            String[] result = params.split(";");

            // At least two ';' fields are needed: the popup name and then the effect; extra fields
            // are ignored.
            if (result.length > 0 && result.length >= 2) {
                popupName = result[0];

                // Spaces are removed before matching, so "Slide To Left Fade" becomes
                // "SlideToLeftFade", matches, lowercases to "slidetoleftfade" and maps to 6.
                Matcher matcher = HIDE_EFFECT_PATTERN.matcher(result[1].replaceAll(" ", ""));
                if (matcher.find()) {
                    String popupEventStr = matcher.group(0);
                    if (popupEventStr != null) {
                        // Lowercasing lets the equals chain below ignore the case that the pattern
                        // already ignored.
                        popupEventStr = popupEventStr.toLowerCase();

                        if (popupEventStr.equals("none")) {
                            hideEffect = 0;
                        }
                        else if (popupEventStr.equals("fade")) {
                            hideEffect = 1;
                        }
                        else if (popupEventStr.equals("slidetoleft")) {
                            hideEffect = 2;
                        }
                        else if (popupEventStr.equals("slidetoright")) {
                            hideEffect = 3;
                        }
                        else if (popupEventStr.equals("slidetotop")) {
                            hideEffect = 4;
                        }
                        else if (popupEventStr.equals("slidetobottom")) {
                            hideEffect = 5;
                        }
                        else if (popupEventStr.equals("slidetoleftfade")) {
                            hideEffect = 6;
                        }
                        else if (popupEventStr.equals("slidetorightfade")) {
                            hideEffect = 7;
                        }
                        else if (popupEventStr.equals("slidetotopfade")) {
                            hideEffect = 8;
                        }
                        else if (popupEventStr.equals("slidetobottomfade")) {
                            hideEffect = 9;
                        }
                    }
                }
            }
        }
    }

    @Override
    public void execute(Tp4Fragment tp4Fragment) {
        // Both a name and an effect code are required, and unknown popup names are ignored.
        if (!TextUtils.isEmpty(popupName) && hideEffect != null) {
            PageModel pageModel = tp4Fragment.tp4Project.popupModelsMap.get(popupName);
            if (pageModel != null) {
                pageModel.setHideEffect(PopupAnimation.parse(hideEffect));
            }
        }
    }
}
