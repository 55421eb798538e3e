/*
 * Runs one round of a tap-along rhythm game as a cocos2d colour layer: the constructor builds the
 * scenery, beat strip, buttons and rainbow rig, onEnter either shows a first-run guide or calls
 * start, and start plays the song and schedules noteTimer and spawnTimer, callback objects bound
 * to this layer. Each note slides left across the strip and ends in resetYinfu, which treats unhit
 * normal notes as misses, starts the rainbow chain triggerRainbow, rainbowing, endrainbowing,
 * endRainbow for rainbow notes, and clears playing once endWhenEmpty is set and the strip is
 * empty. Pausing, the resume countdown, the end screen, achievement popups and the saved score
 * card all read and write the same shared fields, chiefly score, perfect, allCool, flyingNotes and
 * rainbowState. Many steps are wired by method name through CCCallFuncN, CCCallFuncND and
 * CCMenuItemImage, so those public methods must keep their names and Object parameters.
 */
package cn.telsarel.paipai.layers;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.MotionEvent;

import cn.telsarel.paipai.R;
import cn.telsarel.paipai.beans.Dict;
import cn.telsarel.paipai.db.CustomDbHelper;
import cn.telsarel.paipai.engine.AppEngine;
import cn.telsarel.paipai.engine.achievement.AchieveBean;
import cn.telsarel.paipai.engine.achievement.AchievementManager;
import cn.telsarel.paipai.engine.achievement.AwardBean;
import cn.telsarel.paipai.engine.achievement.IAchieve;
import cn.telsarel.paipai.engine.musicmanager.MucicManager;
import cn.telsarel.paipai.engine.musicmanager.MusicInfo;
import cn.telsarel.paipai.nodes.MyScoresLabelAtlas;
import cn.telsarel.paipai.particles.MyExploreParticle;
import cn.telsarel.paipai.utils.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.cocos2d.actions.CCProgressTimer;
import org.cocos2d.actions.UpdateCallback;
import org.cocos2d.actions.base.CCFiniteTimeAction;
import org.cocos2d.actions.base.CCRepeatForever;
import org.cocos2d.actions.ease.CCEaseBounceOut;
import org.cocos2d.actions.ease.CCEaseExponentialIn;
import org.cocos2d.actions.instant.CCCallFuncN;
import org.cocos2d.actions.instant.CCCallFuncND;
import org.cocos2d.actions.interval.CCAnimate;
import org.cocos2d.actions.interval.CCDelayTime;
import org.cocos2d.actions.interval.CCFadeIn;
import org.cocos2d.actions.interval.CCFadeOut;
import org.cocos2d.actions.interval.CCJumpBy;
import org.cocos2d.actions.interval.CCMoveBy;
import org.cocos2d.actions.interval.CCMoveTo;
import org.cocos2d.actions.interval.CCProgressFromTo;
import org.cocos2d.actions.interval.CCRotateBy;
import org.cocos2d.actions.interval.CCRotateTo;
import org.cocos2d.actions.interval.CCScaleBy;
import org.cocos2d.actions.interval.CCScaleTo;
import org.cocos2d.actions.interval.CCSequence;
import org.cocos2d.actions.interval.CCSpawn;
import org.cocos2d.actions.interval.CCTintTo;
import org.cocos2d.layers.CCColorLayer;
import org.cocos2d.menus.CCMenu;
import org.cocos2d.menus.CCMenuItemImage;
import org.cocos2d.nodes.ButtonSprite;
import org.cocos2d.nodes.CCAnimation;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCLabel;
import org.cocos2d.nodes.CCLabelAtlas;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.nodes.CCTextureCache;
import org.cocos2d.particlesystem.CCParticleExplosion;
import org.cocos2d.sound.SoundEngine;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGRect;
import org.cocos2d.types.ccColor3B;
import org.cocos2d.types.ccColor4B;
import org.cocos2d.types.ccColor4F;

/**
 * Implements UpdateCallback so that schedule(this, 3F) makes update show one queued achievement
 * popup every 3 seconds; positions set in this class are in the layer's own units, before the
 * screen scale the constructor applies.
 */
public class PaiPaiLayer extends CCColorLayer implements UpdateCallback {

	public static final String logTag = PaiPaiLayer.class.getSimpleName();
	/**
	 * Picks one of eight tone resources by integer division of points by 4430: quotients 0 to 7
	 * give tones 1 to 8, and any other quotient, including a negative one, falls back to tone 1.
	 * For example 9000 / 4430 = 2 gives rainbow_tone_3, while 40000 / 4430 = 9 goes back to
	 * rainbow_tone_1. These are the eight tones onEnter preloads in advanced mode.
	 */
	final int ballResId(int points) {
		int resId;
		switch (points / 4430) {
		case 0:
			resId = R.raw.rainbow_tone_1;
			break;
		case 1:
			resId = R.raw.rainbow_tone_2;
			break;
		case 2:
			resId = R.raw.rainbow_tone_3;
			break;
		case 3:
			resId = R.raw.rainbow_tone_4;
			break;
		case 4:
			resId = R.raw.rainbow_tone_5;
			break;
		case 5:
			resId = R.raw.rainbow_tone_6;
			break;
		case 6:
			resId = R.raw.rainbow_tone_7;
			break;
		case 7:
			resId = R.raw.rainbow_tone_8;
			break;
		default:
			resId = R.raw.rainbow_tone_1;
		}
		return resId;
	}

	/**
	 * Clears per-round state for a replay and, unlike loadLevel, leaves playing set to true.
	 * rainbowState -1 lets spawnBall accept notes again, and the colour set last is the one the
	 * constructor gives the layer, which the tint in start changes late in a song.
	 */
	final void resetGame() {
		score = 0;
		scoreLabel.reset();
		menuShown = false;
		paused = false;
		playing = true;
		endWhenEmpty = false;
		currentDict = null;

		comboCount = 0;
		coolStreak = 0;
		starsCollected = 0;
		perfect = true;
		allCool = true;

		accuracyPoints = 0;
		rainbowState = -1;
		spawnCount = 0;
		setColor(ccColor3B.ccc3(255, 0xbf, 0xc7));
	}

	/**
	 * Empties the strip for a new game. Each note is removed with cleanup, which in cocos2d stops
	 * its running move sequence, so its resetYinfu callback cannot fire later and count a miss in
	 * the new round; the list is cleared only after the loop because the loop reads it by index.
	 * The dim layer is hidden and made untouchable again and flowerAction is stopped on
	 * flowerSprite.
	 */
	private void clearNotes() {
		pauseMenu.setVisible(false);
		comboSprite.setVisible(false);
		AppEngine.getInstance().reset();
		int nsize = flyingNotes.size();
		for (int i = 0; i < nsize; i++) {
			removeChild((CCNode) flyingNotes.get(i), true);
		}

		flyingNotes.clear();
		dimLayer.setVisible(false);
		dimLayer.setIsTouchEnabled(false);
		flowerSprite.stopAction(flowerAction);
	}

	/**
	 * Advances achievement 3011 as a day streak once at least two achievements of type 1 are
	 * complete; the scan stops as soon as it has counted two. With earlier progress the stored
	 * completion date decides: completed yesterday adds one, completed on an earlier day restarts
	 * at 1, and completed today changes nothing, so the streak grows at most once per day. With no
	 * progress it starts at 1. showResult calls this only on the round that completes daily
	 * practice.
	 */
	private void checkAchievements() {
		ArrayList list = AchievementManager.getInstance().getAchieves();
		int nsize = list.size();
		int completedCount = 0;
		for (int i = 0; i < nsize; i++) {
			if (((AchieveBean) list.get(i)).getType() == 1
					&& ((AchieveBean) list.get(i)).isCompleted()) {
				completedCount++;
				if (completedCount >= 2)
					break;
			}
		}

		if (completedCount >= 2) {
			AchieveBean achievement;
			achievement = AchievementManager.getInstance().getAchieve(3011);
			if (!achievement.isCompleted()) {
				if (achievement.getTodayProgress() > 0) {
					Date date = null;
					SimpleDateFormat simpledateformat = new SimpleDateFormat(
							"yyyy-MM-dd");
					// A date that fails to parse is only logged, and date is still null when it is
					// passed to isYesterday and isToday.
					try {
						date = simpledateformat.parse(achievement.getCompleteDate());
					} catch (ParseException e) {
						Logger.log(logTag, e.toString());
					}
					if (AppEngine.isYesterday(date)) {
						achievement.setProgress(1 + achievement.getTodayProgress());
						achievement.markCompletedOn(new Date());
						achievement.update();
					} else if (!AppEngine.isToday(date)) {
						achievement.setProgress(1);
						achievement.markCompletedOn(new Date());
						achievement.update();
					}
				} else {
					achievement.setProgress(1 + achievement.getTodayProgress());
					achievement.markCompletedOn(new Date());
					achievement.update();
				}
				// Reaching the goal both queues the popup through addAchievement, which also
				// credits its points, and opens award 4.
				if (achievement.isCompleted()) {
					addAchievement(achievement);
					AwardBean award = AchievementManager.getInstance().getAward(4);
					award.setOpen(true);
					award.update();
				}

			}
		}
	}

	/**
	 * Spawns one note just past the right edge of the strip unless the game is paused or a rainbow
	 * is under way, which is why pauseGame can leave spawnTimer scheduled. A flag with none of the
	 * 0x70 bits gives a normal note from createBall and raises spawnCount, the advanced-mode
	 * accuracy divisor; a rainbow flag gives a rainbow note only in advanced mode and sets
	 * rainbowState to 0, blocking further spawns until endRainbow. In normal mode a rainbow flag
	 * spawns nothing.
	 */
	public void spawnBall(int flag) {
		CCSprite ballSpr = null;
		if (paused || rainbowState >= 0)
			return;
		// 0x70 位表示彩虹音符
		if ((flag & 0x70) == 0) {
			ballSpr = createBall();
			spawnCount++;
		} else if (isAdvanced){
			ballSpr = CCSprite.sprite("rainbow_beat0.png");
			rainbowState = 0;
		} else {
			return;
		}
		

		// x is bgWidth plus half the sprite width, so the note starts just off the strip's right
		// end; y is the strip's vertical middle, the height at which the constructor places the
		// target.
		ballSpr.setPosition(0.0F + bgWidth
				+ ballSpr.getContentSize().width / 2.0F, baseY + bgHeight / 2.0F);
		addChild(ballSpr, 1);
		// The list is the only record of live notes: pauseGame, start and clearNotes walk it, and
		// resetYinfu removes each note from it.
		flyingNotes.add(ballSpr);

		// Bit 2 marks a note spawned during play and bit 4 one spawned otherwise; resetYinfu
		// treats a note as a miss or starts its rainbow only when bit 2 is set.
		if (playing)
			ballSpr.setTag(flag | 2);
		else
			ballSpr.setTag(flag | 4);
		
		// The first move lasts getTotalDuration() seconds and covers bgWidth + noteWidth / 2 -
		// hitX. With bgWidth 1024, noteWidth 80 and hitX 80 the note moves 984 units left;
		// noteWidth is the width of a decoration sprite taken in the constructor, not of this
		// note.
		CCFiniteTimeAction toHitPoint = CCMoveBy.action(AppEngine.getInstance().getTotalDuration(), CGPoint.ccp(
				-(bgWidth + noteWidth / 2.0F - hitX), 0.0F));
		
		// The second move scales the duration by distance so the note keeps roughly the same speed
		// after the hit position. For example, with a note duration of 2 s, targetHalfWidth 60 and
		// bgWidth plus noteWidth of 1200, the move takes 2 * 60 / 1200 = 0.1 s to cover 60 units.
		CCFiniteTimeAction pastHitPoint = CCMoveBy.action(AppEngine.getInstance().getTotalDuration() * targetHalfWidth
				/ (bgWidth + noteWidth), CGPoint.ccp(-targetHalfWidth, 0.0F));
		// On first boot handsDown runs between the two moves, at the moment the note arrives at
		// the hit point, to animate the help hand.
		CCFiniteTimeAction showHand = CCCallFuncN.action(this, "handsDown");
		
		// resetYinfu ends both sequences, so every note that finishes its path is removed from the
		// list and the layer.
		CCFiniteTimeAction removeNote = CCCallFuncN.action(this, "resetYinfu");
		
		if (CustomDbHelper.getInstance().isFirstBoot(isAdvanced)) {
			 ballSpr.runAction(CCSequence.actions(
					toHitPoint, showHand, pastHitPoint, removeNote));
		}else {
			 ballSpr.runAction(CCSequence.actions(
					toHitPoint, pastHitPoint, removeNote));
		}
		
	}

	public void showLevelUp(int points, int threshold) {
		// Nothing is shown unless points has reached threshold. showResult passes the level-up
		// threshold it read before adding this round's points.
		if (points >= threshold) {
			String msg = "恭喜升级为";
			// levelOf returns a tier in element 0 and a step in element 1. A tier outside
			// 1..4 leaves the bare prefix as the message.
			int levelParams[] = AchievementManager.levelOf(points);
			switch (levelParams[0]) {
			case 1:
				msg = "恭喜升级为彩虹鼓手"+levelParams[1]+"阶";
				break;
			case 2:
				msg = "恭喜升级为星星鼓手"+levelParams[1]+"阶";
				break;
			case 3:
				msg = "恭喜升级为月亮鼓手"+levelParams[1]+"阶";
				break;
			case 4:
			    msg = "恭喜升级为太阳鼓手"+levelParams[1]+"阶";
				break;
			default:
		
			}
			// The message goes out as a new AchieveBean through queueAchievement, so it shows as a
			// popup without adding achievement points or raising the finished count as
			// addAchievement would.
			AchieveBean bean = new AchieveBean();
			bean.setName(msg);
			queueAchievement(bean);
		}
	}

	/**
	 * Queues a popup and credits the achievement: its points are added to the stored total and the
	 * finished counter rises by one. When no popup is on screen, update(0) shows this one at once
	 * and schedule(this, 3F) shows the rest every 3 s; each popup lasts 0.5 s of fill plus 2 s of
	 * hold, so at 3 s apart they do not overlap. achieveShowing stops a second caller from
	 * scheduling again while the queue drains.
	 */
	public void addAchievement(IAchieve achieve) {
		pendingAchievements.add(achieve);
		CustomDbHelper.getInstance().saveAchievePoint(
				CustomDbHelper.getInstance().getAchievePoint() + achieve.getPoint());
		CustomDbHelper.getInstance().saveAchieveFinished(CustomDbHelper.getInstance().getAchieveFinished() + 1);
		if (!achieveShowing) {
			update(0);
			achieveShowing = true;
			schedule(this, 3F);
		}
	}

