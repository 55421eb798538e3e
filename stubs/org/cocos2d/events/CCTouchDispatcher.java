// Stand-in for the cocos2d engine (org.cocos2d): plain replacement, not the engine itself.
package org.cocos2d.events;

import java.util.List;

import android.view.MotionEvent;

import org.cocos2d.layers.CCLayer;
import org.cocos2d.menus.CCMenu;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCNode;

/**
 * Hands the view's MotionEvents, on the calling thread, to the visible menus and touch-enabled
 * layers of the running scene (topmost first). A menu that takes the touch-down keeps the touch
 * until it ends. Pointer-down/up reach only layers marked multi-touch.
 */
public class CCTouchDispatcher {
	private static final CCTouchDispatcher instance = new CCTouchDispatcher();
	private volatile boolean dispatchEvents = true;
	private CCMenu trackingMenu;

	public static CCTouchDispatcher sharedDispatcher() {
		return instance;
	}

	public boolean getDispatchEvents() {
		return dispatchEvents;
	}

	public void setDispatchEvents(boolean on) {
		dispatchEvents = on;
	}

	/** Called by CCGLSurfaceView.onTouchEvent. */
	public void onTouchEvent(MotionEvent event) {
		if (!dispatchEvents)
			return;
		int action = event.getActionMasked();
		boolean pointer = action == MotionEvent.ACTION_POINTER_DOWN || action == MotionEvent.ACTION_POINTER_UP;
		if (trackingMenu != null) {
			if (!pointer && trackingMenu.touch(event, action))
				trackingMenu = null;
			return;
		}
		// cocos2d sends touches to handlers registered with it; this stub walks the running
		// scene's nodes instead.
		List<CCNode> targets = CCDirector.sharedDirector().nodesForTouch(pointer);
		if (action == MotionEvent.ACTION_DOWN)
			for (CCNode n : targets)
				if (n instanceof CCMenu && ((CCMenu) n).touch(event, action)) {
					trackingMenu = (CCMenu) n;
					return;
				}
		for (CCNode n : targets) {
			if (!(n instanceof CCLayer) || n instanceof CCMenu || !((CCLayer) n).isTouchEnabled())
				continue;
			CCLayer layer = (CCLayer) n;
			switch (action) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_POINTER_DOWN:
				layer.ccTouchesBegan(event);
				break;
			case MotionEvent.ACTION_MOVE:
				layer.ccTouchesMoved(event);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_POINTER_UP:
				layer.ccTouchesEnded(event);
				break;
			case MotionEvent.ACTION_CANCEL:
				layer.ccTouchesCancelled(event);
				break;
			}
		}
	}
}
