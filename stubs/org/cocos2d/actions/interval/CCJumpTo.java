// Stand-in for the cocos2d engine (org.cocos2d): plain replacement, not the engine itself.
package org.cocos2d.actions.interval;

import org.cocos2d.nodes.CCNode;
import org.cocos2d.types.CGPoint;

/** Jumps to an absolute position. */
public class CCJumpTo extends CCJumpBy {
	private final CGPoint end;

	private CCJumpTo(float d, CGPoint end, float height, int jumps) {
		super(d, end, height, jumps);
		this.end = CGPoint.ccp(end.x, end.y);
	}

	public static CCJumpTo action(float d, CGPoint end, float height, int jumps) {
		return new CCJumpTo(d, end, height, jumps);
	}

	/** The callers (all passing false) show no meaning for the flag; the jump is the same. */
	public static CCJumpTo action(float d, CGPoint end, float height, int jumps, boolean flag) {
		return new CCJumpTo(d, end, height, jumps);
	}

	public void start(CCNode aTarget) {
		super.start(aTarget);
		delta = CGPoint.ccp(end.x - startPos.x, end.y - startPos.y);
	}
}
