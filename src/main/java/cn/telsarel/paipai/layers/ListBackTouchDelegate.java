/*
 * Touch delegate for the ListLayer back button: when the touch ends it asks the SceneManager
 * singleton to switch to the main scene, consuming only that phase.
 */
package cn.telsarel.paipai.layers;

import android.view.MotionEvent;

import org.cocos2d.protocols.CCTouchDelegateProtocol;

class ListBackTouchDelegate implements CCTouchDelegateProtocol
{
	final ListLayer layer;
	
	ListBackTouchDelegate(ListLayer layer){
		this.layer = layer;
	}
	
	@Override
	public boolean ccTouchesCancelled(MotionEvent event) {
		return false;
	}

	@Override
	public boolean ccTouchesEnded(MotionEvent event) {
		SceneManager.getInstance().switchToMain();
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
