/*
 * Reads language entries from an XML asset with SAX into a map from each language's short
 * attribute to its name attribute. The languages root clears the map when it opens and marks
 * success when it closes. Each language element adds one entry as it opens. The map is a
 * LinkedHashMap, so iteration follows document order, and getLanguagesFromFile runs a parse on the
 * shared instance before handing back its result.
 */
package com.lanveria.parsers;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedHashMap;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.ParserAdapter;

public class LanguagesXmlParser extends DefaultHandler {
	public static final String LOG_TAG = LanguagesXmlParser.class.getSimpleName();
	
	private static final String XML_NODE_NAME_LANGUAGES = "languages";
	private static final String XML_NODE_NAME_LANGUAGE = "language";
	private static final String XML_NODE_LANGUAGE_ATTR_NAME = "name";
	private static final String XML_NODE_LANGUAGE_ATTR_SHORT = "short";
	
	private Context context;
	private static LanguagesXmlParser instance;
	private String xmlFileName;

	private boolean succesLoad = false;
	/**
	 * Shared across parses and cleared only when a languages element opens.
	 */
	private LinkedHashMap<String, String> languages = new LinkedHashMap<String, String>();

	public LanguagesXmlParser(Context context) {
		super();
		this.context = context;
	}

	/**
	 * Lazily creates the shared parser; later calls return it unchanged and ignore the Context
	 * they pass.
	 */
	public static synchronized LanguagesXmlParser getInstance(Context context) {
		if (instance == null) {
			instance = new LanguagesXmlParser(context);
		}
		return instance;
	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		if (XML_NODE_NAME_LANGUAGES.equalsIgnoreCase(localName)) {
			languages.clear();
		} else if (XML_NODE_NAME_LANGUAGE.equalsIgnoreCase(localName)) {
			String name = attributes.getValue(XML_NODE_LANGUAGE_ATTR_NAME);
			String shortName = attributes.getValue(XML_NODE_LANGUAGE_ATTR_SHORT);
			
			// A repeated short name replaces the earlier name but keeps its first position, since
			// reinserting a key into a LinkedHashMap does not change its order; a missing short
			// attribute gives a null key.
			languages.put(shortName, name);
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		if (XML_NODE_NAME_LANGUAGES.equalsIgnoreCase(localName)) {
			succesLoad = true;
		}
	}

	public boolean parseLanguages() {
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

		// Returns false when the asset cannot be opened or read or the XML is malformed; otherwise
		// returns the flag set by the closing root.
		try (InputStream inputStream = assetManager.open(xmlFileName)) {
			parser.parse(new InputSource(inputStream));

			return succesLoad;
		} catch (IOException e) {
			return false;
		} catch (SAXException e) {
			return false;
		}
	}
	
	/**
	 * This is the live map that the next parse clears and refills.
	 */
	public LinkedHashMap<String, String> getLanguages() {
		return languages;
	}
	
	public static LinkedHashMap<String, String> getLanguagesFromFile(Context context, String xmlFileName) {
		LanguagesXmlParser parser = LanguagesXmlParser.getInstance(context);

		parser.xmlFileName = xmlFileName;

		parser.parseLanguages();

		// A copy, so a later load doesn't change what this call returned.
		return new LinkedHashMap<String, String>(parser.getLanguages());
	}
	
}
