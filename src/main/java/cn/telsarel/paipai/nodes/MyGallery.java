/*
 * Gallery that turns off item-selection callbacks during a fling in both constructors, so only the
 * item it finally settles on reports selection.
 */
package cn.telsarel.paipai.nodes;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

public class MyGallery extends Gallery{

	public MyGallery(Context context) {
		super(context);
		setCallbackDuringFling(false);
	}

	public MyGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
		setCallbackDuringFling(false);
	}

}
