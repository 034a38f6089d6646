package com.weltero.tpc.tp4.model.info;

import android.text.TextUtils;

import com.weltero.tpc.utils.Logger;

import java.io.Serializable;
import java.util.List;
import java.util.TreeMap;

/**
 * Stores parsed color data.
 * <p/>
 * A color palette may store colors, indexed from 0 -> N,
 * and indexed by color name.
 * <p/>
 * Colors are stored as integers with the alpha byte before
 * the RGB bytes (AARRGGBB).
 */
public final class ColorPalette implements Serializable
{
    final TreeMap<Integer, Integer> indexedColors = new TreeMap<Integer, Integer>();

    final TreeMap<String, Integer> namedColors = new TreeMap<String, Integer>();

    public ColorPalette()
    {
    }

    /**
     * Index precedence: file palettes in list order, then the project palette overriding them,
     * then defaults only for indexes and names still missing.
     */
    public ColorPalette(List<PaletteColor> defaultPalette,
                        List<PaletteColor> projectPalette,
                        List<List<PaletteColor>> filePalettes)
    {
        // Add all the colors from the various palettes.
        // Default palette indexes only fill in missing entries.

        for (List<PaletteColor> filePalette : filePalettes)
        {
            for (PaletteColor color : filePalette)
            {
                int hexInt = decode(color.value);
                indexedColors.put(color.index, hexInt);
                if (!TextUtils.isEmpty(color.name))
                {
                    namedColors.put(color.name, hexInt);
                }
            }
        }

        for (PaletteColor color : projectPalette)
        {
            int hexInt = decode(color.value);
            indexedColors.put(color.index, hexInt);
            if (!TextUtils.isEmpty(color.name))
            {
                namedColors.put(color.name, hexInt);
            }
        }

        // Defaults only fill in indexes and names still missing.
        for (PaletteColor color : defaultPalette)
        {
            int hexInt = decode(color.value);
            if (!indexedColors.containsKey(color.index))
            {
                indexedColors.put(color.index, hexInt);
            }
            if (!TextUtils.isEmpty(color.name) && !namedColors.containsKey(color.name))
            {
                namedColors.put(color.name, hexInt);
            }
        }
    }

    /**
     * Encodes an integer color to the string format used in
     * tp4 files.
     * e.g. #1F2E3DAB
     *
     * @param colorValue the color value
     * @return colorValue as a #RRGGBBAA string
     */
    public static String getColorString(int colorValue)
    {
        StringBuilder encodedColor = new StringBuilder("#");

        // Add the RGB fields
        String rgb = Integer.toHexString(colorValue & 0xffffff).toUpperCase();
        // Pad to six digits. For example, 0x80FF0000 gives RGB FF0000 and alpha 80, so the result
        // is #FF000080.
        for (int i = rgb.length(); i < 6; i++)
        {
            encodedColor.append("0");
        }
        encodedColor.append(rgb);

        // Add the alpha
        String alpha = Integer.toHexString(colorValue >>> 24).toUpperCase();
        // The unsigned shift keeps alpha in 0..255 even for negative ints. For example, 0xFF00000A
        // gives alpha FF and padded RGB 00000A.
        for (int i = alpha.length(); i < 2; i++)
        {
            encodedColor.append("0");
        }
        encodedColor.append(alpha);

        return encodedColor.toString();
    }

    /**
     * Converts a string color (#RRGGBBAA) to a hex (AARRGGBB)
     *
     * @param value the string
     * @return an integer color
     */
    private int decode(String value)
    {
        // Accepts #RRGGBBAA, #RRGGBB (alpha FF appended) or eight digits without #. Null input,
        // input shorter than six characters, or non-hex digits throw.
        int valueLength = value.length();
        if (valueLength == 9)
        {
            // Strip off the leading # character
            value = value.substring(1);
        }
        else if (valueLength == 7)
        {
            // Strip off the leading # character and add the alpha
            value = value.substring(1) + "FF";
        }

        // Starting this conversion at the most
        // significant byte, so move the alpha
        // byte to the front, then truncate
        // everything but the significant bytes.
        String hex = value.substring(6) + value.substring(0, 6);

        // parseLong is used because values such as FF1F2E3D exceed Integer.MAX_VALUE; the cast
        // keeps the low 32 bits. For example, #1F2E3DAB becomes 0xAB1F2E3D.
        long colorLong = Long.parseLong(hex, 16);
        return (int) colorLong;
    }

    /**
     * Gets a color value from this palette.
     *
     * @param indexOrName either a color number or name
     * @return an integer color value associated with the given palette index
     */
    public int getColor(String indexOrName)
    {
        // Lookup order is literal hex, then name, then numeric index. indexOrName must not be
        // null.
        Integer hexInt = null;

        // A hex color was passed instead
        if (indexOrName.startsWith("#"))
        {
            hexInt = decode(indexOrName);
        }

        // Check for name
        if (hexInt == null)
        {
            hexInt = namedColors.get(indexOrName);
        }

        // Check for index
        if (hexInt == null)
        {
            // Text that is neither hex, a known name nor a number keeps index 0, so it resolves to
            // color 0.
            int index = 0;
            try
            {
                index = Integer.parseInt(indexOrName);
            }
            catch (NumberFormatException e)
            {
                Logger.v(e.toString());
            }

            hexInt = indexedColors.get(index);

            // Use index 0 if the selected color value does not exist
            if (index != 0 && hexInt == null)
            {
                hexInt = indexedColors.get(0);
            }
        }

        // Opaque white when even index 0 is absent.
        return hexInt == null ? 0xFFFFFFFF : hexInt;
    }

    public static final class PaletteColor implements Serializable
    {
        public int index;
        public String value;
        public String name;
    }
}
