/*
 * Builds PNG file names for border masks and border images from a border name and a size. Each
 * formatted string is cached in a static map keyed by its inputs, so a repeated request reuses it.
 */
package com.weltero.tpc.tp4.resource;

import android.util.Pair;

import java.util.HashMap;

public class FileNameHelper {

    private static HashMap<BorderMaskKey, String> borderMaskNameMap = new HashMap<>();
    private static HashMap<BorderKey, String> borderNameMap = new HashMap<>();

    /**
     * Example: border "frame", width 100, height 40 gives "frame_100x40_mask.png".
     */
    public static String composeBorderMaskFileName(String border, int width, int height) {
        BorderMaskKey key = new BorderMaskKey(width, height, border);
        String value = borderMaskNameMap.get(key);
        if (value == null) {
            value = String.format("%s_%dx%d_mask.png", border, width, height);
            borderMaskNameMap.put(key, value);
        }
        return value;
    }

    /**
     * With count 3 the same inputs give "frame_100x40_border_3.png". Count is part of the key, so
     * each count gets its own entry.
     */
    public static String composeBorderFileName(String borderName, int width, int height, int count) {
        BorderKey key = new BorderKey(width, height, count, borderName);
        String value = borderNameMap.get(key);
        if (value == null) {
            value = String.format("%s_%dx%d_border_%d.png", borderName, width, height, count);
            borderNameMap.put(key, value);
        }
        return value;
    }

    /**
     * Composite key for storing already assembled border mask names
     */
    private static class BorderMaskKey extends Pair<Pair<Integer, Integer>, String> {

        public BorderMaskKey(int width, int height, String border) {
            super(create(width, height), border);
        }
    }

    /**
     * Composite key for storing already defined border names
     */
    private static class BorderKey extends Pair<Pair<Integer, Integer>, Pair<Integer, String>> {

        /**
         * Width and height form one nested pair, and count with name the other. Pair equality
         * compares both members, so equal inputs find the cached name.
         */
        public BorderKey(int width, int height, int count, String border) {
            super(create(width, height), create(count, border));
        }
    }

}
