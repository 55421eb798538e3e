// Stand-in for the cocos2d engine (org.cocos2d): plain replacement, not the engine itself.
package org.cocos2d.nodes;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.microedition.khronos.opengles.GL10;

import org.cocos2d.actions.UpdateCallback;
import org.cocos2d.actions.base.CCAction;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGRect;
import org.cocos2d.types.CGSize;

public class CCNode {
	protected CCNode parent_;
	protected boolean visible_ = true;
	protected float scaleX_ = 1, scaleY_ = 1;
	protected boolean isMutiTouchEnabled_;
	/** false for layers and scenes: the position is the lower-left corner, the anchor only pivots. */
	protected boolean isRelativeAnchorPoint_ = true;

	private final CGPoint position = CGPoint.zero();
	private final CGPoint anchor = CGPoint.zero();
	private final CGSize contentSize = CGSize.zero();
	private float rotation;
	/**
	 * New nodes get tag Integer.MIN_VALUE, where the engine's invalid tag is -1.
	 */
	private int tag = Integer.MIN_VALUE, zOrder;
	final CopyOnWriteArrayList<CCNode> children = new CopyOnWriteArrayList<CCNode>();
	volatile boolean running;
	/** paused freezes the timers; actionsPaused the actions, until stopAllActions drops them. */
	private volatile boolean paused, actionsPaused;
	private final CopyOnWriteArrayList<CCAction> actions = new CopyOnWriteArrayList<CCAction>();
	private final CopyOnWriteArrayList<Timer> timers = new CopyOnWriteArrayList<Timer>();

	private static class Timer {
		UpdateCallback callback;
		float interval, elapsed;
		volatile boolean dead;
	}

	protected CCNode() {
	}

	public static CCNode node() {
		return new CCNode();
	}

	// ---- hierarchy
	public void addChild(CCNode child) {
		addChild(child, 0, child.tag);
	}

	public void addChild(CCNode child, int z) {
		addChild(child, z, child.tag);
	}

	/**
	 * There is no check that the child is without a parent, unlike the engine, which asserts it,
	 * so a child added twice appears twice in the list.
	 */
	public void addChild(CCNode child, int z, int tag) {
		child.tag = tag;
		child.zOrder = z;
		child.parent_ = this;
		synchronized (children) {
			int i = 0;
			while (i < children.size() && children.get(i).zOrder <= z)
				i++;
			children.add(i, child);
		}
		if (running && !child.running)
			child.onEnter();
	}

	public void removeChild(CCNode child, boolean cleanup) {
		if (child == null || !children.remove(child))
			return;
		if (child.running)
			child.onExit();
		if (cleanup)
			child.cleanupTree();
		child.parent_ = null;
	}

	public void removeAllChildren(boolean cleanup) {
		for (CCNode c : children)
			removeChild(c, cleanup);
	}

	public void removeFromParentAndCleanup(boolean cleanup) {
		if (parent_ != null)
			parent_.removeChild(this, cleanup);
	}

	public CCNode getChild(int tag) {
		for (CCNode c : children)
			if (c.tag == tag)
				return c;
		return null;
	}

	/**
	 * Returns a copy, so adding to or removing from it leaves the node unchanged, unlike the
	 * engine, which hands out its own child list.
	 */
	public List<CCNode> getChildren() {
		return new ArrayList<CCNode>(children);
	}

	public CCNode getParent() {
		return parent_;
	}

	public int getTag() {
		return tag;
	}

	public void setTag(int tag) {
		this.tag = tag;
	}

	public int getZOrder() {
		return zOrder;
	}

	// ---- transform and geometry
	public void setPosition(float x, float y) {
		position.set(x, y);
	}

	public void setPosition(CGPoint p) {
		setPosition(p.x, p.y);
	}

	public CGPoint getPosition() {
		return CGPoint.ccp(position.x, position.y);
	}

	public CGPoint getPositionRef() {
		return position;
	}

	public void setAnchorPoint(float x, float y) {
		anchor.set(x, y);
	}

