// Stand-in for the cocos2d engine (org.cocos2d): plain replacement, not the engine itself.
package org.cocos2d.nodes;

import java.util.ArrayList;
import java.util.List;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.View;

import org.cocos2d.layers.CCScene;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGSize;

/**
 * No GL thread: the frame loop is a Handler on the main looper that posts itself every animation
 * interval; each frame applies a pending scene change, then ticks timers and actions of the
 * running scene's nodes.
 */
public class CCDirector {
	public static Context theApp;
	private static final CCDirector instance = new CCDirector();

	private final CGSize winSize = CGSize.zero();
	private float animationInterval = 1 / 60f;
	private float screenScale = 1;
	private boolean landscape, displayFPS;
	private volatile CCScene runningScene, nextScene;
	private Handler handler;
	private long lastFrame;
	private final Runnable frame = new Runnable() {
		public void run() {
			handler.postDelayed(this, Math.max(1, Math.round(animationInterval * 1000)));
			long now = SystemClock.uptimeMillis();
			float dt = (now - lastFrame) / 1000f;
			lastFrame = now;
			mainLoop(dt);
		}
	};

	public static CCDirector sharedDirector() {
		return instance;
	}

	public Activity getActivity() {
		return (Activity) theApp;
	}

	public void attachInView(View view) {
		theApp = view.getContext();
		DisplayMetrics dm = theApp.getResources().getDisplayMetrics();
		winSize.set(dm.widthPixels, dm.heightPixels);
		if (handler != null)
			handler.removeCallbacks(frame);
		handler = new Handler(Looper.getMainLooper());
		lastFrame = SystemClock.uptimeMillis();
		handler.postDelayed(frame, Math.max(1, Math.round(animationInterval * 1000)));
	}

	/**
	 * Only stores the flag, which nothing reads, so winSize and convertToGL keep the axes the view
	 * reports, unlike the engine, where this sets a landscape device orientation.
	 */
	public void setLandscape(boolean on) {
		landscape = on;
	}

	/**
	 * Only stores the flag, which nothing reads, whereas the engine draws a frame-rate counter
	 * while it is on.
	 */
	public void setDisplayFPS(boolean on) {
		displayFPS = on;
	}

	public void setAnimationInterval(double interval) {
		animationInterval = (float) interval;
	}

	public void setScreenScale(float scale) {
		screenScale = scale;
	}

	/**
	 * With a scene already running or pending, this queues the new one as replaceScene does, where
	 * the engine refuses a second runWithScene.
	 */
	public void runWithScene(CCScene scene) {
		if (runningScene == null && nextScene == null) {
			runningScene = scene;
			scene.onEnter();
		} else {
			nextScene = scene;
		}
	}

	/** Takes effect at the next frame. */
	public void replaceScene(CCScene scene) {
		nextScene = scene;
	}

	private void mainLoop(float dt) {
		CCScene next = nextScene;
		if (next != null) {
			nextScene = null;
			CCScene old = runningScene;
			runningScene = next;
			if (old != null) {
				old.onExit();
				((CCNode) old).cleanupTree();
			}
			next.onEnter();
		}
		CCScene scene = runningScene;
		if (scene == null)
			return;
		List<CCNode> nodes = new ArrayList<CCNode>();
		collect(scene, nodes);
		for (CCNode n : nodes)
			n.tickTimers(dt);
		for (CCNode n : nodes)
			n.tickActions(dt);
	}

	private static void collect(CCNode n, List<CCNode> out) {
		out.add(n);
		for (CCNode c : n.children)
			collect(c, out);
	}

	/**
	 * For CCTouchDispatcher: the visible nodes of the running scene, topmost (last drawn) first;
	 * for pointer-down/up events only the nodes marked multi-touch.
	 */
	public List<CCNode> nodesForTouch(boolean pointer) {
		List<CCNode> out = new ArrayList<CCNode>();
		CCScene scene = runningScene;
		if (scene != null)
			visible(scene, pointer, out);
		return out;
	}

	private static void visible(CCNode n, boolean pointer, List<CCNode> out) {
		if (!n.visible_)
			return;
		CCNode[] kids = n.children.toArray(new CCNode[0]);
		for (int i = kids.length - 1; i >= 0; i--)
			visible(kids[i], pointer, out);
		if (!pointer || n.isMutiTouchEnabled_)
			out.add(n);
	}

	public CGSize winSize() {
		return CGSize.make(winSize.width, winSize.height);
	}

	public CGSize winSizeRef() {
		return winSize;
	}

	public CGSize displaySize() {
		return CGSize.make(winSize.width, winSize.height);
	}

	public CGPoint convertToGL(CGPoint p) {
		return CGPoint.ccp(p.x, winSize.height - p.y);
	}

	public void convertToGL(float x, float y, CGPoint out) {
		out.set(x, winSize.height - y);
	}
}
