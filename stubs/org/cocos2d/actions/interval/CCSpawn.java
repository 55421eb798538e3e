// Stand-in for the cocos2d engine (org.cocos2d): plain replacement, not the engine itself.
package org.cocos2d.actions.interval;

import org.cocos2d.actions.base.CCFiniteTimeAction;
import org.cocos2d.nodes.CCNode;

/** Runs two actions together; it lasts as long as the longer one. */
public class CCSpawn extends CCFiniteTimeAction {
	private final CCFiniteTimeAction one, two;
	private boolean oneDone, twoDone;

	private CCSpawn(CCFiniteTimeAction one, CCFiniteTimeAction two) {
		super(Math.max(one.getDuration(), two.getDuration()));
		this.one = one;
		this.two = two;
	}

	public static CCSpawn actions(CCFiniteTimeAction one, CCFiniteTimeAction two) {
		return new CCSpawn(one, two);
	}

	public void start(CCNode aTarget) {
		super.start(aTarget);
		oneDone = twoDone = false;
		one.start(aTarget);
		two.start(aTarget);
	}

	public void update(float t) {
		float now = t * duration;
		if (!oneDone)
			oneDone = advance(one, now);
		if (!twoDone)
			twoDone = advance(two, now);
	}

	private static boolean advance(CCFiniteTimeAction a, float now) {
		float d = a.getDuration();
		if (now < d) {
			a.update(now / d);
			return false;
		}
		a.update(1);
		a.stop();
		return true;
	}

	public void stop() {
		if (!oneDone)
			one.stop();
		if (!twoDone)
			two.stop();
		oneDone = twoDone = true;
	}
}
