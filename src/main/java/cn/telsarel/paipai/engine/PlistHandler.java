package cn.telsarel.paipai.engine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Builds a plist into nested HashMap and ArrayList containers. Text is kept as String and
 * true/false as Boolean. The stack top is index 0.
 */
public class PlistHandler extends DefaultHandler {


	private LinkedList stack = new LinkedList();
	/**
	 * Set by <plist> so that the first dict or array becomes the root without a parent.
	 */
	private boolean expectingRoot = false;
	private boolean inKey = false;
	private boolean inString = false;

	private String currentKey;
	private StringBuilder text = new StringBuilder();
	private Object result;

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attrs) {
		if ("plist".equals(localName)) {
			expectingRoot = true;
		}

		if ("dict".equals(localName)) {
			if (expectingRoot) {
				stack.addFirst(new HashMap());
				expectingRoot = !expectingRoot;
			} else {
				Object parent = stack.get(0);
				stack.addFirst(new HashMap());
				addTo(parent, stack.get(0));
			}
		}

		if ("key".equals(localName)) {
			inKey = true;
			text.setLength(0);
		}

		if ("true".equals(localName)) {
			((HashMap) stack.get(0)).put(currentKey, true);
		}
		if ("false".equals(localName)) {
			((HashMap) stack.get(0)).put(currentKey, false);
		}

		if ("array".equals(localName)) {
			if (expectingRoot) {
				stack.addFirst(new ArrayList());
				expectingRoot = !expectingRoot;
			} else {
				Object parent = stack.get(0);
				ArrayList list = new ArrayList();
				stack.addFirst(list);
				addTo(parent, list);
			}
		}
		if ("string".equals(localName)) {
			inString = true;
			text.setLength(0);
		}
	}
	/**
	 * Call this between documents, since parse state carries over.
	 */
	public void reset() {
		expectingRoot = false;
		inKey = false;
		inString = false;
		result = null;
		stack.clear();
		currentKey = null;
	}
	/**
	 * The root container: a HashMap for a dict root, an ArrayList for an array root.
	 */
	public Object getResult() {
		return result;
	}

	@Override
	public void characters(char[] chars, int offset, int length) {
		// The parser may deliver one text in several calls, so it is gathered until its element
		// ends.
		if (inKey || inString) {
			text.append(chars, offset, length);
		}
	}

	/**
	 * A non-root dict, array or string is appended to a parent array, or stored under the most
	 * recent key of a parent dict.
	 */
	private void addTo(Object container, Object value) {
		if (container instanceof ArrayList) {
			((ArrayList) container).add(value);
		} else {
			((HashMap) container).put(currentKey, value);
		}
	}

	@Override
	public void endElement(String uri, String localName, String name) {
		if ("plist".equals(localName)) {
		}
		if ("key".equals(localName)) {
			inKey = false;
			// Key text replaces currentKey.
			currentKey = text.toString();
		}
		if ("string".equals(localName)) {
			inString = false;
			if (text.length() > 0) {
				addTo(stack.get(0), text.toString());
			}
		}
		if ("array".equals(localName)) {
			// Each closing container overwrites result, so after the document ends it holds the
			// root.
			result = stack.removeFirst();
		}
		if ("dict".equals(localName)) {
			result = stack.removeFirst();
		}
	}
}
