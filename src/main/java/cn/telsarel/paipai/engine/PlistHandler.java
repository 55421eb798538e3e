package cn.telsarel.paipai.engine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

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
	private Object result;

	@Override
	public void startElement(String uri, String localName, String m_name, Attributes attrs) {
		if ("plist".equals(localName)) {
			expectingRoot = true;
		}

		if ("dict".equals(localName)) {
			if (expectingRoot) {
				stack.addFirst(new HashMap());
				expectingRoot = !expectingRoot;
			} else {
				// A non-root dict must sit directly inside an array. Any other parent fails the
				// cast.
				ArrayList parent = (ArrayList) stack.get(0);
				stack.addFirst(new HashMap());
				parent.add(stack.get(0));
			}
		}

		if ("key".equals(localName)) {
			inKey = true;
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
				// A non-root array must sit directly inside a dict and is stored under the most
				// recent key.
				HashMap parent = (HashMap) stack.get(0);
				ArrayList list = new ArrayList();
				stack.addFirst(list);
				parent.put(currentKey, list);
			}
		}
		if ("string".equals(localName)) {
			inString = true;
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
	public Map getResult() {
		return (Map) result;
	}

	@Override
	public void characters(char[] chars, int offset, int length) {
		// Key text replaces currentKey. String text goes under currentKey in a dict or is appended
		// in an array.
		if (length > 0) {
			if (inKey) {
				currentKey = new String(chars, offset, length);
			}
			if (inString) {
				if (HashMap.class.equals(stack.get(0).getClass())) {
					((HashMap) stack.get(0)).put(currentKey, new String(chars, offset, length));
				} else if (ArrayList.class.equals(stack.get(0).getClass())) {
					((ArrayList) stack.get(0)).add(new String(chars, offset, length));
				}
			}
		}
	}

	@Override
	public void endElement(String uri, String localName, String name) {
		if ("plist".equals(localName)) {
		}
		if ("key".equals(localName)) {
			inKey = false;
		}
		if ("string".equals(localName)) {
			inString = false;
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
