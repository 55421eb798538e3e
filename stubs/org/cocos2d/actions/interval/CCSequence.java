// Stand-in for the cocos2d engine (org.cocos2d): plain replacement, not the engine itself.
package org.cocos2d.actions.interval;

import org.cocos2d.actions.base.CCFiniteTimeAction;
import org.cocos2d.nodes.CCNode;

/** Runs its actions one after the other. */
public class CCSequence extends CCFiniteTimeAction {
	private final CCFiniteTimeAction[] actions;
	private final float[] starts;
	private int current;
	private boolean started;

	private CCSequence(CCFiniteTimeAction[] actions, float[] starts, float duration) {
		super(duration);
		this.actions = actions;
		this.starts = starts;
	}

	public static CCSequence actions(CCFiniteTimeAction first, CCFiniteTimeAction... rest) {
		CCFiniteTimeAction[] all = new CCFiniteTimeAction[rest.length + 1];
		all[0] = first;
		System.arraycopy(rest, 0, all, 1, rest.length);
		float[] starts = new float[all.length];
		float total = 0;
		for (int i = 0; i < all.length; i++) {
			starts[i] = total;
			total += all[i].getDuration();
		}
		return new CCSequence(all, starts, total);
	}

	public void start(CCNode aTarget) {
		super.start(aTarget);
		current = 0;
		started = false;
	}

	/**
	 * The engine's nests pairs and restarts an earlier action when t falls back; this stub keeps
	 * one flat list and only ever moves forward.
	 */
	public void update(float t) {
		float now = t * duration;
		while (current < actions.length) {
			CCFiniteTimeAction a = actions[current];
			if (!started) {
				a.start(target);
				started = true;
			}
			float d = a.getDuration();
			if (now < starts[current] + d) {
				a.update((now - starts[current]) / d);
				return;
			}
			a.update(1);
			if (current < actions.length && actions[current] == a && started) {
				a.stop();
				current++;
				started = false;
			}
		}
	}

	public void stop() {
		if (current < actions.length && started)
			actions[current].stop();
		current = actions.length;
	}
}
