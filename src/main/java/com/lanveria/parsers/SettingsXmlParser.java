/*
 * Reads a flat settings file from an XML asset with SAX into a map from each element's local name
 * to its text. characters appends text into a buffer that every startElement empties. Each
 * endElement other than the settings root stores the buffer under that element's name, and closing
 * the root marks success.
 */
package com.lanveria.parsers;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.ParserAdapter;

public class SettingsXmlParser extends DefaultHandler {
	public static final String LOG_TAG = SettingsXmlParser.class.getSimpleName();

	private static final String XML_NODE_NAME_SETTINGS = "settings";

	private Context context;
	private static SettingsXmlParser instance;
	private String xmlFileName;

	private boolean succesLoad = false;
	/**
	 * Text for one element can arrive in several characters calls, so it is accumulated here
	 * instead of being taken from a single call.
	 */
	private StringBuffer buffer = new StringBuffer();
	private HashMap<String, String> settings = new HashMap<String, String>();

	public SettingsXmlParser(Context context) {
		super();
		this.context = context;
	}

	public static synchronized SettingsXmlParser getInstance(Context context) {
		if (instance == null) {
			instance = new SettingsXmlParser(context);
		}
		return instance;
	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		// Example: for a settings root holding a theme element with text dark, the buffer is
		// emptied when theme opens, collects "dark", and theme then maps to "dark".
		buffer.setLength(0);
		if (XML_NODE_NAME_SETTINGS.equalsIgnoreCase(localName)) {
			settings.clear();
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		if (XML_NODE_NAME_SETTINGS.equalsIgnoreCase(localName)) {
			succesLoad = true;
		} else {
			// A repeated element name overwrites the earlier value; an empty element stores the
			// empty string.
			settings.put(localName, buffer.toString());
		}
	}

	@Override
	public void characters(char ch[], int start, int length) throws SAXException {
		buffer.append(ch, start, length);
	}

	public boolean parseSettings() {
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

		// Open, read and parse failures all return false, and the stream is closed on every path
		// out.
		try (InputStream inputStream = assetManager.open(xmlFileName)) {
			parser.parse(new InputSource(inputStream));

			return succesLoad;
		} catch (IOException e) {
			return false;
		} catch (SAXException e) {
			return false;
		}
	}

	public HashMap<String, String> getSettings() {
		return settings;
	}

	public static HashMap<String, String> getSettingsFromFile(Context context, String xmlFileName) {
		SettingsXmlParser parser = SettingsXmlParser.getInstance(context);

		parser.xmlFileName = xmlFileName;

		parser.parseSettings();

		// Returns the handler's own map, which the next parse clears at its settings element and
		// then refills.
		return parser.getSettings();
	}

}
