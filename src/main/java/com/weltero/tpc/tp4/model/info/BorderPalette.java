package com.weltero.tpc.tp4.model.info;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.HashSet;
import java.util.TreeMap;

/**
 * Stores parsed border data.
 * <p/>
 * A border palette may store Borders, indexed from 0 -> N,
 * indexed by name, and <i>border blends</i> which are on
 * and off border pairs associated with a style name.
 */
public final class BorderPalette implements Serializable
{
    public static final String NONE = "None";

    final TreeMap<Integer, Border> indexedBorders = new TreeMap<Integer, Border>();

    final TreeMap<String, Border> namedBorders = new TreeMap<String, Border>();

    final TreeMap<String, BorderStyle> borderStyles = new TreeMap<String, BorderStyle>();

    /**
     * Add a border style.
     * <p/>
     * This gets its <i>onStateBorder</i> which is associated
     * with the styleName param.
     * This also gets its <i>offStateBorder</i> which is attached
     * to all the values of inactiveBorderIndexes param.
     *
     * @param styleName          e.g. BtnWide-N
     * @param onBorderName       e.g. BtnWide-N-ON
     * @param offBorderName      e.g. BtnWide-N
     * @param inactiveBorderIndexes e.g. [0,10,11]
     */
    public void addBorderStyle(String styleName, String onBorderName, String offBorderName, HashSet<Integer> inactiveBorderIndexes)
    {
        // Get the on / off state borders
        Border onStateBorder = getBorderByName(onBorderName, true);
        // Both lookups create missing borders, so neither is ever null, and both become reachable
        // by name even when styleName is empty.
        Border offStateBorder = getBorderByName(offBorderName, true);

        // Only styles with a name are stored
        if (!TextUtils.isEmpty(styleName))
        {
            BorderStyle borderStyle = new BorderStyle(onStateBorder, offStateBorder);
            borderStyles.put(styleName, borderStyle);
        }

        // Add all the inactive border indexes
        for (Integer borderIndex : inactiveBorderIndexes)
        {
            // Every listed index shares the same off-state Border instance, and a later call with
            // the same index replaces the entry. The set must not be null.
            indexedBorders.put(borderIndex, offStateBorder);
        }
    }

    /**
     * Gets a Border object if it exists for the given name.
     *
     * @param name e.g. BtnWide-N
     * @return the Border object if exists, otherwise null
     */
    public Border getBorderByName(String name, boolean setIfNotExist)
    {
        Border border = namedBorders.get(name);
        // With setIfNotExist the result is never null, so the None fallback below applies only to
        // plain lookups; a None border created here is not the index-0 one.
        if (border == null && setIfNotExist)
        {
            border = new Border(name);
            namedBorders.put(name, border);
        }
        if (border == null && isNoneBorder(name))
        {
            border = getBorderByIndex(0);
        }
        return border;
    }

    /**
     * Gets a Border for the given index if exists.
     *
     * @param borderIndex e.g. 105
     * @return the Border object if exists, otherwise null
     */
    public Border getBorderByIndex(int borderIndex)
    {
        Border border = indexedBorders.get(borderIndex);
        // Indexes 0 and 1 are filled lazily, each with its own None border; any other missing
        // index returns null.
        if (border == null &&
                (borderIndex == 0 || borderIndex == 1))
        {
            Border noneBorder = new Border(BorderPalette.NONE);
            indexedBorders.put(borderIndex, noneBorder);
        }
        return indexedBorders.get(borderIndex);
    }

    /**
     * Gets a BorderStyle object if it exists for the given style name e.g. <i>BtnWide-N</i>.
     *
     * @param styleName e.g. BtnWide-N
     * @return the border style if exists, otherwise null
     */
    public BorderStyle getBordersForStyle(String styleName)
    {
        return borderStyles.get(styleName);
    }

    /**
     * Convenience method to check for border names that equal <i>None</i>
     *
     * @param name the border name
     * @return whether the border name equals <i>None</i>
     */
    private boolean isNoneBorder(String name)
    {
        // Only these two spellings match; other casings such as NONE do not.
        return name != null && (name.equals("None") || name.equals("none"));
    }
}
