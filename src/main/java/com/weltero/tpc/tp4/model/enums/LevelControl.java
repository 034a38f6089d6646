/*
 * Level control modes keyed by short strings, with NONE holding the empty key.
 */
package com.weltero.tpc.tp4.model.enums;

public enum LevelControl {
    NONE(""), ABSOLUTE("abs"), RELATIVE("rel");
    public final String name;

    /**
     * Exact match on the key, so "" gives NONE and "rel" gives RELATIVE. Null also gives NONE, but
     * any other unmatched string returns null.
     */
    public static LevelControl parse(String name) {
        LevelControl result = null;

        for (LevelControl val : LevelControl.values())
            if (val.name.equals(name)) {
                result = val;
                break;
            }
        return result != null ? result : (name == null ? NONE : null);
    }

    LevelControl(String name) {
        this.name = name;
    }
}
