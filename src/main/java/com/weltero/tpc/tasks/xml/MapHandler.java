/*
 * Builds a MapStorage from the SAX events of a map document. Group tags such as cm, am, lm, strm
 * and cmdm set the type that each later me tag's MapElement is created with. startDocument creates
 * a fresh storage and startElement tracks the open tag and the group type. characters fills the
 * open element's port, code, auxCode, pageId, buttonId and pageName from child text, and
 * endElement adds the element to the storage only when its group has a type. Elements inside bm,
 * sm and pm groups get a null type and are never stored.
 */
package com.weltero.tpc.tasks.xml;

import com.weltero.tpc.tp4.model.MapElement;
import com.weltero.tpc.tp4.model.MapStorage;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Parse groups of tags
 */
public final class MapHandler extends DefaultHandler {

    /**
     * Parsed map
     */
    private MapStorage mapStorage = null;
    /**
     * Element being filled; created when an me tag opens and cleared once it is stored.
     */
    private MapElement mapElement = null;
    /**
     * Type of the current group; the group tag must open before its me children, because each
     * element takes this value when it is constructed.
     */
    private MapElement.Type mapElementType = null;
    /**
     * Name of the innermost open tag, or null once any tag closes; characters uses it to pick
     * which field the text goes to.
     */
    private String elementName;

    private static final String MAP_ELEMENT_TAG = "me";
    private static final String PAGE_MAP_TAG = "pm";
    private static final String COMMAND_MAP_TAG = "cmdm";
    private static final String ADDRESS_MAP_TAG = "am";
    private static final String LEVEL_MAP_TAG = "lm";
    private static final String STRING_MAP_TAG = "strm";
    private static final String CHANNEL_MAP_TAG = "cm";
    private static final String BITMAP_MAP_TAG = "bm";
    private static final String SOUND_MAP_TAG = "sm";
    private static final String PORT_TAG = "p";
    private static final String CODE_TAG = "c";
    private static final String AUX_CODE_TAG = "ax";
    private static final String PAGE_ID_TAG = "pg";
    private static final String BUTTON_ID_TAG = "bt";
    private static final String PAGE_NAME_TAG = "pn";

    public MapStorage getMapStorage() {
        return mapStorage;
    }

    @Override
    public void startDocument() throws SAXException {
        // A new storage per document keeps each parse from mixing with the last one; getMapStorage
        // returns null until a document has started.
        mapStorage = new MapStorage();
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
        elementName = localName;
        if (MAP_ELEMENT_TAG.equals(localName)) {
            mapElement = new MapElement(mapElementType);
        }
        if (CHANNEL_MAP_TAG.equals(localName)) {
            mapElementType = MapElement.Type.CHANNEL;
        }
        if (ADDRESS_MAP_TAG.equals(localName)) {
            mapElementType = MapElement.Type.ADDRESS;
        }
        if (LEVEL_MAP_TAG.equals(localName)) {
            mapElementType = MapElement.Type.LEVEL;
        }
        if (STRING_MAP_TAG.equals(localName)) {
            mapElementType = MapElement.Type.STRING;
        }
        if (COMMAND_MAP_TAG.equals(localName)) {
            mapElementType = MapElement.Type.COMMAND;
        }
        if (BITMAP_MAP_TAG.equals(localName) ||
                SOUND_MAP_TAG.equals(localName) ||
                PAGE_MAP_TAG.equals(localName)) {
            // Clearing the type makes endElement skip the me elements of these groups, so they
            // never reach the storage.
            mapElementType = null;
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        // An me closed under a bm, sm or pm group stays in mapElement until the next me open
        // replaces it.
        if (MAP_ELEMENT_TAG.equals(localName) && mapElementType != null) {
            mapStorage.add(mapElement);
            mapElement = null;
        }
        // Whitespace after a closing tag must not be read as that tag's value
        elementName = null;
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        // Short.decode and Integer.decode accept decimal, 0x or # hex and leading-0 octal, so "
        // 0x1F " trims to "0x1F" and gives 31; a value outside the short range, such as 40000,
        // throws NumberFormatException.
        String value = new String(ch, start, length).trim();
        if (PORT_TAG.equals(elementName)) {
            mapElement.port = Short.decode(value);
        }
        if (CODE_TAG.equals(elementName)) {
            mapElement.code = Short.decode(value);
        }
        if (AUX_CODE_TAG.equals(elementName)) {
            mapElement.auxCode = Short.decode(value);
        }
        if (PAGE_ID_TAG.equals(elementName)) {
            mapElement.pageId = Integer.decode(value);
        }
        if (BUTTON_ID_TAG.equals(elementName)) {
            mapElement.buttonId = Integer.decode(value);
        }
        if (PAGE_NAME_TAG.equals(elementName)) {
            mapElement.pageName = value;
        }
    }
}