	public CGPoint getAnchorPointInPixels() {
		return CGPoint.ccp(anchor.x * contentSize.width, anchor.y * contentSize.height);
	}

	public void setScale(float s) {
		scaleX_ = s;
		scaleY_ = s;
	}

	public float getScale() {
		return scaleX_;
	}

	public void setScaleX(float s) {
		scaleX_ = s;
	}

	public void setScaleY(float s) {
		scaleY_ = s;
	}

	public float getScaleX() {
		return scaleX_;
	}

	public float getScaleY() {
		return scaleY_;
	}

	public void setRotation(float deg) {
		rotation = deg;
	}

	public float getRotation() {
		return rotation;
	}

	public void setVisible(boolean v) {
		visible_ = v;
	}

	public boolean getVisible() {
		return visible_;
	}

	public CGSize getContentSize() {
		return CGSize.make(contentSize.width, contentSize.height);
	}

	public CGSize getContentSizeRef() {
		return contentSize;
	}

	public void setContentSize(float w, float h) {
		contentSize.set(w, h);
	}

	public void setContentSize(CGSize s) {
		setContentSize(s.width, s.height);
	}

	/** Affine {a, b, c, d, tx, ty}: x' = a*x + c*y + tx, y' = b*x + d*y + ty. Rotation is clockwise. */
	private float[] nodeToParent() {
		double r = Math.toRadians(rotation);
		float cos = (float) Math.cos(r), sin = (float) Math.sin(r);
		float ax = anchor.x * contentSize.width, ay = anchor.y * contentSize.height;
		float a = scaleX_ * cos, b = -scaleX_ * sin, c = scaleY_ * sin, d = scaleY_ * cos;
		float px = position.x + (isRelativeAnchorPoint_ ? 0 : ax), py = position.y + (isRelativeAnchorPoint_ ? 0 : ay);
		return new float[] { a, b, c, d, px - (a * ax + c * ay), py - (b * ax + d * ay) };
	}

	private float[] nodeToWorld() {
		float[] m = nodeToParent();
		for (CCNode p = parent_; p != null; p = p.parent_) {
			float[] q = p.nodeToParent();
			m = new float[] { q[0] * m[0] + q[2] * m[1], q[1] * m[0] + q[3] * m[1], q[0] * m[2] + q[2] * m[3],
					q[1] * m[2] + q[3] * m[3], q[0] * m[4] + q[2] * m[5] + q[4], q[1] * m[4] + q[3] * m[5] + q[5] };
		}
		return m;
	}

	private static CGRect boundsOf(float[] m, float w, float h) {
		float[] xs = { m[4], m[0] * w + m[4], m[2] * h + m[4], m[0] * w + m[2] * h + m[4] };
		float[] ys = { m[5], m[1] * w + m[5], m[3] * h + m[5], m[1] * w + m[3] * h + m[5] };
		float x0 = Math.min(Math.min(xs[0], xs[1]), Math.min(xs[2], xs[3]));
		float x1 = Math.max(Math.max(xs[0], xs[1]), Math.max(xs[2], xs[3]));
		float y0 = Math.min(Math.min(ys[0], ys[1]), Math.min(ys[2], ys[3]));
		float y1 = Math.max(Math.max(ys[0], ys[1]), Math.max(ys[2], ys[3]));
		return CGRect.make(x0, y0, x1 - x0, y1 - y0);
	}

	public CGRect getBoundingBox() {
		return boundsOf(nodeToParent(), contentSize.width, contentSize.height);
	}

	public CGRect getScreenBoundingBox() {
		return boundsOf(nodeToWorld(), contentSize.width, contentSize.height);
	}

	public CGPoint convertToNodeSpace(float x, float y) {
		float[] m = nodeToWorld();
		float det = m[0] * m[3] - m[1] * m[2];
		float dx = x - m[4], dy = y - m[5];
		return CGPoint.ccp((m[3] * dx - m[2] * dy) / det, (m[0] * dy - m[1] * dx) / det);
	}

