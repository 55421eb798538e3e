// Stand-in for the cocos2d engine (org.cocos2d): plain replacement, not the engine itself.
package org.cocos2d.actions.interval;

import org.cocos2d.actions.CCProgressTimer;
import org.cocos2d.actions.base.CCFiniteTimeAction;

/** Moves a CCProgressTimer from one percentage to another. */
public class CCProgressFromTo extends CCFiniteTimeAction {
	private final float from, to;

	private CCProgressFromTo(float d, float from, float to) {
		super(d);
		this.from = from;
		this.to = to;
	}

	public static CCProgressFromTo action(float d, float from, float to) {
		return new CCProgressFromTo(d, from, to);
	}

	public void update(float t) {
		((CCProgressTimer) target).setPercentage(from + (to - from) * t);
	}
}
