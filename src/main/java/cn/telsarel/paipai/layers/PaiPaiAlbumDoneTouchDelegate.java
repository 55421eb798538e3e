/*
 * Saves the result card in mode 0 when a touch ends. If the save reports success, it turns the
 * album button off and shows its "done" image.
 */
package cn.telsarel.paipai.layers;

import android.view.MotionEvent;

import org.cocos2d.nodes.CCSprite;
import org.cocos2d.protocols.CCTouchDelegateProtocol;

class PaiPaiAlbumDoneTouchDelegate implements CCTouchDelegateProtocol
	{

		final PaiPaiLayer paiPaiLayer;

		PaiPaiAlbumDoneTouchDelegate(PaiPaiLayer paiPaiLayer)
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
			// saveCard's result decides whether to go on. On false the button stays live, so the
			// user can tap again.
			boolean doNext = paiPaiLayer.saveCard(0);
			if (doNext) {
				// The button is made untouchable and gets a disabled sprite before disable() is
				// called, so it both stops responding and shows the done image. This blocks a
				// second save of the same card.
				paiPaiLayer.albumButton.setIsTouchable(false);
				CCSprite albumButtonDisable = CCSprite
						.sprite("album_done.png");
				paiPaiLayer.albumButton.setDisableSprite(albumButtonDisable);
				paiPaiLayer.albumButton.disable();
			}

			return true;
		}

		@Override
		public boolean ccTouchesMoved(MotionEvent event)
		{
			return false;
		}

	}
