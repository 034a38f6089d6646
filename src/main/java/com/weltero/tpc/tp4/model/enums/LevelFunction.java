/*
 * Level function modes keyed by strings, with DISPLAY_ONLY holding the empty key.
 */
package com.weltero.tpc.tp4.model.enums;

public enum LevelFunction {
    DISPLAY_ONLY(""),
    ACTIVE("active"),
    ACTIVE_CENTERING("center"),
    DRAG("drag"),
    DRAG_CENTERING("dragCenter");
    public final String name;

    /**
     * Exact, case-sensitive match, so "dragCenter" gives DRAG_CENTERING but "dragcenter" returns
     * null. Both "" and null give DISPLAY_ONLY, while any other unmatched string returns null.
     */
    public static LevelFunction parse(String name) {
        LevelFunction result = null;

        for (LevelFunction val : LevelFunction.values())
            if (val.name.equals(name)) {
                result = val;
                break;
            }

        return result != null ? result : (name == null ? DISPLAY_ONLY : null);
    }

    LevelFunction(String name) {
        this.name = name;
    }
}
