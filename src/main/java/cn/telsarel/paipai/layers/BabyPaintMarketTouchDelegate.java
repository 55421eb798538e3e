/*
 * Sends a touch that ends to a fixed store listing page in the stock Android browser. Only the end
 * of a touch does anything, and the event itself is never read, so the page opened is the same
 * wherever the tap lands.
 */
package cn.telsarel.paipai.layers;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.MotionEvent;

import org.cocos2d.nodes.CCDirector;
import org.cocos2d.protocols.CCTouchDelegateProtocol;

class BabyPaintMarketTouchDelegate implements CCTouchDelegateProtocol
	{
		final MainLayer mainLayer;

		BabyPaintMarketTouchDelegate(MainLayer mainLayer)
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
			Intent intent = new Intent("android.intent.action.VIEW");
			intent.setData(Uri
					.parse("https://market.android.com/details?id=com.example.babypaint"));
			// The explicit component bypasses the system chooser. This ties the tap to one browser
			// app, and the catch below turns its absence into a silent no-op.
			intent.setClassName("com.android.browser",
					"com.android.browser.BrowserActivity");
			try {
				CCDirector.sharedDirector().getActivity().startActivity(intent);
			} catch (ActivityNotFoundException e) {
				// no stock browser on this device: the tap opens nothing
			}

			return true;
		}

		@Override
		public boolean ccTouchesMoved(MotionEvent event)
		{
			return false;
		}
	}
