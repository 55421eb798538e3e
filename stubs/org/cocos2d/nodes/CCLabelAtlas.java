// Stand-in for the cocos2d engine (org.cocos2d): plain replacement, not the engine itself.
package org.cocos2d.nodes;

import org.cocos2d.opengl.CCTexture2D;
import org.cocos2d.protocols.CCRGBAProtocol;

/** Character c is cell (c - startChar) of a one-row strip of itemW x itemH cells. */
public class CCLabelAtlas extends CCNode implements CCRGBAProtocol {
	private CCTexture2D texture;
	private final int itemWidth, itemHeight;
	private final char startChar;
	private String string;
	private int opacity = 255;

	protected CCLabelAtlas(CharSequence label, String charMapFile, int itemWidth, int itemHeight, char startChar) {
		this.texture = CCTextureCache.sharedTextureCache().addImage(charMapFile);
		this.itemWidth = itemWidth;
		this.itemHeight = itemHeight;
		this.startChar = startChar;
		string = label.toString();
		setContentSize(string.length() * itemWidth, itemHeight);
	}

	public static CCLabelAtlas label(CharSequence label, String charMapFile, int itemWidth, int itemHeight, char startChar) {
		return new CCLabelAtlas(label, charMapFile, itemWidth, itemHeight, startChar);
	}

	public void setString(String label) {
		string = label;
		setContentSize(label.length() * itemWidth, itemHeight);
	}

	public void setTexture(CCTexture2D texture) {
		this.texture = texture;
	}

	public void setOpacity(int opacity) {
		this.opacity = opacity;
	}

	public int getOpacity() {
		return opacity;
	}
}
