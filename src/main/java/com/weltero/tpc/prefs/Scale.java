/*
 * Maps a stored string code to a scaling mode; value() gives the code back, and parse returns
 * SCALE_TO_FIT for unknown or null codes.
 */
package com.weltero.tpc.prefs;

public enum Scale {
    NONE("0"),
    SCALE_TO_FIT("1"),
    STRETCH_TO_FIT("2");

    private final String value;

    private Scale(String value) {
        this.value = value;
    }

    public String value() {
        return value;
    }

    public static Scale parse(String value) {
        for (Scale scale : Scale.values()) {
            if (scale.value.equals(value)) {
                return scale;
            }
        }

        return Scale.SCALE_TO_FIT;
    }
}
