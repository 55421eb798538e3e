// Stand-in for the cocos2d engine (org.cocos2d): plain replacement, not the engine itself.
package org.cocos2d.protocols;

/** Nodes with an opacity (the target type of CCFadeIn/CCFadeOut). */
public interface CCRGBAProtocol {
	void setOpacity(int opacity);

	int getOpacity();
}
