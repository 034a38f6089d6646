package com.weltero.tpc.tp4.model.utils;

/**
 *convert level
 */
public final class LevelHelper
{
    /**
     * Maps a level from the level range to the value range, optionally inverted,
     * and clamps the result to the value range.
     */
    public static int scaleLevelToValueRange(float level, int levelLow, int levelHigh, int valueLow, int valueHigh, boolean isInverted)
    {
        // Inversion mirrors the level inside its own range, e.g. 30 in 0..100 becomes 70.
        level = isInverted? (levelHigh + levelLow - level) : level;
        float levelN = convert(level, levelLow, levelHigh, valueLow, valueHigh);

        return normalizeLevel(levelN, valueLow, valueHigh);
    }

    /**
     *
     * @param x current coordinate
     * @param low1 lowest coordinate
     * @param high1 highest coordinate
     * @param low2 lowest level
     * @param high2 highest level
     * @return x mapped linearly onto the second range
     */
    private static float convert(float x, int low1, int high1, int low2, int high2)
    {
        final float dx1 = x - low1;
        // Returning early avoids dividing by zero when x sits at the top of the range.
        if (high1 == x)
        {
            return high2;
        }
        final float dx2 = high1 - x;

        final float level = dx1 / dx2;

        // This ratio form equals linear interpolation. For x=50 in 0..100 onto 0..255, level is 1
        // and the result is (0+255)/2 = 127.5.
        return ((low2 + level * high2) / (1 + level));
    }

    /**
     *
     * @param value value to normalize
     * @param low lowest allowed value
     * @param high highest allowed value
     * @return rounded and clamped value
     */
    public static int normalizeLevel(float value, int low, int high)
    {
        // Rounds half up, then clamps, so 127.5 becomes 128.
        return Math.min(Math.max(Math.round(value), low), high);
    }

    /**
     *
     * @param value value to normalize
     * @param low lowest allowed value
     * @param high highest allowed value
     * @return clamped value
     */
    public static int normalizeLevel(int value, int low, int high)
    {
        return Math.min(Math.max(value, low), high);
    }

    public static int scaleValueToLevelRange(int value, int valueLow, int valueHigh, int levelLow, int levelHigh, boolean isInverted)
    {
        float level = convert(value, valueLow, valueHigh, levelLow, levelHigh);
        // Here inversion comes after mapping and mirrors inside the level range.
        if (isInverted)
            level = levelHigh + levelLow - level;
        return normalizeLevel(level, levelLow, levelHigh);
    }
}
