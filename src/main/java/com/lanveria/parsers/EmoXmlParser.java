/*
 * Builds an EmoKeyboard from an XML asset with SAX, where an emoticons root holds group elements
 * and each group holds emo elements. startElement opens a new group or emo and records its
 * attributes. endElement copies the collected emos into the group's array when a group closes.
 * When the root closes, it copies the groups into the keyboard and marks the load as successful.
 * One shared instance holds the working lists and the file name, so getEmoKeyboardFromFile sets
 * the name, parses and then reads the result, and one parse must finish before the next starts.
 */
package com.lanveria.parsers;

import android.content.Context;
import android.content.res.AssetManager;

import com.lanveria.models.EmoKeyboard;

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

public class EmoXmlParser extends DefaultHandler {
	public static final String LOG_TAG = EmoXmlParser.class.getSimpleName();
	
	private static final String XML_NODE_NAME_EMO = "emo";
	private static final String XML_NODE_EMO_ATTR_HEX1 = "hex1";
	private static final String XML_NODE_EMO_ATTR_HEX2 = "hex2";
	private static final String XML_NODE_NAME_GROUP = "group";
	private static final String XML_NODE_GROUP_ATTR_NAME = "name";
	private static final String XML_NODE_NAME_EMOTICONS = "emoticons";
	
	private Context context;
	private static EmoXmlParser instance;
	private String xmlFileName;

	/**
	 * Becomes true when the emoticons element closes; parseEmoKeyboard returns it after a parse
	 * that threw nothing.
	 */
	private boolean succesLoad = false;
	EmoKeyboard emoKeyboard;
	ArrayList<EmoKeyboard.EmoGroup> emoGroupsArrayList = new ArrayList<EmoKeyboard.EmoGroup>();
	ArrayList<EmoKeyboard.Emo> emosArrayList = new ArrayList<EmoKeyboard.Emo>();
	EmoKeyboard.EmoGroup emoGroup;
	EmoKeyboard.Emo emo;

	public EmoXmlParser(Context context) {
		super();
		this.context = context;
	}

	/**
	 * Lazily creates the single shared parser; the Context given on the first call is the one
	 * kept, and contexts passed later are ignored.
	 */
	public static synchronized EmoXmlParser getInstance(Context context) {
		if (instance == null) {
			instance = new EmoXmlParser(context);
		}
		return instance;
	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		// A fresh keyboard per document, so an EmoKeyboard returned by an earlier parse is not
		// changed by this one.
		emoKeyboard = new EmoKeyboard();
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		if (XML_NODE_NAME_EMOTICONS.equalsIgnoreCase(localName)) {
			emoGroupsArrayList.clear();
		} else if (XML_NODE_NAME_GROUP.equalsIgnoreCase(localName)) {
			// The list is reused for every group; its contents are copied into the group's own
			// array at the group's end, so clearing it here leaves earlier groups intact.
			emosArrayList.clear();
			
			// EmoGroup and Emo are inner classes, so each one is created through the current
			// keyboard instance.
			emoGroup = emoKeyboard.new EmoGroup();
			emoGroup.name = attributes.getValue(XML_NODE_GROUP_ATTR_NAME);
		} else if (XML_NODE_NAME_EMO.equalsIgnoreCase(localName)) {
			emo = emoKeyboard.new Emo();
			emo.hex1 = attributes.getValue(XML_NODE_EMO_ATTR_HEX1);
			emo.hex2 = attributes.getValue(XML_NODE_EMO_ATTR_HEX2);
			
			// Added on open because an emo carries all its data in attributes; an emo that appears
			// before any group is dropped by the clear at the next group start.
			emosArrayList.add(emo);
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		if (XML_NODE_NAME_EMOTICONS.equalsIgnoreCase(localName)) {
			emoKeyboard.emoGroups = new EmoKeyboard.EmoGroup[emoGroupsArrayList.size()];
			emoGroupsArrayList.toArray(emoKeyboard.emoGroups);

			succesLoad = true;
		} else if (XML_NODE_NAME_GROUP.equalsIgnoreCase(localName)) {
			// Example: a group with three emo elements gets a length-3 array; an empty group gets
			// a zero-length one.
			emoGroup.emos = new EmoKeyboard.Emo[emosArrayList.size()];
			emosArrayList.toArray(emoGroup.emos);
			
			emoGroupsArrayList.add(emoGroup);
		} else if (XML_NODE_NAME_EMO.equalsIgnoreCase(localName)) {
		}
	}

	public boolean parseEmoKeyboard() {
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

		// The asset stream is closed on every exit; a missing asset surfaces as IOException and
		// yields false.
		try (InputStream inputStream = assetManager.open(xmlFileName)) {
			parser.parse(new InputSource(inputStream));

			return succesLoad;
		} catch (IOException e) {
			return false;
		} catch (SAXException e) {
			return false;
		}
	}
	
	public EmoKeyboard getEmoKeyboard() {
		return emoKeyboard;
	}
	
	public static EmoKeyboard getEmoKeyboardFromFile(Context context, String xmlFileName) {
		EmoXmlParser parser = EmoXmlParser.getInstance(context);

		parser.xmlFileName = xmlFileName;

		// The boolean result is not checked; on failure the caller gets whatever keyboard
		// startDocument last created, or null if no document was ever started.
		parser.parseEmoKeyboard();

		return parser.getEmoKeyboard();
	}
	
}
