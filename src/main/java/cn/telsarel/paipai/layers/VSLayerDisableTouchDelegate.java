/*
 * Calls pauseGame(false) on the versus layer when a touch ends; every other phase is ignored.
 */
package cn.telsarel.paipai.layers;

import android.view.MotionEvent;

import org.cocos2d.protocols.CCTouchDelegateProtocol;

class VSLayerDisableTouchDelegate implements CCTouchDelegateProtocol
			{
				final VSLayer vsLayer;

				VSLayerDisableTouchDelegate(VSLayer vsLayer)
				{
					this.vsLayer = vsLayer;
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
					vsLayer.pauseGame(false);
					return true;
				}

				@Override
				public boolean ccTouchesMoved(MotionEvent event)
				{
					return false;
				}
			}
