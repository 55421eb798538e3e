/*
 * Touch delegate for the ListLayer confirm button: a touch that ends on it calls resetMode on the
 * layer, and only that phase is consumed.
 */
package cn.telsarel.paipai.layers;

import android.view.MotionEvent;

import org.cocos2d.protocols.CCTouchDelegateProtocol;

class ListConfirmTouchDelegate implements CCTouchDelegateProtocol
{
	final ListLayer layer;
	
	ListConfirmTouchDelegate(ListLayer layer){
		this.layer = layer;
	}
	
	@Override
	public boolean ccTouchesCancelled(MotionEvent event) {
		return false;
	}

	@Override
	public boolean ccTouchesEnded(MotionEvent event) {
		layer.resetMode();
		return true;
	}

	@Override
	public boolean ccTouchesMoved(MotionEvent event) {
		return false;
	}

	@Override
	public boolean ccTouchesBegan(MotionEvent event) {
		return false;
	}
	
}
