// Stand-in for the cocos2d engine (org.cocos2d): plain replacement, not the engine itself.
package org.cocos2d.actions.base;

import org.cocos2d.nodes.CCNode;

public class CCRepeatForever extends CCAction {
	private final CCFiniteTimeAction other;
	private boolean stopped;

	private CCRepeatForever(CCFiniteTimeAction other) {
		this.other = other;
	}

	public static CCRepeatForever action(CCFiniteTimeAction other) {
		return new CCRepeatForever(other);
	}

	public void start(CCNode aTarget) {
		super.start(aTarget);
		stopped = false;
		other.start(aTarget);
	}

	public void stop() {
		stopped = true;
		other.stop();
	}

	public boolean isDone() {
		return false;
	}

	/**
	 * This stub stops the inner action before each restart; the engine's does not.
	 */
	public void step(float dt) {
		other.step(dt);
		if (other.isDone() && !stopped) {
			float rest = other.elapsed - other.duration;
			other.stop();
			other.start(target);
			other.step(0);
			other.step(rest);
		}
	}
}
