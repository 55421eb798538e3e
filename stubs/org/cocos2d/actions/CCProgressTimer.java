// Stand-in for the cocos2d engine (org.cocos2d): plain replacement, not the engine itself.
package org.cocos2d.actions;

import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCTextureCache;
import org.cocos2d.opengl.CCTexture2D;

/** An image revealed by percentage (0..100) in the way its type code gives. */
public class CCProgressTimer extends CCNode {
	private final CCTexture2D texture;
	private int type;
	private float percentage;

	private CCProgressTimer(String path) {
		texture = CCTextureCache.sharedTextureCache().addImage(path);
		if (texture != null)
			setContentSize(texture.getWidth(), texture.getHeight());
		setAnchorPoint(0.5f, 0.5f);
	}

	public static CCProgressTimer progress(String path) {
		return new CCProgressTimer(path);
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setPercentage(float percentage) {
		this.percentage = Math.max(0, Math.min(100, percentage));
	}
}
