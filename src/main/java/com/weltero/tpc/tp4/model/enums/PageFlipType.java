/*
 * Maps page-flip command strings to enum constants, each constant holding one or more aliases that
 * parse can match.
 */
package com.weltero.tpc.tp4.model.enums;

public enum PageFlipType
{
    NEXT_PAGE("stan"),
    PREVIOUS_PAGE("prev"),
    SHOW_POPUP("sShow", "Show"),
    HIDE_POPUP("sHide", "Hide"),
    TOGGLE_POPUP("sToggle", "Togg"),
    HIDE_GROUP("scClear", "ClearG", "scGroup"),
    HIDE_POPUP_ON_PAGE("scPage", "ClearP"),
    HIDE_ALL_POPUPS("scPanel", "ClearA"),
    FORGET("forget"),
    STANDARD_ANIMATED("stanAni"),
    STANDARD_PREVIOUS_ANIMATED("prevAni"),
    UNKNOWN;

    public final String[] values;

    PageFlipType(String... values)
    {
        this.values = values;
    }

    public static PageFlipType parse(String value)
    {
        for (PageFlipType pageFlipType : values())
        {
            for (String v : pageFlipType.values)
            {
                // Matches the whole string, ignoring case, so "stan" never matches "stanAni" and
                // "SHOW" gives SHOW_POPUP; a null value matches nothing and falls through to
                // UNKNOWN, which has no aliases.
                if (v.equalsIgnoreCase(value))
                {
                    return pageFlipType;
                }
            }
        }
        return UNKNOWN;
    }
}
