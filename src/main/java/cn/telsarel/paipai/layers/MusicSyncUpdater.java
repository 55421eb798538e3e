/*
 * Runs each frame to keep the PaiPaiLayer in step with the music. It pulls beat entries from
 * AppEngine, spawns a ball when the song reaches each beat's lead time, and ends or defers the end
 * of the game when the song finishes. During the layer's high section it shows a ring of lamps on
 * the beat button. layer.currentDict holds one pending entry, and a new one is fetched only after
 * it is cleared.
 */
package cn.telsarel.paipai.layers;

import android.util.Log;

import cn.telsarel.paipai.engine.AppEngine;
import cn.telsarel.paipai.utils.Logger;

import org.cocos2d.actions.UpdateCallback;
import org.cocos2d.actions.base.CCRepeatForever;
import org.cocos2d.actions.instant.CCCallFuncN;
import org.cocos2d.actions.interval.CCDelayTime;
import org.cocos2d.actions.interval.CCSequence;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.sound.SoundEngine;
import org.cocos2d.types.CGRect;

class MusicSyncUpdater implements UpdateCallback
{
	final PaiPaiLayer layer;

	MusicSyncUpdater(PaiPaiLayer layer){
		this.layer = layer;
	}
	
	@Override
	public void update(float deltaTime) {
		long currentPosition = SoundEngine.sharedEngine().getCurrentSoundPosition();
		
		Logger.log(PaiPaiLayer.logTag,"update ->child count:" + layer.getChildren().size());

		// Part 1. 加载拍子数据 
		if (layer.currentDict == null && layer.playing)
		{
			layer.currentDict = AppEngine.getInstance().nextDict();
			// endWhenEmpty is raised on the fetch that leaves AppEngine finished.
			if (AppEngine.getInstance().isFinished())
			{
				layer.endWhenEmpty = true;
			}
		}

		// Part 2. 绘制拍子内容 
		currentPosition = SoundEngine.sharedEngine().getCurrentSoundPosition();
		if (layer.currentDict == null)
		{
			// 没有拍子  
		}
		if (layer.currentDict != null)
		{
			// 读入下一拍 
			float nextStartTime = AppEngine.getInstance().getTotalDuration();
			// A ball is spawned totalDuration seconds before its beat time, with positions in
			// milliseconds. For value 12.0 and totalDuration 2.0, it spawns once the position
			// passes 10000. A type outside 0 to 3 leaves currentDict set, so no later entry is
			// fetched.
			if ((currentPosition + nextStartTime * 1000.0F) > layer.currentDict.value * 1000.0F)
			{
				 // 创建新的拍子  
				switch (layer.currentDict.type)
				{
				case 0:
					layer.spawnBall(0);
					layer.currentDict = null;
					break;
					
				case 1:
					layer.spawnBall(64);
					layer.currentDict = null;
					break;
					
				case 2:
					layer.spawnBall(32);
					layer.currentDict = null;
					break;
					
				case 3:
					layer.spawnBall(16);
					layer.currentDict = null;
					break;
				}
			}
		} 
		else if(!layer.playing 
				&& Math.abs(
						SoundEngine.sharedEngine().getCurrentSoundPosition() - SoundEngine.sharedEngine().getCurrentSoundDuration()) < 100)
		{
			// While stars are still live, endPending defers the end instead of calling endGame.
			if (layer.liveStars > 0)
			{
				layer.endPending = true;
			}
			else
			{
				Log.i("devlog", "gameOver");
				layer.endGame();
			}
		}

		// Part 3: 绘制背景效果
		if (currentPosition > layer.highStart * 1000.0F 
				&& currentPosition < layer.highEnd * 1000.0F)
		{
			if (!layer.lampsShown)
			{
				layer.lampsShown = true;
				// Sixteen lamps are placed π/8 apart on a circle whose radius is half the button
				// width less 16. Each lamp takes its own 67-by-55 frame of nihongdeng.png and is
				// rotated 90 degrees for lamp 0 and 0 degrees for lamp 4.
				float radius = layer.beatButton.getContentSize().width / 2f - 16f;
				double angle = 0.39269908169872414;
				for (int i = 0; i < 16; i++)
				{
					CCSprite lightSprite = CCSprite.sprite("nihongdeng.png",
							CGRect.make(i * 67f, 0f, 67f, 55f));
					lightSprite.setRotation((float) ((1.5707963267948966D - i * angle) * 180.0D / Math.PI));
					lightSprite
							.setPosition(
									15f + radius + (float) (radius * Math.cos(i * angle)),
									27f + radius + (float) (radius * Math.sin(i * angle)));
					layer.beatButton.addChild(lightSprite);
					lightSprite.runAction(CCRepeatForever.action(CCSequence
							.actions(CCCallFuncN
									.action(layer, "nihongdeng"),
									CCDelayTime.action(0.1f))));
				}
			}
		} else if(currentPosition > layer.highEnd * 1000.0F){
			// lampsShown keeps the ring from being rebuilt every frame and makes it get removed
			// only once after highEnd.
			if (layer.lampsShown)
			{
				layer.beatButton.removeAllChildren(true);
				layer.lampsShown = false;
			}
		}
	}
}
