// Stand-in for the cocos2d engine (org.cocos2d): plain replacement, not the engine itself.
package org.cocos2d.actions.ease;

import org.cocos2d.actions.base.CCFiniteTimeAction;

public class CCEaseExponentialIn extends CCEaseAction {
	private CCEaseExponentialIn(CCFiniteTimeAction other) {
		super(other);
	}

	public static CCEaseExponentialIn action(CCFiniteTimeAction other) {
		return new CCEaseExponentialIn(other);
	}

	float ease(float t) {
		return t <= 0 ? 0 : t >= 1 ? 1 : (float) Math.pow(2, 10 * (t - 1)) - 0.001f;
	}
}
