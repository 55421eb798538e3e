// Stand-in for the cocos2d engine (org.cocos2d): plain replacement, not the engine itself.
package org.cocos2d.transitions;

import org.cocos2d.actions.UpdateCallback;
import org.cocos2d.events.CCTouchDispatcher;
import org.cocos2d.layers.CCScene;
import org.cocos2d.nodes.CCDirector;

/**
 * A scene that stands on stage for its duration (touches are held back meanwhile) and then has the
 * director replace it with the next scene. Nothing is drawn, so the rotate-and-zoom is not shown.
 */
public class CCRotoZoomTransition extends CCScene {
	private final CCScene next;
	private final float duration;
	private final UpdateCallback finish = new UpdateCallback() {
		public void update(float dt) {
			unschedule(this);
			CCDirector.sharedDirector().replaceScene(next);
		}
	};

	private CCRotoZoomTransition(float duration, CCScene next) {
		this.duration = duration;
		this.next = next;
	}

	public static CCRotoZoomTransition transition(float duration, CCScene next) {
		return new CCRotoZoomTransition(duration, next);
	}

	public void onEnter() {
		super.onEnter();
		CCTouchDispatcher.sharedDispatcher().setDispatchEvents(false);
		schedule(finish, duration);
	}

	public void onExit() {
		super.onExit();
		CCTouchDispatcher.sharedDispatcher().setDispatchEvents(true);
	}
}
