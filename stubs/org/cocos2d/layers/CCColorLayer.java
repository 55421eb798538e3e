// Stand-in for the cocos2d engine (org.cocos2d): plain replacement, not the engine itself.
package org.cocos2d.layers;

import org.cocos2d.types.ccColor3B;
import org.cocos2d.types.ccColor4B;

/** A solid colour rectangle, window-sized unless setContentSize shrinks it. */
public class CCColorLayer extends CCLayer {
	/**
	 * Never drawn here, unlike cocos2d, which fills the rectangle with this colour.
	 */
	private ccColor3B color;
	private int opacity;

	protected CCColorLayer(ccColor4B c) {
		color = ccColor3B.ccc3(c.r, c.g, c.b);
		opacity = c.a;
	}

	public static CCColorLayer node(ccColor4B color) {
		return new CCColorLayer(color);
	}

	public void setColor(ccColor3B color) {
		this.color = ccColor3B.ccc3(color.r, color.g, color.b);
	}

	/** The current colour (read by CCTintTo). */
	public ccColor3B getColor() {
		return ccColor3B.ccc3(color.r, color.g, color.b);
	}
}
