/*
 * Calls pauseGame(true) on the versus layer when a touch ends; every other phase is ignored.
 */
package cn.telsarel.paipai.layers;

import android.view.MotionEvent;

import org.cocos2d.protocols.CCTouchDelegateProtocol;

class VSLayerEnableTouchDelegate implements CCTouchDelegateProtocol
			{
				final VSLayer vsLayer;

				VSLayerEnableTouchDelegate(VSLayer vsLayer)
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
					vsLayer.pauseGame(true);
					return true;
				}

				@Override
				public boolean ccTouchesMoved(MotionEvent event)
				{
					return false;
				}
			}
