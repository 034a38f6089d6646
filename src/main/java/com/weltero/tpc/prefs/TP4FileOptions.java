/*
 * Maps a stored string code to a TP4 file option; value() gives the code back for storage, and
 * parse returns NONE for any unknown or null code.
 */
package com.weltero.tpc.prefs;

public enum TP4FileOptions {
    NONE("0"),
    CLEAR_USER_PAGES("1"),
    REPROCESS_TP4("2");

    private final String value;

    private TP4FileOptions(String value) {
        this.value = value;
    }

    public String value() {
        return value;
    }

    public static TP4FileOptions parse(String value) {
        for (TP4FileOptions tp4FileOptions : TP4FileOptions.values()) {
            if (tp4FileOptions.value.equals(value)) {
                return tp4FileOptions;
            }
        }

        return TP4FileOptions.NONE;
    }
}
