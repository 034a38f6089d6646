/*
 * Turns a layer-order string into an array of Layer constants, where codes 1 to 5 name a layer and
 * any other code becomes UNKNOWN.
 */
package com.weltero.tpc.tp4.model.enums;

import java.util.ArrayList;

public enum Layer {
    FILL(1), BITMAP(2), ICON(3), TEXT(4), BORDER(5),
    UNKNOWN(-1);
    public final int value;

    Layer(int value) {
        this.value = value;
    }

    /**
     * Reads the string as one digit per layer, or as two-digit pairs when it is even-length and
     * contains a zero. "0102030405" gives FILL, BITMAP, ICON, TEXT, BORDER, and "12345" gives the
     * same. An odd-length string such as "12340" goes per digit, so its '0' becomes UNKNOWN. An
     * empty string gives an empty array, and any non-digit throws NumberFormatException.
     */
    public static Layer[] parseLayers(String order) {
        final int len = order.length();
        Layer[] result;
        int i = 0;
        int j = 0;

        // An even-length order containing a zero uses two digits per layer
        if (order.contains("0")
                && (len % 2) == 0) {
            final ArrayList<Layer> vals = new ArrayList<>(len / 2);

            while (i < len) {
                // Integer.valueOf drops the leading zero, so "03" parses as 3.
                int v = Integer.valueOf(order.substring(i, i + 2));
                vals.add(parse(v));
                i += 2;
                j++;
            }

            result = vals.toArray(new Layer[vals.size()]);
        } else {
            final ArrayList<Layer> vals = new ArrayList<>(len);

            while (i < len) {
                Layer l = parse(Integer.valueOf(order.substring(i, i + 1)));
                vals.add(l);
                i++;
            }

            result = vals.toArray(new Layer[vals.size()]);
        }

        return result;
    }

    /**
     * Linear scan over the codes; anything unmatched, e.g. 0 or 7, gives UNKNOWN, never null.
     */
    public static Layer parse(int value) {
        Layer result = null;

        for (Layer layer : Layer.values())
            if (layer.value == value) {
                result = layer;
                break;
            }

        return result != null ? result : UNKNOWN;
    }
}
