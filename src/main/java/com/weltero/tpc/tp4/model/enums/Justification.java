/*
 * Maps integer codes 0 to 10 to justification constants, whose codes equal their declaration
 * order.
 */
package com.weltero.tpc.tp4.model.enums;

public enum Justification {
    ABSOLUTE(0),
    TOP_LEFT(1),
    TOP_MIDDLE(2),
    TOP_RIGHT(3),
    CENTER_LEFT(4),
    CENTER_MIDDLE(5),
    CENTER_RIGHT(6),
    BOTTOM_LEFT(7),
    BOTTOM_MIDDLE(8),
    BOTTOM_RIGHT(9),
    AUTO(10);

    public final int value;

    /**
     * Any code outside 0 to 10, such as 11 or -1, falls back to CENTER_MIDDLE, so this never
     * returns null.
     */
    public static Justification parse(int value) {
        Justification result = null;

        for (Justification v : Justification.values())
            if (v.value == value) {
                result = v;
                break;
            }

        return result != null ? result : CENTER_MIDDLE;
    }

    Justification(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }
}
