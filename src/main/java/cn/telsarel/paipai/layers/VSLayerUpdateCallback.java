/*
 * Drives the versus layer each frame. It pulls the next beat entry from AppEngine and spawns it
 * early by the lead duration. It also ends the game when the song finishes and shows neon lamps
 * while the song is inside the layer's highlight window. It reads and writes VSLayer fields
 * directly (dataDict, playing, stopping, lampsShown, gameOverPending), so those fields are state
 * shared by both classes.
 */
package cn.telsarel.paipai.layers;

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

class VSLayerUpdateCallback implements UpdateCallback
{

	final VSLayer vsLayer;

	VSLayerUpdateCallback(VSLayer vsLayer)
	{
		this.vsLayer = vsLayer;
	}

	@Override
	public void update(float delta)
	{
		Logger.log(VSLayer.logTag, "update ->child count:"
				+ vsLayer.getChildren().size());

		// An entry is fetched only when none is pending, so at most one is held at a time.
		// stopping is raised right after the fetch that leaves the engine finished.
		if (vsLayer.dataDict == null && vsLayer.playing) {
			vsLayer.dataDict = AppEngine.getInstance().nextDict();

			if (AppEngine.getInstance().isFinished()) {
				vsLayer.stopping = true;
			}
		}

		long currentTime = SoundEngine.sharedEngine()
				.getCurrentSoundPosition();

		if (vsLayer.dataDict != null) {
			// spawn the pending beat once its time is within the lead duration
			if (currentTime + AppEngine.getInstance().getTotalDuration() * 1000.0f > vsLayer.dataDict.value * 1000.0f) {
				switch (vsLayer.dataDict.type) {
				case 0:
					vsLayer.spawnBeat(0);
					vsLayer.dataDict = null;
					break;
				case 1:
					vsLayer.spawnBeat(64);
					vsLayer.dataDict = null;
					break;
				case 2:
					vsLayer.spawnBeat(32);
					vsLayer.dataDict = null;
					break;
				case 3:
					vsLayer.spawnBeat(16);
					vsLayer.dataDict = null;
					break;
				}
			}
		} else if (vsLayer.playing) {

		} else {
			// Once play has stopped and nothing is pending, the song counts as finished when its
			// position is within 100 of its duration. If left big stars remain, the game over is
			// deferred through gameOverPending instead of shown at once.
			if (Math.abs(SoundEngine.sharedEngine()
					.getCurrentSoundPosition()
					- SoundEngine.sharedEngine().getCurrentSoundDuration()) < 100) {
				if (vsLayer.leftBigStarCount > 0) {
					vsLayer.gameOverPending = true;
				} else {
					vsLayer.showGameOver();
				}
			}
		}

		// lampsShown makes the lamps get built only once per pass through the window, even though
		// this check runs every frame.
		if (currentTime > vsLayer.highStart * 1000.0f
				&& currentTime < vsLayer.highEnd * 1000.0f) {
			if (!vsLayer.lampsShown) {
				vsLayer.lampsShown = true;

				float lampRadius = vsLayer.leftBeatButton.getContentSize().width / 2.0f - 16.0f;
				double radian = 0.0;

				// place 16 neon frames on a half circle around each button
				for (int i = 0; i < 32; ++i) {
					// Lamps 0–15 go on the left button and 16–31 on the right. k = i % 16 picks
					// the 67×55 frame from the strip and an angle k·π/8, from 0 to 15π/8. Example:
					// k = 4 gives π/2, rotation 0°, and position (15 + r, 27 + 2r), with r the
					// lamp radius.
					CCSprite lamp = CCSprite.sprite("nihongdeng.png",
							CGRect.make(67.0f * (i % 16), 0.0f, 67.0f, 55.0f));
					radian = (i % 16) * (Math.PI / 8.0);
					lamp.setRotation((float) ((Math.PI / 2.0 - radian)
							* 180.0 / Math.PI));
					lamp.setPosition(15.0f + lampRadius
							+ (float) (Math.cos(radian) * lampRadius),
							(float) (Math.sin(radian) * lampRadius)
									+ (27.0f + lampRadius));

					(i < 16 ? vsLayer.leftBeatButton : vsLayer.rightBeatButton).addChild(lamp);

					// Each lamp calls VSLayer's nihongdeng method, looked up by name, every 0.1 s
					// until it is removed.
					lamp.runAction(CCRepeatForever.action(
							CCSequence.actions(
									CCCallFuncN.action(vsLayer,
											"nihongdeng"),
									CCDelayTime.action(0.1f))));
				}
			}
		} else {
			if (currentTime > vsLayer.highEnd * 1000.0f
					&& vsLayer.lampsShown) {
				// removeAllChildren clears every child of both buttons, not only the lamps. The
				// flag is then reset so the next pass through the window builds them again.
				vsLayer.leftBeatButton.removeAllChildren(true);
				vsLayer.rightBeatButton.removeAllChildren(true);

				vsLayer.lampsShown = false;
			}
		}
	}
}
