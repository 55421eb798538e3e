package cn.telsarel.paipai.layers;

import android.view.MotionEvent;

import org.cocos2d.protocols.CCTouchDelegateProtocol;

class ListConfirmTouchDelegate implements CCTouchDelegateProtocol
{
	final ListLayer layer;
	
	/**
	 * Confirm button on the list screen; resetMode runs on touch end only.
	 */
	ListConfirmTouchDelegate(ListLayer layer){
		this.layer = layer;
	}
	
	@Override
	public boolean ccTouchesCancelled(MotionEvent paramMotionEvent) {
		return false;
	}

	@Override
	public boolean ccTouchesEnded(MotionEvent paramMotionEvent) {
		layer.resetMode();
		return true;
	}

	@Override
	public boolean ccTouchesMoved(MotionEvent paramMotionEvent) {
		return false;
	}

	@Override
	public boolean ccTouchesBegan(MotionEvent paramMotionEvent) {
		return false;
	}
	
}
