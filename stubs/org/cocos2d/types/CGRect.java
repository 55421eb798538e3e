// Stand-in for the cocos2d engine (org.cocos2d): plain replacement, not the engine itself.
package org.cocos2d.types;

public class CGRect {
	public CGPoint origin;
	public CGSize size;

	public CGRect(CGPoint origin, CGSize size) {
		this.origin = origin;
		this.size = size;
	}

	public static CGRect make(float x, float y, float w, float h) {
		return new CGRect(CGPoint.ccp(x, y), CGSize.make(w, h));
	}

	public static boolean containsPoint(CGRect r, CGPoint p) {
		return p.x >= r.origin.x && p.y >= r.origin.y && p.x <= r.origin.x + r.size.width
				&& p.y <= r.origin.y + r.size.height;
	}

	public String toString() {
		return "[" + origin + " " + size + "]";
	}
}
