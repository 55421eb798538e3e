// Stand-in for the cocos2d engine (org.cocos2d): plain replacement, not the engine itself.
package org.cocos2d.actions.interval;

import org.cocos2d.actions.base.CCFiniteTimeAction;
import org.cocos2d.protocols.CCRGBAProtocol;

/** Opacity from 0 to 255. */
public class CCFadeIn extends CCFiniteTimeAction {
	private CCFadeIn(float d) {
		super(d);
	}

	public static CCFadeIn action(float d) {
		return new CCFadeIn(d);
	}

	public void update(float t) {
		((CCRGBAProtocol) target).setOpacity((int) (255 * t));
	}
}