	/**
	 * Android UI work belongs on the activity's main thread, so ToastRunnable is posted with
	 * runOnUiThread on the activity that AppEngine holds rather than run directly from game code.
	 */
	public void showToast(final String message) {
		Activity activity = AppEngine.getInstance().getActivity();
		activity.runOnUiThread(new ToastRunnable(this, activity, message));
	}

	public boolean isMenuShown() {
		return menuShown;
	}

	/**
	 * Runs inside the final fade of the rainbow score label. The explosion is detached without
	 * cleanup, keeping the same particle node, and clearing effectShown makes the next
	 * playAddScoreEffect configure it and add it back.
	 */
	public void addExplosionEffectForRainbow(Object obj) {
		removeChild(explosion, false);
		effectShown = false;
	}

	/**
	 * Prepares a level without starting it: playing stays false until start. The previous level
	 * label is removed before the new one is made, and beat data comes from "<levelIndex>.plist",
	 * so level 3 reads 3.plist and shows label_land/3.png. A failed load is only printed, and
	 * highStart and highEnd are then read from AppEngine as it stands.
	 */
	public void loadLevel(int levelIndex) {
		paused = false;
		playing = false;
		endWhenEmpty = false;
		
		comboCount = 0;
		coolStreak = 0;
		starsCollected = 0;
		perfect = true;
		allCool = true;
		rainbowState = -1;
		
		comboSprite.setVisible(false);
		if (this.levelLabelSprite != null) {
			removeChild(this.levelLabelSprite, false);
		}
		this.levelIndex = levelIndex;
		this.levelLabelSprite = CCSprite.sprite("label_land"+java.io.File.separator+levelIndex+".png");
		this.levelLabelSprite.setAnchorPoint(0.5f, 0.5f);
		this.levelLabelSprite.setPosition(120F ,baseY+bgHeight-27);
		addChild(this.levelLabelSprite,1);

		try {
			AppEngine.getInstance().loadBeats(this.levelIndex + ".plist");
		} catch (Exception e) {
				e.printStackTrace();
		}
		highStart = AppEngine.getInstance().getHighStart();
		highEnd = AppEngine.getInstance().getHighEnd();
	}

	/**
	 * Same queue and popup timing as addAchievement, with no change to the stored points or
	 * finished count; showLevelUp uses it for level-up notices.
	 */
	public void queueAchievement(IAchieve achieve) {
		pendingAchievements.add(achieve);
		if (!achieveShowing) {
			update(0);
			achieveShowing = true;
			schedule(this, 3F);
		}
		
		
	}

	public boolean isPaused() {
		return paused;
	}

	/**
	 * Called by the third pause-menu item; it hands levelIndex - 1 and false to
	 * SceneManager.switchToList.
	 */
	public void backToMenu(Object obj) {
		SceneManager.getInstance().switchToList(levelIndex -1, false);
	}



	/**
	 * Shows the rainbow for a rainbow note. Flags 32 and 16 swing the arc up from -180 degrees and
	 * 64 from -90, each over 0.5 s, with 16 placed 200 units left of the strip's right end, 32 at
	 * its middle and 64 at x 0. In each case the sun's rotation is the negative of the rotor's,
	 * and since the sun hangs from the rotor through the ball, their turns cancel. Any other flag
	 * leaves the rainbow as it is but still runs the ball animation below.
	 */
	public void triggerRainbow(int flag) {

		
		switch (flag) {
		case 32:
			rainbow.setRotation(-180F);
			rainbow.setPosition(bgWidth/2F,0);
			rainbow.setVisible(true);
			rainbow.runAction(CCRotateTo.action(0.5F, 0.0F));
			rainbowRotor.setRotation(10.0F);
			rainbowSun.setRotation(-10F);
			break;
		case 64:
			rainbow.setRotation(-90F);
			rainbow.setPosition(0,0);
			rainbow.setVisible(true);
			rainbow.runAction(CCRotateTo.action(0.5F, 0.0F));
			rainbowRotor.setRotation(100.0F);
			rainbowSun.setRotation(-100F);
			break;
		case 16:
			rainbow.setRotation(-180F);
			rainbow.setPosition(bgWidth - 200F,0);
			rainbow.setVisible(true);
			rainbow.runAction(CCRotateTo.action(0.5F, 0.0F));
			rainbowRotor.setRotation(10.0F);
			rainbowSun.setRotation(-10F);
			break;
		default:
			break;
		}
	

		// The ball grows from nothing: a 0.5 s wait, a bouncing scale to 1 over 0.5 s, a 1 s
		// shrink to 0.55, a snap back to 1 and another 0.5 s wait, so rainbowing starts about 3 s
		// after the trigger, with the same flag.
		rainbowBall.setScale(0);

		rainbowBall.runAction(CCSequence.actions(CCDelayTime.action(.5F),
				CCEaseBounceOut.action(CCScaleTo.action(.5F, 1)), CCScaleTo
						.action(1F, .55F), CCScaleTo.action(0.01F, 1),
				CCDelayTime.action(.5F), CCCallFuncND.action(this,
						"rainbowing", flag)));
		SoundEngine.sharedEngine().playEffect(CCDirector.theApp,
				R.raw.se_rainbow);
		// State 1 keeps spawnBall idle and makes ccTouchesMoved capture drags; the beat button
		// stays untouchable until endrainbowing.
		rainbowState = 1;
		beatButton.setIsTouchable(false);

	}

	public boolean isPlaying() {	
		return playing;
	}

	// Set once the last beat of the song has been handed out.
	public boolean isFinished() {
		return endWhenEmpty;
	}

	/**
	 * When no child handler claimed the release and the beat effect is still showing, the beat
	 * button is put back to scale 1 and the effect hidden, so the pressed look is cleared anyway.
	 */
	@Override
	public boolean ccTouchesEnded(MotionEvent motionEvent) {
		boolean handled = super.ccTouchesEnded(motionEvent);
		if (!handled)
			if (beatEffect.getVisible()) {
				beatButton.setScale(1F);
				beatEffect.setVisible(false);
			}

		return handled;
	}

	/**
	 * From rainbowState 1 on, every move is consumed and its raw view coordinates go into
	 * touchPoint, with y measured down from the top as MotionEvent reports it; rainbowing resets
	 * touchPoint to (0, 0) when the rotor starts.
	 */
	@Override
	public boolean ccTouchesMoved(MotionEvent motionEvent) {
		boolean handled;
		if (rainbowState >= 1) {
			handled = true;
			touchPoint.set(motionEvent.getX(), motionEvent.getY());
		} else {
			handled = super.ccTouchesMoved(motionEvent);
		}

		return handled;
	}

	public void changeCloud(Object cloud, Object moveRight) {

		// moveRight picks the direction. After each 60 s pass the cloud is reset to its start point
		// and the method reschedules itself, so the clouds loop forever.
		if ((Boolean) moveRight) {
			CCSprite spr = (CCSprite) cloud;
			// Moving right, the cloud restarts at bgWidth minus its width and travels twice its
			// width, so with bgWidth 1024 and a 600-wide cloud it goes from 424 to 1624.
			spr.setPosition(bgWidth
					- spr.getContentSize().width, 0.0F);
			spr.runAction(CCSequence.actions(

			CCMoveBy.action(60F, CGPoint.ccp(
					2F * spr.getContentSize().width, 0.0F)),
					CCCallFuncND.action(this, "changeCloud",
							Boolean.valueOf(true))));
		} else {
			CCSprite spr = (CCSprite) cloud;
			// Moving left, the cloud restarts at its own width and travels twice its width
			// leftward, ending at minus its width.
			spr.setPosition(spr.getContentSize().width, 0.0F);
			spr.runAction(CCSequence.actions(CCMoveBy
					.action(60F,
							CGPoint.ccp(-2F * spr.getContentSize().width, 0.0F)),
					CCCallFuncND.action(this, "changeCloud",
							Boolean.valueOf(false))));
		}
	
	}

	/**
	 * Builds a normal note. Math.random() is below 1, so the type is 0, 1 or 2, each about a third
	 * of the time, and indexes ballImageNames. Type 1 uses the award image instead once award 3 is
	 * in use.
	 */
	public CCSprite createBall() {
		int ballType = (int) (Math.random() * 3.0D);
		CCSprite ball = null;
		if (ballType == 1 && bonus3Unlocked) {
			ball = CCSprite.sprite("achieveimages" + java.io.File.separator
					+ "Award0031.png");
		} else {
			ball = CCSprite.sprite(PaiPaiLayer.ballImageNames[ballType]+".png");
		}

		if (comboSprite.getVisible() && combo > 0) {
			Logger.log("kal", "combo:" + comboSprite.getVisible()
					+ " , currentcombo;" + combo);
		}
		// While the combo banner is visible, the note gets a centred overlay named after its type
		// and combo, such as sun_b2.png for type 2 at combo 2; the name comes from ballImageNames
		// even when the award image replaced type 1.
		if (comboSprite.getVisible() && combo > 0) {
			CCSprite sprite = CCSprite.sprite(PaiPaiLayer.ballImageNames[ballType]+"_b"+ combo +".png");
			sprite.setPosition(ball.getContentSize().width / 2.0F, ball
					.getContentSize().height / 2.0F);
			ball.addChild(sprite);
		}
		return ball;
	}

