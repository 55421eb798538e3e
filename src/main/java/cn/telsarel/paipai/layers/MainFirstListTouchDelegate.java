/*
 * Handles a tap on the left beat button of the main menu. It locks the menu, plays a beat sound,
 * selects level 0, and then animates its way to the list scene.
 */
package cn.telsarel.paipai.layers;

import android.view.MotionEvent;

import cn.telsarel.paipai.engine.AppEngine;
import cn.telsarel.paipaiadb.R;

import org.cocos2d.actions.instant.CCCallFuncN;
import org.cocos2d.actions.interval.CCDelayTime;
import org.cocos2d.actions.interval.CCMoveTo;
import org.cocos2d.actions.interval.CCScaleTo;
import org.cocos2d.actions.interval.CCSequence;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.protocols.CCTouchDelegateProtocol;
import org.cocos2d.sound.SoundEngine;
import org.cocos2d.types.CGPoint;

class MainFirstListTouchDelegate implements CCTouchDelegateProtocol
	{

		final MainLayer mainLayer;

		MainFirstListTouchDelegate(MainLayer mainLayer)
		{
			this.mainLayer = mainLayer;
		}

		@Override
		public boolean ccTouchesBegan(MotionEvent event)
		{
			// Touch is turned off first so a second tap cannot start another transition while this
			// one's animations run.
			mainLayer.setIsTouchEnabled(false);
			SoundEngine.sharedEngine()
					.playEffect(CCDirector.theApp, R.raw.beat);

			// The target is taken from beatButtonRight's content size: the centre x, and the
			// centre y raised by 20. For a 200×160 button that is (100, 100), reached in 0.5 s.
			mainLayer.beatFaceLeft.runAction(CCMoveTo.action(0.5f, CGPoint.make(
					mainLayer.beatButtonRight.getContentSize().width / 2,
					mainLayer.beatButtonRight.getContentSize().height / 2
							+ 20.0f)));

			AppEngine.getInstance().setSelectedLevel(0);

			// The button shrinks to 0.7 in 0.6 s, waits 0.1 s, and then calls gotoListScene on
			// mainLayer. That method is looked up by name at run time, so renaming it breaks this
			// only when the tap happens.
			mainLayer.beatButtonLeft.runAction(CCSequence.actions(
					CCScaleTo.action(0.6f, 0.7f), CCDelayTime.action(0.1f),
					CCCallFuncN.action(mainLayer, "gotoListScene")));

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
			return true;
		}

		@Override
		public boolean ccTouchesMoved(MotionEvent event)
		{
			return false;
		}

	}
