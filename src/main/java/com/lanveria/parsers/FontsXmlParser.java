/*
 * Reads a list of font names from an XML asset with SAX, where a fonts root holds one font element
 * per name, taken from its name attribute. Names collect in a list in document order and are
 * copied into the fontNames array after each font element closes, so the array holds every name
 * seen so far. Closing the root marks success. One shared instance keeps this state between calls,
 * and only the Context from the first getInstance call is used.
 */
package com.lanveria.parsers;

import android.content.Context;
import android.content.res.AssetManager;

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

public class FontsXmlParser extends DefaultHandler {
	public static final String LOG_TAG = FontsXmlParser.class.getSimpleName();

	private static final String XML_NODE_NAME_FONTS = "fonts";
	private static final String XML_NODE_NAME_FONT = "font";
	private static final String XML_NODE_FONT_ATTR_NAME = "name";
	
	private Context context;
	private static FontsXmlParser instance;
	private String xmlFileName;

	private boolean succesLoad = false;
	String[] fontNames;
	private ArrayList<String> fontNamesXmlArrayList = new ArrayList<String>();

	public FontsXmlParser(Context context) {
		super();
		this.context = context;
	}

	public static synchronized FontsXmlParser getInstance(Context context) {
		if (instance == null) {
			instance = new FontsXmlParser(context);
		}
		return instance;
	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		if (XML_NODE_NAME_FONTS.equalsIgnoreCase(localName)) {
			fontNamesXmlArrayList.clear();
			// A zero-length array is the result when the root holds no font elements.
			fontNames = new String[0];
		} else if (XML_NODE_NAME_FONT.equalsIgnoreCase(localName)) {
			String name = attributes.getValue(XML_NODE_FONT_ATTR_NAME);
			// A font without a name attribute adds null to the list.
			fontNamesXmlArrayList.add(name);
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		if (XML_NODE_NAME_FONTS.equalsIgnoreCase(localName)) {
			succesLoad = true;
		} else if (XML_NODE_NAME_FONT.equalsIgnoreCase(localName)) {
			// Rebuilt at every font close; for example, after the second of three fonts the array
			// has length 2, and after the third it has length 3.
			fontNames = new String[fontNamesXmlArrayList.size()];
			fontNamesXmlArrayList.toArray(fontNames);
		}
	}

	public boolean parseFontNames() {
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

		// A missing or unreadable asset gives IOException and malformed XML gives SAXException;
		// both return false.
		try (InputStream inputStream = assetManager.open(xmlFileName)) {
			parser.parse(new InputSource(inputStream));

			return succesLoad;
		} catch (IOException e) {
			return false;
		} catch (SAXException e) {
			return false;
		}
	}
	
	public String[] getFontNames() {
		return fontNames;
	}
	
	public static String[] getFontNamesFromFile(Context context, String xmlFileName) {
		FontsXmlParser parser = FontsXmlParser.getInstance(context);

		parser.xmlFileName = xmlFileName;

		parser.parseFontNames();

		// The returned array is the handler's field, but a later parse assigns a new array to that
		// field rather than writing into this one.
		return parser.getFontNames();
	}
	
}
