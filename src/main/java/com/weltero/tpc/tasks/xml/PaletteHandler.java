/*
 * Collects each color element of a SAX-parsed palette document into a list of
 * ColorPalette.PaletteColor objects. The color's optional index and name attributes are read when
 * its start tag arrives, its text becomes its value, and the color is appended when its end tag
 * closes it. getColors hands out a copy of that list.
 */
package com.weltero.tpc.tasks.xml;

import android.text.TextUtils;

import com.weltero.tpc.tp4.model.info.ColorPalette;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public final class PaletteHandler extends DefaultHandler {
    private static final String NAME_ATTR = "name", INDEX_ATTR = "index", COLOR_TAG = "color";
    private final ArrayList<ColorPalette.PaletteColor> colors = new ArrayList<>();
    /**
     * Non-null only between a color start tag and its end tag, so text outside a color element is
     * ignored.
     */
    private ColorPalette.PaletteColor color = null;
    private final StringBuilder text = new StringBuilder();

    public ArrayList<ColorPalette.PaletteColor> getColors() {
        return new ArrayList<>(colors);
    }

    @Override
    public void startDocument() throws SAXException {
        // Lets one handler be reused across parses without keeping colors from an earlier
        // document.
        colors.clear();
        color = null;
    }

    @Override
    public void startElement(String uri, String localName, String qName,
                             Attributes atts) throws SAXException {
        if (COLOR_TAG.equals(localName)) {
            color = new ColorPalette.PaletteColor();
            text.setLength(0);
            String i = atts.getValue(INDEX_ATTR);
            if (!TextUtils.isEmpty(i)) {
                // A non-numeric index throws NumberFormatException out of startElement.
                color.index = Integer.parseInt(i);
            }
            String n = atts.getValue(NAME_ATTR);
            if (!TextUtils.isEmpty(n)) {
                color.name = n;
            }
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName)
            throws SAXException {
        if (COLOR_TAG.equals(localName) && color != null) {
            colors.add(color);
            color = null;
        }
    }

    @Override
    public void characters(char[] ch, int start, int length)
            throws SAXException {
        if (color != null) {
            // The parser may split text over several calls; with chunks "ab" then "cd", value is
            // first "ab" and then "abcd".
            text.append(ch, start, length);
            color.value = text.toString();
        }
    }
}
