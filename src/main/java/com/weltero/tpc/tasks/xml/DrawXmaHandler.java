/*
 * Collects border styles, border insets and text effects from an XML document through SAX
 * callbacks. startElement records the current tag, clears the text buffer and opens a section on
 * borderStyle, border or effect; characters appends text; endElement hands the collected text to
 * handleText and, at a section's end, commits it. handleText checks the border style section
 * first, then border, then an open text effect, so a shared tag such as name is routed by the
 * section it sits in. Results are read with getBorderPalette and getTextEffects once parsing ends.
 */
package com.weltero.tpc.tasks.xml;

import android.text.TextUtils;

import com.weltero.tpc.tp4.model.info.Border;
import com.weltero.tpc.tp4.model.info.BorderPalette;
import com.weltero.tpc.tp4.model.info.TextEffect;
import com.weltero.tpc.tp4.model.info.TextEffectPalette;
import com.weltero.tpc.tp4.model.utils.ModelsHelper;

import java.util.HashSet;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public final class DrawXmaHandler extends DefaultHandler {
    private static final String BORDER_STYLE_TAG = "borderStyle";
    private static final String BORDER_TAG = "border";
    private static final String ONE_VALUE = "1";
    // borderStyle
    private static final String NAME_TAG = "name";
    private static final String ON_TAG = "on";
    private static final String OFF_TAG = "off";
    private static final String G3_EQUIV_TAG = "g3Equiv";
    // border
    private static final String FILL_TOP_TAG = "fillTop";
    private static final String FILL_LEFT_TAG = "fillLeft";
    private static final String FILL_BOTTOM_TAG = "fillBottom";
    private static final String FILL_RIGHT_TAG = "fillRight";
    private static final String TEXT_TOP_TAG = "textTop";
    private static final String TEXT_LEFT_TAG = "textLeft";
    private static final String TEXT_BOTTOM_TAG = "textBottom";
    private static final String TEXT_RIGHT_TAG = "textRight";

    // text effects
    private static final String EFFECT_TAG = "effect";
    private static final String CUTOUT_TAG = "cutout";
    private static final String PIXEL_MAP_TAG = "pixelMap";
    private static final String WIDTH_TAG = "width";
    private static final String HEIGHT_TAG = "height";
    private static final String START_X_TAG = "startX";
    private static final String START_Y_TAG = "startY";
    private static final String NUMBER_TAG = "number";

    private final TextEffectPalette textEffectPalette;
    private final BorderPalette borderPalette;

    /**
     * Local name of the innermost open element; reset to null at every end tag, so text after a
     * child closes is not dispatched again for its parent.
     */
    private String tagName;
    /** text of the element named by tagName, collected over all characters() calls */
    private final StringBuilder text = new StringBuilder();

    /** border style parsing */
    private boolean parsingBorderStyle;
    /** border style name and its on/off borders */
    private String borderStyle, onBorder, offBorder;
    /**
     * The same set instance goes to every addBorderStyle call and is cleared right after it.
     */
    private HashSet<Integer> g3Equiv;

    /** border fill and text parsing */
    private boolean parsingBorder;
    private Border border;

    /** text effect parsing */
    private TextEffect textEffect;

    public DrawXmaHandler() {
        textEffectPalette = new TextEffectPalette();
        borderPalette = new BorderPalette();
        g3Equiv = new HashSet<>();
    }

    public BorderPalette getBorderPalette() {
        return borderPalette;
    }

    public TextEffectPalette getTextEffects() {
        return textEffectPalette;
    }

    @Override
    public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException {
        tagName = localName;
        text.setLength(0);

        if (BORDER_STYLE_TAG.equals(localName)) {
            parsingBorderStyle = true;
        } else if (BORDER_TAG.equals(localName)) {
            parsingBorder = true;
        } else if (EFFECT_TAG.equals(localName)) {
            textEffect = new TextEffect();
        }
    }

    @Override
    public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
        // Empty text skips handleText, so an empty element leaves the earlier field value as it
        // was.
        if (tagName != null && text.length() > 0) {
            handleText();
        }
        tagName = null;

        if (BORDER_STYLE_TAG.equals(localName)) {
            // Fields not seen inside the style are passed on as null.
            borderPalette.addBorderStyle(borderStyle, onBorder, offBorder, g3Equiv);
            offBorder = null;
            onBorder = null;
            borderStyle = null;
            g3Equiv.clear();
            parsingBorderStyle = false;
        } else if (BORDER_TAG.equals(localName)) {
            parsingBorder = false;
            border = null;
        } else if (EFFECT_TAG.equals(localName)) {
            // An effect without a name is not added to the palette.
            if (textEffect != null && !TextUtils.isEmpty(textEffect.name)) {
                textEffectPalette.add(textEffect);
                textEffect = null;
            }
        }
    }

    @Override
    public void characters(char[] buffer, int start, int length) throws SAXException {
        text.append(buffer, start, length);
    }

    private void handleText() throws SAXException {
        // Trimmed so whitespace around values does not break parseInt; the buffer is cleared for
        // the next element.
        String value = text.toString().trim();
        text.setLength(0);
        /**
         * border style parsing
         */
        if (parsingBorderStyle) {
            if (NAME_TAG.equals(tagName)) {
                borderStyle = value;
            } else if (ON_TAG.equals(tagName)) {
                onBorder = value;
            } else if (OFF_TAG.equals(tagName)) {
                offBorder = value;
            } else if (G3_EQUIV_TAG.equals(tagName) && !TextUtils.isEmpty(value)) {

                // decode accepts decimal, 0x or # hex and leading-zero octal, e.g. "0x10" gives 16
                // and "010" gives 8.
                g3Equiv.add(Integer.decode(value));
            }

        /**
         * border fill and text parsing
         */
        } else if (parsingBorder) {
            if (NAME_TAG.equals(tagName)) {
                // Fill and text values apply only after the border's name was read; values that
                // come before it are dropped because border is still null.
                border = borderPalette.getBorderByName(value, true);

            } else if (border != null) {
                if (FILL_TOP_TAG.equals(tagName)) {
                    // Non-numeric text throws NumberFormatException, which is unchecked and ends
                    // the parse.
                    border.fillTop = Integer.parseInt(value);
                } else if (FILL_LEFT_TAG.equals(tagName)) {
                    border.fillLeft = Integer.parseInt(value);
                } else if (FILL_BOTTOM_TAG.equals(tagName)) {
                    border.fillBottom = Integer.parseInt(value);
                } else if (FILL_RIGHT_TAG.equals(tagName)) {
                    border.fillRight = Integer.parseInt(value);
                } else if (TEXT_TOP_TAG.equals(tagName)) {
                    border.textTop = Integer.parseInt(value);
                } else if (TEXT_LEFT_TAG.equals(tagName)) {
                    border.textLeft = Integer.parseInt(value);
                } else if (TEXT_BOTTOM_TAG.equals(tagName)) {
                    border.textBottom = Integer.parseInt(value);
                } else if (TEXT_RIGHT_TAG.equals(tagName)) {
                    border.textRight = Integer.parseInt(value);
                }
            }

        /**
         * text effect parsing
         */
        } else if (null != textEffect) {
            if (NAME_TAG.equals(tagName)) {
                textEffect.name = value;
            } else if (NUMBER_TAG.equals(tagName)) {
                textEffect.number = Integer.parseInt(value);
            } else if (START_X_TAG.equals(tagName)) {
                textEffect.startX = Integer.parseInt(value);
            } else if (START_Y_TAG.equals(tagName)) {
                textEffect.startY = Integer.parseInt(value);
            } else if (HEIGHT_TAG.equals(tagName)) {
                textEffect.height = Integer.parseInt(value);
            } else if (WIDTH_TAG.equals(tagName)) {
                textEffect.width = Integer.parseInt(value);
            } else if (PIXEL_MAP_TAG.equals(tagName)) {
                ModelsHelper.setPixelMap(textEffect, value);
            } else if (CUTOUT_TAG.equals(tagName)) {
                // Only the exact text 1 marks a cutout; any other text sets it false.
                textEffect.isCutOut = value.equals(ONE_VALUE);
            }
        }
    }
}
