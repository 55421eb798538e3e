// Stand-in for the cocos2d engine (org.cocos2d): plain replacement, not the engine itself.
package org.cocos2d.actions.base;

import org.cocos2d.nodes.CCNode;

/** An action of a fixed duration (0 for instant ones): update(t) gets the progress 0..1. */
public abstract class CCFiniteTimeAction extends CCAction {
	protected final float duration;
	protected float elapsed;
	private boolean firstTick;

	protected CCFiniteTimeAction(float duration) {
		this.duration = duration;
	}

	public float getDuration() {
		return duration;
	}

	public void start(CCNode aTarget) {
		super.start(aTarget);
		elapsed = 0;
		firstTick = true;
	}

	public boolean isDone() {
		return !firstTick && elapsed >= duration;
	}

	public void step(float dt) {
		if (firstTick)
			firstTick = false;
		else
			elapsed += dt;
		update(duration <= 0 ? 1 : Math.min(1, elapsed / duration));
	}

	public abstract void update(float t);
}
