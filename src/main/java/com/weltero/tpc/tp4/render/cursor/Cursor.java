/*
 * Lists the selectable cursor kinds, each paired with a display name. parse maps a name back to
 * its kind.
 */
package com.weltero.tpc.tp4.render.cursor;

/**
 * Enumeration of the available cursors
 *
 */
public enum Cursor {
    CIRCLE("Circle"), ARROW("Arrow"), BALL("Ball"), CROSSHAIRS("Crosshairs"), GUNSIGHT("Gunsight"), HAND("Hand"), METAL("Metal"), SPIRAL("Spiral"), TARGET("Target")
    , VIEW_FINDER("View Finder");

    private final String cursorName;

    Cursor(String cursorName) {
        this.cursorName = cursorName;
    }

    /**
     * Exact, case-sensitive match on the display name, so "View Finder" needs its space. Returns
     * null for an unknown name or for null input.
     */
    public static Cursor parse(String cursorName) {
        for (Cursor cursor : Cursor.values()) {
            if (cursor.cursorName.equals(cursorName)) {
                return cursor;
            }
        }
        return null;
    }
}
