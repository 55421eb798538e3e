/*
 * Judges taps on the beat button against the first note in layer.flyingNotes. The note's distance
 * from hitX decides cool, good or miss, which updates accuracy, combo, streaks, score and
 * achievements and shows a rising feedback sprite. A scoring hit may also spawn a touchable bonus
 * star. Every tap, judged or not, plays the beat sound and throws two decorative stars. Touch
 * began presses the button in, touch ended restores it, and moved only logs.
 */
package cn.telsarel.paipai.layers;

import android.view.MotionEvent;

import cn.telsarel.paipai.R;
import cn.telsarel.paipai.db.CustomDbHelper;
import cn.telsarel.paipai.engine.AppEngine;
import cn.telsarel.paipai.engine.achievement.AchieveBean;
import cn.telsarel.paipai.engine.achievement.AchievementManager;
import cn.telsarel.paipai.engine.musicmanager.MucicManager;
import cn.telsarel.paipai.utils.Logger;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.cocos2d.actions.base.CCRepeatForever;
import org.cocos2d.actions.ease.CCEaseExponentialOut;
import org.cocos2d.actions.instant.CCCallFuncN;
import org.cocos2d.actions.interval.CCDelayTime;
import org.cocos2d.actions.interval.CCFadeOut;
import org.cocos2d.actions.interval.CCJumpTo;
import org.cocos2d.actions.interval.CCMoveBy;
import org.cocos2d.actions.interval.CCRotateBy;
import org.cocos2d.actions.interval.CCScaleBy;
import org.cocos2d.actions.interval.CCScaleTo;
import org.cocos2d.actions.interval.CCSequence;
import org.cocos2d.actions.interval.CCSpawn;
import org.cocos2d.nodes.ButtonSprite;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.nodes.CCTextureCache;
import org.cocos2d.protocols.CCTouchDelegateProtocol;
import org.cocos2d.sound.SoundEngine;
import org.cocos2d.types.CGPoint;

/***
 * [按拍按钮]的点击事件代理
 */
class RhythmTouchDelegate implements CCTouchDelegateProtocol
{
	final PaiPaiLayer layer;

	RhythmTouchDelegate(PaiPaiLayer layer){
		this.layer = layer;
	}

	@Override
	public boolean ccTouchesMoved(MotionEvent event) {
		Logger.log("test", "beat.TouchMoved x:" + event.getX() + " ,y:" + event.getY());
		return false;
	}

	@Override
	public boolean ccTouchesEnded(MotionEvent event) {
		// Undoes the press from ccTouchesBegan by restoring the 0.98 scale to 1.0 and hiding the
		// beat effect.
		layer.beatButton.setScale(1.0f);
		layer.beatEffect.setVisible(false);

		Logger.log("kal", "test");
		return true;
	}

	@Override
	public boolean ccTouchesCancelled(MotionEvent event) {
		return false;
	}

