/*
 * Puts the PaiPaiLayer back to a fresh round when a touch ends. Combo and flower effects stop, and
 * the beat button returns to its start state. The current level's sound is released, the game is
 * reset and restarted, and the result screen's buttons and panels are taken off the layer.
 */
package cn.telsarel.paipai.layers;

import android.view.MotionEvent;

import cn.telsarel.paipai.engine.AppEngine;

import org.cocos2d.protocols.CCTouchDelegateProtocol;
import org.cocos2d.sound.SoundEngine;

/***
 * 点击后重新开始游戏
 */
class GameResetTouchDelegate implements CCTouchDelegateProtocol
{
	final PaiPaiLayer layer;

	GameResetTouchDelegate(PaiPaiLayer layer){
		this.layer = layer;
	}

	@Override
	public boolean ccTouchesMoved(MotionEvent event) {
		return false;
	}

	@Override
	public boolean ccTouchesEnded(MotionEvent event) {
		layer.comboSprite.setVisible(false);
		layer.flowerSprite.stopAction(layer.flowerAction);
		// Centres the beat button horizontally on the background, 160 below baseY, at normal
		// scale; removeAllChildren also clears any lamp ring added around it.
		float beatX = 0.0f + PaiPaiLayer.bgWidth / 2.0f;
		float beatY = PaiPaiLayer.baseY - 160.0f;
		layer.beatButton.setPosition(beatX, beatY);
		layer.beatButton.setScale(1.0f);
		layer.beatButton.removeAllChildren(true);
		layer.rainbow.stopAllActions();
		layer.rainbowBall.stopAllActions();
		layer.rainbowRotor.stopAllActions();
		layer.rainbowSun.stopAllActions();
		layer.resetGame();
		SoundEngine.sharedEngine().realesSound(
				AppEngine.getInstance().getResourceId(
						layer.levelIndex));
		layer.dimLayer.setVisible(false);
		layer.dimLayer.setIsTouchEnabled(false);
		layer.start(null);
		// Result buttons stop taking touches before they are removed. Only backButton and
		// albumButton are nulled afterwards, and removeChild with false leaves the removed nodes'
		// actions running.
		layer.onceMoreButton.setIsTouchable(false);
		layer.paipaiButton.setIsTouchable(false);
		layer.backToMenuButton.setIsTouchable(false);
		layer.removeChild(layer.perfectBg, true);
		layer.removeChild(layer.resultTimer, false);
		layer.removeChild(layer.onceMoreButton, false);
		layer.removeChild(layer.paipaiButton, false);
		layer.removeChild(layer.backToMenuButton, false);
		layer.removeChild(layer.accuracyPanel, false);
		layer.removeChild(layer.scorePanel, false);
		layer.removeChild(layer.backButton, false);
		layer.removeChild(layer.cardSprite, false);
		layer.removeChild(layer.albumButton, false);
		layer.backButton = null;
		layer.albumButton = null;
		layer.accuracyPoints = 0;
		layer.accuracy = 0;
		return true;		
	}

	@Override
	public boolean ccTouchesCancelled(MotionEvent event) {
		return false;
	}

	@Override
	public boolean ccTouchesBegan(MotionEvent event) {
		return false;		
	}
}
