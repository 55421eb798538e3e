/*
 * An EditText that hides its background while it has focus or holds text, and restores the saved
 * background once it loses focus while empty.
 */
package cn.telsarel.paipai.nodes;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.EditText;

public class HintEditText extends EditText {
	private Drawable savedBackground;

	public HintEditText(Context context) {
		super(context);
	}

	public HintEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction,
			Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		String content = getText().toString();
		// lost focus and have no content: restore the background
		if (!focused && (null == content || content.length() == 0)) {
			setBackgroundDrawable(savedBackground);
		} else {
			// otherwise keep the background for later and hide it
			Drawable drawable = getBackground();
            // Only a non-null background is saved, so a second hide does not overwrite it with the
            // null set earlier.
            if (drawable != null) {
            	savedBackground = drawable;
            }
			setBackgroundDrawable(null);
		}
	}
}
