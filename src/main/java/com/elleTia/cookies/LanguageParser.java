/*
 * Reads an XML stream into a map from each "language" element's code attribute to its int
 * attribute, at any depth.
 */
package com.elleTia.cookies;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class LanguageParser {

	private XmlPullParser parser;

	private String getAttribute(String name) {
		return parser.getAttributeValue(null, name);
	}

	public Map parse(InputStream in) throws IOException, XmlPullParserException {
		Map languages = null;
		try {
			parser = Xml.newPullParser();
			parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
			parser.setInput(in, null);			
			// The loop starts from the root start tag, so a root "language" element is read too. A
			// later duplicate code overwrites the earlier value, and the stream is closed even
			// when parsing throws.
			parser.nextTag();
			languages = new HashMap();
			for (int eventType = parser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = parser.next()) {
				if (eventType == XmlPullParser.START_TAG) {
				    if (parser.getName().equals("language")) {
					    languages.put(getAttribute("code"), getAttribute("int"));
				    }
				}
			}
		} finally {
			in.close();
		}
		return languages;
	}
	
}
