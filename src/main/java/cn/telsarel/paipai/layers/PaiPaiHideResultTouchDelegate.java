/*
 * Hides the result panel on PaiPaiLayer when a touch ends.
 */
package cn.telsarel.paipai.layers;

import android.view.MotionEvent;

import org.cocos2d.protocols.CCTouchDelegateProtocol;

class PaiPaiHideResultTouchDelegate implements CCTouchDelegateProtocol
			{
				final PaiPaiLayer paiPaiLayer;

				PaiPaiHideResultTouchDelegate(PaiPaiLayer paiPaiLayer)
				{
					this.paiPaiLayer = paiPaiLayer;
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
					paiPaiLayer.hideResultPanel();
					return true;
				}

				@Override
				public boolean ccTouchesMoved(MotionEvent event)
				{
					return false;
				}
			}
