// Stand-in for the cocos2d engine (org.cocos2d): plain replacement, not the engine itself.
package org.cocos2d.actions.interval;

import org.cocos2d.actions.base.CCFiniteTimeAction;
import org.cocos2d.layers.CCColorLayer;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.types.ccColor3B;

/** Changes the colour of a CCColorLayer to the given one. */
public class CCTintTo extends CCFiniteTimeAction {
	private final ccColor3B to;
	private ccColor3B from;

	private CCTintTo(float d, ccColor3B to) {
		super(d);
		this.to = ccColor3B.ccc3(to.r, to.g, to.b);
	}

	public static CCTintTo action(float d, ccColor3B color) {
		return new CCTintTo(d, color);
	}

	public void start(CCNode aTarget) {
		super.start(aTarget);
		// Only CCColorLayer targets work here; cocos2d tints any CCRGBAProtocol node.
		from = ((CCColorLayer) aTarget).getColor();
	}

	public void update(float t) {
		((CCColorLayer) target).setColor(ccColor3B.ccc3((int) (from.r + (to.r - from.r) * t),
				(int) (from.g + (to.g - from.g) * t), (int) (from.b + (to.b - from.b) * t)));
	}
}
