// Stand-in for the cocos2d engine (org.cocos2d): plain replacement, not the engine itself.
package org.cocos2d.utils;

import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.cocos2d.nodes.CCDirector;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * Reads an XML plist asset: dict -> HashMap, array -> ArrayList, string/date -> String,
 * integer -> Integer, real -> Float, true/false -> Boolean.
 */
public class PlistParser {
	public static HashMap<String, Object> parse(String assetName) {
		try {
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setValidating(false);
			DocumentBuilder b = f.newDocumentBuilder();
			b.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
			InputStream in = CCDirector.theApp.getAssets().open(assetName);
			try {
				Element root = b.parse(in).getDocumentElement();
				Element top = first(root);
				return top == null ? new HashMap<String, Object>() : (HashMap<String, Object>) value(top);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			throw new RuntimeException("cannot parse plist " + assetName, e);
		}
	}

	private static Element first(Node n) {
		for (Node c = n.getFirstChild(); c != null; c = c.getNextSibling())
			if (c instanceof Element)
				return (Element) c;
		return null;
	}

	private static Element next(Node n) {
		for (Node c = n.getNextSibling(); c != null; c = c.getNextSibling())
			if (c instanceof Element)
				return (Element) c;
		return null;
	}

	private static Object value(Element e) {
		String tag = e.getTagName(), text = e.getTextContent().trim();
		switch (tag) {
		case "dict":
			HashMap<String, Object> map = new HashMap<String, Object>();
			for (Element k = first(e); k != null; k = next(k)) {
				Element v = next(k);
				map.put(k.getTextContent(), v == null ? null : value(v));
				if (v == null)
					break;
				k = v;
			}
			return map;
		case "array":
			ArrayList<Object> list = new ArrayList<Object>();
			for (Element c = first(e); c != null; c = next(c))
				list.add(value(c));
			return list;
		case "integer":
			return Integer.valueOf(text);
		case "real":
			return Float.valueOf(text);
		case "true":
			return Boolean.TRUE;
		case "false":
			return Boolean.FALSE;
		default:
			return e.getTextContent();
		}
	}
}
