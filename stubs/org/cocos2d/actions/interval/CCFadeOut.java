// Stand-in for the cocos2d engine (org.cocos2d): plain replacement, not the engine itself.
package org.cocos2d.actions.interval;

import org.cocos2d.actions.base.CCFiniteTimeAction;
import org.cocos2d.protocols.CCRGBAProtocol;

/** Opacity from 255 to 0. */
public class CCFadeOut extends CCFiniteTimeAction {
	private CCFadeOut(float d) {
		super(d);
	}

	public static CCFadeOut action(float d) {
		return new CCFadeOut(d);
	}

	public void update(float t) {
		((CCRGBAProtocol) target).setOpacity((int) (255 * (1 - t)));
	}
}
