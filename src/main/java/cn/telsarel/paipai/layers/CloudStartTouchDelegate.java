/*
 * Handles the first tap on the start cloud. The button sprite is removed, the flower starts
 * spinning a full turn every 4 seconds, all four cloud layers start drifting, and the layer's game
 * is started. Only the touch-began phase is consumed; the other phases return false so they pass
 * on.
 */
package cn.telsarel.paipai.layers;

import android.view.MotionEvent;

import org.cocos2d.actions.base.CCRepeatForever;
import org.cocos2d.actions.instant.CCCallFuncND;
import org.cocos2d.actions.interval.CCMoveBy;
import org.cocos2d.actions.interval.CCRotateBy;
import org.cocos2d.actions.interval.CCSequence;
import org.cocos2d.nodes.ButtonSprite;
import org.cocos2d.protocols.CCTouchDelegateProtocol;
import org.cocos2d.types.CGPoint;

class CloudStartTouchDelegate implements CCTouchDelegateProtocol
{
	final PaiPaiLayer layer;
	final ButtonSprite sprite;
	
	CloudStartTouchDelegate(PaiPaiLayer layer, ButtonSprite sprite){
		this.layer = layer;
		this.sprite = sprite;
	}

	@Override
	public boolean ccTouchesBegan(MotionEvent event)
	{
		layer.removeObject(sprite);
		layer.flowerSprite.runAction(CCRepeatForever
				.action(CCRotateBy.action(4.0f, 360.0f)));
		// Front clouds drift left and back clouds drift right. Cloud B travels twice the distance
		// in twice the time, so A and B move at the same speed. Each move ends with a call to
		// changeCloud, passed false for a front cloud and true for a back cloud.
		layer.cloudFrontA.runAction(CCSequence.actions(
				CCMoveBy.action(30.0f,
						CGPoint.ccp(-layer.cloudFrontA.getContentSize().width, 0.0f)),
						CCCallFuncND.action(layer, "changeCloud", Boolean.valueOf(false))));
		layer.cloudFrontB.runAction(CCSequence.actions(
				CCMoveBy.action(60.0f,
						CGPoint.ccp(-2.0f * layer.cloudFrontB.getContentSize().width,
								0.0f)), CCCallFuncND.action(layer, "changeCloud",
										Boolean.valueOf(false))));
		layer.cloudBackA.runAction(CCSequence.actions(
				CCMoveBy.action(30.0f,
						CGPoint.ccp(layer.cloudFrontA.getContentSize().width, 0.0f)),
						CCCallFuncND.action(layer, "changeCloud", Boolean.valueOf(true))));
		layer.cloudBackB.runAction(CCSequence.actions(
				CCMoveBy.action(60.0f,
						CGPoint.ccp(2.0f * layer.cloudFrontB.getContentSize().width, 0.0f)),
						CCCallFuncND.action(layer, "changeCloud", Boolean.valueOf(true))));
		layer.start(null);
		return true;
	}

	@Override
	public boolean ccTouchesCancelled(MotionEvent event) {
		return false;
	}

	@Override
	public boolean ccTouchesEnded(MotionEvent event) {
		return false;
	}

	@Override
	public boolean ccTouchesMoved(MotionEvent event) {
		return false;
	}
}
