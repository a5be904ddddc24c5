/*
 * Reads name/value pairs from an XML asset with SAX, where a tags root holds tag elements whose
 * name and value attributes each become one map entry. The root clears the map when it opens and
 * marks success when it closes. A single shared instance holds the map, and getTagsFromFile sets
 * the asset name and parses before returning.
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

public class TagsXmlParser extends DefaultHandler {
	public static final String LOG_TAG = TagsXmlParser.class.getSimpleName();
	
	private static final String XML_NODE_NAME_TAGS = "tags";
	private static final String XML_NODE_NAME_TAG = "tag";
	private static final String XML_NODE_TAG_ATTR_NAME = "name";
	private static final String XML_NODE_TAG_ATTR_VALUE = "value";
	
	private Context context;
	private static TagsXmlParser instance;
	private String xmlFileName;

	private boolean succesLoad = false;
	/**
	 * Shared across parses; it is emptied only when a tags element opens.
	 */
	private HashMap<String, String> tags = new HashMap<String, String>();

	public TagsXmlParser(Context context) {
		super();
		this.context = context;
	}

	/**
	 * Lazily creates the shared parser; only the Context from the first call is kept.
	 */
	public static synchronized TagsXmlParser getInstance(Context context) {
		if (instance == null) {
			instance = new TagsXmlParser(context);
		}
		return instance;
	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		if (XML_NODE_NAME_TAGS.equalsIgnoreCase(localName)) {
			tags.clear();
		} else if (XML_NODE_NAME_TAG.equalsIgnoreCase(localName)) {
			String name = attributes.getValue(XML_NODE_TAG_ATTR_NAME);
			String value = attributes.getValue(XML_NODE_TAG_ATTR_VALUE);
			
			// A duplicate name keeps the last value; a missing attribute stores null, which
			// HashMap permits as either key or value.
			tags.put(name, value);
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		if (XML_NODE_NAME_TAGS.equalsIgnoreCase(localName)) {
			succesLoad = true;
		}
	}

	public boolean parseTags() {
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

		// The stream closes on every path out of the block; open, read and parse failures all
		// return false.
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
	 * The live map, which the next parse clears and refills.
	 */
	public HashMap<String, String> getTags() {
		return tags;
	}
	
	public static HashMap<String, String> getTagsFromFile(Context context, String xmlFileName) {
		TagsXmlParser parser = TagsXmlParser.getInstance(context);

		parser.xmlFileName = xmlFileName;

		parser.parseTags();

		// A copy, so a later load doesn't change what this call returned.
		return new HashMap<String, String>(parser.getTags());
	}
}
