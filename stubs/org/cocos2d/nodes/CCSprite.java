// Stand-in for the cocos2d engine (org.cocos2d): plain replacement, not the engine itself.
package org.cocos2d.nodes;

import android.util.Log;

import javax.microedition.khronos.opengles.GL10;

import org.cocos2d.opengl.CCTexture2D;
import org.cocos2d.protocols.CCRGBAProtocol;
import org.cocos2d.types.CGRect;

public class CCSprite extends CCNode implements CCRGBAProtocol {
	private CCTexture2D texture;
	private CGRect rect;
	private int opacity = 255;
	private boolean flipX;

	protected CCSprite(String path) {
		this(load(path));
	}

	protected CCSprite(CCSpriteFrame frame) {
		this(frame.texture);
		setTextureRect(CGRect.make(frame.rect.origin.x, frame.rect.origin.y, frame.rect.size.width, frame.rect.size.height));
	}

	protected CCSprite(CCTexture2D tex) {
		texture = tex;
		rect = CGRect.make(0, 0, tex.getWidth(), tex.getHeight());
		setContentSize(rect.size.width, rect.size.height);
		setAnchorPoint(0.5f, 0.5f);
	}

	private static CCTexture2D load(String path) {
		CCTexture2D tex = CCTextureCache.sharedTextureCache().addImage(path);
		if (tex == null) {
			Log.e("CCSprite", "missing image " + path + ", using an empty texture");
			tex = new CCTexture2D(0, 0);
		}
		return tex;
	}

	public static CCSprite sprite(String path) {
		return new CCSprite(path);
	}

	public static CCSprite sprite(String path, CGRect rect) {
		CCSprite s = new CCSprite(path);
		s.setTextureRect(rect);
		return s;
	}

	public static CCSprite sprite(CCSpriteFrame frame) {
		return new CCSprite(frame);
	}

	public CCTexture2D getTexture() {
		return texture;
	}

	public void setTexture(CCTexture2D tex) {
		texture = tex;
	}

	public CGRect getTextureRect() {
		return CGRect.make(rect.origin.x, rect.origin.y, rect.size.width, rect.size.height);
	}

	public void setTextureRect(CGRect r) {
		rect = CGRect.make(r.origin.x, r.origin.y, r.size.width, r.size.height);
		setContentSize(r.size.width, r.size.height);
	}

	/**
	 * The rotated flag is ignored, while the engine uses it for rects stored turned by 90 degrees
	 * in an atlas.
	 */
	public void setTextureRect(float x, float y, float w, float h, boolean rotated) {
		setTextureRect(CGRect.make(x, y, w, h));
	}

	public void setOpacity(int opacity) {
		this.opacity = opacity;
	}

	public int getOpacity() {
		return opacity;
	}

	/**
	 * Only stored, since nothing is drawn, whereas the engine mirrors the sprite's texture
	 * coordinates.
	 */
	public void setFlipX(boolean flipX) {
		this.flipX = flipX;
	}

	/** No texture is uploaded in the stand-in, so there is nothing to paint. */
	public void draw(GL10 gl) {
	}
}
