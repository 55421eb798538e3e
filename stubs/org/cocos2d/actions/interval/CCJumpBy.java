// Stand-in for the cocos2d engine (org.cocos2d): plain replacement, not the engine itself.
package org.cocos2d.actions.interval;

import org.cocos2d.actions.base.CCFiniteTimeAction;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.types.CGPoint;

/** Moves by delta in the given number of parabolic jumps of the given height. */
public class CCJumpBy extends CCFiniteTimeAction {
	protected CGPoint delta;
	private final float height;
	private final int jumps;
	protected CGPoint startPos;

	protected CCJumpBy(float d, CGPoint delta, float height, int jumps) {
		super(d);
		this.delta = CGPoint.ccp(delta.x, delta.y);
		this.height = height;
		this.jumps = jumps;
	}

	public static CCJumpBy action(float d, CGPoint delta, float height, int jumps) {
		return new CCJumpBy(d, delta, height, jumps);
	}

	public void start(CCNode aTarget) {
		super.start(aTarget);
		startPos = aTarget.getPosition();
	}

	public void update(float t) {
		float frac = t * jumps % 1f;
		if (t >= 1)
			frac = 0;
		float y = height * 4 * frac * (1 - frac) + delta.y * t;
		target.setPosition(startPos.x + delta.x * t, startPos.y + y);
	}
}
