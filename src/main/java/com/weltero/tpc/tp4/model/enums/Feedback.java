/*
 * Feedback modes, each with a lowercase key that parse reads and a display title that find reads.
 */
package com.weltero.tpc.tp4.model.enums;

import android.text.TextUtils;

public enum Feedback {
    NONE("none", "None"), CHANNEL("channel", "Channel"),
    INVERT("inverted", "Invert"), ON("on", "On"),
    MOMENTARY("momentary", "Momentary"), BLINK("blink", "Blink");
    private final String name;
    private final String title;

    Feedback(String name, String title) {
        this.name = name;
        this.title = title;
    }

    /**
     * Null or empty input defaults to CHANNEL, while a non-empty key that matches nothing returns
     * null; matching ignores case, so "ON" gives ON.
     */
    public static Feedback parse(String name) {
        if (!TextUtils.isEmpty(name)) {
            for (Feedback value : Feedback.values())
                if (value.name.equalsIgnoreCase(name))
                    return value;

            return null;
        }

        return CHANNEL;
    }

    /**
     * Exact, case-sensitive title match: "Invert" finds INVERT but its key "inverted" does not,
     * and any miss, including null, returns null.
     */
    public static Feedback find(String title) {
        for (Feedback val : Feedback.values())
            if (val.title.equals(title))
                return val;

        return null;
    }
}
