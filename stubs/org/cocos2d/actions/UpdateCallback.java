// Stand-in for the cocos2d engine (org.cocos2d): plain replacement, not the engine itself.
package org.cocos2d.actions;

public interface UpdateCallback {
	void update(float dt);
}
