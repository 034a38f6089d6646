package com.weltero.tpc.tp4.model.enums;

import android.text.TextUtils;

public enum TouchStyle
{
    ACTIVE_TOUCH(""),
    BOUNDING_BOX("bounding"),
    PASS_THROUGH("passThru");

    public final String name;

    TouchStyle(String name)
    {
        this.name = name;
    }

    /**
     * @param name the string that may match this enum value
     * @return the enum value if found, null otherwise
     */
    public static TouchStyle parse(String name)
    {
        for (TouchStyle touchStyle : values())
        {
            if (touchStyle.name.equals(name))
            {
                return touchStyle;
            }
        }
        // No match was found: null or empty input means ACTIVE_TOUCH, whose name is empty, and any
        // other unknown string gives null.
        return TextUtils.isEmpty(name) ? ACTIVE_TOUCH : null;
    }
}
