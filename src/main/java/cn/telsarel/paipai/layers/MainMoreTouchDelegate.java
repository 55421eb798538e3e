/*
 * Opens the "more" panel when a touch ends, but only if neither the about panel nor the more panel
 * is already showing.
 */
package cn.telsarel.paipai.layers;

import android.view.MotionEvent;

import org.cocos2d.protocols.CCTouchDelegateProtocol;

class MainMoreTouchDelegate implements CCTouchDelegateProtocol
	{
		final MainLayer mainLayer;

		MainMoreTouchDelegate(MainLayer mainLayer)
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
			// With either panel open the tap is refused and false is returned. This keeps the two
			// panels from stacking and stops the more panel from being shown twice.
			if (mainLayer.aboutShown || mainLayer.moreShown) {
				return false;
			}
			
			mainLayer.showMorePanel();
			
			return true;
		}

		@Override
		public boolean ccTouchesMoved(MotionEvent event)
		{
			return false;
		}

	}
