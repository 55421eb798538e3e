/*
 * Touch delegate that pauses the PaiPaiLayer game when a touch ends on its button; it consumes
 * only the ended phase and returns false for began, moved and cancelled.
 */
package cn.telsarel.paipai.layers;

import android.view.MotionEvent;

import org.cocos2d.protocols.CCTouchDelegateProtocol;

/***
 * 点击后暂停游戏
 */
class GameEndTouchDelegate implements CCTouchDelegateProtocol
{
	final PaiPaiLayer layer;

	GameEndTouchDelegate(PaiPaiLayer layer){
		this.layer = layer;
	}

	@Override
	public boolean ccTouchesMoved(MotionEvent event) {
		return false;
	}

	@Override
	public boolean ccTouchesEnded(MotionEvent event) {
		layer.pauseGame();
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