	public CGPoint convertToNodeSpace(CGPoint p) {
		return convertToNodeSpace(p.x, p.y);
	}

	public CGPoint convertToWorldSpace(float x, float y) {
		float[] m = nodeToWorld();
		return CGPoint.ccp(m[0] * x + m[2] * y + m[4], m[1] * x + m[3] * y + m[5]);
	}

	// ---- actions and scheduling
	public void runAction(CCAction action) {
		actions.remove(action);
		action.start(this); // started before the frame loop can see it (callers on other threads)
		actions.add(action);
	}

	public void stopAction(CCAction action) {
		if (action != null && actions.remove(action))
			action.stop();
	}

	public void stopAllActions() {
		for (CCAction a : actions)
			stopAction(a);
		actionsPaused = false;
	}

	public void pauseSchedulerAndActions() {
		paused = actionsPaused = true;
	}

	public void resumeSchedulerAndActions() {
		paused = actionsPaused = false;
	}

	public void schedule(UpdateCallback callback) {
		schedule(callback, 0);
	}

	public void schedule(UpdateCallback callback, float interval) {
		synchronized (timers) {
			for (Timer t : timers)
				if (t.callback == callback) {
					t.interval = interval;
					return;
				}
			Timer t = new Timer();
			t.callback = callback;
			t.interval = interval;
			timers.add(t);
		}
	}

	public void unschedule(UpdateCallback callback) {
		synchronized (timers) {
			for (Timer t : timers)
				if (t.callback == callback) {
					t.dead = true;
					timers.remove(t);
				}
		}
	}

	void cleanupTree() {
		stopAllActions();
		for (Timer t : timers)
			t.dead = true;
		timers.clear();
		for (CCNode c : children)
			c.cleanupTree();
	}

	/** One frame of this node's timers; called by the director for running nodes. */
	void tickTimers(float dt) {
		for (Timer t : timers) {
			if (paused || !running)
				return;
			if (t.dead)
				continue;
			if (t.interval <= 0) {
				t.callback.update(dt);
			} else if ((t.elapsed += dt) >= t.interval) {
				float e = t.elapsed;
				t.elapsed = 0;
				t.callback.update(e);
			}
		}
	}

	/** One frame of this node's actions; finished ones are stopped and dropped. */
	void tickActions(float dt) {
		for (CCAction a : actions) {
			if (actionsPaused || !running)
				return;
			if (!actions.contains(a))
				continue;
			a.step(dt);
			if (a.isDone() && actions.remove(a))
				a.stop();
		}
	}

	// ---- lifecycle and rendering
	public void onEnter() {
		// Only sets running and leaves the pause flags as they were, unlike the engine, whose
		// onEnter resumes the node's timers and actions, so a node paused before onExit stays
		// paused after re-entering.
		running = true;
		for (CCNode c : children)
			if (!c.running)
				c.onEnter();
	}

	public void onExit() {
		running = false;
		for (CCNode c : children)
			if (c.running)
				c.onExit();
	}

	/** Draws this node's own content in the current matrix; a plain node has none. */
	public void draw(GL10 gl) {
	}

	public void visit(GL10 gl) {
		if (!visible_)
			return;
		if (gl != null) {
			float ax = anchor.x * contentSize.width, ay = anchor.y * contentSize.height;
			gl.glPushMatrix();
			gl.glTranslatef(position.x + (isRelativeAnchorPoint_ ? 0 : ax), position.y + (isRelativeAnchorPoint_ ? 0 : ay), 0);
			gl.glRotatef(-rotation, 0, 0, 1);
			gl.glScalef(scaleX_, scaleY_, 1);
			gl.glTranslatef(-ax, -ay, 0);
		}
		boolean drawn = false;
		for (CCNode c : children) {
			if (!drawn && c.zOrder >= 0) {
				draw(gl);
				drawn = true;
			}
			c.visit(gl);
		}
		if (!drawn)
			draw(gl);
		if (gl != null)
			gl.glPopMatrix();
	}
}
