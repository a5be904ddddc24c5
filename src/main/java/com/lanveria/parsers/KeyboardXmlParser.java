/*
 * Builds a Keyboard of rows of keys from an XML layout asset with SAX. Each top-level key element
 * becomes a key in the current row, and key elements nested inside it become that key's additional
 * keys. lowercase and uppercase child elements set text on whichever of the two is open. Rows are
 * turned into arrays when a row closes, and all rows are copied into the keyboard when the
 * document ends, which also marks success. Row, key and case elements are matched on their
 * qualified name, ignoring case.
 */
package com.lanveria.parsers;

import android.content.Context;
import android.content.res.AssetManager;

import com.lanveria.Keyboard;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.ParserAdapter;

public class KeyboardXmlParser extends DefaultHandler {
	public static final String LOG_TAG = KeyboardXmlParser.class.getSimpleName();

	private static final String XML_NODE_NAME_LAYOUT = "layout";
	private static final String XML_NODE_NAME_ROW = "row";
	private static final String XML_NODE_NAME_KEY = "key";
	private static final String XML_NODE_KEY_ATTR_TYPE = "type";
	private static final String XML_NODE_KEY_ATTR_SIZE = "size";
	private static final String XML_NODE_NAME_LOWER_CASE = "lowercase";
	private static final String XML_NODE_LOWER_CASE_ATTR_VALUE = "value";
	private static final String XML_NODE_NAME_UPPER_CASE = "uppercase";
	private static final String XML_NODE_UPPER_CASE_ATTR_VALUE = "value";
	
	private Context context;
	private static KeyboardXmlParser instance;
	private String xmlFileName;

	private boolean succesLoad = false;
	/**
	 * True while a nested key is open, so lowercase and uppercase values go to additionalKey
	 * instead of key.
	 */
	private boolean isAdditionalKey = false;
	private Keyboard keyboard;
	private ArrayList<Keyboard.Row> rowsXmlArrayList = new ArrayList<Keyboard.Row>();
	private ArrayList<Keyboard.Key> keysXmlArrayList = new ArrayList<Keyboard.Key>();
	private ArrayList<Keyboard.Key> additionalKeysXmlArrayList = new ArrayList<Keyboard.Key>();
	
	private Keyboard.Row row;
	/**
	 * Null between top-level keys; startElement uses this to tell a top-level key from a nested
	 * one.
	 */
	private Keyboard.Key key;
	private Keyboard.Key additionalKey;
	
	public KeyboardXmlParser(Context context) {
		super();
		this.context = context;
	}

	public static synchronized KeyboardXmlParser getInstance(Context context) {
		if (instance == null) {
			instance = new KeyboardXmlParser(context);
		}
		return instance;
	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		
		keyboard = new Keyboard();
		// The row list is reused across parses, so it must be emptied before a new document
		// starts.
		rowsXmlArrayList.clear();
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		if (XML_NODE_NAME_LAYOUT.equalsIgnoreCase(qName)) {
		} else if (XML_NODE_NAME_ROW.equalsIgnoreCase(qName)) {
			keysXmlArrayList.clear();
		} else if (XML_NODE_NAME_KEY.equalsIgnoreCase(qName)) {
			String type = attributes.getValue(XML_NODE_KEY_ATTR_TYPE);
			// Each key needs a numeric size attribute; a missing or non-numeric one makes
			// parseFloat throw an unchecked exception that the catch blocks in parseKeyboard do
			// not cover.
			float size = Float.parseFloat(attributes.getValue(XML_NODE_KEY_ATTR_SIZE));

			if (key == null) {
				isAdditionalKey = false;
				key = keyboard.new Key();
				key.type = type;
				key.size = size;

				// The previous top-level key's additional keys were already copied into its own
				// array, so the list can be reused.
				additionalKeysXmlArrayList.clear();
			} else {
				isAdditionalKey = true;
				additionalKey = keyboard.new Key();
				additionalKey.type = type;
				additionalKey.size = size;
			}
		} else if (XML_NODE_NAME_LOWER_CASE.equalsIgnoreCase(qName)) {
			String lowerCase = attributes.getValue(XML_NODE_LOWER_CASE_ATTR_VALUE);

			if (isAdditionalKey) {
				additionalKey.lowerCase = lowerCase;
			} else {
				key.lowerCase = lowerCase;
			}

		} else if (XML_NODE_NAME_UPPER_CASE.equalsIgnoreCase(qName)) {
			String upperCase = attributes.getValue(XML_NODE_UPPER_CASE_ATTR_VALUE);

			if (isAdditionalKey) {
				additionalKey.upperCase = upperCase;
			} else {
				key.upperCase = upperCase;
			}
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		if (XML_NODE_NAME_LAYOUT.equalsIgnoreCase(localName)) {
		} else if (XML_NODE_NAME_ROW.equalsIgnoreCase(qName)) {
			// Example: a row holding keys a, b and c becomes a Row whose keys array has length 3,
			// in document order.
			row = keyboard.new Row();
			row.keys = new Keyboard.Key[keysXmlArrayList.size()];
			keysXmlArrayList.toArray(row.keys);
			rowsXmlArrayList.add(row);
			
		} else if (XML_NODE_NAME_KEY.equalsIgnoreCase(qName)) {
			// Closing a nested key only files it under the open top-level key; closing the
			// top-level key attaches those nested keys, adds the key to the row and resets key to
			// null for the next one.
			if (isAdditionalKey) {
				additionalKeysXmlArrayList.add(additionalKey);
				isAdditionalKey = false;
			} else {
				key.keys = new Keyboard.Key[additionalKeysXmlArrayList.size()];
				additionalKeysXmlArrayList.toArray(key.keys);
				keysXmlArrayList.add(key);
				key = null;
			}
		}
	}

	@Override
	public void characters(char ch[], int start, int length) throws SAXException {
	}
	
	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
		// Rows are copied at document end, so they are kept whatever the root element is called,
		// and any document that reaches its end sets success.
		keyboard.rows = new Keyboard.Row[rowsXmlArrayList.size()];
		rowsXmlArrayList.toArray(keyboard.rows);
		succesLoad = true;
	}
	
	public boolean parseKeyboard() {
		AssetManager assetManager = context.getAssets();

		SAXParserFactory spf = SAXParserFactory.newInstance();
		SAXParser sp;
		ParserAdapter parser = null;
		
		try {
			sp = spf.newSAXParser();
			parser = new ParserAdapter( sp.getParser() );
			parser.setContentHandler(this);
		} catch (ParserConfigurationException e1) {
			return false;
		} catch (SAXException e1) {
			return false;
		}
		
		try (InputStream inputStream = assetManager.open(xmlFileName)) {
			parser.parse(new InputSource(inputStream));

			return succesLoad;
		} catch (IOException e) {
			return false;
		} catch (SAXException e) {
			return false;
		}
	}

	public Keyboard getKeyboard() {
		return keyboard;
	}
	
	public static Keyboard getKeyboardFromFile(Context context, String xmlFileName) {
		KeyboardXmlParser parser = KeyboardXmlParser.getInstance(context);

		parser.xmlFileName = xmlFileName;

		parser.parseKeyboard();

		return parser.getKeyboard();
	}

}
