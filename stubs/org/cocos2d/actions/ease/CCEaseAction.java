// Stand-in for the cocos2d engine (org.cocos2d): plain replacement, not the engine itself.
package org.cocos2d.actions.ease;

import org.cocos2d.actions.base.CCFiniteTimeAction;
import org.cocos2d.nodes.CCNode;

/** Runs the inner action over the same duration with a reshaped time curve. */
abstract class CCEaseAction extends CCFiniteTimeAction {
	private final CCFiniteTimeAction other;

	CCEaseAction(CCFiniteTimeAction other) {
		super(other.getDuration());
		this.other = other;
	}

	public void start(CCNode aTarget) {
		super.start(aTarget);
		other.start(aTarget);
	}

	public void stop() {
		other.stop();
	}

	public void update(float t) {
		other.update(ease(t));
	}

	abstract float ease(float t);
}
