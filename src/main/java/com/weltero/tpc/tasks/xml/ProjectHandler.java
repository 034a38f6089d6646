/*
 * Builds a Tp4Project from a SAX-parsed project document, plus a sorted map of page names to page
 * files and a list of palettes. startElement records the innermost open element and opens a
 * context (page entry, palette or resource). endElement clears that name and files any finished
 * context. characters therefore routes text by the element name and by which context is open.
 * Scalar settings are written straight to the project, while name and file text is gathered in one
 * shared buffer and sent to the open context; resources go into the project keyed by name and take
 * their type from the latest resourceList.
 */
package com.weltero.tpc.tasks.xml;

import com.weltero.tpc.tp4.model.Tp4Project;
import com.weltero.tpc.tp4.model.info.Resource;
import com.weltero.tpc.utils.StringUtils;

import java.util.ArrayList;
import java.util.TreeMap;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public final class ProjectHandler extends DefaultHandler {
	/**
	 * Only an attribute value of exactly "1" turns on Unicode conversion; any other value, or no
	 * attribute, leaves the text as read.
	 */
	public static final String ONE_STRING_VALUE = "1";
	/**
	 * Sorted by page name; a second page entry with the same name replaces the file of the first.
	 */
	public final TreeMap<String, String> pagesName = new TreeMap<>();
	public final ArrayList<Palette> paletteList = new ArrayList<>();
	private Tp4Project tp4Project;
	/**
	 * elementName holds the innermost open element and is cleared by any end tag. pageName is ""
	 * from a pageEntry start until its end, so a non-null pageName marks the page context;
	 * resourceListType stays set from the latest resourceList for every later resource.
	 */
	private String elementName = null, pageName = null, pageFileName = null, resourceListType = null;
	private Palette palette = null;
	private Resource resource = null;
	private boolean unicodeText = false, unicodeFile = false;
	/**
	 * Shared by name, file and powerUpPopup text, and emptied when each of those elements opens.
	 */
	private final StringBuilder text = new StringBuilder();

	/**
	 * Returns the handler's own map rather than a copy, so changes made by the caller show here.
	 */
	public TreeMap<String, String> getPagesName() {
		return pagesName;
	}

	/**
	 * Live list, not a copy; palettes appear in document order.
	 */
	public ArrayList<Palette> getPaletteList() {
		return paletteList;
	}

	/**
	 * Null until startDocument runs; a fresh project is made for each document.
	 */
	public Tp4Project getTp4Project() {
		return tp4Project;
	}

	@Override
	public void startDocument() throws SAXException {
		tp4Project = new Tp4Project();
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		elementName = localName;
		if ("pageEntry".equals(elementName)) {
			pageName = "";
		} else if ("palette".equals(elementName)) {
			// A new Palette replaces any earlier one; name, file and paletteID text goes to this
			// object until the end tag adds it to paletteList.
			palette = new Palette();
		} else if ("resourceList".equals(elementName)) {
			// A resourceList without a type attribute keeps the type of the previous one.
			for (int i = 0; i < attributes.getLength(); i++) {
				if ("type".equals(attributes.getLocalName(i))) {
					resourceListType = attributes.getValue(i);
				}
			}
		} else if ("resource".equals(elementName)) {
			resource = new Resource();
			// Null when no resourceList with a type has been seen.
			resource.type = resourceListType;
		} else if ("name".equals(elementName)) {
			text.setLength(0);
			unicodeText = false;
			for (int i = 0; i < attributes.getLength(); i++) {
				if ("unicode".equals(attributes.getLocalName(i))) {
					unicodeText = ONE_STRING_VALUE.equals(attributes
							.getValue(i));
				}
			}
		} else if ("powerUpPopup".equals(elementName)) {
			text.setLength(0);
		} else if ("file".equals(elementName)) {
			text.setLength(0);
			unicodeFile = false;
			for (int i = 0; i < attributes.getLength(); i++) {
				if ("unicode".equals(attributes.getLocalName(i))) {
					unicodeFile = ONE_STRING_VALUE.equals(attributes.getValue(i));
				}
			}
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		if ("pageEntry".equals(localName)) {
			// A page entry without a name child is stored under "", and one without a file child
			// maps to null.
			pagesName.put(this.pageName, this.pageFileName);
			this.pageFileName = null;
			this.pageName = null;
		} else if ("palette".equals(localName)) {
			// Added even if no name, file or paletteID child set anything, leaving the defaults of
			// Palette.
			paletteList.add(palette);
			palette = null;
		} else if ("resource".equals(localName)) {
			if (resource != null) {
				// Nulling resource ends the resource context, so following name and file text goes
				// to the page or palette context.
				tp4Project.resources.put(resource.name, resource);
				resource = null;
			}
		} else if ("powerUpPopup".equals(localName) && text.length() > 0) {
			// Each powerUpPopup element with text adds one entry, in document order.
			tp4Project.powerUpPopups.add(text.toString());
		} 
		// Because the name is cleared, whitespace between sibling elements and text after a nested
		// child inside a parent reach characters with elementName null and match no branch.
		elementName = null;
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		// One chunk of text; a parser may deliver an element's text in several chunks.
		String characters = new String(ch, start, length);

		if ("formatVersion".equals(elementName)) {
			// Number fields use Integer.valueOf or Short.valueOf; text that is not a plain decimal
			// in range, including surrounding whitespace, throws NumberFormatException out of the
			// parse.
			tp4Project.formatVersion = Integer.valueOf(characters);
		} else if ("graphicsVersion".equals(elementName)) {
			tp4Project.graphicsVersion = Integer.valueOf(characters);
		} else if ("fileVersion".equals(elementName)) {
			tp4Project.fileVersion = characters;
		} else if ("protection".equals(elementName)) {
			tp4Project.protection = (characters);
		} else if ("panelType".equals(elementName)) {
			tp4Project.panelType = (characters);
		} else if ("jobName".equals(elementName)) {
			tp4Project.jobName = characters;
		} else if ("fileName".equals(elementName)) {
			tp4Project.fileName = characters;
		} else if ("specifyPortCount".equals(elementName)) {
			tp4Project.specifyPortCount = Integer.valueOf(characters);
		} else if ("specifyChanCount".equals(elementName)) {
			tp4Project.specifyChanCount = Integer.valueOf(characters);
		} else if ("mapFile".equals(elementName)) {
			tp4Project.mapFile = characters;
		} else if ("colorFile".equals(elementName)) {
			tp4Project.colorFile = characters;
		} else if ("fontFile".equals(elementName)) {
			tp4Project.fontFile = characters;
		} else if ("iconFile".equals(elementName)) {
			tp4Project.iconFile = characters;
		} else if ("externalButtonFile".equals(elementName)) {
			tp4Project.externalButtonFile = characters;
		} else if ("portCount".equals(elementName)) {
			// Short fields hold -32768 to 32767, so a value such as 40000 throws here, though it
			// would fit an Integer field.
			tp4Project.portCount = Short.valueOf(characters);
		} else if ("setupPort".equals(elementName)) {
			tp4Project.setupPort = Integer.valueOf(characters);
		} else if ("addressCount".equals(elementName)) {
			tp4Project.addressCount = Short.valueOf(characters);
		} else if ("channelCount".equals(elementName)) {
			tp4Project.channelCount = Short.valueOf(characters);
		} else if ("levelCount".equals(elementName)) {
			tp4Project.levelCount = Short.valueOf(characters);
		} else if ("powerUpPage".equals(elementName)) {
			tp4Project.powerUpPage = characters;
		} else if ("powerUpPopup".equals(elementName)) {
			// Joined across chunks; the entry is added when the element closes.
			text.append(characters);
		} else if ("feedbackBlinkRate".equals(elementName)) {
			tp4Project.feedbackBlinkRate = Integer.valueOf(characters);
		} else if ("sleepString".equals(elementName)) {
			tp4Project.sleepString = String.valueOf(characters);
		} else if ("wakeupString".equals(elementName)) {
			tp4Project.wakeupString = String.valueOf(characters);
		} else if ("startupString".equals(elementName)) {
			tp4Project.startupString = String.valueOf(characters);
		} else if ("idleTimeout".equals(elementName)) {
			tp4Project.idleTimeout = Integer.valueOf(characters);
		} else if ("extButtonsKey".equals(elementName)) {
			tp4Project.extButtonsKey = Integer.valueOf(characters);
		} else if ("screenWidth".equals(elementName)) {
			tp4Project.screenWidth = Integer.valueOf(characters);
		} else if ("screenHeight".equals(elementName)) {
			tp4Project.screenHeight = Integer.valueOf(characters);
		} else if ("screenRefresh".equals(elementName)) {
			tp4Project.screenRefresh = Integer.valueOf(characters);
		} else if ("screenRotate".equals(elementName)) {
			tp4Project.screenRotate = Integer.valueOf(characters);
		} else if ("pageTracking".equals(elementName)) {
			tp4Project.pageTracking = Integer.valueOf(characters);
		} else if ("cursor".equals(elementName)) {
			tp4Project.cursor = Integer.valueOf(characters);
		} else if ("brightness".equals(elementName)) {
			tp4Project.brightness = Integer.valueOf(characters);
		} else if ("lightSensorLevelPort".equals(elementName)) {
			tp4Project.lightSensorLevelPort = Short.valueOf(characters);
		} else if ("lightSensorLevelCode".equals(elementName)) {
			tp4Project.lightSensorLevelCode = Short.valueOf(characters);
		} else if ("lightSensorChannelPort".equals(elementName)) {
			tp4Project.lightSensorChannelPort = Short.valueOf(characters);
		} else if ("lightSensorChannelCode".equals(elementName)) {
			tp4Project.lightSensorChannelCode = Short.valueOf(characters);
		} else if ("motionSensorChannelPort".equals(elementName)) {
			tp4Project.motionSensorChannelPort = Short.valueOf(characters);
		} else if ("motionSensorChannelCode".equals(elementName)) {
			tp4Project.motionSensorChannelCode = Short.valueOf(characters);
		} else if ("batteryLevelPort".equals(elementName)) {
			tp4Project.batteryLevelPort = Short.valueOf(characters);
		} else if ("batteryLevelCode".equals(elementName)) {
			tp4Project.batteryLevelCode = Short.valueOf(characters);
		} else if ("irPortAMX38Emit".equals(elementName)) {
			tp4Project.irPortAMX38Emit = Integer.valueOf(characters);
		} else if ("irPortAMX455Emit".equals(elementName)) {
			tp4Project.irPortAMX455Emit = Integer.valueOf(characters);
		} else if ("irPortAMX38Recv".equals(elementName)) {
			tp4Project.irPortAMX38Recv = Integer.valueOf(characters);
		} else if ("irPortAMX455Recv".equals(elementName)) {
			tp4Project.irPortAMX455Recv = Integer.valueOf(characters);
		} else if ("irPortUser1".equals(elementName)) {
			tp4Project.irPortUser1 = Integer.valueOf(characters);
		} else if ("irPortUser2".equals(elementName)) {
			tp4Project.irPortUser2 = Integer.valueOf(characters);
		} else if ("cradleChannelPort".equals(elementName)) {
			tp4Project.cradleChannelPort = Short.valueOf(characters);
		} else if ("cradleChannelCode".equals(elementName)) {
			tp4Project.cradleChannelCode = Short.valueOf(characters);
		} else if ("uniqueID".equals(elementName)) {
			tp4Project.uniqueID = characters;
		} else if ("appCreated".equals(elementName)) {
			tp4Project.appCreated = characters;
		} else if ("buildNumber".equals(elementName)) {
			tp4Project.buildNumber = Integer.valueOf(characters);
		} else if ("appModified".equals(elementName)) {
			tp4Project.appModified = characters;
		} else if ("buildNumberMod".equals(elementName)) {
			tp4Project.buildNumberMod = Integer.valueOf(characters);
		} else if ("buildStatusMod".equals(elementName)) {
			tp4Project.buildStatusMod = characters;
		} else if ("buildNumberMod".equals(elementName)) {
			tp4Project.buildNumberMod = Integer.valueOf(characters);
		} else if ("activePalette".equals(elementName)) {
			tp4Project.activePalette = Integer.valueOf(characters);
		} else if ("marqueeSpeed".equals(elementName)) {
			tp4Project.marqueeSpeed = Integer.valueOf(characters);
		} else if ("setupPagesProject".equals(elementName)) {
			tp4Project.setupPagesProject = Integer.valueOf(characters);
		} else if ("voipCommandPort".equals(elementName)) {
			tp4Project.voipCommandPort = Integer.valueOf(characters);
		} else if ("idlePage".equals(elementName)) {
			tp4Project.idlePage = characters;
		} else if ("dealerId".equals(elementName)) {
			tp4Project.dealerId = characters;
		} else if ("salesOrder".equals(elementName)) {
			tp4Project.salesOrder = characters;
		} else if ("purchaseOrder".equals(elementName)) {
			tp4Project.purchaseOrder = characters;
		} else if ("jobComment".equals(elementName)) {
			tp4Project.jobComment = characters;
		} else if ("creationDate".equals(elementName)) {
			tp4Project.creationDate = characters;
		} else if ("revisionDate".equals(elementName)) {
			tp4Project.revisionDate = characters;
		} else if ("lastSaveDate".equals(elementName)) {
			tp4Project.lastSaveDate = characters;
		} else if ("fileRevision".equals(elementName)) {
			tp4Project.fileRevision = characters;
		} else if ("designerId".equals(elementName)) {
			tp4Project.designerId = characters;
		} else if ("name".equals(elementName)) {
			// The flag is set again when each name opens, so it can't carry over to a later
			// name.
			text.append(characters);
			// The buffer holds every chunk so far, so with chunks "ab" and "cd" the target is set
			// to "ab" and then "abcd"; conversion runs on the whole joined text each time.
			characters = text.toString();
			if (unicodeText){
				characters = StringUtils.convertUnicodeSystem(characters);
			}
			// The resource context is checked first, then page, then palette, so only the first
			// open context receives the name.
			if (resource != null) {
				resource.name = characters;
			} else if (pageName != null) {
				pageName = characters;
			} else if (palette != null) {
				palette.name = characters;
			}
		} else if ("file".equals(elementName)) {
			text.append(characters);
			characters = text.toString();
			if (unicodeFile){
				characters = StringUtils.convertUnicodeSystem(characters);
			}
			if (resource != null) {
				resource.file = characters;
			} else if (pageName != null) {
				// Held until the pageEntry closes, then stored under the page name.
				pageFileName = characters;
			} else if (palette != null) {
				palette.file = characters;
			}
		} else if ("paletteID".equals(elementName)) {
			// paletteID outside a palette is ignored.
			if (palette != null) {
				palette.paletteId = Integer.valueOf(characters);
			}
		} else if ("protocol".equals(elementName)) {
			if (resource != null) {
				// Lowercased, so "HTTP" and "http" end up the same.
				resource.protocol = characters.toLowerCase();
			}
		} else if ("host".equals(elementName)) {
			if (resource != null) {
				resource.host = characters;
			}
		} else if ("path".equals(elementName)) {
			if (resource != null) {
				resource.path = characters;
			}
		} else if ("user".equals(elementName)) {
			if (resource != null) {
				resource.user = characters;
			}
		} else if ("password".equals(elementName)) {
			if (resource != null) {
				resource.password = characters;
			}
		} else if ("refresh".equals(elementName)) {
			if (resource != null) {
				// parseInt throws NumberFormatException for non-numeric refresh text.
				resource.refresh = Integer.parseInt(characters);
			}
		}
	}

	/**
	 * Holder for one palette entry, filled field by field during parsing; paletteId stays 0 and
	 * name and file stay null when their elements are missing.
	 */
	public static final class Palette {
		public int paletteId;
		public String name, file;
	}
}
