/*
 * Builds the splash layer: one background sprite, picked by today's date and pinned at the
 * bottom-left corner.
 */
package cn.telsarel.paipai.layers;

import android.text.format.Time;
import android.util.Log;

import cn.telsarel.paipaiadb.MainActivity;

import org.cocos2d.nodes.CCSprite;

public class SplashLayer extends BaseLayer {

	public SplashLayer()
	{
		super();
		
		Time systemTime = new Time();
		systemTime.setToNow();
		
		int month = systemTime.month;
		int monthday = systemTime.monthDay;
		
		Log.i("debugtag", "\u6708:" + month + "\u65e5:" + monthday);
		
		CCSprite bgSprite = null;
		// Time.month counts from 0, so this matches one day of the sixth month and the last three
		// days of the fifth. On a match, the shared MainActivity.appFlag is set to 1 and the
		// alternate image is used.
		if ((month == 5 && monthday == 1) || (month == 4 && monthday == 29)
				|| (month == 4 && monthday == 30) || (month == 4 && monthday == 31)) {
			MainActivity.appFlag = 1;
			bgSprite = CCSprite.sprite("splash61.png");
		} else {
			bgSprite = CCSprite.sprite("splash.png");
		}
		
		// With anchor and position both at zero, the image's lower-left corner sits on the layer's
		// origin.
		bgSprite.setAnchorPoint(0.0f, 0.0f);
		bgSprite.setPosition(0.0f, 0.0f);
		addChild(bgSprite);
		
	}

}
