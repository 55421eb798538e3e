/*
 * Saves the card in mode 1 when a touch ends, then shares it through WeiboManager.shareToSina. The
 * caption is the current level's music name and the attachment is the layer's card path.
 */
package cn.telsarel.paipai.layers;

import android.view.MotionEvent;

import cn.telsarel.paipai.engine.musicmanager.MucicManager;
import cn.telsarel.paipai.engine.musicmanager.MusicInfo;
import cn.telsarel.paipai.weibo.WeiboManager;

import org.cocos2d.protocols.CCTouchDelegateProtocol;

class PaiPaiWeiboCancelTouchDelegate implements CCTouchDelegateProtocol
	{

		final PaiPaiLayer paiPaiLayer;
		
		PaiPaiWeiboCancelTouchDelegate(PaiPaiLayer paiPaiLayer)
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
			// weibo
			boolean doNext = paiPaiLayer.saveCard(1);
			// If the save fails the handler stops here and returns true; nothing is shared.
			if (!doNext) {
				return true;
			}

			// The level is looked up by the layer's advanced flag and level index, so those fields
			// must still describe the level that was just played.
			MusicInfo musicInfo = MucicManager.getInstance().getMusicInfo(
					paiPaiLayer.isAdvanced, paiPaiLayer.levelIndex);

			WeiboManager.getInstance().shareToSina(musicInfo.musicName,
					paiPaiLayer.cardPath);

			return false;
		}

		@Override
		public boolean ccTouchesMoved(MotionEvent event)
		{
			return false;
		}

	}