	/**
	 * Renders the result card into a PNG file under cardDir and returns whether it was written. It
	 * needs external storage in the mounted state and the cardWidth and cardHeight that
	 * showResultPanel records, so it must follow that panel; with either still 0, createBitmap
	 * throws and the catch returns false. Any failure while decoding or writing is printed and
	 * also returns false.
	 */
	public boolean saveCard(int type) {
		if (Environment.getExternalStorageState().equals("mounted")) {
		} else {
			showToast("请插入存储卡");
			return false;
		}
		InputStream is = null;
		try {
			
			Bitmap outImage = Bitmap.createBitmap((int) cardWidth, (int) cardHeight, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(outImage);
			File fileCard = new File(cardDir);
			if (!fileCard.exists()) {
				fileCard.mkdirs();
			}
			BitmapFactory.Options options = new BitmapFactory.Options();
			// The tier from levelOf picks the background, matching the card sprite showResultPanel
			// builds, and its step is drawn further down; the same options object serves every
			// decode.
			int[] levelParam = AchievementManager.levelOf(CustomDbHelper
					.getInstance().getAchievePoint());
			is = CCDirector.sharedDirector().getActivity().getAssets().open("card"+levelParam[0]+".png");
			Bitmap bg = BitmapFactory.decodeStream(is, null, options);
			is.close();
			
			is = CCDirector.sharedDirector().getActivity().getAssets().open("musiclabel.png");
			Bitmap musicLabel = BitmapFactory.decodeStream(is, null, options);
			is.close();
			
			is = CCDirector.sharedDirector().getActivity().getAssets().open("label_land"+java.io.File.separator+this.levelIndex+".png");
			Bitmap levelLabel = BitmapFactory.decodeStream(is, null, options);
			is.close();
			
			is = CCDirector.sharedDirector().getActivity().getAssets().open("currentscores.png");
			Bitmap currentScores = BitmapFactory.decodeStream(is, null, options);
			is.close();
			

			 is = CCDirector.sharedDirector().getActivity().getAssets().open("scores.png");
			 Bitmap scoresBit = BitmapFactory.decodeStream(is, null, options);
			 is.close();
			 
			 is = CCDirector.sharedDirector().getActivity().getAssets().open("level.png");
			 Bitmap level = BitmapFactory.decodeStream(is, null, options);
			 is.close();
			 
			 
			 Bitmap perfectBitmap=null;
			 if (perfect) {
				 is = CCDirector.sharedDirector().getActivity().getAssets().open("perfect_label.png");
				 perfectBitmap = BitmapFactory.decodeStream(is, null, options);
				 is.close();
			 }
			 is = null;	
			 // Positions mirror showResultPanel's sprite layout but flip y as cardHeight - y,
			 // because Canvas y grows downward while cocos2d y grows upward; the centred sprites
			 // there explain the half-width and half-height offsets.
			 canvas.drawBitmap(bg, 0, 0, null);
			 canvas.drawBitmap(musicLabel, cardWidth * 2F/6F - musicLabel.getWidth()/2, cardHeight - (cardHeight * 2F/5F + 20)  - musicLabel.getHeight()/2, null);
			 canvas.drawBitmap(levelLabel, cardWidth * 2F/6F + musicLabel.getWidth() + 20, cardHeight - (cardHeight * 2F/5F + 20)  - levelLabel.getHeight()/2, null);
			 canvas.drawBitmap(currentScores, cardWidth * 2F/6F - currentScores.getWidth()/2, cardHeight - (cardHeight * 1F/5F + 35)  - currentScores.getHeight()/2, null);
			 // Each digit of the score is copied from scores.png, whose 28 by 30 cells start one
			 // cell before '0' (the sprite label in showResultPanel uses '/' as its first
			 // character), so digit d sits at x (d + 1) * 28. For score 305 the 3 comes from x 112
			 // to 140 and lands in the first slot, the 0 in the slot 28 units further right, and
			 // so on.
			 String num = String.valueOf(score);
			 char[] chars = num.toCharArray();
			 for (int i = 0; i < chars.length; i++) {
				 android.graphics.Rect  srcRect = new android.graphics.Rect ();
				 android.graphics.Rect  desRect = new android.graphics.Rect ();
				 int digit = Integer.parseInt(String.valueOf(chars[i]));
				 srcRect.bottom = 30;
				 srcRect.top = 0;
				 srcRect.left = (digit+1)*28;
				 srcRect.right = srcRect.left + 28;
				 desRect.top = (int) (cardHeight - (cardHeight * 1F/5F + 35) - scoresBit.getHeight()/2);
				 desRect.bottom = desRect.top +30;
				 desRect.left = (int)(cardWidth * 2F/6F + currentScores.getWidth()+20) + i*28;
				 desRect.right = desRect.left + 28;
				 canvas.drawBitmap(scoresBit, srcRect, desRect, null);
			 }
			 
			 // The tier step comes from level.png in 30-wide cells that begin at step 1, so step 3
			 // uses x 60 to 90, matching the '1' start of the level label in showResultPanel.
			 int step = levelParam[1];
			 android.graphics.Rect  srcRect = new android.graphics.Rect ();
			 android.graphics.Rect  desRect = new android.graphics.Rect ();
			 srcRect.bottom = 30;
			 srcRect.top = 0;
			 srcRect.left = (step-1)*30;
			 srcRect.right = srcRect.left + 30;
			 desRect.top = (int) (cardHeight - ((cardHeight)/2F + 120)) - level.getHeight();
			 desRect.bottom = desRect.top +30;
			 desRect.left = (int) cardWidth / 2 + 12;
			 desRect.right = desRect.left + 30;
			 canvas.drawBitmap(level, srcRect, desRect, null);
			 
			 if (perfect) {
				canvas.drawBitmap(perfectBitmap, cardWidth - 70 - perfectBitmap.getWidth(), 25, null);
			 }
			 canvas.save(Canvas.ALL_SAVE_FLAG);
			 canvas.restore();

			// The name carries the time to the second, using the 12-hour hh field; while a file
			// with that name exists, the name is rebuilt from a fresh time, which repeats until
			// the formatted second changes.
			SimpleDateFormat dateformat = new SimpleDateFormat("yyyyMMddhhmmss");
			this.cardPath = (new StringBuilder(cardDir)).append("PaiPaiCard")
					.append(dateformat.format(new Date()).toString())
					.append(".png").toString();
			for (File file = new File(this.cardPath); file.exists(); file = new File(
					this.cardPath)) {
				this.cardPath = (new StringBuilder(cardDir)).append(
						"PaiPaiCard").append(
						dateformat.format(new Date()).toString()).append(
						".png").toString();
			}
			File cardFile = new File(this.cardPath);
			cardFile.createNewFile();
			FileOutputStream out = new FileOutputStream(cardFile);
			// Type 0 passes quality 100 and type 1 quality 25; any other type leaves the created
			// file empty and still returns true.
			if (type == 0)
				outImage.compress(android.graphics.Bitmap.CompressFormat.PNG,
						100, out);
			else if (type == 1)
				outImage.compress(android.graphics.Bitmap.CompressFormat.PNG,
						25, out);
			out.close();
			return true;
		} catch (Exception e) {
				e.printStackTrace();
				return false;
		}finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Ends the round and builds the end screen. The first-boot flag for the current mode is
	 * cleared, so onEnter and the constructor skip the guide and help hand next time. Both timers
	 * stop, the beat button becomes a lamp-ringed face, and three buttons slide in over 2 s: the
	 * card button's slide ends in gameOverFinish, which makes all three touchable, and the
	 * back-to-menu slide ends in showResult, so achievements are settled 2 s after this call.
	 */
	public void endGame() {
		SoundEngine.sharedEngine().playSound(CCDirector.theApp, R.raw.se_gameover, false);
		if (isAdvanced) {
			CustomDbHelper.getInstance().saveFirstBootRainbow(false);
		} else {
			CustomDbHelper.getInstance().saveFirstBootNormal(false);
		}

		unschedule(noteTimer);
		unschedule(spawnTimer);
		dimLayer.setVisible(true);
		dimLayer.setIsTouchEnabled(true);
		beatButton.setIsTouchable(false);
		// Removing all of the button's children drops the help hand and anything else attached
		// before the ring is built.
		beatButton.removeAllChildren(true);
		beatButton.setScale(1F);
		beatEffect.setVisible(false);
		float radius = beatButton.getContentSize().width / 2F - 16F;
		// 霓虹灯围成一圈
		for (int i = 0; i < 16; i++) {
			// The 16 lamps take frame i from the 67 by 55 cells of nihongdeng.png and sit at
			// angles of i * π/8 radians, 16 steps making a full turn; each is turned by 90 degrees
			// minus its angle, so lamp 4 at the top stands upright, and placed on a circle of
			// radius half the button width less 16, offset by 15 and 27. nihongdeng then moves
			// each lamp on one cell every 0.1 s, so the ring cycles.
			CCSprite lamp = CCSprite.sprite("nihongdeng.png", CGRect.make(i * 67F, 0F, 67F, 55F));
			double angle = i * 0.39269908169872414D;
			lamp.setRotation((float) ((1.5707963267948966D - angle) * 180D / Math.PI));
			lamp.setPosition(15F + radius + (float) (Math.cos(angle) * radius),
					(float) (Math.sin(angle) * radius) + (27F + radius));
			beatButton.addChild(lamp);
			lamp.runAction(CCRepeatForever.action(CCSequence.actions(CCCallFuncN.action(this,"nihongdeng"),CCDelayTime.action(0.1F))));
		}
		// The face alternates two frames 0.4 s apart, rests 3 s and repeats, while rising 40 units
		// once over 1 s.
		CCAnimation anim = CCAnimation.animation("anim", 0.4f);
		anim.addFrame("beat_face2.png");
		anim.addFrame("beat_face1.png");
		CCFiniteTimeAction action = CCAnimate.action(anim);
		CCSprite beatFace = CCSprite.sprite("beat_face1.png");
		beatFace.setPosition(beatButton.getContentSize().width/2F, beatButton.getContentSize().height/2f);
		beatButton.addChild(beatFace);
		beatFace.runAction(CCRepeatForever.action(CCSequence.actions(action,CCDelayTime.action(3F))));
		
		CCFiniteTimeAction moveAction = CCMoveTo.action(1F, CGPoint.make(beatButton.getContentSize().width/2F, beatButton.getContentSize().height/2f+40F));
		beatFace.runAction(moveAction);
		
		// The beat button moves up to baseY + 20 at the strip's middle and grows to 1.2 over 1 s.
		beatButton.runAction(CCSequence.actions(CCSpawn.actions(CCMoveTo.action(1F, CGPoint.ccp(0F + bgWidth/2.0F, baseY +20F)), CCScaleTo.action(1F, 1.2F))));
		onceMoreButton = ButtonSprite.createInstance("onemoretime.png",
				"onemoretime_sel.png");
	
		onceMoreButton.setIsTouchable(false);
		onceMoreButton.setPosition(0F
				- onceMoreButton.getContentSize().width/2F -100
				, baseY + 30F);
		addChild(onceMoreButton, 2);
		onceMoreButton.runAction(CCSequence.actions(CCMoveTo.action(2F, CGPoint.ccp(250F, baseY
				+ 30F))));
		onceMoreButton.registerCallBack(new GameResetTouchDelegate(this));
	
		
		paipaiButton = ButtonSprite.createInstance("paipaicard.png",
				"paipaicard_sel.png");
	
		paipaiButton.setIsTouchable(false);
		paipaiButton
				.setPosition(0F - onceMoreButton
						.getContentSize().width / 2.0F, baseY - 100F);
		addChild(paipaiButton, 2);
		paipaiButton.runAction(CCSequence.actions(CCMoveTo.action(2F, CGPoint.ccp(465F, baseY
				- 100F)), CCCallFuncN.action(this, "gameOverFinish")));
		paipaiButton.registerCallBack(new DoubleTapHandler(this));

	
		backToMenuButton = ButtonSprite.createInstance(
				"backtomenu.png", "backtomenu_sel.png");
		backToMenuButton.setIsTouchable(false);
		backToMenuButton.registerCallBack(new BackToMenuTouchHandler(this));
	
		backToMenuButton.setPosition(0F
				+ bgWidth + backToMenuButton.getContentSize().width/2F + 100, baseY - 50F);
		addChild(backToMenuButton, 2);
		backToMenuButton.runAction(CCSequence.actions(CCMoveTo.action(2F, CGPoint.ccp(0F
				+ bgWidth - 300, baseY - 50F)), CCCallFuncN.action(this, "showResult")));
	
		// Accuracy is integer division of the summed accuracy points by the note count: spawned
		// normal notes in advanced mode, the level's beat count otherwise. With 8700 points over
		// 100 notes it is 87; any remainder is dropped.
		if (isAdvanced) {
			accuracy = accuracyPoints / spawnCount;
		} else {
			accuracy = accuracyPoints / AppEngine.getInstance().getBeatCount();
		}
		
		AchieveBean achievement;
		// Achievements 3015 and 3016 need accuracy of exactly 66 and exactly 88, not at least.
		if (accuracy == 66) {
			achievement = AchievementManager.getInstance().getAchieve(3015);
			if (!achievement.isCompleted()) {
				achievement.fillProgress();
				achievement.setCompleteDate(new SimpleDateFormat("yyyy-MM-dd")
						.format(new Date()));
				achievement.update();
				addAchievement(achievement);
			}
		} else {
			if (accuracy == 88) {
				achievement = AchievementManager.getInstance().getAchieve(3016);
				if (!achievement.isCompleted()) {
					achievement.fillProgress();
					achievement.setCompleteDate(new SimpleDateFormat("yyyy-MM-dd")
							.format(new Date()));
					achievement.update();
					addAchievement(achievement);
				}

			}
		}
		MusicInfo musicInfo = MucicManager.getInstance().getMusicInfo(isAdvanced, levelIndex);
		// In normal mode, accuracy of 85 or more on the one song with this title completes 3017
		// and opens award 5, whose use turns on the snow decorations in the constructor.
		if ((!isAdvanced) && accuracy >= 85
				&& ("铃儿响叮当".equals(musicInfo.getMusicName()))) {
			achievement = AchievementManager.getInstance().getAchieve(3017);
			if (!achievement.isCompleted()) {
				achievement.fillProgress();
				achievement.setCompleteDate(new SimpleDateFormat("yyyy-MM-dd")
						.format(new Date()));
				achievement.update();
				addAchievement(achievement);
			}
			AwardBean award = AchievementManager.getInstance().getAward(5);
			if (!award.isOpen()) {
				award.setOpen(true);
				award.update();
			}

		}
		accuracyPanel = CCSprite.sprite("zhunquelv_bg.png");
		CCSprite zhunquelv = CCSprite.sprite("zhunquelv.png");
		CCSprite percentC = CCSprite.sprite("percent.png");
		CCLabelAtlas  accuracyLabel = CCLabelAtlas.label(String.valueOf(accuracy),"finalscore.png", 30, 30, '0');
		
		
		scorePanel = CCSprite.sprite("zhunquelv_bg.png");
		CCSprite totalScores = CCSprite.sprite("totalscore.png");
		CCLabelAtlas  scoreFinalLabel = CCLabelAtlas.label(String.valueOf(score),"finalscore.png", 30, 30, '0');
		// The score panel is anchored at its right edge at x 0, so it starts just off the left
		// side; with a new high score it gains the record badge, and the number and title move
		// left by the badge width plus 20. musicInfo.highScore is raised here, before showResult
		// calls update on the MusicInfo it fetches for the same level.
		CCSprite newRecord = null;
		scorePanel.setAnchorPoint(1F, 0.5F);
		scorePanel.setPosition(0,baseY+bgHeight);
		if (musicInfo != null && musicInfo.highScore < score) {
			newRecord = CCSprite.sprite("newrecord.png");
			newRecord.setAnchorPoint(1F, 0.5F);
			newRecord.setPosition(scorePanel.getContentSize().width - 30,scorePanel.getContentSize().height/2F);
			scoreFinalLabel.setAnchorPoint(1F, 0.5F);
			scoreFinalLabel.setPosition(scorePanel.getContentSize().width - newRecord.getContentSize().width -30-20,scorePanel.getContentSize().height/2F);
			totalScores.setAnchorPoint(1F, 0.5F);
			totalScores.setPosition(accuracyPanel.getContentSize().width - newRecord.getContentSize().width - scoreFinalLabel.getContentSize().width -30-20,accuracyPanel.getContentSize().height/2F);
			scorePanel.addChild(newRecord);
			scorePanel.addChild(totalScores);
			scorePanel.addChild(scoreFinalLabel);
			musicInfo.highScore = score;
		}else {
			scoreFinalLabel.setAnchorPoint(1F, 0.5F);
			scoreFinalLabel.setPosition(scorePanel.getContentSize().width-30,scorePanel.getContentSize().height/2F);
			totalScores.setAnchorPoint(1F, 0.5F);
			totalScores.setPosition(accuracyPanel.getContentSize().width - scoreFinalLabel.getContentSize().width -30,accuracyPanel.getContentSize().height/2F);
			scorePanel.addChild(totalScores);
			scorePanel.addChild(scoreFinalLabel);
		}
		accuracyPanel.setAnchorPoint(1F, 0.5F);
		accuracyPanel.setPosition(0,baseY+bgHeight/2F);
		percentC.setAnchorPoint(1F, 0.5F);
		percentC.setPosition(accuracyPanel.getContentSize().width - 30, accuracyPanel.getContentSize().height/2F);
		accuracyLabel.setAnchorPoint(1F, 0.5F);
		accuracyLabel.setPosition(accuracyPanel.getContentSize().width - percentC.getContentSize().width -30,accuracyPanel.getContentSize().height/2F);
		zhunquelv.setAnchorPoint(1F, 0.5F);
		zhunquelv.setPosition(accuracyPanel.getContentSize().width - accuracyLabel.getContentSize().width - percentC.getContentSize().width -30-10, accuracyPanel.getContentSize().height/2F);
		accuracyPanel.addChild(percentC);
		accuracyPanel.addChild(zhunquelv);
		accuracyPanel.addChild(accuracyLabel);
		addChild(accuracyPanel,2);
		addChild(scorePanel,2);
		// Each shift is the width of the panel's visible parts plus margins, so sliding right by
		// it over 1 s brings that much of the panel into view; showResultPanel and hideResultPanel
		// move the panels back and forth by the same amounts. A 30-wide percent sign, 60-wide
		// number and 120-wide title give an accuracy shift of 30 + 60 + 120 + 50 = 260.
		accuracyShift = percentC.getContentSize().width + accuracyLabel.getContentSize().width;
		accuracyShift += zhunquelv.getContentSize().width + 50;
		accuracyPanel.runAction(CCMoveBy.action(1F, CGPoint.ccp(accuracyShift,0)));
		
		scoreShift = totalScores.getContentSize().width + scoreFinalLabel.getContentSize().width ;
		scoreShift += 50;
		scoreShift += newRecord == null? 0 : newRecord.getContentSize().width;
		scoreShift += 20;
		scorePanel.runAction(CCMoveBy.action(1F, CGPoint.ccp(scoreShift,0)));
	}

	 /**
	  * Runs 0.5 s after endrainbowing, at the end of the rotor's sequence; state -1 lets spawnBall
	  * place notes again.
	  */
	 public void endRainbow(Object obj)
	    {
	        rainbowState = -1;
	        rainbow.setVisible(false);
	    }

	/**
	 * Called when the rotor reaches its end angle. On first boot the help hand moves from the
	 * rainbow sun back onto the beat button. The rainbow timer stops and the state drops back to
	 * 1, so drags are still captured and spawning still blocked until endRainbow.
	 */
	public void endrainbowing(Object obj) {

		if (CustomDbHelper.getInstance().isFirstBoot(isAdvanced)) {
			rainbowSun.removeAllChildren(false);

			helpHand.setPosition(beatButton.getContentSize().width / 2F,
					beatButton.getContentSize().height / 2F);
			beatButton.addChild(helpHand,1);
		}
		unschedule(rainbowTimer);
		rainbowState = 1;
		// The rainbow's pendingScore appears as a large label at half the window width and y 300,
		// starting at scale 3 and transparent; over 0.5 s it fades in while shrinking to 1, holds
		// 0.5 s, then flies to the score label while halving over 0.5 s. playAddScoreEffect then
		// adds the amount to score, and a last spawn pairs a 0.2 s fade with
		// addExplosionEffectForRainbow.
		CCLabelAtlas addScoresLabel = CCLabelAtlas.label(String
				.valueOf(pendingScore), "addScores.png", 85, 92, '0');
		addScoresLabel.setAnchorPoint(0.5F, 0.5F);
		addScoresLabel.setPosition(CCDirector.sharedDirector().winSize().width / 2F, 300f);
		addScoresLabel.setScale(3F);
		addScoresLabel.setOpacity(0);
		addChild(addScoresLabel, 3);
		CCSpawn spawn1 = CCSpawn.actions(CCFadeIn.action(0.5F), CCEaseExponentialIn
				.action(CCScaleTo.action(0.5F, 1F)));
		
		CCSpawn spawn2 = CCSpawn.actions(CCEaseExponentialIn.action(CCMoveTo.action(0.5F, scoreLabel.getPosition())), CCScaleTo.action(0.5F, 0.5F));
		
		CCSpawn spawn3 = CCSpawn.actions(
				CCFadeOut.action(0.2F),
				CCCallFuncN.action(this,
						"addExplosionEffectForRainbow"));
		addScoresLabel.runAction(CCSequence.actions(
				spawn1,
				CCDelayTime.action(0.5F),
				spawn2, CCCallFuncN.action(this,
						"playAddScoreEffect"), spawn3));
		// The beat button accepts taps again once the sweep is over.
		beatButton.setIsTouchable(true);
	}

	/**
	 * Pauses play or cancels a countdown in progress. Any countdown sprite is stopped, so its
	 * chain to the next step does not fire, and paused is cleared, because paused stays true
	 * throughout a resume countdown; the block below then pauses again as if play had been
	 * running. Only the note timer is unscheduled, since spawnBall already returns while paused.
	 */
	public void pauseGame() {	
		if (threeSprite != null) {
			threeSprite.stopAllActions();
			removeChild(threeSprite, false);
			paused = false;
			threeSprite = null;
		}
		if (twoSprite != null) {
			twoSprite.stopAllActions();
			removeChild(twoSprite, false);
			paused = false;
			twoSprite = null;
		}
		if (oneSprite != null) {
			oneSprite.stopAllActions();
			removeChild(oneSprite, false);
			paused = false;
			oneSprite = null;
		}
		if (goSprite != null) {
			goSprite.stopAllActions();
			removeChild(goSprite, false);
			paused = false;
			goSprite = null;
		}
		if (!paused && playing) {
			paused = true;
			pauseButton.setIsTouchable(false);
			if(helpHand != null){
				helpHand.setVisible(false);
			}
			// The rainbow parts pause from state 1 up, but the rainbow timer is scheduled only
			// from state 2, by rainbowing; start reverses both steps under the same conditions.
			if (rainbowState >= 1) {
				if (rainbowState >= 2) {
					unschedule(rainbowTimer);
				}
				rainbow.pauseSchedulerAndActions();
				rainbowBall.pauseSchedulerAndActions();
				rainbowRotor.pauseSchedulerAndActions();
				rainbowSun.pauseSchedulerAndActions();
				rainbow.setVisible(false);
			}
			sunSprite.pauseSchedulerAndActions();
			sunFace.pauseSchedulerAndActions();
			unschedule(noteTimer);
			dimLayer.setVisible(true);
			dimLayer.setIsTouchEnabled(true);

			for (CCSprite sprite : (ArrayList<CCSprite>) flyingNotes) {
				sprite.pauseSchedulerAndActions();
			}

			SoundEngine.sharedEngine().pauseSound();
			beatButton.setIsTouchable(false);
			// The beat button lifts to baseY - 60 and grows to 1.2 over 0.5 s, and only then does
			// onPause show the pause menu; goOnContinue moves it back.
			beatButton
					.runAction(CCSequence
							.actions(
											CCSpawn
													.actions(
															CCMoveTo
																	.action(
																			0.5F,
																				CGPoint.ccp(0.0F
																				+ bgWidth
																				/ 2.0F,
																				baseY - 160F + 100F)),
															CCScaleTo
																	.action(
																			0.5F,
																			1.2F)),
											CCCallFuncN.action(this, "onPause")));
		}
	}

	/**
	 * Moves the sprite's texture window on by one frame width and wraps at the texture width. The
	 * flower sprite's window is an eighth of its texture, so eight frames cycle; with an 800-wide
	 * texture, x 700 becomes 800 % 800 = 0.
	 */
	public void flower_Run(Object obj) {

		CCSprite spr = (CCSprite) obj;
		float width = spr.getTexture().getWidth();
		CGRect rect = spr.getTextureRect();
		rect.origin.x += rect.size.width;
		rect.origin.x %= width;
		spr.setTextureRect(rect);
	}

	/**
	 * Runs the 3, 2, 1, go countdown before play resumes. Each step starts at scale 3 and
	 * transparent, halves to 1.5 while fading in over 0.6 s, plays a sound, waits 0.4 s and calls
	 * the next step, which removes the previous sprite; after about 4 s the go sprite calls start
	 * with itself. The pause button stays off until start turns it on, and a rainbow hidden by
	 * pauseGame is shown again now.
	 */
	public void startCountdown() {
		menuShown = false;
		pauseButton.setIsTouchable(false);

		threeSprite = CCSprite.sprite("three.png");

		threeSprite.setPosition(0.0F + bgWidth / 2.0F,
				baseY - 100.0F);
		threeSprite.setScale(3.0F);
		threeSprite.setOpacity(0);
	
		CCFiniteTimeAction scaleto = CCScaleBy.action(0.6F, 0.5F);
		CCFiniteTimeAction fadeIn = CCFadeIn.action(0.6F);

		CCFiniteTimeAction spawn = CCSpawn.actions(scaleto, fadeIn);

		CCFiniteTimeAction delay = CCDelayTime.action(0.4F);

		CCFiniteTimeAction callback1 = CCCallFuncND.action(this,
				"playEffectSound", Integer.valueOf(0));
		CCFiniteTimeAction callback2 = CCCallFuncN.action(this, "startTwo");
		threeSprite.runAction(CCSequence.actions(spawn, callback1, delay,
				callback2));
		dimLayer.setVisible(false);
		dimLayer.setIsTouchEnabled(false);
		addChild(threeSprite, 2);
		if (rainbowState >= 1) {
			rainbow.setVisible(true);
		}
	}

	/**
	 * Runs after the card button's 2 s slide; the three end-screen buttons were created
	 * untouchable, so they cannot be pressed while moving.
	 */
	public void gameOverFinish(Object obj) {
	
		onceMoreButton.setIsTouchable(true);
		backToMenuButton.setIsTouchable(true);
		paipaiButton.setIsTouchable(true);
	}

	/**
	 * The pause menu's first item: hides the menu, starts the countdown and brings the beat button
	 * back over 0.5 s from where pauseGame lifted it to its playing spot and size.
	 */
	public void goOnContinue(Object obj) {
		pauseMenu.setVisible(false);
		startCountdown();
		beatButton
				.runAction(CCSpawn
						.actions(
								CCMoveTo
										.action(
												0.5F,
												CGPoint.ccp(
														0.0F
														+ bgWidth
														/ 2.0F,
														baseY - 160F)),
								CCScaleTo
										.action(
												0.5F,
												1.0F)));
	}

	/**
	 * Shows the score card over a dim layer and moves the end-screen items aside. The back and
	 * album buttons and the share panel are made once and reused, and later calls only slide them
	 * in. The card is rebuilt each time for the player's current tier, and its size is kept in
	 * cardWidth and cardHeight for saveCard, which draws the same layout.
	 */
	public void showResultPanel() {
		addChild(resultDimLayer, 4);
	
		accuracyPanel.runAction(CCMoveBy.action(0.2F, CGPoint.ccp(-accuracyShift,0F)));
		scorePanel.runAction(CCMoveBy.action(0.2F, CGPoint.ccp(-scoreShift,0F)));
		onceMoreButton.runAction(CCSequence.actions(CCMoveTo.action(0.2F, CGPoint.ccp(-250F, -(baseY+ 30.0F)))));
		paipaiButton.runAction(CCSequence.actions(CCMoveTo.action(0.2F, CGPoint.ccp(-465F, -(baseY
				- 100.0F)))));
		backToMenuButton.runAction(CCSequence.actions(CCMoveTo.action(0.2F, CGPoint.ccp(bgWidth +300, -(baseY - 50.0F)))));
		if (backButton == null) {
			backButton = ButtonSprite.createInstance("back.png", "back_sel.png");
			backButton.registerCallBack(new PaiPaiHideResultTouchDelegate(this));
			backButton.setAnchorPoint(1F, 0.5F);
			backButton.setPosition(0.0F, baseY - 120F);
			addChild(backButton, 5);
		}
		backButton.runAction(CCMoveTo.action(0.2F, CGPoint.ccp(300F, baseY- 120F)));
		if (albumButton == null) {
			albumButton = ButtonSprite.createInstance("album.png", "album_sel.png");
			albumButton.registerCallBack(new PaiPaiAlbumDoneTouchDelegate(this));
			albumButton.setAnchorPoint(1F, 0.5F);
			albumButton.setPosition(0.0F, baseY - 100F);
			addChild(albumButton, 5);
		}
		albumButton.runAction(CCMoveTo.action(0.2F, CGPoint.ccp(600F, baseY- 100F)));
		
		int[] levelParam = AchievementManager.levelOf(CustomDbHelper.getInstance().getAchievePoint());
		removeChild(cardSprite, false);
		cardSprite = CCSprite.sprite("card"+levelParam[0]+".png");
		cardWidth = cardSprite.getContentSize().width;
		cardHeight = cardSprite.getContentSize().height;
		cardSprite.setAnchorPoint(0.5f, 0.5f);
		cardSprite.setPosition(beatButton.getPosition().x,beatButton.getPosition().y+80F);
		
		CCSprite music = CCSprite.sprite("musiclabel.png");
		music.setAnchorPoint(0.5f, 0.5f);
		CCSprite level = CCSprite.sprite("label_land"+java.io.File.separator+levelIndex+".png");
		level.setAnchorPoint(0f, 0.5f);
		music.setPosition(cardWidth * 2F/6F,cardHeight * 2F/5F + 20);
		level.setPosition(cardWidth * 2F/6F + music.getContentSize().width + 20,cardHeight *2F/5F +20);
		 CCSprite currentScores = CCSprite.sprite("currentscores.png");
		 currentScores.setAnchorPoint(0.5f, 0.5f);
		 // Score digits use scores.png with '/' as the first cell and the tier step uses level.png
		 // starting at '1', the same cells saveCard copies by hand.
		 CCLabelAtlas scoresLabel = CCLabelAtlas.label(String.valueOf(score),"scores.png", 28, 30, '/');
		 scoresLabel.setAnchorPoint(0f, 0.5f);
		 
		 currentScores.setPosition(cardWidth * 2F/6F,cardHeight *1F/5F + 35F);
		 scoresLabel.setPosition(cardWidth * 2F/6F + currentScores.getContentSize().width + 20,cardHeight *1F/5F + 35F);
		 cardSprite.addChild(music);
		 cardSprite.addChild(level);
		 cardSprite.addChild(currentScores);
		 cardSprite.addChild(scoresLabel);
		 if (perfect) {
			 final CCSprite perfectLabel = CCSprite.sprite("perfect_label.png");
			 perfectLabel.setAnchorPoint(1F, 1F);
			 perfectLabel.setPosition(cardWidth - 70, cardHeight - 25);
			 cardSprite.addChild(perfectLabel);
		 }
		 CCLabelAtlas levelNum = CCLabelAtlas.label(String.valueOf(levelParam[1]),"level.png", 30, 30, '1');
		 levelNum.setAnchorPoint(0f, 0f);
		 levelNum.setPosition(cardWidth /2F + 12,cardHeight /2F + 120F);
		 cardSprite.addChild(levelNum);
		 addChild(cardSprite, 4);
		 // The share panel holds two share buttons and a front image; it is built on the first
		 // call and parked off the right edge between uses.
		 if (weiboBg == null) {
			 weiboBg = CCSprite.sprite("weibo_bg.png");
			 weiboBg.setAnchorPoint(0F, 0.5F);
			 weiboBg.setPosition(0F+ bgWidth + backToMenuButton.getContentSize().width/2F, baseY - 150F);
			 
			 final ButtonSprite tencentweibo = ButtonSprite.createInstance("tencentweibo.png",
						"tencentweibo_sel.png");
			 tencentweibo.setAnchorPoint(1f, 0f);
			tencentweibo.setPosition(
					weiboBg.getContentSize().width/2F - 18,
					weiboBg.getContentSize().height/2F - 12F);
			tencentweibo.registerCallBack(new PaiPaiWeiboShareTouchDelegate(this));
			 
			 final ButtonSprite sinaweibo = ButtonSprite.createInstance("sinaweibo.png",
						"sinaweibo_sel.png");
			sinaweibo.setAnchorPoint(1f, 0f);
			sinaweibo.setPosition(
					weiboBg.getContentSize().width/2F + 86,
					weiboBg.getContentSize().height/2F - 10F);
			sinaweibo.registerCallBack(new PaiPaiWeiboCancelTouchDelegate(this));
			weiboBg.addChild(sinaweibo);
			weiboBg.addChild(tencentweibo);
			
			CCSprite weiboFront = CCSprite.sprite("weibo_front.png");
			weiboFront.setAnchorPoint(0.5F, 0.5F);
			weiboFront.setPosition(
					weiboBg.getContentSize().width/2F - 5F,
					weiboBg.getContentSize().height/2F - 2F);
			weiboBg.addChild(weiboFront);
			 
			 addChild(weiboBg,5);
		}
		weiboBg.runAction(CCSequence.actions(
				CCMoveTo.action(0.2F, CGPoint.ccp(0F
						+bgWidth - 305F,  baseY - 150F)
				)
			));
	
	}

	/**
	 * First-boot hint run as a note reaches the hit point: while rainbowState is below 0, the help
	 * hand plays a three-frame press at 0.2 s per frame. A note whose tag carries rainbow bits
	 * starts the rainbow in the flag-32 layout.
	 */
	public void handsDown(Object obj) {
		if (rainbowState < 0) {
			CCFiniteTimeAction finite = null;
				CCAnimation anim = CCAnimation.animation("anim", .2F);
				anim.addFrame("help_hand.png");
				anim.addFrame("help_hand_sel.png");
				anim.addFrame("help_hand.png");
		         finite = CCAnimate.action(anim);
			helpHand.runAction(finite);
			int tag = ((CCSprite) obj).getTag();
			if ((tag & 0x70) != 0) {
				triggerRainbow(32);
			}
		}
	}

	/**
	 * Reverses showResultPanel: the dim layer and card are removed, the card is dropped so the
	 * next show rebuilds it, and panels and buttons slide back over 0.2 s to the spots endGame
	 * slid them to.
	 */
	public void hideResultPanel() {
		removeChild(resultDimLayer, false);
		removeChild(cardSprite, false);
		cardSprite = null;
		backButton.runAction(CCMoveTo.action(0.2F, CGPoint.ccp(-300F, baseY - 120F)));
		accuracyPanel.runAction(CCMoveBy.action(0.2F, CGPoint.ccp(accuracyShift,0F)));
		scorePanel.runAction(CCMoveBy.action(0.2F, CGPoint.ccp(scoreShift,0F)));
		onceMoreButton.runAction(CCSequence.actions(CCMoveTo.action(0.2F, CGPoint.ccp(250F, baseY+ 30.0F))));
		paipaiButton.runAction(CCSequence.actions(CCMoveTo.action(0.2F, CGPoint.ccp(465F, baseY
				- 100.0F))));
		backToMenuButton.runAction(CCSequence.actions(CCMoveTo.action(0.2F, CGPoint.ccp(0F +bgWidth -300, baseY
				- 50.0F))));
		
		albumButton.runAction(CCMoveTo.action(0.2F, CGPoint.ccp(-600F, baseY- 100F)));
		weiboBg.runAction(CCSequence.actions(CCMoveTo.action(0.2F, CGPoint.ccp(bgWidth + 305F, -(baseY
				- 150F)))));
	}

	/**
	 * The pause menu's second item: resets the round, clears notes and restarts the song.
	 * Unscheduling before each schedule restarts the timers; noteTimer gets no interval here and
	 * spawnTimer runs every 1.5 s. Sun and face turn by opposite angles over the song's length,
	 * tanh of height over width times about 114.59 degrees; a 1024 by 600 window gives tanh(0.586)
	 * ≈ 0.527, about 60 degrees. Touch on both buttons returns in newGameFinished.
	 */
	public void newGame(Object obj) {
		resetGame();
		clearNotes();
		unschedule(noteTimer);
		schedule(noteTimer);
		unschedule(spawnTimer);
		schedule(spawnTimer, 1.5F);
		rainbow.stopAllActions();
		rainbowBall.stopAllActions();
		rainbowRotor.stopAllActions();
		rainbowSun.stopAllActions();

		sunSprite.setRotation(0.0F);
		sunSprite.stopAllActions();
		sunSprite.runAction(CCRotateBy.action(
				(float) SoundEngine.sharedEngine().getCurrentSoundDuration()
						/ 1000F,
				-(float) (Math.tanh(CCDirector.sharedDirector()
						.winSize().height
						/ CCDirector.sharedDirector().winSize().width) * 114.59155902616465D)));
		sunFace.stopAllActions();
		sunFace.setRotation(0.0F);
		sunFace.runAction(CCRotateBy.action((float) SoundEngine.sharedEngine()
				.getCurrentSoundDuration()
				/ 1000F, (float) (Math.tanh(CCDirector.sharedDirector().winSize().height
						/ CCDirector.sharedDirector().winSize().width) * 114.59155902616465D)));
	

		beatButton.runAction(CCSequence.actions(CCSpawn.actions(CCMoveTo.action(0.5F, CGPoint.ccp(bgWidth/2F + 0F, baseY - 160F)), CCScaleTo.action(0.5F, 1F)), CCCallFuncN.action(this, "newGameFinished")));
		beatButton.setIsTouchable(false);
		pauseButton.setIsTouchable(false);
		SoundEngine.sharedEngine().realesAllSounds();
		SoundEngine.sharedEngine().playSound(CCDirector.theApp,
				AppEngine.getInstance().getResourceId(levelIndex), false);
	}

	/**
	 * Runs when the beat button reaches its play spot at the end of newGame's move.
	 */
	public void newGameFinished(Object obj) {
		beatButton.setIsTouchable(true);
		pauseButton.setIsTouchable(true);
		if(helpHand != null){
			helpHand.setVisible(true);
		}
	}

	/**
	 * Same frame stepping as flower_Run, for the lamp ring endGame builds: every 0.1 s the 67-wide
	 * window moves one cell and wraps at the texture width.
	 */
	public void nihongdeng(Object obj) {

		CCSprite spr = (CCSprite) obj;
		float width = spr.getTexture().getWidth();
		CGRect rect = spr.getTextureRect();
		rect.origin.x += rect.size.width;
		rect.origin.x %= width;
		spr.setTextureRect(rect);
	}

	/**
	 * On first boot in the current mode, a guide button is placed with its top-left at the top of
	 * the layer, the screen height divided by the scale, and its touch delegate receives the
	 * button; advanced mode adds a rainbow guide at its bottom right. Otherwise the flower spins
	 * once every 4 s, the clouds begin their loops and start(null) begins play at once.
	 */
	@Override
	public void onEnter() {
		super.onEnter();
		if (CustomDbHelper.getInstance().isFirstBoot(isAdvanced)) {
			final ButtonSprite button = ButtonSprite.createInstance("first_guide.png" , null);
			if (isAdvanced) {
				final CCSprite rainbowGuide = CCSprite.sprite("rainbow_guide.png");
				rainbowGuide.setAnchorPoint(1F, 0.0F);
				rainbowGuide.setPosition(bgWidth,0F);
				button.addChild(rainbowGuide);
			}
			button.setAnchorPoint(0F, 1F);
			button.setPosition(0.0f, SceneManager.screenHeight/SceneManager.screenScale);
			button.registerCallBack(new CloudStartTouchDelegate(this, button));
			addChild(button, 3);
		}else {
			flowerSprite.runAction(CCRepeatForever.action(CCRotateBy.action(4F, 360F)));
			// Each cloud's first pass moves at its looping speed: front A covers one width in 30
			// s, the same rate as changeCloud's two widths in 60 s.
			cloudFrontA.runAction(CCSequence.actions(CCMoveBy.action(30F, CGPoint.ccp(-cloudFrontA.getContentSize().width, 0)),
					CCCallFuncND.action(this, "changeCloud", Boolean.valueOf(false))));
			cloudFrontB.runAction(CCSequence.actions(CCMoveBy.action(60F, CGPoint.ccp(-2*cloudFrontB.getContentSize().width, 0)),
					CCCallFuncND.action(this, "changeCloud", Boolean.valueOf(false))));
			cloudBackA.runAction(CCSequence.actions(CCMoveBy.action(30F, CGPoint.ccp(cloudFrontA.getContentSize().width, 0)),
					CCCallFuncND.action(this, "changeCloud", Boolean.valueOf(true))));
			cloudBackB.runAction(CCSequence.actions(CCMoveBy.action(60F, CGPoint.ccp(2*cloudFrontB.getContentSize().width, 0)),
					CCCallFuncND.action(this, "changeCloud", Boolean.valueOf(true))));
			start(null);
		}
		
	    // Advanced mode preloads the eight tones ballResId chooses from.
	    if(isAdvanced){
		SoundEngine.sharedEngine().preloadEffect(CCDirector.theApp,
				R.raw.rainbow_tone_1);
		SoundEngine.sharedEngine().preloadEffect(CCDirector.theApp,
				R.raw.rainbow_tone_2);
		SoundEngine.sharedEngine().preloadEffect(CCDirector.theApp,
				R.raw.rainbow_tone_3);
		SoundEngine.sharedEngine().preloadEffect(CCDirector.theApp,
				R.raw.rainbow_tone_4);
		SoundEngine.sharedEngine().preloadEffect(CCDirector.theApp,
				R.raw.rainbow_tone_5);
		SoundEngine.sharedEngine().preloadEffect(CCDirector.theApp,
				R.raw.rainbow_tone_6);
		SoundEngine.sharedEngine().preloadEffect(CCDirector.theApp,
				R.raw.rainbow_tone_7);
		SoundEngine.sharedEngine().preloadEffect(CCDirector.theApp,
				R.raw.rainbow_tone_8);
	    }
	}

	/**
	 * Sound is paused before the node leaves the scene.
	 */
	@Override
	public void onExit() {
		SoundEngine.sharedEngine().pauseSound();
		super.onExit();
	}

	public void onPause(Object obj) {
		this.pauseMenu.setVisible(true);
		menuShown = true;
	
	}

	/**
	 * Adds the pending bonus to the score with a sound and a particle burst at (bgWidth - 20,
	 * baseY - 60). resetSystem restarts the same particle node on each call, and pendingScore is
	 * zeroed so the bonus is counted once.
	 */
	public void playAddScoreEffect(Object obj) {
		SoundEngine.sharedEngine().playEffect(CCDirector.theApp,
				R.raw.se_score);
		float curposx = 0.0F + bgWidth - 20f;
		float curposy = baseY - 60F;

		// The explosion is configured and attached once, and again after a rainbow's end removed
		// it. Later calls only move it and restart it.
		if (!effectShown) {
			effectShown = true;
			explosion.setAnchorPoint(0.5f, 0.5f);
			explosion.setStartColor(new ccColor4F(255,255,255,1));
			explosion.setStartColorVar(new ccColor4F(0,0,0,0));
			explosion.setEndColor(new ccColor4F(255,255,255,1));
			explosion.setEndColorVar(new ccColor4F(0,0,0,0));
			explosion.setLife(.3F);
			explosion.setLifeVar(.1F);
			explosion.setSpeed(400F);
			explosion.setSpeedVar(100F);
			explosion.setStartSize(200F);
			explosion.setStartSizeVar(10F);
			addChild(explosion, 3);
		}
		explosion.setPosition(curposx, curposy);
		explosion.resetSystem();
		score += pendingScore;
		scoreLabel.setScore(score);
		pendingScore = 0;

	}

	/**
	 * Countdown sound picker: 0 plays the tick used for 3, 2 and 1, 1 plays the go sound, anything
	 * else plays nothing.
	 */
	public void playEffectSound(Object obj, Object sound) {
		switch ((Integer) sound) {
		case 0:
			SoundEngine.sharedEngine().playEffect(CCDirector.theApp,
					R.raw.se_tick);
			break;
		case 1:
			SoundEngine.sharedEngine().playEffect(CCDirector.theApp,
					R.raw.se_go);
			break;
		default:
			break;
		}
	
	}

	/**
	 * Starts the rotor sweep for a rainbow. On first boot the help hand, created or reset to its
	 * base image, rides on the rainbow sun. The sweep depends on the flag: 64 turns from 100 to
	 * 170 degrees in 2 s, 32 from 10 to 170 in 4 s and 16 from 10 to 110 in 2.5 s, with the sun
	 * turning the other way. Each sweep ends in endrainbowing and, 0.5 s later, endRainbow; any
	 * other flag starts no sweep.
	 */
	public void rainbowing(Object obj, Object flag) {
		if (CustomDbHelper.getInstance().isFirstBoot(isAdvanced)) {
			if (helpHand == null) {
				helpHand = CCSprite.sprite("help_hand.png");
			}else {
				helpHand.setTexture(CCTextureCache.sharedTextureCache().addImage("help_hand.png"));
			}
			helpHand.setPosition(rainbowSun.getContentSize().width/2.0F,rainbowSun.getContentSize().height/2.0F);
			rainbowSun.addChild(helpHand);
		}
		
		touchPoint.set(0.0F, 0.0F);
		switch ((Integer) flag) {
		case 64:
			rainbowRotor.runAction(CCSequence.actions(CCRotateTo.action(
					2F, 170F), CCCallFuncN.action(this, "endrainbowing"),CCDelayTime.action(.5F), CCCallFuncN
					.action(this, "endRainbow")));
			rainbowSun.runAction(CCRotateTo.action(2F, -170F));
			break;
		case 32:
			rainbowRotor.runAction(CCSequence.actions(CCRotateTo.action(4F,
					170F), CCCallFuncN.action(this, "endrainbowing"),CCDelayTime.action(.5F), CCCallFuncN
					.action(this, "endRainbow")));
			rainbowSun.runAction(CCRotateTo.action(4F, -170F));

			break;

		case 16:
			rainbowRotor.runAction(CCSequence.actions(CCRotateTo.action(2.5f,
					110F), CCCallFuncN.action(this, "endrainbowing"),CCDelayTime.action(.5F), CCCallFuncN
					.action(this, "endRainbow")));
			rainbowSun.runAction(CCRotateTo.action(2.5f, -110F));
			break;
		default:
			break;
		
		}

		// State 2 means the rainbow timer runs every 0.04 s. rainbowSoundId restarts at -1 for
		// that timer.
		schedule(rainbowTimer, 0.04F);
		rainbowState = 2;
		rainbowSoundId = -1;
		// The ball goes back to its base image.
		rainbowBall.setTexture(CCTextureCache.sharedTextureCache().addImage("rainbow_ball.png"));
	}

	/**
	 * Only ButtonSprite objects count down liveStars. When none remain and an end is pending,
	 * the game ends exactly once.
	 */
	public void removeBigStar(Object obj) {
		if (obj instanceof ButtonSprite) {
			liveStars--;
			if (liveStars <= 0 && endPending) {
				endGame();
				endPending = false;
			}
		}
		((CCNode) obj).removeFromParentAndCleanup(true);
	}

	/**
	 * Generic callback that ends many action sequences; cleanup stops any actions still on the
	 * node.
	 */
	public void removeObject(Object obj) {
		((CCNode) obj).removeFromParentAndCleanup(true);
	}

	/**
	 * Runs when a note finishes its path. A normal note with bit 2 set is treated as a miss: a
	 * miss label pops, both streak counters reset, perfect and allCool are lost for the round, and
	 * the combo banner and flower stop. A rainbow note with bit 2 instead starts the rainbow with
	 * its own bits. Either way the note leaves the list and the layer, and once endWhenEmpty is
	 * set the removal that empties the list clears playing.
	 */
	public void resetYinfu(Object obj) {
		
		int tag = ((CCSprite) obj).getTag();
		if ((tag & 2) == 2) {
			if ((tag & 0x70) == 0) {
				// The miss label grows from 0.2 to 1.2 while rising 160 over 0.4 s, fades for 0.4
				// s and is removed.
				CCSprite missSprite = CCSprite.sprite("miss.png");
				missSprite.setVisible(true);
				missSprite.setPosition(targetHalfWidth + 20f, baseY
						+ bgHeight / 2F);
				missSprite.setScale(0.2F);
				addChild(missSprite, 1);

				 missSprite.runAction(CCSequence.actions(CCSpawn.actions(
				 CCMoveBy.action(0.4F, CGPoint.ccp(10.0F,
				 160.0F)), CCScaleBy.action(0.4F,
				 6.0F)), CCFadeOut.action(0.4F),
				 CCCallFuncN.action(this, "removeObject")));
				comboCount = 0;
				coolStreak = 0;
				
				perfect = false;
				allCool = false;
				comboSprite.setVisible(false);
				if (flowerAction != null) {
					flowerSprite.stopAction(flowerAction);
				}
			}

			Logger.log(PaiPaiLayer.logTag,
					new StringBuilder().append("flat:").append(tag)
							.toString());
			if ((tag & 0x70) != 0) {
				triggerRainbow(tag & 0x70);
			}
		}

		flyingNotes.remove(obj);
		removeObject(obj);
		if (endWhenEmpty) {
			if (flyingNotes.size() == 0)
				playing = false;
		}
	}

	/**
	 * Settles the round's records after the end-screen slide. The next level threshold is read
	 * before any achievement adds points, so showLevelUp at the end compares the new total with
	 * the old threshold. The score joins the running total, a perfect round marks the song
	 * all-combo and raises the perfect counter, and info.update saves the song record before the
	 * achievement checks.
	 */
	public void showResult(Object obj) {

		int nextThreshold = AchievementManager.nextThreshold(CustomDbHelper
					.getInstance().getAchievePoint());
		CustomDbHelper.getInstance().saveTotalScores(
				CustomDbHelper.getInstance().getTotalScores()
						+ score);

		MusicInfo info = MucicManager.getInstance().getMusicInfo(isAdvanced, levelIndex);
		if (perfect) {
			info.allCombo = perfect;
			if (!info.achieve) {
				info.achieve = perfect;
				info.setCompleteDate(new Date());
				addAchievement(info);
			}
			CustomDbHelper.getInstance().savePerfectCounter(
					CustomDbHelper.getInstance().getPerfectCounter() + 1);
		}
		info.update(isAdvanced);
		// 3001 completes on the first finished round and 3002 on a round that scores 0.
		AchieveBean achievement = AchievementManager.getInstance().getAchieve(3001);
		if (!achievement.isCompleted()) {
			achievement.fillProgress();
			achievement.setCompleteDate((new SimpleDateFormat("yyyy-MM-dd"))
					.format(new Date()));
			achievement.update();
			addAchievement(achievement);
		}

		if (score == 0) {
			achievement = AchievementManager.getInstance().getAchieve(3002);
			if (!achievement.isCompleted()) {
				achievement.fillProgress();
				achievement.markCompletedOn(new Date());
				achievement.update();
				addAchievement(achievement);
			}
		}
		// Daily practice 4002 gains one per round. When it completes, the finished count is put
		// back to its value before addAchievement, so it credits points but not a finished entry;
		// it then advances daily task 3010 and checks the day streak.
		AchieveBean dailyPractice = AchievementManager
				.getInstance().getAchieve(4002);
		if (!dailyPractice.isCompleted()) {
			dailyPractice.setProgress(dailyPractice.getTodayProgress() + 1);
			dailyPractice.markCompletedOn(new Date());
			dailyPractice.update();
			if (dailyPractice.isCompleted()) {

				int prevFinished = CustomDbHelper.getInstance().getAchieveFinished();
				addAchievement(dailyPractice);
				CustomDbHelper.getInstance().saveAchieveFinished(prevFinished);
				AchieveBean dailyTasks = AchievementManager
						.getInstance().getAchieve(3010);
				if (!dailyTasks.isCompleted()) {
					dailyTasks.setProgress(dailyTasks.getTodayProgress() + 1);
					dailyTasks.markCompletedOn(new Date());
					dailyTasks.update();
					if (dailyTasks.isCompleted()) {
						addAchievement(dailyTasks);
					}

				}
				checkAchievements();
			}
		}
		// With a perfect round, 3003 needs 3002 already complete; 3009 gains one per perfect round
		// once the perfect counter reaches 3, is shown only when it completes, and has its
		// progress saved every time.
		if (perfect) {
			achievement = AchievementManager.getInstance().getAchieve(3002);
			if (achievement.isCompleted()) {
				achievement = AchievementManager.getInstance().getAchieve(3003);
				if (!achievement.isCompleted()) {
					achievement.fillProgress();
					achievement.setCompleteDate(new SimpleDateFormat("yyyy-MM-dd")
							.format(new Date()));
					achievement.update();
					addAchievement(achievement);
				}
			}
			if (CustomDbHelper.getInstance().getPerfectCounter() >= 3) {
				achievement = AchievementManager.getInstance().getAchieve(3009);
				if (!achievement.isCompleted()) {
					achievement.setProgress(achievement.getTodayProgress() + 1);
				if (achievement.isCompleted()) {
					achievement.markCompletedOn(new Date());
					addAchievement(achievement);
				}
					achievement.update();
				}
			}
		
			// 3006 completes and opens award 1, which swaps the constructor's decorations for
			// award images, when normal-mode songs 2, 3, 4, 7 and 10 all have full combos.
			achievement = AchievementManager.getInstance().getAchieve(3006);
			if (!achievement.isCompleted()
					&& MucicManager.getInstance().getMusicInfo(false, 2).isAllCombo()
					&& MucicManager.getInstance().getMusicInfo(false, 3).isAllCombo()
					&& MucicManager.getInstance().getMusicInfo(false, 4).isAllCombo()
					&& MucicManager.getInstance().getMusicInfo(false, 7).isAllCombo()
					&& MucicManager.getInstance().getMusicInfo(false, 10).isAllCombo()) {
				achievement.fillProgress();
				achievement.markCompletedOn(new Date());
				achievement.update();
				addAchievement(achievement);
				AwardBean award = AchievementManager.getInstance().getAward(1);
				award.setOpen(true);
				award.update();
			}

		}
		// A round with allCool on the one song with this title completes 3014.
		if (allCool) {
			if ("亲亲猪猪宝贝".equals(info.musicName)) {
				achievement = AchievementManager.getInstance().getAchieve(3014);
				if (!achievement.isCompleted()) {
					achievement.fillProgress();
					achievement.markCompletedOn(new Date());
					achievement.update();
					addAchievement(achievement);
				}
			}
		}
		showLevelUp(CustomDbHelper.getInstance().getAchievePoint(), nextThreshold);
		// A perfect round drops a banner from half its height above the top edge: down 200, up 20,
		// down 20, a net 200 in 0.6 s, below a line that fills over 0.3 s.
		if (perfect) {
			resultTimer = CCProgressTimer.progress("line.png");
			resultTimer.setType(5);
			resultTimer.setPercentage(0F);
			resultTimer.setAnchorPoint(0.5F, 1.0F);
			resultTimer.setPosition(0.0F + bgWidth - 200F,
					SceneManager.screenHeight / SceneManager.screenScale);

			addChild(resultTimer, 2);
			resultTimer.runAction(CCProgressFromTo.action(0.3F, 0, 100F));
			perfectBg = CCSprite.sprite("perfect_bg.png");
			CCSprite perfectSprite = CCSprite.sprite("perfect.png");
			perfectBg.setPosition(0.0F + bgWidth - 200F,
					SceneManager.screenHeight / SceneManager.screenScale
							+ perfectBg.getContentSize().height / 2.0F);
			perfectSprite.setPosition(perfectBg.getContentSize().width / 2.0F,
					perfectBg.getContentSize().height / 2.0F);
			perfectBg.addChild(perfectSprite);
			addChild(perfectBg, 2);
			perfectBg.runAction(CCSequence.actions(
					CCMoveBy.action(0.3F, CGPoint.ccp(0.0F,
							-200F)),
					CCMoveBy.action(0.2F, CGPoint.ccp(0.0F, 20F)),
					CCMoveBy.action(0.1F, CGPoint.ccp(0.0F, -20F))));
	
		}
	
	}

	/**
	 * Starts or resumes play. obj is the go sprite when the countdown calls this and null from
	 * onEnter. A resume undoes pauseGame: sun, layer, note timer, the rainbow parts from state 1,
	 * the rainbow timer at state 2, every note and the sound. A fresh start resets the engine,
	 * plays the level's song, runs the note timer every 0.1 s and spawns every 1.5 s, turns the
	 * sun and its face over the song length and tints the layer in the song's last quarter. Both
	 * branches end with the buttons live.
	 */
	public void start(Object obj) {
		
		if (obj != null) {
			removeChild(goSprite, false);
		}
		if (paused) {
			paused = false;
			playing = true;
			sunSprite.resumeSchedulerAndActions();
			sunFace.resumeSchedulerAndActions();
			resumeSchedulerAndActions();

			schedule(noteTimer);

			if (rainbowState >= 1) {

				rainbow.resumeSchedulerAndActions();
				rainbowBall.resumeSchedulerAndActions();
				rainbowRotor.resumeSchedulerAndActions();
				rainbowSun.resumeSchedulerAndActions();
				rainbow.setVisible(true);
				if (rainbowState >= 2) {
					schedule(rainbowTimer, 0.04F);
				}

			}

			for (CCSprite sprite: (ArrayList<CCSprite>) flyingNotes) {
				sprite.resumeSchedulerAndActions();
			}

			SoundEngine.sharedEngine().resumeSound();
		} else {

			playing = true;
			paused = false;
			AppEngine.getInstance().reset();
			SoundEngine.sharedEngine().realesAllSounds();
			SoundEngine.sharedEngine().playSound(
					AppEngine.getInstance().getActivity(), AppEngine.getInstance().getResourceId(levelIndex),
					false);
			schedule(noteTimer, 0.1F);
			schedule(spawnTimer, 1.5f);
			sunSprite.stopAllActions();
			sunSprite.setRotation(0.0F);
			sunSprite.runAction(CCRotateBy
					.action(
							(float) SoundEngine.sharedEngine()
									.getCurrentSoundDuration() / 1000F,
							-(float) (Math
									.tanh(CCDirector.sharedDirector()
											.winSize().height
											/ CCDirector.sharedDirector()
													.winSize().width) * 114.59155902616465D)));
			sunBg.runAction(CCRepeatForever.action(CCRotateBy.action(40F, 360F)));
			
			sunFace.stopAllActions();
			sunFace.setRotation(0.0F);
			sunFace.runAction(CCRotateBy.action(
					(float) SoundEngine.sharedEngine()
							.getCurrentSoundDuration() / 1000F,
					(float) (Math.tanh(CCDirector.sharedDirector()
									.winSize().height
									/ CCDirector.sharedDirector().winSize().width) * 114.59155902616465D)));
			// stopAllActions clears only this layer's own actions, such as an earlier tint; the
			// child animations started above keep running. For a 120 s song the tint waits 90 s
			// and then runs 30 s.
			stopAllActions();
		
			runAction(CCSequence.actions(CCDelayTime.action(
					(float) SoundEngine.sharedEngine()
							.getCurrentSoundDuration() / 1000F * 0.75F),
					CCTintTo.action(
							(float) SoundEngine.sharedEngine()
									.getCurrentSoundDuration() / 1000F * 0.25F,
							new ccColor3B(135, 180, 222))));
		}
		beatButton.setVisible(true);
		beatButton.setIsTouchable(true);
		pauseButton.setIsTouchable(true);
		menuShown = false;
		if(helpHand != null){
			helpHand.setVisible(true);
		}
	}

	/**
	 * Last countdown step: removes the one sprite and shows go with the go sound; after 1 s go
	 * calls start with itself, so start can remove it.
	 */
	public void startGo(Object obj) {
		removeChild(oneSprite, false);
		goSprite = CCSprite.sprite("go.png");
		goSprite.setPosition(0.0F + bgWidth / 2.0F,
				baseY - 100.0F);
		goSprite.setScale(3.0F);
		addChild(goSprite, 2);
		goSprite.setOpacity(0);
				
		CCFiniteTimeAction scaleto = CCScaleBy.action(0.6F, 0.5F);
		CCFiniteTimeAction fadeIn = CCFadeIn.action(0.6F);
		CCFiniteTimeAction spawn = CCSpawn.actions(scaleto, fadeIn);
		CCFiniteTimeAction delay = CCDelayTime.action(0.4F);
		CCFiniteTimeAction callback1 = CCCallFuncND.action(this,
				"playEffectSound", Integer.valueOf(1));
		CCFiniteTimeAction callback2 = CCCallFuncN.action(this, "start");
		goSprite.runAction(CCSequence.actions(spawn, callback1, delay,
				callback2));
	}


	/**
	 * Third countdown step: removes the two sprite and shows one with a tick, then chains to
	 * startGo.
	 */
	public void startOne(Object obj) {

		removeChild(twoSprite, false);
		oneSprite = CCSprite.sprite("one.png");
		oneSprite.setPosition(0.0F + bgWidth / 2.0F,
				baseY - 100.0F);
		oneSprite.setScale(3.0F);
		addChild(oneSprite, 2);
		oneSprite.setOpacity(0);
		CCFiniteTimeAction scaleto = CCScaleBy.action(0.6F, 0.5F);
		CCFiniteTimeAction fadeIn = CCFadeIn.action(0.6F);

		CCFiniteTimeAction spawn = CCSpawn.actions(scaleto, fadeIn);

		CCFiniteTimeAction delay = CCDelayTime.action(0.4F);

		CCFiniteTimeAction callback1 = CCCallFuncND.action(this,
				"playEffectSound", Integer.valueOf(0));
		CCFiniteTimeAction callback2 = CCCallFuncN.action(this, "startGo");
		oneSprite.runAction(CCSequence.actions(spawn, callback1, delay,
				callback2));
	}

	/**
	 * Second countdown step: removes the three sprite and shows two with a tick, then chains to
	 * startOne.
	 */
	public void startTwo(Object obj) {
		removeChild(threeSprite, false);
		twoSprite = CCSprite.sprite("two.png");

		twoSprite.setPosition(0.0F + bgWidth / 2.0F,
				baseY - 100.0F);
		twoSprite.setScale(3.0F);
		addChild(twoSprite, 2);
		twoSprite.setOpacity(0);
		CCFiniteTimeAction scaleto = CCScaleBy.action(0.6F, 0.5F);
		CCFiniteTimeAction fadeIn = CCFadeIn.action(0.6F);

		CCFiniteTimeAction spawn = CCSpawn.actions(scaleto, fadeIn);

		CCFiniteTimeAction delay = CCDelayTime.action(0.4F);

		CCFiniteTimeAction callback1 = CCCallFuncND.action(this,
				"playEffectSound", Integer.valueOf(0));
		CCFiniteTimeAction callback2 = CCCallFuncN.action(this, "startOne");
		twoSprite.runAction(CCSequence.actions(spawn, callback1, delay,
				callback2));

	}

	/**
	 * Shows the oldest queued achievement on each call. Screen size is divided by screenScale
	 * because the layer itself is scaled, so the popup's right edge sits at mid-width, 50 below
	 * the top. The second bar is attached at the first one's right edge and both fill over 0.5 s,
	 * the text fades in after 0.5 s, and the popup is removed 2.5 s after it appears. The badge is
	 * Reach for completed entries and LevelUp otherwise. An empty queue clears achieveShowing and
	 * unschedules, so the next entry added shows at once.
	 */
	@Override
	public void update(float deltaTime) {
		if (pendingAchievements.size() > 0) {
			IAchieve achieve = (IAchieve) pendingAchievements.remove(0);
			CCProgressTimer progress = CCProgressTimer.progress("AchiTint1.png");
			progress.setType(3);
			progress.setPercentage(0F);
			progress.setAnchorPoint(1F,0.5F);
			progress.setPosition(SceneManager.screenWidth/SceneManager.screenScale/2F, SceneManager.screenHeight/SceneManager.screenScale - 50.0F);
			CCProgressTimer progress2 = CCProgressTimer.progress("AchiTint2.png");
			progress2.setType(2);
			progress2.setPercentage(0F);
			progress2.setAnchorPoint(0F,0F);
			progress2.setPosition(progress.getContentSize().width,0F);
			progress.addChild(progress2);
			
			CCLabel content = CCLabel.makeLabel(achieve.getDescription(),"DroidSans",24F);
			content.setOpacity(0);
			content.setColor(ccColor3B.ccBLACK);
			content.setPosition(progress.getContentSize().width, progress.getContentSize().height/2);
			progress.addChild(content);
			if (achieve.isCompleted()) {
				CCSprite badge = CCSprite.sprite("achieveimages"+java.io.File.separator+"Reach.png");
				badge.setPosition(progress.getContentSizeRef().width, progress.getContentSizeRef().height * 1F/6F);
				progress.addChild(badge);
			}else {
				CCSprite badge = CCSprite.sprite("achieveimages"+java.io.File.separator+"LevelUp.png");
				badge.setPosition(progress.getContentSizeRef().width, progress.getContentSizeRef().height * 1F/6F);
				progress.addChild(badge);
			}
			addChild(progress, 3);
			progress2.runAction(CCProgressFromTo.action(0.5F, 0, 100F));
			content.runAction(CCSequence.actions(CCDelayTime.action(.5F), CCFadeIn.action(.3F)));
			progress.runAction(CCSequence.actions(CCProgressFromTo.action(0.5F, 0, 100F),CCDelayTime.action(2F), CCCallFuncN.action(this, "removeObject")));
			
		}else {
			achieveShowing = false;
			unschedule(this);
		}
	}

	/**
	 * Image base names for note types 0, 1 and 2 in createBall; combo overlays add _b and the
	 * combo number.
	 */
	public static final String ballImageNames[] = { "moon", "star", "sun" };
	/**
	 * Static, so each new layer's constructor overwrites the values every instance reads; bgWidth
	 * and bgHeight come from beat_bg.png and baseY lies 350 units below the scaled screen height.
	 */
	static float bgHeight;
	static float bgWidth;
	static float baseY;

	static float designWidth = 1024.0F;
	static float designHeight = 600.0F;
	CCSprite perfectBg;
	CCProgressTimer resultTimer;
	/**
	 * comboCount and coolStreak are counters that resetGame, loadLevel and a miss set to 0; combo
	 * picks the overlay createBall adds while the combo banner shows.
	 */
	int comboCount;

	public int combo;
	public boolean perfect;
	boolean paused;
	boolean menuShown;
	boolean playing; 
	/**
	 * removeBigStar counts liveStars down for ButtonSprite stars and ends the game once none
	 * remain while endPending is set.
	 */
	boolean endPending;
	int liveStars;
	/**
	 * Holds the CCSprite notes on the strip in spawn order; resetYinfu removes each one.
	 */
	ArrayList flyingNotes;
	long lastTapTime;
	float highStart;
	float highEnd;
	boolean lampsShown;
	
    CCSprite cardSprite;
    CCSprite accuracyPanel;
    CCSprite scorePanel;
    private CCSprite threeSprite;
    private CCSprite twoSprite;
    private CCSprite oneSprite;
    private CCSprite goSprite;
    
    private CCSprite levelLabelSprite;
	private CCSprite sunSprite;
	private CCSprite sunFace;
	private CCSprite sunBg;
	private CCSprite helpHand;
	CCSprite beatEffect;
	CCSprite flowerSprite;
	/**
	 * targetHalfWidth is half the target's width and hitX is its centre, since the target's left
	 * edge is at x 20; a 120-wide target gives hitX 80.
	 */
	float targetHalfWidth;
	float hitX;
	MyScoresLabelAtlas scoreLabel;
	CCSprite comboSprite;
	CCLabelAtlas comboLabel;
	private CCMenu pauseMenu;
	MyExploreParticle explodeParticle;
	CCColorLayer dimLayer;
	private CCColorLayer resultDimLayer;
	CCSprite rainbow;
	CCNode rainbowRotor;
	CCSprite rainbowBall;
	CCSprite rainbowSun;
	ButtonSprite beatButton;
	private ButtonSprite pauseButton;
	private float noteWidth;

    public float cardWidth = 0;
    public float cardHeight = 0;
    /**
     * Built once per layer from the external storage root and ending in a slash, so file names can
     * be appended directly.
     */
    private final String cardDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/PaiPaiCard/";
    String cardPath;
    
	CCSprite cloudFrontA;
	CCSprite cloudFrontB;
	CCSprite cloudBackA;
	CCSprite cloudBackB;
	private CCSprite  weiboBg;
	
    ButtonSprite backToMenuButton;
    ButtonSprite paipaiButton;
    ButtonSprite onceMoreButton;
    ButtonSprite backButton;
    ButtonSprite albumButton;

	public int score;
	public int accuracy;
    
	boolean bonus2Unlocked;
	private boolean bonus3Unlocked;
	private boolean snowUnlocked;
	 int levelIndex;

	/**
	 * Queue of IAchieve popups; achieveShowing is true while update is scheduled to drain it.
	 */
	ArrayList pendingAchievements;
	boolean achieveShowing;
	private int spawnCount;	
	Dict currentDict;
	/**
	 * The three timers are callback objects bound to this layer and scheduled by start, newGame,
	 * pauseGame and rainbowing; endGame unschedules the first two.
	 */
	UpdateCallback spawnTimer = new BalloonSpawner(this);
	boolean endWhenEmpty;
	UpdateCallback noteTimer = new MusicSyncUpdater(this);

	CGPoint touchPoint;

	float accuracyShift;
	float scoreShift;

	boolean isAdvanced;

	/**
	 * -1 no rainbow, 0 rainbow note on the strip, 1 rainbow shown or its score settling, 2 rotor
	 * sweeping with rainbowTimer scheduled; spawnBall, triggerRainbow, rainbowing, endrainbowing
	 * and endRainbow move it through these values.
	 */
	private int rainbowState;
	int pendingScore;
	boolean effectShown;
	CCParticleExplosion explosion;
	int rainbowSoundId;
	UpdateCallback rainbowTimer = new RainbowBallUpdater(this);

	CCRepeatForever flowerAction;
	int starsCollected;
	/**
	 * endGame divides this sum by the note count to get accuracy.
	 */
	int accuracyPoints;
	boolean allCool;
	int coolStreak;

	/**
	 * Type 1 selects advanced mode. The layer is scaled before baseY is computed because baseY
	 * divides the screen height by scaleY_, which setScale sets, and bgWidth and bgHeight are read
	 * from beat_bg before the positions that depend on them. Awards in use choose decorations:
	 * award 1 the hanging award images, award 3 the note image, award 5 snow.
	 */
	public PaiPaiLayer(int type) {
		super(ccColor4B.ccc4(255, 0xbf, 0xc7, 255));
		comboCount = 0;
		combo = 0;
		perfect = true;
		paused = false;
		menuShown = false;
		playing = false;
		endPending = false;
		liveStars = 0;
		flyingNotes = new ArrayList();
		highStart = -1F;
		highEnd = -1F;
		lampsShown = false;
		pendingAchievements = new ArrayList();
		achieveShowing = false;
	
		currentDict = null;
		endWhenEmpty = false;
	
		touchPoint = CGPoint.zero();
		accuracyShift = 0F;
		scoreShift = 0F;
		isAdvanced = false;
		rainbowState = -1;
		pendingScore = 0;
		effectShown = false;
		explosion = CCParticleExplosion.node(40);
		rainbowSoundId = -1;
		allCool = true;
	
		starsCollected = 0;
		accuracyPoints = 0;
		bonus2Unlocked = false;
		bonus3Unlocked = false;
		snowUnlocked = false;
		setScale(SceneManager.screenScale);
		setAnchorPoint(0F, 0F);
		// For example, a screen height of 720 at scale 1.2 gives 720 / 1.2 - 350 = 250.
		baseY = SceneManager.screenHeight/scaleY_ - 350F;
		setIsTouchEnabled(true);
		isAdvanced = type == 1;
		CCSprite rotationFrogSprite = null;
		CCSprite rotationSnakeSprite = null;
		CCSprite rotationRacoonSprite = null;
		CCSprite rotationBirdSprite = null;
		CCSprite rotationRabbitSprite = null;
		CCSprite rotationTurtleSprite = null;
		CCSprite rotationcicadaSprite = null;
		if (AchievementManager.getInstance().getAward(1).isUse()) {
			rotationFrogSprite = CCSprite.sprite("achieveimages"+java.io.File.separator+"Award001_2.png");
			rotationSnakeSprite = CCSprite.sprite("achieveimages"+java.io.File.separator+"Award001.png");
			rotationRacoonSprite = CCSprite.sprite("achieveimages"+java.io.File.separator+"Award001_1.png");
			rotationBirdSprite = CCSprite.sprite("achieveimages"+java.io.File.separator+"Award001.png");
			rotationRabbitSprite = CCSprite.sprite("achieveimages"+java.io.File.separator+"Award001_2.png");
			rotationTurtleSprite = CCSprite.sprite("achieveimages"+java.io.File.separator+"Award001.png");
			rotationcicadaSprite = CCSprite.sprite("achieveimages"+java.io.File.separator+"Award001.png");

		}else {
			rotationFrogSprite = CCSprite.sprite("star.png");
			rotationSnakeSprite = CCSprite.sprite("cloud.png");
			rotationRacoonSprite = CCSprite.sprite("moon.png");
			rotationBirdSprite = CCSprite.sprite("cloud.png");
			rotationRabbitSprite = CCSprite.sprite("star.png");
			rotationTurtleSprite = CCSprite.sprite("cloud.png");
			rotationcicadaSprite = CCSprite.sprite("cloud.png");

		}
		 if(AchievementManager.getInstance().getAward(2).isUse()) {
			 bonus2Unlocked = true;
		 }
		 
		 if (AchievementManager.getInstance().getAward(3).isUse()) {
			bonus3Unlocked = true;
		 }
		 
		 if(AchievementManager.getInstance().getAward(5).isUse()) {
			 snowUnlocked = true;
		 }
		 
		 //城堡
		 CCSprite castle = CCSprite.sprite("castle.png");
		 castle.setAnchorPoint(0F,0F);
		 castle.setPosition(0f, 0f);
		
		
		if (snowUnlocked) {
			CCSprite snow  = CCSprite.sprite("snow3.png");
			 snow.setAnchorPoint(0.5F,0.5F);
			snow.setPosition(castle.getContentSize().width/2F + 15, castle.getContentSize().height/2f + 5);
			castle.addChild(snow);
		}
		 
		CCSprite beatBG = CCSprite.sprite("beat_bg.png");
		beatBG.setAnchorPoint(0.0F, 0.0F);
		beatBG.setPosition(0,baseY);
		bgWidth = beatBG.getContentSize().width;		
		bgHeight = beatBG.getContentSize().height;
		if (snowUnlocked) {
			final CCSprite snow1 = CCSprite.sprite("snow4.png");
			final CCSprite snow2 = CCSprite.sprite("snow5.png");
			snow1.setAnchorPoint(0F,0F);
			snow2.setAnchorPoint(0F,0.5F);
			snow1.setPosition(275F, bgHeight - 55F + baseY);
			snow2.setPosition(35F, bgHeight + baseY);
			addChild(snow1,2);
			addChild(snow2,2);
		}
		// 左边气球
		float ry1 = baseY + bgHeight- 20.0F;
		CCSprite balloon1 = CCSprite.sprite("balloon_pur.png");
		balloon1.setAnchorPoint(0.0F, 0.5F);
		balloon1.setPosition(-20.0F, ry1);

		// Each balloon and hanging line hops once in place per repeat, with periods from 3 to 10
		// s, so they move out of step with each other.
		CCJumpBy jump1 = CCJumpBy.action(10F,
				CGPoint.zero(), 25F, 1);
		 balloon1.runAction(CCRepeatForever.action(jump1));

		float ry2 = baseY + bgHeight + 20.0F;
		CCSprite balloon2 = CCSprite.sprite("balloon_green.png");
		balloon2.setAnchorPoint(0.0F, 0.5F);
		balloon2.setPosition(0.0F,
				ry2);
		CCJumpBy jump2 = CCJumpBy.action(9F,
				CGPoint.zero(), 25F, 1);

		balloon2.runAction(CCRepeatForever.action(jump2));

		float ry3 = baseY + bgHeight + 30.0F;
		CCSprite balloon3 = CCSprite.sprite("balloon_yellow.png");
		balloon3.setAnchorPoint(0.0F, 0.5F);
		balloon3.setPosition(30.0F,
				ry3);
		CCJumpBy jump3 = CCJumpBy.action(8F,
				CGPoint.zero(), 25F, 1);

		balloon3.runAction(CCRepeatForever.action(jump3));
		
		// 挂绳1
		float ly1 = baseY + bgHeight + 20.0F;

		CCSprite line1 = CCSprite.sprite("line.png");
		line1.setAnchorPoint(0.5F, 0.0F);
		line1.setPosition(200.0F, ly1);
		
		rotationFrogSprite.setPosition(0F,0F);
		line1.addChild(rotationFrogSprite);

		CCJumpBy jumpA = CCJumpBy.action(5F,
				CGPoint.zero(), 15F, 1);
		line1.runAction(CCRepeatForever.action(jumpA));

		float ly2 = baseY + bgHeight + 20.0F;
		CCSprite line2 = CCSprite.sprite("line.png");
		line2.setAnchorPoint(0.5F, 0.0F);
		line2.setPosition(350.0F, ly2);
		
		rotationSnakeSprite.setFlipX(true);
		rotationSnakeSprite.setPosition(0F,0.0F);
		line2.addChild(rotationSnakeSprite);
		CCJumpBy jump5 = CCJumpBy.action(4F,
				CGPoint.zero(), 20F, 1);
		line2.runAction(CCRepeatForever.action(jump5));

		float ly3 = baseY + bgHeight + 20.0F;
		CCSprite line3 = CCSprite.sprite("line.png");
		line3.setAnchorPoint(0.5F, 0.0F);
		line3.setPosition(500.0F, ly3);
		
		rotationRacoonSprite.setAnchorPoint(0.3F,0.8F);
		rotationRacoonSprite.setPosition(0F,0F);
		line3.addChild(rotationRacoonSprite);
		CCJumpBy jump7 = CCJumpBy.action(3F,
				CGPoint.zero(), 30F, 1);
		line3.runAction(CCRepeatForever.action(jump7));

		float ly4 = baseY + bgHeight + 20.0F;
		CCSprite line4 = CCSprite.sprite("line.png");

		line4.setAnchorPoint(0.5F, 0.0F);
		line4.setPosition(650.0F, ly4);
		
		rotationBirdSprite.setFlipX(true);
		rotationBirdSprite.setPosition(0F, 0.5F);
		line4.addChild(rotationBirdSprite);
		CCJumpBy jump9 = CCJumpBy.action(4F,
				CGPoint.zero(), 20F, 1);
		line4.runAction(CCRepeatForever.action(jump9));

		float ly5 = baseY + bgHeight + 20.0F;
		CCSprite line5 = CCSprite.sprite("line.png");

		line5.setAnchorPoint(0.5F, 0.0F);
		line5.setPosition(780.0F, ly5);
		
		rotationRabbitSprite.setPosition(0F, 0F);
		line5.addChild(rotationRabbitSprite);
		CCJumpBy jump11 = CCJumpBy.action(5F,
				CGPoint.zero(), 15F, 1);
		line5.runAction(CCRepeatForever.action(jump11));

		float ly6 = baseY + bgHeight + 20.0F;
		CCSprite line6 = CCSprite.sprite("line.png");

		line6.setAnchorPoint(0.5F, 0.0F);
		line6.setPosition(900.0F, ly6);
		
		rotationTurtleSprite.setFlipX(true);
		rotationTurtleSprite.setPosition(0F, 0.3F);
		line6.addChild(rotationTurtleSprite);
		CCJumpBy jump13 = CCJumpBy.action(3.5F,
				CGPoint.zero(), 20F, 1);
		line6.runAction(CCRepeatForever.action(jump13));

		float ly7 = baseY + bgHeight + 20.0F;
		CCSprite line7 = CCSprite.sprite("line.png");
		line7.setAnchorPoint(0.5F, 0.0F);
		line7.setPosition(1100.0F, ly7);

		rotationcicadaSprite.setPosition(0F, 0.7F);
		line7.addChild(rotationcicadaSprite);
		CCJumpBy jump15 = CCJumpBy.action(4.2F,
				CGPoint.zero(), 20F, 1);
		line7.runAction(CCRepeatForever.action(jump15));

		sunSprite = CCSprite.sprite("sunradius.png");
		sunBg = CCSprite.sprite("sun_bg.png");
		sunFace = CCSprite.sprite("sun_face.png");
		sunFace.setPosition(sunSprite.getContentSize().width / 2.0F + 0.0F,
				sunSprite.getContentSize().height - 100.0F);
		sunBg.setPosition(sunSprite.getContentSize().width / 2.0F,
					sunSprite.getContentSize().height - 100.0F);
		sunSprite.addChild(sunBg);
		sunSprite.addChild(sunFace);
		sunSprite.setAnchorPoint(0.5F, 0.0F);
		sunSprite.setPosition(bgWidth,CCDirector.sharedDirector().winSize().height - CCDirector.sharedDirector().winSize().width);
		
		CCSprite wheel = CCSprite.sprite("wheel.png");

		float roundX = 0.0F + bgWidth - 200F;
		float roundY = baseY- 170F;
		CCSprite wheelFace = CCSprite.sprite("wheel_face.png");

		wheel.setPosition(roundX, roundY);
		wheelFace.setPosition(wheel.getContentSize().width / 2.0F,
					wheel.getContentSize().height / 2.0F);
		CCRepeatForever faceSpin = CCRepeatForever.action(CCRotateBy.action(40F, 360F));
		wheelFace.runAction(faceSpin);
		wheel.addChild(wheelFace);
		// Twelve houses sit on a circle of half the wheel's width around the centre (radius,
		// radius), at steps of π/6 radians that close a full turn. Houses and face turn +360
		// degrees every 40 s while the wheel turns -360, so they keep their orientation as the
		// wheel revolves.
		float radius = wheel.getContentSize().width / 2.0F;
		for (int i = 0; i < 12; i++) {			
			// i % 4 cycles the four house images and i % 3 the three snow caps.
			CCSprite house = CCSprite.sprite("wheel_house"+((i%4)+1)+".png");	
			if (snowUnlocked) {
				CCSprite snow = CCSprite.sprite("snow"+i%3+".png");
				snow.setAnchorPoint(0.5F, 0.5F);
				snow.setPosition(house.getContentSize().width/2F, house.getContentSize().height/2F + 20);
				house.addChild(snow);
			}
			CCRepeatForever houseSpin = CCRepeatForever.action(CCRotateBy.action(40F, 360F));
			house.runAction(houseSpin);
			float rx = radius + (float) (radius * Math.cos(0.5235987755982988D * i));
			float ry = radius + (float) (radius * Math.sin(0.5235987755982988D * i));
			house.setPosition(rx, ry);
			wheel.addChild(house);
		}

		CCRepeatForever wheelSpin = CCRepeatForever.action(CCRotateBy.action(40F, -360F));
		wheel.runAction(wheelSpin);

		float cloudY = baseY - 150F;

		CCSprite beatCloud = CCSprite.sprite("cloud.png");
		beatCloud.setPosition(10.0F, cloudY);
		CCRepeatForever cloudSway = CCRepeatForever
		.action(CCSequence
				.actions(
								CCMoveBy.action(
												4.0F,
												CGPoint.ccp(
														30F,
														0.0F)),
								CCMoveBy.action(
												4.0F,
												CGPoint.ccp(
														-30F,
														0.0F))));
		beatCloud.runAction(cloudSway);

		
		
		float beatX = 0.0F + bgWidth / 2.0F;
		float beatY = baseY-160F;
		beatButton = ButtonSprite.createInstance("beat.png", null);
		beatButton.setPosition(beatX, beatY);
		beatButton.registerCallBack(new RhythmTouchDelegate(this));
		// The help hand sits on the beat button only while the current mode is on its first boot;
		// later code checks helpHand for null before using it.
		if (CustomDbHelper.getInstance().isFirstBoot(isAdvanced)) {
			helpHand = CCSprite.sprite("help_hand.png");
			helpHand.setPosition(beatButton.getContentSize().width / 2F,beatButton.getContentSize().height / 2F);
			beatButton.addChild(helpHand);
		}

	

		
	
		float poy = baseY + bgHeight / 2.0F;
		final CCSprite target = CCSprite.sprite("beat_target.png");
		target.setAnchorPoint(0.0F, 0.5F);
		target.setPosition(20.0F, poy);
		
		flowerSprite = CCSprite.sprite("flowers.png");
		// flowerSprite shows only the first eighth of flowers.png; flower_Run steps the window
		// across the other seven.
		flowerSprite.setTextureRect(0.0F, 0.0F,flowerSprite.getContentSize().width / 8F,flowerSprite.getContentSize().height, Boolean.valueOf(false));
		flowerSprite.setPosition(20.0F + target.getContentSize().width / 2.0F, poy);

		targetHalfWidth = target.getContentSize().width / 2.0F;
		hitX = targetHalfWidth + 20.0F;
		
		float effectY = baseY + bgHeight / 2.0F;
		 beatEffect = CCSprite.sprite("beat_effect.png");
		 beatEffect.setAnchorPoint(0.0F, 0.5F);
		 beatEffect.setPosition(0F,effectY);
		 beatEffect.setVisible(false);

		float labelx = 0.0F + bgWidth - 100F;
		float labely = baseY+ 25F;

		scoreLabel = MyScoresLabelAtlas.create("0", "scores.png", 28, 30, '/');
		scoreLabel.setAnchorPoint(0.5F, 0.5F);
		scoreLabel.setPosition(labelx, labely);
	
		float cy = baseY + bgHeight + 40F;
		
		comboSprite = CCSprite.sprite("combo0.png");
		comboSprite.setAnchorPoint(0.0F, 0.5F);
		comboSprite.setPosition(150F, cy);
		comboLabel = CCLabelAtlas.label("0", "combo_num0.png", 42, 45, '0');
		comboLabel.setAnchorPoint(1.0F, 0.0F);
		comboLabel.setPosition(0.0F - 10F, 0.0F);		
		comboSprite.addChild(comboLabel);
		comboSprite.setVisible(false);
		// noteWidth is the width of the first hanging decoration, which depends on award 1, and
		// feeds spawnBall's travel distances.
		noteWidth = rotationFrogSprite.getContentSize().width;
		float pausex = 0.0F + bgWidth;
		float pausey = baseY + bgHeight;
		pauseButton = ButtonSprite.createInstance("pause.png", "pause_sel.png");
		pauseButton.setAnchorPoint(1.0F, 1.0F);
		pauseButton.setPosition(pausex, pausey-1F);
		pauseButton.registerCallBack(new GameEndTouchDelegate(this));
		
		// Menu items call goOnContinue, newGame and backToMenu by name, stacked 100 units apart at
		// the strip's middle.
		CCMenuItemImage  menuItems[] = new CCMenuItemImage [3];
		menuItems[0] = CCMenuItemImage.item("menu0.png", "menu0_sel.png", this, "goOnContinue");
		menuItems[0].setPosition(0F + bgWidth/2F, baseY + 100F - 50F);
		menuItems[1] = CCMenuItemImage.item("menu1.png", "menu1_sel.png", this, "newGame");
		menuItems[1].setPosition(0F + bgWidth/2F, baseY  - 50F);
		menuItems[2] = CCMenuItemImage.item("menu2.png", "menu2_sel.png", this, "backToMenu");
		menuItems[2].setPosition(0F + bgWidth/2F, baseY  - 100F - 50F);
		pauseMenu = CCMenu.menu(menuItems);
		pauseMenu.setVisible(false);
		
		explodeParticle = MyExploreParticle.create(10);
		explodeParticle.setPosition(hitX, baseY+ bgHeight / 2F);
		

	
		cloudFrontA = CCSprite.sprite("cloud_front.png");
		cloudFrontB = CCSprite.sprite("cloud_front.png");
		
		cloudFrontA.setAnchorPoint(0F,0F);
		cloudFrontB.setAnchorPoint(0F,0F);
		
		cloudFrontA.setPosition(0F,0F);
		cloudFrontB.setPosition(cloudFrontA.getContentSize().width,0F);
		
		cloudBackA = CCSprite.sprite("cloud_back.png");
		cloudBackB = CCSprite.sprite("cloud_back.png");
	
		cloudBackA.setAnchorPoint(1F,0F);
		cloudBackB.setAnchorPoint(1F,0F);
		
		cloudBackA.setPosition(bgWidth,0F);
		cloudBackB.setPosition(bgWidth - cloudBackB.getContentSize().width,0F);
		
		dimLayer = CCColorLayer.node(new ccColor4B(0, 0, 0, 127));
		resultDimLayer = CCColorLayer.node(new ccColor4B(0,0,0,127));
		dimLayer.setVisible(false);
		dimLayer.setIsTouchEnabled(false);
		
	
		
		// In the rainbow rig the rotor sits at the arc's bottom centre and carries the ball 45
		// units in from the arc's left end, with the sun centred on the ball, so turning the rotor
		// sweeps the ball along the arc.
		rainbow = CCSprite.sprite("rainbow.png");
		rainbow.setAnchorPoint(0.5F,0F);
		rainbow.setPosition(bgWidth/2F,0F);
		rainbow.setRotation(-180F);
		rainbow.setVisible(false);

		rainbowRotor = CCNode.node();
		rainbowRotor.setAnchorPoint(0.5F, 0.5F);
		rainbowRotor.setRotation(10F);
		rainbowRotor.setPosition(rainbow.getContentSize().width/2F,0);

		 rainbowBall = CCSprite.sprite("rainbow_ball.png");
		rainbowBall.setPosition(0 - rainbow.getContentSize().width/2F + 45F,0F);

		 rainbowSun = CCSprite.sprite("rainbow_sun.png");
		rainbowSun.setAnchorPoint(0.5F, 0.5F);
		rainbowSun.setPosition(rainbowBall.getContentSize().width/2F,rainbowBall.getContentSize().height/2F);
		rainbowBall.addChild(rainbowSun);
		rainbowRotor.addChild(rainbowBall);
		rainbow.addChild(rainbowRotor);

		
		// Z-order: scenery at 0, strip, notes and score at 1, dim layer, beat button, rainbow and
		// pause menu at 2, front clouds at 3 over them; popups use 3 and the result screen 4 and
		// 5.
		addChild(beatEffect);
		addChild(sunSprite);
		addChild(pauseButton,1);
		addChild(wheel);
		addChild(castle);
		addChild(balloon2, 1);
		addChild(balloon1, 1);
		addChild(balloon3, 1);
		addChild(line1);
		addChild(line2);
		addChild(line3);
		addChild(line4);
		addChild(line5);
		addChild(line6);
		addChild(line7);
		addChild(beatBG,1);
		addChild(beatCloud, 1);
		addChild(cloudBackA,1);
		addChild(cloudBackB,1);
		addChild(target,1);
		addChild(flowerSprite,1);
		addChild(explodeParticle,1);
		addChild(scoreLabel,1);
		addChild(comboSprite, 1);
		addChild(dimLayer, 2);
		addChild(beatButton,2);
		addChild(rainbow,2);
		addChild(cloudFrontA,3);
		addChild(cloudFrontB,3);
		addChild(pauseMenu,2);
	}

}
