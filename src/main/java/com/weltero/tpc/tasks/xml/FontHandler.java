/*
 * Builds a map of fonts keyed by number from SAX events: each font element with a number attribute
 * starts a Font, text inside its known child tags sets its fields, and the end tag stores it.
 * Fonts stay sorted by number, and a repeated number replaces the earlier font.
 */
package com.weltero.tpc.tasks.xml;

import com.weltero.tpc.tp4.model.info.Font;
import com.weltero.tpc.utils.Logger;

import java.util.TreeMap;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public final class FontHandler extends DefaultHandler {
    public static final String FONT_TAG = "font";
    public static final String NUMBER_ATTR = "number";
    public static final String FILE_TAG = "file";
    public static final String FILE_SIZE_TAG = "fileSize";
    public static final String FACE_INDEX_TAG = "faceIndex";
    public static final String NAME_TAG = "name";
    public static final String FULL_NAME_TAG = "fullName";
    public static final String SUBFAMILY_NAME_TAG = "subfamilyName";
    public static final String SUB_FAMILY_TAG = "subFamily";
    public static final String SIZE_TAG = "size";
    public static final String USAGE_COUNT_TAG = "usageCount";


    private String tagName = null;
    private Font font = null;
	private TreeMap<Integer, Font> fonts = new TreeMap<>();
	
	/**
	 * @return the map of <code>Font</code> objects
	 */
	public TreeMap<Integer, Font> getFonts() {
		return fonts;
	}
	
    @Override
	public void startDocument() throws SAXException {
		// Clearing here lets one handler be reused; the map from getFonts is this same instance,
		// so a later parse empties it.
		fonts.clear();
		
		font = null;
		tagName = null;
	}

    @Override
    public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException {
        tagName = localName;

        if (FONT_TAG.equals(tagName)) {
            String value = atts.getValue(NUMBER_ATTR);

            // A non-numeric number attribute throws NumberFormatException and ends the parse.
            if (value != null)
                font = new Font(Integer.parseInt(value));
            else {
                Logger.i("Font number is not set, ignoring entry");
                font = null;
            }
        }
    }

    @Override
    public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
        // Nulling tagName stops whitespace between elements from being taken as a field value.
        tagName = null;
        if (FONT_TAG.equals(localName) && font != null) {
            fonts.put(font.number, font);
            font = null;
        }
    }

    @Override
    public void characters(char[] buffer, int start, int length) throws SAXException {
        // entries without a font number are ignored
        if (font == null)
            return;

        String value = new String(buffer, start, length);

        // Text is assigned as it arrives, untrimmed; both subFamily and subfamilyName set
        // subfamilyName.
        if (FILE_TAG.equals(tagName))
            font.file = value;
        else if (FILE_SIZE_TAG.equals(tagName))
            font.fileSize = Integer.parseInt(value);
        else if (FACE_INDEX_TAG.equals(tagName))
            font.faceIndex = Integer.parseInt(value);
        else if (NAME_TAG.equals(tagName))
            font.name = value;
        else if (FULL_NAME_TAG.equals(tagName))
            font.fullName = value;
        else if (SIZE_TAG.equals(tagName))
            font.size = Integer.parseInt(value);
        else if (USAGE_COUNT_TAG.equals(tagName))
            font.usageCount = Integer.parseInt(value);
        else if (SUB_FAMILY_TAG.equals(tagName) || SUBFAMILY_NAME_TAG.equals(tagName))
            font.subfamilyName = value;
    }
}
