// Stand-in for the cocos2d engine (org.cocos2d): plain replacement, not the engine itself.
package org.cocos2d.actions.interval;

import org.cocos2d.actions.base.CCFiniteTimeAction;
import org.cocos2d.nodes.CCNode;

/** Multiplies the scale by the given factors. */
public class CCScaleBy extends CCFiniteTimeAction {
	private final float byX, byY;
	private float startX, startY;

	private CCScaleBy(float d, float sx, float sy) {
		super(d);
		byX = sx;
		byY = sy;
	}

	public static CCScaleBy action(float d, float s) {
		return new CCScaleBy(d, s, s);
	}

	public static CCScaleBy action(float d, float sx, float sy) {
		return new CCScaleBy(d, sx, sy);
	}

	public void start(CCNode aTarget) {
		super.start(aTarget);
		startX = aTarget.getScaleX();
		startY = aTarget.getScaleY();
	}

	public void update(float t) {
		target.setScaleX(startX + (startX * byX - startX) * t);
		target.setScaleY(startY + (startY * byY - startY) * t);
	}
}
