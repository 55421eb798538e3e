/*
 * Closes the about panel on MainLayer when a touch ends; a touch start returns true and changes
 * nothing.
 */
package cn.telsarel.paipai.layers;

import android.view.MotionEvent;

import org.cocos2d.protocols.CCTouchDelegateProtocol;

class MainBeginTouchDelegate implements CCTouchDelegateProtocol
	{
		final MainLayer mainLayer;

		MainBeginTouchDelegate(MainLayer mainLayer)
		{
			this.mainLayer = mainLayer;
		}

		@Override
		public boolean ccTouchesBegan(MotionEvent event)
		{
			return true;
		}

		@Override
		public boolean ccTouchesCancelled(MotionEvent event)
		{
			return false;
		}

		@Override
		public boolean ccTouchesEnded(MotionEvent event)
		{
			mainLayer.hideAboutPanel();
			return true;
		}

		@Override
		public boolean ccTouchesMoved(MotionEvent event)
		{
			return false;
		}
	}
