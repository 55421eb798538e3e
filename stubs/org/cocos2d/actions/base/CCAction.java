// Stand-in for the cocos2d engine (org.cocos2d): plain replacement, not the engine itself.
package org.cocos2d.actions.base;

import org.cocos2d.nodes.CCNode;

/** Common type of the actions; a node's runAction starts one and the frame loop steps it. */
public abstract class CCAction {
	protected CCNode target;

	public void start(CCNode aTarget) {
		target = aTarget;
	}

	public void stop() {
	}

	public abstract boolean isDone();

	/** Advances by dt seconds. */
	public abstract void step(float dt);
}
