// Stand-in for the cocos2d engine (org.cocos2d): plain replacement, not the engine itself.
package org.cocos2d.types;

public class CGSize {
	public float width, height;

	private CGSize(float w, float h) {
		width = w;
		height = h;
	}

	public static CGSize make(float w, float h) {
		return new CGSize(w, h);
	}

	public static CGSize zero() {
		return new CGSize(0, 0);
	}

	public void set(float w, float h) {
		width = w;
		height = h;
	}

	public String toString() {
		return "<" + width + " x " + height + ">";
	}
}
