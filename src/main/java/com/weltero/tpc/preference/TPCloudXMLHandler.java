/*
 * Collects the result of a SAX parse into a tree of maps built from key and value elements, plus a
 * list of file descriptors. startElement() records the current element name, and characters()
 * holds a key's text and then pairs it with the next value text in the current map. Each dic
 * element pushes a nested map, which endElement() pops back to its parent. The files and file
 * elements fill the TPCloudFile list and the transaction id, and getFile() picks the first file
 * that fits a parse stage.
 */
package com.weltero.tpc.preference;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;

public class TPCloudXMLHandler implements ContentHandler {

	/**
	 * The current map moves down into nested maps and back up again, ending at the root once every
	 * dic is closed.
	 */
	Map<String,Object> dict;
	ArrayList<TPCloudFile> files;
	
	/**
	 * Taken from the last files element that carries this attribute; otherwise it stays null.
	 */
	String transaction_id = null;
	
	public static final String key_dict_profiles = "profiles";
	
	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		String valueString = new String(ch, start, length);
		// A key's text is held until a value element follows. Text outside key and value, such as
		// whitespace after an end tag, is dropped because endElement() clears curElement.
		if ( "key".equals( curElement ) ) {
			curKey = valueString;
		}
		else if ( curKey!=null ) {
			if ( "value".equals( curElement ) ) {
				dict.put( curKey, valueString );
				curKey = null;
			}
		}
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes atts) throws SAXException {

		// Each files element empties the list, so only the entries of the last one remain.
		if ( "files".equals( localName ) ) {
			if ( files == null )
				files = new ArrayList<TPCloudFile>();
			else
				files.clear();
			for ( int i=0; i<atts.getLength(); i++ ) {
				if ( "transaction_id".equals( atts.getLocalName( i ) ) ) {
					transaction_id = atts.getValue( i );
					break;
				}
			}
		}
		else if ( "file".equals( localName ) ) {
			file = new TPCloudFile();
			// Attributes other than those listed are ignored; a non-numeric size makes
			// Long.valueOf throw NumberFormatException out of startElement.
			for ( int i=0; i<atts.getLength(); i++ ) {
				if ( "id".equals( atts.getLocalName( i ) ) ) file.setId( atts.getValue( i ) );
				else if ( "name".equals( atts.getLocalName( i ) ) ) file.setName( atts.getValue( i ) );
				else if ( "type".equals( atts.getLocalName( i ) ) ) file.setType( atts.getValue( i ) );
				else if ( "revision".equals( atts.getLocalName( i ) ) ) file.setRevision( atts.getValue( i ) );
				else if ( "size".equals( atts.getLocalName( i ) ) ) file.setSize( Long.valueOf( atts.getValue( i ) ) );
				else if ( "checksum".equals( atts.getLocalName( i ) ) ) file.setChecksum( atts.getValue( i ) );
			}
			// The list must already exist, so a file element is expected inside a files element.
			files.add( file );
		}
		else if ( "dict".equals( localName ) && dict==null ) {
			// Only the first dict element creates the root; a later one is just recorded as the
			// current element.
			dict = new HashMap<String, Object>();
		}
		else if ( "dic".equals( localName ) ) { // a repeated key reuses the already existing nested dict
			Map<String, Object> d;
			// The nested map is stored under the last key text, so
			// <key>profiles</key><dic><key>a</key><value>1</value></dic> yields {profiles={a=1}}.
			if ( dict.containsKey( curKey ) ) {
				d = (Map<String, Object>)dict.get( curKey );
			}
			else {
				d = new HashMap<String, Object>();
			}
			dict.put( curKey, d );
			// The link is stored inside the child map and removed in endElement(), so finished
			// maps hold only parsed entries.
			d.put( key_dict_parent, dict ); // go to parent
			dict = d; // go deep in dict tree
		}
		else {
			curElement = localName;
		}
	}
	
	@Override
	public void endElement( String uri, String localName, String qName) throws SAXException {
		curElement = null;
		if ( "dic".equals( localName ) ) {
			dict = (Map<String, Object>)dict.remove( key_dict_parent ); // go to parent
		}
	}
	
	@Override
	public void startDocument() throws SAXException {
	}
	
	@Override
	public void endDocument() throws SAXException {
	}
	
	@Override
	public void setDocumentLocator(Locator locator) {
	}

	@Override
	public void endPrefixMapping(String prefix) throws SAXException {
	}

	@Override
	public void ignorableWhitespace(char[] ch, int start, int length)
			throws SAXException {
	}

	@Override
	public void processingInstruction(String target, String data)
			throws SAXException {
	}

	@Override
	public void skippedEntity(String name) throws SAXException {
	}

	@Override
	public void startPrefixMapping(String prefix, String uri)
			throws SAXException {
	}

	TPCloudFile file;
	
	protected class TPCloudFile {
		private String id, name, type, revision, checksum;
		private long size;
		
		boolean isTP4() {
			return "TP4".equals( type );
		}
		
		boolean isPrefs() {
			return "PREFS".equals( type );
		}
		
		@Override
		public String toString() {
			return "TPCloudFile:id=" + id + ",name=" + name + ",type=" + type + ",revision=" + revision + ",size=" + size + ",checksum=" + checksum;
		}
		
		public void setId(String id) {
			this.id = id;
		}
		public String getId() {
			return id;
		}
		public void setName(String name) {
			this.name = name;
		}
		public String getName() {
			return name;
		}
		public void setType(String type) {
			this.type = type;
		}
		public String getType() {
			return type;
		}
		public void setRevision(String revision) {
			this.revision = revision;
		}
		public String getRevision() {
			return revision;
		}
		public void setSize(long size) {
			this.size = size;
		}
		public long getSize() {
			return size;
		}
		public void setChecksum(String checksum) {
			this.checksum = checksum;
		}
		public String getChecksum() {
			return checksum;
		}
		
	}

	private String curElement, curKey;
	private final String key_dict_parent = "key_dict_parent";
	
	/**
	 * Returns the first prefs file for the settings stage or the first TP4 file for the TP4 stage.
	 * It returns null when no files were parsed, none matches, or the stage is another one.
	 */
	protected TPCloudFile getFile( TPCloudXMLParser.TPCloudStage tpcst ) { // but we need only the first of prefs or TP4 file
		
		TPCloudFile f = null;
		
		if ( files != null ) {
			int iFile = -1;
			for ( int i=0; i<files.size(); i++ ) {
				if ( tpcst==TPCloudXMLParser.TPCloudStage.SettingsStage ) {
					if ( files.get(i).isPrefs() ) {
						iFile = i;
						break;
					}
				}
				else if ( tpcst==TPCloudXMLParser.TPCloudStage.TP4Stage ) {
					if ( files.get(i).isTP4() ) {
						iFile = i;
						break;
					}
				}
			}
			if ( iFile != -1 )
				f = files.get( iFile );
		}
		
		return f;
	}
	
}
