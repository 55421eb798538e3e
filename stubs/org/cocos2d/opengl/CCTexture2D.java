// Stand-in for the cocos2d engine (org.cocos2d): plain replacement, not the engine itself.
package org.cocos2d.opengl;

import org.cocos2d.types.CGSize;

/** Holds only the image's pixel size: no GL upload happens in the stand-in. */
public class CCTexture2D {
	private final int width, height;
	private boolean antiAlias;

	public CCTexture2D(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public float getWidth() {
		return width;
	}

	public float getHeight() {
		return height;
	}

	public CGSize getContentSize() {
		return CGSize.make(width, height);
	}

	/**
	 * Flag only; cocos2d sets linear filtering.
	 */
	public void setAntiAliasTexParameters() {
		antiAlias = true;
	}
}
