/*
 * Builds a map from slot number to Icon: an icon element's number attribute sets the slot, a file
 * element's dynamic attribute sets the flag, and the file text creates the Icon.
 */
package com.weltero.tpc.tasks.xml;

import com.weltero.tpc.tp4.model.info.Icon;

import java.util.TreeMap;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public final class IconHandler extends DefaultHandler {
    public static final String ICON_TAG = "icon";
    public static final String NUMBER_ATTR = "number";
    public static final String FILE_TAG = "file";
    public static final String DYNAMIC_ATTR = "dynamic";


    private String tagName;
    private Integer slotNumber;
    private Boolean isDynamic;
    private TreeMap<Integer, Icon> icons = new TreeMap<>();

    public TreeMap<Integer, Icon> getIcons() {
        return icons;
    }

    @Override
    public void startDocument() throws SAXException {
        icons.clear();

        tagName = null;
        slotNumber = null;
        isDynamic = null;
    }

    @Override
    public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException {
        tagName = localName;
        if (ICON_TAG.equals(localName)) {
            String value = atts.getValue(NUMBER_ATTR);
            // A missing number attribute passes null to Integer.valueOf, which throws
            // NumberFormatException.
            slotNumber = Integer.valueOf(value);
        }
        if (FILE_TAG.equals(localName)) {
            String value = atts.getValue(DYNAMIC_ATTR);
            // Absent or "0" gives false; any other value, e.g. "1", gives true.
            isDynamic = value != null && !value.equals("0");
        }
    }

    @Override
    public void characters(char[] buffer, int start, int length) throws SAXException {
        if (FILE_TAG.equals(tagName)) {
            Icon icon = new Icon(slotNumber, new String(buffer, start, length), isDynamic);
            // A later file text for the same slot replaces the earlier Icon.
            icons.put(slotNumber, icon);
        }
    }

    @Override
    public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
        tagName = null;
    }
}
