/*
 * Brings up the feedback layer on MainLayer when a touch ends.
 */
package cn.telsarel.paipai.layers;

import android.view.MotionEvent;

import org.cocos2d.protocols.CCTouchDelegateProtocol;

class MainResetTouchDelegate implements CCTouchDelegateProtocol
	{
		final MainLayer mainLayer;

		MainResetTouchDelegate(MainLayer mainLayer)
		{
			this.mainLayer = mainLayer;
		}

		@Override
		public boolean ccTouchesBegan(MotionEvent event)
		{
			return false;
		}

		@Override
		public boolean ccTouchesCancelled(MotionEvent event)
		{
			return false;
		}

		@Override
		public boolean ccTouchesEnded(MotionEvent event)
		{
			// Feedback is paused before the layer is shown; the two calls run in that order on
			// every tap.
			mainLayer.pauseFeedback();
			mainLayer.showFeedbackLayer();
			return true;
		}

		@Override
		public boolean ccTouchesMoved(MotionEvent event)
		{
			return false;
		}
	}
