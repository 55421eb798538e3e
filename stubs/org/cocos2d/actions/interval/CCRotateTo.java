// Stand-in for the cocos2d engine (org.cocos2d): plain replacement, not the engine itself.
package org.cocos2d.actions.interval;

import org.cocos2d.actions.base.CCFiniteTimeAction;
import org.cocos2d.nodes.CCNode;

/** Rotates to an angle in degrees the short way round. */
public class CCRotateTo extends CCFiniteTimeAction {
	private final float dstAngle;
	private float startAngle, diff;

	private CCRotateTo(float d, float angle) {
		super(d);
		dstAngle = angle;
	}

	public static CCRotateTo action(float d, float angle) {
		return new CCRotateTo(d, angle);
	}

	public void start(CCNode aTarget) {
		super.start(aTarget);
		startAngle = aTarget.getRotation() % 360;
		// cocos2d leaves the target angle as given; here it is taken mod 360.
		diff = dstAngle % 360 - startAngle;
		if (diff > 180)
			diff -= 360;
		if (diff < -180)
			diff += 360;
	}

	public void update(float t) {
		target.setRotation(startAngle + diff * t);
	}
}
