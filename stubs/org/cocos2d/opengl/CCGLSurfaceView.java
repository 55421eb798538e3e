// Stand-in for the cocos2d engine (org.cocos2d): plain replacement, not the engine itself.
package org.cocos2d.opengl;

import android.content.Context;
import android.view.MotionEvent;
import android.view.SurfaceView;

import org.cocos2d.events.CCTouchDispatcher;

/** The game's view. No renderer or GL thread is started; touches go to CCTouchDispatcher. */
public class CCGLSurfaceView extends SurfaceView {
	public CCGLSurfaceView(Context context) {
		super(context);
		setFocusable(true);
		setFocusableInTouchMode(true);
	}

	public boolean onTouchEvent(MotionEvent event) {
		CCTouchDispatcher.sharedDispatcher().onTouchEvent(event);
		return true;
	}
}
