/*
 * Touch delegate for the ListLayer action button: a touch that ends on it starts versus mode
 * through startVersus, and only that phase is consumed.
 */
package cn.telsarel.paipai.layers;

import android.view.MotionEvent;

import org.cocos2d.protocols.CCTouchDelegateProtocol;

class ListActionTouchDelegate implements CCTouchDelegateProtocol
{
	final ListLayer layer;
	
	ListActionTouchDelegate(ListLayer layer){
		this.layer = layer;
	}
	
	@Override
	public boolean ccTouchesBegan(MotionEvent event) {
		return false;
	}

	@Override
	public boolean ccTouchesCancelled(MotionEvent event) {
		return false;
	}

	@Override
	public boolean ccTouchesEnded(MotionEvent event) {
		layer.startVersus();
		return true;
	}

	@Override
	public boolean ccTouchesMoved(MotionEvent event) {
		return false;
	}
}
