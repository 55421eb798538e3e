// Stand-in for the cocos2d engine (org.cocos2d): plain replacement, not the engine itself.
package org.cocos2d.nodes;

import java.util.ArrayList;

import org.cocos2d.opengl.CCTexture2D;

public class CCAnimation {
	private final String name;
	private final float delay;
	private final ArrayList<CCTexture2D> frames = new ArrayList<CCTexture2D>();

	private CCAnimation(String name, float delay) {
		this.name = name;
		this.delay = delay;
	}

	public static CCAnimation animation(String name, float delay) {
		return new CCAnimation(name, delay);
	}

	public void addFrame(String path) {
		frames.add(CCTextureCache.sharedTextureCache().addImage(path));
	}

	/** Seconds per frame (read by CCAnimate). */
	public float getDelay() {
		return delay;
	}

	/** The frame textures in order (read by CCAnimate). */
	public ArrayList<CCTexture2D> getFrames() {
		return frames;
	}
}
