/*
 * Base layer that applies the shared screen scale and anchors at bottom-left.
 */
package cn.telsarel.paipai.layers;

import org.cocos2d.layers.CCLayer;

public abstract class BaseLayer extends CCLayer {
	public BaseLayer() {
		super();
		
		this.setScale(SceneManager.screenScale);
		this.setAnchorPoint(0, 0);
	}
}
