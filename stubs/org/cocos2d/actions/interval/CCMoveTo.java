// Stand-in for the cocos2d engine (org.cocos2d): plain replacement, not the engine itself.
package org.cocos2d.actions.interval;

import org.cocos2d.actions.base.CCFiniteTimeAction;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.types.CGPoint;

public class CCMoveTo extends CCFiniteTimeAction {
	private final CGPoint end;
	private CGPoint startPos;

	private CCMoveTo(float d, CGPoint end) {
		super(d);
		this.end = CGPoint.ccp(end.x, end.y);
	}

	public static CCMoveTo action(float d, CGPoint end) {
		return new CCMoveTo(d, end);
	}

	public void start(CCNode aTarget) {
		super.start(aTarget);
		startPos = aTarget.getPosition();
	}

	public void update(float t) {
		target.setPosition(startPos.x + (end.x - startPos.x) * t, startPos.y + (end.y - startPos.y) * t);
	}
}
