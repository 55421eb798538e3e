// Stand-in for the cocos2d engine (org.cocos2d): plain replacement, not the engine itself.
package org.cocos2d.layers;

import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.types.CGSize;

/** The root of a tree that the director runs. */
public class CCScene extends CCNode {
	protected CCScene() {
		CGSize s = CCDirector.sharedDirector().winSize();
		isRelativeAnchorPoint_ = false;
		setAnchorPoint(0.5f, 0.5f);
		setContentSize(s.width, s.height);
	}

	public static CCScene node() {
		return new CCScene();
	}
}
