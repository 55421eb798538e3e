// Stand-in for the cocos2d engine (org.cocos2d): plain replacement, not the engine itself.
package org.cocos2d.layers;

import java.util.concurrent.CopyOnWriteArrayList;

import android.view.MotionEvent;

import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.protocols.CCTouchDelegateProtocol;
import org.cocos2d.types.CGSize;

/**
 * A window-sized node that CCTouchDispatcher feeds with touches while touch is enabled. The
 * default ccTouches* hand the event to the delegates registered with addDelegate (lower priority
 * value first, whether shown or not: a hidden button stays inert only through its own
 * setIsTouchable(false) or checks) and report whether one handled it.
 */
public class CCLayer extends CCNode {
	protected boolean isTouchEnabled_;
	private final CopyOnWriteArrayList<CCTouchDelegateProtocol> delegates = new CopyOnWriteArrayList<CCTouchDelegateProtocol>();
	private final CopyOnWriteArrayList<Integer> priorities = new CopyOnWriteArrayList<Integer>();

	protected CCLayer() {
		CGSize s = CCDirector.sharedDirector().winSize();
		isRelativeAnchorPoint_ = false;
		setAnchorPoint(0.5f, 0.5f);
		setContentSize(s.width, s.height);
	}

	public static CCLayer node() {
		return new CCLayer();
	}

	public void setIsTouchEnabled(boolean enabled) {
		// Only a flag read per event here; cocos2d also registers or unregisters the layer with
		// CCTouchDispatcher while running.
		isTouchEnabled_ = enabled;
	}

	public boolean isTouchEnabled() {
		return isTouchEnabled_;
	}

	public void addDelegate(CCTouchDelegateProtocol delegate, int priority) {
		synchronized (delegates) {
			if (delegates.contains(delegate))
				return;
			int i = 0;
			while (i < priorities.size() && priorities.get(i) <= priority)
				i++;
			delegates.add(i, delegate);
			priorities.add(i, priority);
		}
	}

	public void removeDelegate(CCTouchDelegateProtocol delegate) {
		synchronized (delegates) {
			int i = delegates.indexOf(delegate);
			if (i >= 0) {
				delegates.remove(i);
				priorities.remove(i);
			}
		}
	}

	public boolean ccTouchesBegan(MotionEvent event) {
		return forward(event, MotionEvent.ACTION_DOWN);
	}

	public boolean ccTouchesMoved(MotionEvent event) {
		return forward(event, MotionEvent.ACTION_MOVE);
	}

	public boolean ccTouchesEnded(MotionEvent event) {
		return forward(event, MotionEvent.ACTION_UP);
	}

	public boolean ccTouchesCancelled(MotionEvent event) {
		return forward(event, MotionEvent.ACTION_CANCEL);
	}

	private boolean forward(MotionEvent event, int kind) {
		boolean handled = false;
		for (CCTouchDelegateProtocol d : delegates) {
			if (!delegates.contains(d))
				continue;
			boolean h;
			if (kind == MotionEvent.ACTION_DOWN)
				h = d.ccTouchesBegan(event);
			else if (kind == MotionEvent.ACTION_MOVE)
				h = d.ccTouchesMoved(event);
			else if (kind == MotionEvent.ACTION_UP)
				h = d.ccTouchesEnded(event);
			else
				h = d.ccTouchesCancelled(event);
			handled |= h;
		}
		return handled;
	}
}