	@Override
	public boolean ccTouchesBegan(MotionEvent event) {
		float comboScore;
		// The beat sound and the pressed-in look happen on every tap, before any judging.
		SoundEngine.sharedEngine().playEffect(CCDirector.theApp, R.raw.beatseffect);
		layer.beatButton.setScale(0.98f);
		layer.beatEffect.setVisible(true);
		// Only the oldest flying note is judged, and only when its tag has bit 2 or bit 4 set and
		// none of bits 16, 32 or 64; otherwise no score or feedback is produced.
		if (layer.flyingNotes.size() > 0)
		{
			CCSprite note = (CCSprite) layer.flyingNotes.get(0);
			int tag = note.getTag();
			if (((tag & 2) == 2 || (tag & 4) == 4) && (tag & 112) == 0)
			{
				CCSprite feedback = null;
				
				int hitScore = 0;
				// Hit windows are nested by distance from hitX: under targetHalfWidth - 28 is
				// cool, under targetHalfWidth is good, under targetHalfWidth + 10 is miss, beyond
				// that nothing happens and no feedback is shown.
				if (Math.abs(layer.hitX - note.getPosition().x) < layer.targetHalfWidth - 28.0f)
				{
					// Example with targetHalfWidth 60: a note 20 from hitX is cool, 45 is good, 65
					// is a miss, and 75 is ignored.
					layer.accuracyPoints += 100;
					feedback = CCSprite.sprite("cool.png");
					++layer.comboCount;
					hitScore = 100;
					// The achievement point total is read before the streak checks and again
					// afterwards. showLevelUp therefore gets the total after any achievement
					// updated here, together with the threshold computed from the earlier total.
					int nextThreshold = AchievementManager
							.nextThreshold(CustomDbHelper.getInstance()
									.getAchievePoint());
					// coolStreak counts consecutive cools and is cleared by a good or a miss. The
					// 3004 and 3005 checks fire only on exactly 10 and 100 and need a song
					// difficulty of at least 3. Each achievement is completed only once, stamped
					// with today's date.
					++layer.coolStreak;
					// 连续 cool 达到 10 次时检查成就 3004
					if (layer.coolStreak == 10) {
						if (MucicManager.getInstance().getMusicInfo(layer.isAdvanced,
								layer.levelIndex).getDifficulty() >= 3) {
							AchieveBean achieve = AchievementManager
									.getInstance().getAchieve(3004);
							if (!achieve.isCompleted()) {
								achieve.fillProgress();
								SimpleDateFormat sdf = new SimpleDateFormat(
										"yyyy-MM-dd");
								String date = sdf.format(new Date());
								achieve.setCompleteDate(date);
								achieve.update();
								layer.addAchievement(achieve);
							}
						}
					} else if (layer.coolStreak == 100) {
						// 连续 cool 达到 100 次时检查成就 3005
						if (MucicManager.getInstance().getMusicInfo(layer.isAdvanced,
								layer.levelIndex).getDifficulty() >= 3) {
							AchieveBean achieve = AchievementManager
									.getInstance().getAchieve(3005);
							if (!achieve.isCompleted()) {
								achieve.fillProgress();
								SimpleDateFormat sdf = new SimpleDateFormat(
										"yyyy-MM-dd");
								String date = sdf.format(new Date());
								achieve.setCompleteDate(date);
								achieve.update();
								layer.addAchievement(achieve);
							}
						}
					}
					int newPoint = CustomDbHelper.getInstance()
							.getAchievePoint();
					layer.showLevelUp(newPoint, nextThreshold);
				}
				else if (Math.abs(layer.hitX - note.getPosition().x) < layer.targetHalfWidth)
				{
					// A good scores 60 and keeps the combo going, but breaks the cool streak and
					// allCool; perfect stays true.
					layer.accuracyPoints += 60;
					feedback = CCSprite.sprite("good.png");
					++layer.comboCount;
					hitScore = 60;
					layer.coolStreak = 0;
					layer.allCool = false;
				}
				else if (Math.abs(layer.hitX - note.getPosition().x) < layer.targetHalfWidth + 10.0f)
				{
					// A miss scores nothing, so hitScore stays 0 and the combo-hiding branch below
					// runs.
					feedback = CCSprite.sprite("miss.png");
					layer.comboCount = 0;
					layer.perfect = false;
					layer.allCool = false;
					layer.coolStreak = 0;
				}
				if (feedback != null)
				{
					// Clearing bit 2 (tag & -3) takes the note out of the judging test, so it is
					// not judged again. Notes with bit 4 keep their tag and can be judged again.
					// Example: tag 2 becomes 0, and tag 6 stays 6.
					if ((tag & 4) != 4) {
						tag = tag & -3;
						note.setTag(tag);
					}
					feedback.setVisible(true);
					// The feedback rises 160 while scaling from 0.2 to 1.2 over 0.4 s, fades out
					// over another 0.4 s, and is then removed.
					feedback.setPosition(layer.targetHalfWidth + 20.0f, PaiPaiLayer.baseY
							+ PaiPaiLayer.bgHeight / 2.0f);
					feedback.setScale(0.2f);
					layer.addChild(feedback, 1);
					feedback.runAction(CCSequence.actions(
							CCSpawn.actions(
							CCMoveBy.action(0.4f, CGPoint.ccp(0.0f, 160.0f)),
									CCScaleBy.action(0.4f, 6.0f)),
									CCFadeOut.action(0.4f),
									CCCallFuncN.action(layer, "removeObject")));
					
					// Only cool and good hits reach here: the note is hidden and the explosion
					// particles restart using its texture.
					if (hitScore > 0)
					{
						layer.score += hitScore;
						layer.scoreLabel.setScore(layer.score);
						layer.explodeParticle.stopSystem();
						layer.explodeParticle.setTexture(note.getTexture(),
								note.getTextureRect());
						layer.explodeParticle.resetSystem();
						note.setVisible(false);
						
						// Combo tiers by comboCount: 4-15 is tier 0 (x2), 16-29 tier 1 (x3), 30-59
						// tier 2 (x4), 60 and above tier 3 (x5); the hit counts that many times. The
						// flower action is created once and started on reaching 16.
						if (layer.comboCount > 3) {
							int tier;
							if (layer.comboCount < 16) {
								tier = 0;
								comboScore = hitScore * 2;
							} else if (layer.comboCount < 30) {
								if (layer.comboCount == 16) {
									if (layer.flowerAction == null) {
										layer.flowerAction = CCRepeatForever.action(CCSequence.actions(
												CCCallFuncN.action(layer, "flower_Run"),
												CCDelayTime.action(0.1f)));
									}
									layer.flowerSprite.runAction(layer.flowerAction);
								}
								tier = 1;
								comboScore = hitScore * 3;
							} else if (layer.comboCount < 60) {
								tier = 2;
								comboScore = hitScore * 4;
							} else {
								tier = 3;
								comboScore = hitScore * 5;
							}
							// Only the extra beyond the base hit is added, because hitScore was
							// already added above. A cool at combo 20 gives comboScore 300 and
							// adds 200 more.
							layer.score += (int) comboScore - hitScore;
							layer.scoreLabel.setScore(layer.score);
							// Combo textures are reloaded only when the tier changes, while
							// comboLabel shows the raw comboCount on every hit.
							if (layer.combo != tier) {
								layer.combo = tier;
								layer.comboLabel.setTexture(CCTextureCache.sharedTextureCache()
										.addImage("combo_num" + (tier)
												+ ".png"));
								layer.comboSprite.setTexture(CCTextureCache.sharedTextureCache()
										.addImage("combo" + (tier)
												+ ".png"));
							}
							layer.comboSprite.setVisible(true);
							layer.comboSprite.runAction(CCSequence.actions(
									CCScaleTo.action(0.1f, 1.1f),
									CCScaleTo.action(0.1f, 1.0f)));
							layer.comboLabel.setString(String
									.valueOf(layer.comboCount));
						}
						// About a 30% chance per scoring hit to spawn a touchable star;
						// liveStars counts it so the game does not end while stars are still
						// live.
						if (AppEngine.rollChance(0.3f))
						{
							float starScale = 0.9f + AppEngine.randomFloat(0.3f);
							ButtonSprite bigStar = ButtonSprite
									.createInstance("big_star.png", null);
							++layer.liveStars;
							bigStar.registerCallBack(new StarTouchHandler(this,
									bigStar));
							bigStar.setScale(starScale);
							// A coin flip places the star either left or right of the beat button.
							// On the left it starts between x 50 and the button's left edge and
							// jumps 240 to 350 high. On the right it starts between the button's
							// right edge and bgWidth - 50 and jumps 240 to 400 high. Either way it
							// drifts up to 100 sideways, turns up to 200 degrees over 3 s, and
							// ends in removeBigStar.
							if (AppEngine.rollChance(0.5f))
							{
								bigStar.setPosition(
										AppEngine.randomInt(
												50,
												(int) (layer.beatButton.getPosition().x - layer.beatButton
														.getContentSize().width / 2.0f)),
										0.0f);
								layer.addChild(bigStar, 2);
								bigStar.runAction(CCSequence.actions(
										CCEaseExponentialOut
												.action(CCSpawn
														.actions(CCJumpTo
																.action(3.0f,
																		CGPoint.ccp(
																				bigStar
																						.getPosition().x
																						+ AppEngine
																								.randomInt(
																										-100,
																										100),
																				0.0f),
																		AppEngine
																				.randomInt(
																						240,
																						350),
																		1),
																CCRotateBy
																		.action(3.0f,
																				AppEngine
																						.randomInt(
																								-200,
																								200)))),
										CCCallFuncN.action(layer, "removeBigStar")));
							}
							else
							{
								bigStar
										.setPosition(
												AppEngine
														.randomInt(
																(int) (layer.beatButton
																		.getPosition().x
																		+ layer.beatButton
																				.getContentSize().width / 2.0f),
																(int) PaiPaiLayer.bgWidth - 50),
												0.0f);
								layer.addChild(bigStar, 2);
								bigStar
										.runAction(CCSequence
												.actions(CCEaseExponentialOut
														.action(CCSpawn
																.actions(CCJumpTo
																		.action(3.0f,
																				CGPoint.ccp(
																						bigStar
																								.getPosition().x
																								+ AppEngine
																										.randomInt(
																												-100,
																												100),
																						0.0f),
																				AppEngine
																						.randomInt(
																								240,
																								400),
																				1),
																		CCRotateBy
																				.action(3.0f,
																						AppEngine
																								.randomInt(
																										-200,
																										200)))),
														CCCallFuncN.action(
																layer, "removeBigStar")));
							}
						}								
					
					}
					else
					{
						// A miss hides the combo display and stops the flower; comboCount was
						// already zeroed above.
						layer.comboSprite.setVisible(false);
						if (layer.flowerAction != null)
						{
							layer.flowerSprite.stopAction(layer.flowerAction);
						}
					}
				}
			}
		}
		// Two decorative stars are thrown on every tap, whether or not a note was judged. One
		// starts somewhere left of the beat button, and the other starts between the button's x
		// plus its full width and bgWidth. Each jumps 200 to 300 high for 3 s and is then removed.
		CCSprite leftStar = CCSprite.sprite("star.png");
		leftStar.setAnchorPoint(0.5f, 0.5f);
		leftStar
				.setPosition(
						AppEngine
								.randomBelow((int) (layer.beatButton.getPosition().x - layer.beatButton
										.getContentSize().width / 2.0f)),
						0.0f);
		layer.addChild(leftStar);
		// Spin direction follows the sideways drift: a rightward drift turns 100 to 200 degrees
		// one way, and a leftward or zero drift turns 100 to 200 degrees the other way.
		int randomValue = AppEngine.randomInt(-80, 80);
		leftStar.runAction(CCSequence.actions(CCEaseExponentialOut.action(CCSpawn
				.actions(CCJumpTo.action(3.0f, CGPoint.ccp(leftStar
						.getPosition().x + randomValue, 0.0f), AppEngine
						.randomInt(200, 300), 1), CCRotateBy.action(3.0f,
								(randomValue > 0 ? AppEngine.randomInt(100, 200) : AppEngine
										.randomInt(-200, -100))))), CCCallFuncN
		.action(layer, "removeObject")));
		CCSprite rightStar = CCSprite.sprite("star.png");
		rightStar.setAnchorPoint(0.5f, 1.0f);
		rightStar
				.setPosition(
						AppEngine.randomInt(
								(int) (layer.beatButton.getPosition().x + layer.beatButton
										.getContentSize().width),
										(int) PaiPaiLayer.bgWidth), 0.0f);
		layer.addChild(rightStar);
		randomValue = AppEngine.randomInt(-100, 100);
		rightStar.runAction(CCSequence.actions(CCEaseExponentialOut.action(CCSpawn
				.actions(CCJumpTo.action(3.0f, CGPoint.ccp(rightStar
						.getPosition().x + randomValue, 0.0f), AppEngine
						.randomInt(200, 300), 1), CCRotateBy.action(3.0f,
								(randomValue > 0 ? AppEngine.randomInt(100, 200) : AppEngine
										.randomInt(-200, -100))))), CCCallFuncN
		.action(layer, "removeObject")));
		return true;
	}
}
