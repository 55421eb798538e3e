// Stand-in for the cocos2d engine (org.cocos2d): plain replacement, not the engine itself.
package org.cocos2d.nodes;

import android.graphics.Paint;
import android.graphics.Typeface;

import org.cocos2d.protocols.CCRGBAProtocol;
import org.cocos2d.types.CGSize;
import org.cocos2d.types.ccColor3B;

/** Text measured with an Android Paint in the named font; the content size is the text extent. */
public class CCLabel extends CCNode implements CCRGBAProtocol {
	/**
	 * Only CENTER exists here, while the engine also offers LEFT and RIGHT.
	 */
	public enum TextAlignment {
		CENTER
	}

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final CGSize dimensions;
	private CharSequence string;
	private ccColor3B color = ccColor3B.ccWHITE;
	private int opacity = 255;

	private CCLabel(CharSequence text, CGSize dimensions, String font, float size) {
		this.dimensions = dimensions;
		paint.setTextSize(size);
		paint.setTypeface(typeface(font));
		setAnchorPoint(0.5f, 0.5f);
		setString(text);
	}

	private static Typeface typeface(String font) {
		for (String name : new String[] { font, font + ".ttf", "fonts/" + font + ".ttf" }) {
			try {
				CCDirector.theApp.getAssets().open(name).close();
				return Typeface.createFromAsset(CCDirector.theApp.getAssets(), name);
			} catch (Exception e) {
				// not an asset font under this name
			}
		}
		return Typeface.DEFAULT;
	}

	public static CCLabel makeLabel(String text, String font, float size) {
		return new CCLabel(text, null, font, size);
	}

	/**
	 * The alignment argument is ignored, unlike the engine, which places the text inside the given
	 * dimensions by it.
	 */
	public static CCLabel makeLabel(String text, CGSize dimensions, TextAlignment alignment, String font, float size) {
		return new CCLabel(text, dimensions, font, size);
	}

	public void setString(CharSequence text) {
		string = text;
		if (dimensions != null) {
			setContentSize(dimensions.width, dimensions.height);
			return;
		}
		Paint.FontMetrics fm = paint.getFontMetrics();
		float w = 0;
		String[] lines = text.toString().split("\n", -1);
		for (String line : lines)
			w = Math.max(w, paint.measureText(line));
		setContentSize((float) Math.ceil(w), (float) Math.ceil(fm.descent - fm.ascent) * lines.length);
	}

	public void setColor(ccColor3B color) {
		this.color = color;
	}

	public void setOpacity(int opacity) {
		this.opacity = opacity;
	}

	public int getOpacity() {
		return opacity;
	}
}
