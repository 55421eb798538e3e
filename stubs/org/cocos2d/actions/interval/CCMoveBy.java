// Stand-in for the cocos2d engine (org.cocos2d): plain replacement, not the engine itself.
package org.cocos2d.actions.interval;

import org.cocos2d.actions.base.CCFiniteTimeAction;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.types.CGPoint;

public class CCMoveBy extends CCFiniteTimeAction {
	private final CGPoint delta;
	private CGPoint startPos;

	private CCMoveBy(float d, CGPoint delta) {
		super(d);
		this.delta = CGPoint.ccp(delta.x, delta.y);
	}

	public static CCMoveBy action(float d, CGPoint delta) {
		return new CCMoveBy(d, delta);
	}

	public void start(CCNode aTarget) {
		super.start(aTarget);
		startPos = aTarget.getPosition();
	}

	public void update(float t) {
		target.setPosition(startPos.x + delta.x * t, startPos.y + delta.y * t);
	}
}
