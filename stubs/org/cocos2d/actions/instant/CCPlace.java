// Stand-in for the cocos2d engine (org.cocos2d): plain replacement, not the engine itself.
package org.cocos2d.actions.instant;

import org.cocos2d.actions.base.CCFiniteTimeAction;
import org.cocos2d.types.CGPoint;

/** Sets the position at once. */
public class CCPlace extends CCFiniteTimeAction {
	private final CGPoint position;

	private CCPlace(CGPoint position) {
		super(0);
		this.position = CGPoint.ccp(position.x, position.y);
	}

	public static CCPlace action(CGPoint position) {
		return new CCPlace(position);
	}

	public void update(float t) {
		target.setPosition(position.x, position.y);
	}
}
