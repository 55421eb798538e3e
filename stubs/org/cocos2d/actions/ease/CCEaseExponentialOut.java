// Stand-in for the cocos2d engine (org.cocos2d): plain replacement, not the engine itself.
package org.cocos2d.actions.ease;

import org.cocos2d.actions.base.CCFiniteTimeAction;

public class CCEaseExponentialOut extends CCEaseAction {
	private CCEaseExponentialOut(CCFiniteTimeAction other) {
		super(other);
	}

	public static CCEaseExponentialOut action(CCFiniteTimeAction other) {
		return new CCEaseExponentialOut(other);
	}

	float ease(float t) {
		return t == 1 ? 1 : 1 - (float) Math.pow(2, -10 * t);
	}
}
