/*
 * Pairs each popup animation with an integer effect code, and parses codes back to constants.
 */
package com.weltero.tpc.tp4.model.enums;

public enum PopupAnimation
{
    NONE(0),
    FADE(1),
    SLIDE_LEFT(2),
    SLIDE_RIGHT(3),
    SLIDE_TOP(4),
    SLIDE_BOTTOM(5),
    SLIDE_LEFT_FADE(6),
    SLIDE_RIGHT_FADE(7),
    SLIDE_TOP_FADE(8),
    SLIDE_BOTTOM_FADE(9);

    public final int effectInt;

    PopupAnimation(int effectInt)
    {
        this.effectInt = effectInt;
    }

    public static PopupAnimation parse(int value)
    {
        for (PopupAnimation popupAnimation : values())
        {
            if (popupAnimation.effectInt == value)
            {
                return popupAnimation;
            }
        }
        // Any code outside 0..9, such as -1 or 10, falls back to NONE rather than failing.
        return NONE;
    }
}
