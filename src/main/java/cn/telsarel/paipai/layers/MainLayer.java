/*
 * Builds the main menu layer of a cocos2d scene. The constructor lays out the background, clouds,
 * logo and rainbow, two blinking beat buttons, and the more and about panels parked off-screen. It
 * also adds a feedback face node, a shrunken feedback layer and an achievement button, then starts
 * an achievement-check thread. The show and hide methods slide one panel to the centre or back,
 * fade the main widgets and switch their touch handling, and ccTouchesEnded closes an open panel
 * when a touch hits no button. onEnter starts the logo bounce that chains into runRainbow, drops a
 * star every second through update, loops the feedback face animation and registers this layer as
 * feedback listener, while onExit releases the music and the listener. Achievements wait in
 * pendingAchievements and are shown by an updater scheduled every 3 seconds.
 */
package cn.telsarel.paipai.layers;

import android.view.MotionEvent;

import cn.telsarel.paipai.R;
import cn.telsarel.paipai.db.CustomDbHelper;
import cn.telsarel.paipai.engine.AppEngine;
import cn.telsarel.paipai.engine.FeedbackManager;
import cn.telsarel.paipai.engine.FeedbackManager.FeedbackActionListener;
import cn.telsarel.paipai.engine.achievement.AchieveBean;
import cn.telsarel.paipai.engine.achievement.AchievementManager;
import cn.telsarel.paipai.engine.achievement.AwardBean;
import cn.telsarel.paipai.engine.achievement.IAchieve;
import cn.telsarel.paipai.utils.Logger;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.cocos2d.actions.CCProgressTimer;
import org.cocos2d.actions.UpdateCallback;
import org.cocos2d.actions.base.CCRepeatForever;
import org.cocos2d.actions.ease.CCEaseBounceOut;
import org.cocos2d.actions.instant.CCCallFuncN;
import org.cocos2d.actions.interval.CCAnimate;
import org.cocos2d.actions.interval.CCDelayTime;
import org.cocos2d.actions.interval.CCFadeIn;
import org.cocos2d.actions.interval.CCFadeOut;
import org.cocos2d.actions.interval.CCMoveBy;
import org.cocos2d.actions.interval.CCMoveTo;
import org.cocos2d.actions.interval.CCProgressFromTo;
import org.cocos2d.actions.interval.CCRotateBy;
import org.cocos2d.actions.interval.CCScaleTo;
import org.cocos2d.actions.interval.CCSequence;
import org.cocos2d.actions.interval.CCSpawn;
import org.cocos2d.nodes.ButtonSprite;
import org.cocos2d.nodes.CCAnimation;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.nodes.CCTextureCache;
import org.cocos2d.sound.SoundEngine;
import org.cocos2d.types.CGPoint;

/**
 * Main layer, showing the logo animation, the beat buttons, the more and
 * about panels, the feedback face and the falling stars.
 */
public class MainLayer extends BaseLayer implements FeedbackActionListener,
		UpdateCallback {

	/**
	 * Log tag, used when the stored completion date cannot be parsed in checkBeatAchievement.
	 */
	public static String TAG = MainLayer.class.getSimpleName();

	/**
	 * Starting X position of the layer.
	 */
	private static float originX;
	/**
	 * Starting Y position of the layer.
	 */
	private static float originY;
	/**
	 * Width of the layer.
	 */
	private static float layerWidth;
	/**
	 * Height of the layer.
	 */
	private static float layerHeight;
	/**
	 * Duration of transition actions like moving substantial objects(not stars
	 * or clouds).
	 */
	private static float transitionDuration = 0.3f;
	/**
	 * Initial X position of the feedback button.
	 */
	private static float feedbackX = -1.0f;
	/**
	 * Initial Y position of the feedback button.
	 */
	private static float feedbackY = -1.0f;

	/**
	 * Whether the feedback face animation is suppressed.
	 */
	private boolean feedbackPaused = false;
	/**
	 * List for recording and displaying of upcoming achieves.
	 */
	ArrayList pendingAchievements = new ArrayList();
	/**
	 * Indicates if the achievement updater is scheduled.
	 */
	boolean achievementScheduled = false;
	/**
	 * Indicates if about Panel is shown.
	 */
	boolean aboutShown;

	/**
	 * Indicates if more Panel is shown.
	 */
	boolean moreShown;

	/**
	 * Indicates if levelUp is pending.
	 */
	boolean levelUpPending = false;

	/**
	 * Updater for pending achieves.
	 */
	UpdateCallback achievementUpdater = new AchievementQueueUpdater(this);
	/**
	 * Sprite for the logo.
	 */
	private CCSprite logoSprite;

	/**
	 * Progress sprite of rainbow.
	 */
	private CCProgressTimer rainbowProgress;

	/**
	 * Sprite for the little cloud at the left of rainbow during initial
	 * animation.
	 */
	private CCSprite cloudLogoSprite;

	/**
	 * Button for left beating area.
	 */
	ButtonSprite beatButtonLeft;

	/**
	 * Button for right beating area.
	 */
	ButtonSprite beatButtonRight;

	/**
	 * Face animation of "Beat Left" Button.
	 */
	CCSprite beatFaceLeft;
	/**
	 * Face animation of "Beat Right" Button.
	 */
	CCSprite beatFaceRight;

	/**
	 * Initial animation symbol to indicate that the beating area is a button.
	 */
	private CCSprite rainbowBeatSprite;

	/**
	 * Panel containing the drawing and painting icons.
	 */
	private CCSprite morePanel;

	/**
	 * Button for "More" Panel.
	 */
	private ButtonSprite moreButton;

	/**
	 * Panel containing the about info.
	 */
	private CCSprite aboutPanel;

	/**
	 * Button for "About" Panel.
	 */
	private ButtonSprite aboutButton;

	/**
	 * Node holding the feedback face, mouth and tips.
	 */
	private CCNode feedbackNode;

	/**
	 * Button for the feedbackFace.
	 */
	private ButtonSprite feedbackFaceButton;

	/**
	 * Feedback Layer.
	 */
	private FeedbackLayer feedbackLayer;

	/**
	 * Button for achievements.
	 */
	private ButtonSprite achievementButton;

	/**
	 * Constructor, initializes the animation and adds buttons.
	 */
	public MainLayer() {
		// Touches must be enabled for ccTouchesEnded to run and close an open panel.
		setIsTouchEnabled(true);

		// Add Background
		CCSprite background = CCSprite.sprite("main_bg.png");
		// With anchor and position both at zero, the background's lower-left corner is the layer
		// origin, so originX and originY read back as 0 and layerWidth is the background's width.
		background.setAnchorPoint(0, 0);
		background.setPosition(0, 0);
		addChild(background, -1);
		originX = background.getPosition().x;
		originY = background.getPosition().y;
		layerWidth = background.getContentSize().width;
		// The height comes from the screen height divided by this node's vertical scale, not from
		// the background, so layout in layer units spans the whole visible height.
		layerHeight = SceneManager.screenHeight / scaleY_;

		// Rest point of the feedback face, 30 units in from the right edge and 75 up;
		// feedbackStart, feedbackEnd and the tips placement all measure from it.
		feedbackX = layerWidth - 30;
		feedbackY = 75;

		// Add Top Cloud
		CCSprite mainLayerTopCloud = CCSprite.sprite("main_cloud_up.png");
		// Switches the texture to linear filtering so the scaled cloud is drawn smoothly.
		mainLayerTopCloud.getTexture().setAntiAliasTexParameters();
		// Anchor (0, 1) at (0, layerHeight) pins the cloud's top-left corner to the top-left of
		// the layer.
		mainLayerTopCloud.setAnchorPoint(0, 1);
		mainLayerTopCloud.setPosition(0, layerHeight);
		addChild(mainLayerTopCloud, 1);

		// Add Bottom Part
		CCSprite mainLayerStarNode = CCSprite.sprite("main_star_bottom.png");
		CCSprite bottomCloud = CCSprite.sprite("main_cloud_bottom.png");
		bottomCloud.setAnchorPoint(0.5f, 0);
		// The bottom cloud is a child of the star strip, centred horizontally on it, so the two
		// move and draw as one unit.
		bottomCloud.setPosition(mainLayerStarNode.getContentSize().width / 2,
				0);
		mainLayerStarNode.addChild(bottomCloud);
		mainLayerStarNode.getTexture().setAntiAliasTexParameters();
		mainLayerStarNode.setAnchorPoint(0, 0);
		mainLayerStarNode.setPosition(0, 0);
		addChild(mainLayerStarNode, 1);

		// Logo
		logoSprite = CCSprite.sprite("main_logo.png");
		// Centres the logo horizontally, 150 units below the top edge.
		logoSprite.setPosition(originX + layerWidth / 2, originY + layerHeight
				- 150);
		addChild(logoSprite, 1);

		rainbowProgress = CCProgressTimer.progress("rainbow_logo.png");
		rainbowProgress.setAnchorPoint(1, 1);
		// With anchor (1, 1) this point is the rainbow's top-right corner, 160 units left of the
		// logo's right edge and 50 below the logo's centre; e.g. a 400-wide logo at x 480 puts the
		// corner at x 520.
		rainbowProgress.setPosition(logoSprite.getPosition().x
				+ logoSprite.getContentSize().width / 2 - 160, logoSprite
				.getPosition().y - 50);
		// Starts empty so runRainbow can fill it from 0 to 100 percent.
		rainbowProgress.setPercentage(0);
		rainbowProgress.setType(3);
		addChild(rainbowProgress, 1);

		cloudLogoSprite = CCSprite.sprite("cloud_logo.png");
		cloudLogoSprite.setScale(0.9f);
		cloudLogoSprite.setPosition(rainbowProgress.getPosition().x,
				rainbowProgress.getPosition().y);
		// Stays hidden until runRainbow shows it and slides it beside the rainbow.
		cloudLogoSprite.setVisible(false);
		addChild(cloudLogoSprite, 1);

		// Left beat button
		beatButtonLeft = ButtonSprite.createInstance("beat.png", null);
		// Each beat button gets its own delegate, built with this layer, to handle taps.
		beatButtonLeft.registerCallBack(new MainFirstListTouchDelegate(this));
		// Right beat button
		beatButtonRight = ButtonSprite.createInstance("beat.png", null);
		beatButtonRight.registerCallBack(new MainSecondListTouchDelegate(this));

		// Children added below (faces, rainbow symbol) inherit this 0.6 scale.
		beatButtonLeft.setScale(0.6f);
		beatButtonRight.setScale(0.6f);

		// Buttons sit at a quarter and three quarters of the width, e.g. x 240 and 720 for a
		// 960-wide layer, both 180 up.
		beatButtonLeft.setPosition(layerWidth / 4, 180);
		beatButtonRight.setPosition(layerWidth * 3 / 4, 180);

		CCAnimation leftFaceAnimation = CCAnimation.animation("anim", .2f);
		leftFaceAnimation.addFrame("beat_face1.png");
		leftFaceAnimation.addFrame("beat_face2.png");

		// Same two frames as the left animation but in the opposite order, each held 0.2 s, so one
		// blink takes 0.4 s.
		CCAnimation rightFaceAnimation = CCAnimation.animation("anim", .2f);
		rightFaceAnimation.addFrame("beat_face2.png");
		rightFaceAnimation.addFrame("beat_face1.png");

		CCAnimate leftBlink = CCAnimate.action(leftFaceAnimation);
		CCAnimate rightBlink = CCAnimate.action(rightFaceAnimation);

		beatFaceLeft = CCSprite.sprite("beat_face1.png");
		beatFaceRight = CCSprite.sprite("beat_face1.png");

		// Positions are in the button's local space: horizontally centred, 40 units below its
		// middle.
		beatFaceLeft.setPosition(beatButtonLeft.getContentSize().width / 2,
				beatButtonLeft.getContentSize().height / 2 - 40);
		beatFaceRight.setPosition(beatButtonRight.getContentSize().width / 2,
				beatButtonRight.getContentSize().height / 2 - 40);

		beatButtonLeft.addChild(beatFaceLeft);
		beatButtonRight.addChild(beatFaceRight);

		// Only the right button carries this symbol, 10 units above its centre; the panel methods
		// fade it with the other widgets.
		rainbowBeatSprite = CCSprite.sprite("rainbow_beat.png");
		rainbowBeatSprite.setPosition(
					beatButtonRight.getContentSize().width / 2,
					beatButtonRight.getContentSize().height / 2 + 10);
		beatButtonRight.addChild(rainbowBeatSprite);

		// The right face waits 4 s and then blinks (a 4.4 s cycle), while the left blinks first
		// and then waits 3 s (3.4 s), so the two faces blink out of step.
		beatFaceRight.runAction(CCRepeatForever.action(CCSequence.actions(
				CCDelayTime.action(4), rightBlink)));
		beatFaceLeft.runAction(CCRepeatForever.action(CCSequence.actions(
				leftBlink, CCDelayTime.action(3))));

		addChild(beatButtonLeft, 1);
		addChild(beatButtonRight, 1);

		// More Container
		morePanel = CCSprite.sprite("more_bg.png");
		// The panel's centre is half its width left of the origin, so it lies wholly off the left
		// edge; showMorePanel moves it to the centre and hideMorePanel returns it to this x.
		morePanel.setPosition(
				originX - morePanel.getContentSize().width / 2,
				originY + layerHeight / 2);

		// Baby Draw Market
		ButtonSprite babyDrawMarket = ButtonSprite.createInstance(
				"icon_draw.png", "icon_draw_sel.png");
		babyDrawMarket.setAnchorPoint(0, 1);
		// Anchor (0, 1) puts the draw icon's top-left 45 below the panel top; the paint icon below
		// uses anchor (0, 0) for a bottom-left 40 above the panel bottom, both 50 in from the
		// left.
		babyDrawMarket.setPosition(50, morePanel.getContentSize().height - 45);
		babyDrawMarket.registerCallBack(new BabyDrawMarketTouchDelegate(this));
		morePanel.addChild(babyDrawMarket);
		
		// Baby Paint Market
		ButtonSprite babyPaintMarket = ButtonSprite.createInstance(
				"icon_paint.png", "icon_paint_sel.png");
		babyPaintMarket.setAnchorPoint(0, 0);
		babyPaintMarket.setPosition(50, 40);
		babyPaintMarket.registerCallBack(new BabyPaintMarketTouchDelegate(this));
		morePanel.addChild(babyPaintMarket);

		// More Button
		moreButton = ButtonSprite.createInstance("btn_more.png",
				"btn_more_sel.png");
		moreButton.setAnchorPoint(0, 1);
		// Anchor (0, 1) puts the button's left edge 18 units inside the panel's right edge and its
		// top 50 above the panel, so while the panel is parked off-screen the part past that edge
		// shows at the layer's left side.
		moreButton.setPosition(morePanel.getContentSize().width - 18,
				morePanel.getContentSize().height + 50);
		moreButton.registerCallBack(new MainMoreTouchDelegate(this));
		morePanel.addChild(moreButton);

		ButtonSprite moreBackGround = ButtonSprite.createInstance(
				"more_back.png", "more_back_sel.png");
		moreBackGround.setPosition(0, 0);
		// Tapping this sprite inside the panel runs its own delegate, separate from the one on
		// moreButton.
		moreBackGround.registerCallBack(new MainHideMoreTouchDelegate(this));
		morePanel.addChild(moreBackGround);

		addChild(morePanel, 1);

		// About Panel
		aboutPanel = CCSprite.sprite("about_bg.png");
		// Mirror of the more panel: its centre is half its width beyond the right edge, so it
		// starts wholly off-screen to the right.
		aboutPanel.setPosition(
				originX + layerWidth + aboutPanel.getContentSize().width / 2,
				originY + layerHeight / 2);

		aboutButton = ButtonSprite.createInstance("btn_about.png",
				"btn_about_sel.png");
		aboutButton.setAnchorPoint(1, 1);
		// Anchor (1, 1) at local x 0 puts the button's right edge on the panel's left edge and its
		// top 37 above the panel, so it sticks out onto the screen while the panel is parked.
		aboutButton.setPosition(0,
				aboutPanel.getContentSize().height + 37);
		aboutButton.registerCallBack(new MainStartTouchDelegate(this));
		aboutPanel.addChild(aboutButton);

		ButtonSprite aboutBackGround = ButtonSprite.createInstance(
				"more_back.png", "more_back_sel.png");
		// This sprite sits at the panel's right edge, the side mirrored from the more panel's back
		// sprite.
		aboutBackGround.setPosition(aboutPanel.getContentSize().width, 0);
		aboutBackGround.registerCallBack(new MainBeginTouchDelegate(this));
		aboutPanel.addChild(aboutBackGround);

		addChild(aboutPanel, 1);

		// FeedBack Node
		feedbackNode = CCNode.node();
		feedbackFaceButton = ButtonSprite.createInstance("feedback_face.png",
				null);
		// The face starts at the rest point that feedbackEnd always moves it back to.
		feedbackFaceButton.setPosition(feedbackX, feedbackY);

		CCSprite feedbackMouth = CCSprite.sprite("feedback_mouth1.png");
		// The mouth rests 15 units below the face centre; feedbackEnd returns it there.
		feedbackMouth.setPosition(feedbackX, feedbackY - 15);
		// Tags 1, 2 and 3 (mouth, tips, face) are how feedbackStart and feedbackEnd find these
		// children through getChild, so they must not change; the face's z of 1 draws it above the
		// mouth and tips.
		feedbackNode.addChild(feedbackMouth, 0, 1);

		CCSprite feedbackTips = CCSprite.sprite("feedback_tips.png");
		// The tips start fully transparent; feedbackStart fades them in and feedbackEnd fades them
		// out.
		feedbackTips.setOpacity(0);
		feedbackTips.setAnchorPoint(1, 0);
		// Anchor (1, 0) at the face's top-left corner makes the tips extend up and to the left of
		// the face.
		feedbackTips.setPosition(feedbackX
				- (feedbackFaceButton.getWidth()) / 2, feedbackY
				+ (feedbackFaceButton.getHeight()) / 2);
		feedbackNode.addChild(feedbackTips, 0, 2);

		feedbackFaceButton.registerCallBack(new MainResetTouchDelegate(this));
		feedbackNode.addChild(feedbackFaceButton, 1, 3);

		addChild(feedbackNode, 1);

		// Feedback Layer
		feedbackLayer = new FeedbackLayer(new MainLayerFeedbackHandler(this));
		// At scale 0 near the feedback face the layer is invisible; showFeedbackLayer grows it to
		// the centre, and hideFeedbackLayer shrinks it back to this same (layerWidth - 32, 60).
		feedbackLayer.setScale(0);
		feedbackLayer.setPosition(layerWidth - 32, 60);
		addChild(feedbackLayer, 1);

		// Achievement Button
		achievementButton = ButtonSprite.createInstance("achieveimages"
				+ File.separator + "AchiButton.png", "achieveimages"
				+ File.separator + "AchiButtonClick.png");
		achievementButton.setAnchorPoint(0, 0);
		// Rotated 20 degrees with its bottom-left at (-10, 50), so the button's lower-left corner
		// starts 10 units past the left edge.
		achievementButton.setRotation(20);
		achievementButton.setPosition(-10, 50);
		addChild(achievementButton, 1);

		achievementButton.registerCallBack(new MainLayerExitTouchHandler(this));

		// Started last, after every field above is assigned, because the thread receives this
		// layer.
		AchievementCheckThread achievementCheckThread = new AchievementCheckThread(
				this);
		achievementCheckThread.start();
	}

	/**
	 * When at least two completed achievements of type 1 exist, advances the
	 * consecutive-day achievement 3011 and opens award 4 once it completes.
	 */
	final void checkBeatAchievement() {
		// Counting stops at two, since the check below only needs to know that at least two
		// completed type 1 achievements exist.
		ArrayList achieves = AchievementManager.getInstance().getAchieves();
		int count = 0;
		for (int i = 0; i < achieves.size(); i++) {
			if (((AchieveBean) achieves.get(i)).getType() == 1
					&& ((AchieveBean) achieves.get(i)).isCompleted()) {
				count++;
				if (count >= 2)
					break;
			}
		}

		if (count >= 2) {
			AchieveBean bean = AchievementManager.getInstance().getAchieve(
					3011);

			// A completed streak is left alone, so the streak and the award are handled once.
			if (!bean.isCompleted()) {
				// A positive progress means a streak exists. If it was last marked yesterday it
				// grows by one. If it was marked before yesterday it restarts at 1. If it was
				// marked today nothing changes, so repeated calls on one day count once. E.g.
				// progress 2 marked yesterday becomes 3 dated today.
				if (bean.getTodayProgress() > 0) {
					// The stored date must use the yyyy-MM-dd pattern; a parse failure is only
					// logged and completeTime stays null.
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
					Date completeTime = null;
					try {
						completeTime = sdf.parse(bean.getCompleteDate());
					} catch (ParseException e) {
						Logger.log(MainLayer.TAG, e.toString());
					}

					if (AppEngine.isYesterday(completeTime)) {
						bean.setProgress(bean.getTodayProgress() + 1);
						bean.markCompletedOn(new Date());
						bean.update();
					} else if (!AppEngine.isToday(completeTime)) {
						bean.setProgress(1);
						bean.markCompletedOn(new Date());
						bean.update();
					}
				} else {
					// No streak yet: progress goes from 0 to 1 and today becomes the completion
					// date.
					bean.setProgress(bean.getTodayProgress() + 1);
					bean.markCompletedOn(new Date());
					bean.update();
				}

				// Completion is read back after the new progress is set; recordAchievement queues
				// and scores the achievement before the award is opened and saved.
				if (bean.isCompleted()) {
					recordAchievement(bean);
					AwardBean award = AchievementManager.getInstance().getAward(4);
					award.setOpen(true);
					award.update();
				}
			}
		}
	}

	/**
	 * Pauses the feedback.
	 */
	final void pauseFeedback() {
		// Read only by feedbackStart; feedbackEnd keeps running while paused.
		feedbackPaused = true;
	}

	/**
	 * Resumes the feedback.
	 */
	private void resumeFeedback() {
		// Cleared both by onDismissed and by hideFeedbackLayer.
		feedbackPaused = false;
	}

	/**
	 * Shows the more panel.
	 */
	final void showMorePanel() {
		// ccTouchesEnded reads this flag to close the panel on a touch that no button handled.
		moreShown = true;

		// The covered buttons stop taking touches while the panel is open; moreButton and
		// aboutButton stay touchable here, unlike in showFeedbackLayer.
		beatButtonLeft.setIsTouchable(false);
		beatButtonRight.setIsTouchable(false);
		feedbackFaceButton.setIsTouchable(false);
		achievementButton.setIsTouchable(false);

		// Slides the panel from its parked spot to the layer centre over 0.3 s.
		morePanel.runAction(CCMoveTo.action(transitionDuration,
				CGPoint.ccp(originX + layerWidth / 2, originY + layerHeight / 2)));
		logoSprite.runAction(CCFadeOut.action(transitionDuration));
		cloudLogoSprite.runAction(CCFadeOut.action(transitionDuration));
		beatButtonLeft.runAction(CCFadeOut.action(transitionDuration));
		beatButtonRight.runAction(CCFadeOut.action(transitionDuration));
		// The faces are hidden at once rather than faded; hideMorePanel makes them visible again.
		beatFaceLeft.setVisible(false);
		beatFaceRight.setVisible(false);
		achievementButton.runAction(CCFadeOut.action(transitionDuration));
		rainbowBeatSprite.runAction(CCFadeOut.action(transitionDuration));
	}

	/**
	 * Shows the about panel.
	 */
	final void showAboutPanel() {
		// Same steps as showMorePanel, but the panel comes in from the right and its flag is
		// aboutShown.
		aboutShown = true;

		beatButtonLeft.setIsTouchable(false);
		beatButtonRight.setIsTouchable(false);
		feedbackFaceButton.setIsTouchable(false);
		achievementButton.setIsTouchable(false);

		aboutPanel.runAction(CCMoveTo.action(transitionDuration,
				CGPoint.ccp(originX + layerWidth / 2, originY + layerHeight / 2)));
		logoSprite.runAction(CCFadeOut.action(transitionDuration));
		cloudLogoSprite.runAction(CCFadeOut.action(transitionDuration));
		beatButtonLeft.runAction(CCFadeOut.action(transitionDuration));
		beatButtonRight.runAction(CCFadeOut.action(transitionDuration));
		achievementButton.runAction(CCFadeOut.action(transitionDuration));
		beatFaceLeft.setVisible(false);
		beatFaceRight.setVisible(false);
		rainbowBeatSprite.runAction(CCFadeOut.action(transitionDuration));
	}

	/**
	 * Shows the feedback panel.
	 */
	final void showFeedbackLayer() {
		// Unlike the panels, this also locks the about and more buttons and sets no shown flag, so
		// ccTouchesEnded never closes it; only hideFeedbackLayer restores these buttons.
		beatButtonLeft.setIsTouchable(false);
		beatButtonRight.setIsTouchable(false);
		feedbackFaceButton.setIsTouchable(false);
		aboutButton.setIsTouchable(false);
		moreButton.setIsTouchable(false);
		achievementButton.setIsTouchable(false);

		// Scale from 0 to 1 and the move to the centre run in parallel over 0.3 s.
		feedbackLayer.runAction(CCSpawn.actions(
				CCScaleTo.action(transitionDuration, 1),
				CCMoveTo.action(transitionDuration,
						CGPoint.ccp(layerWidth / 2, layerHeight / 2))));
		logoSprite.runAction(CCFadeOut.action(transitionDuration));
		cloudLogoSprite.runAction(CCFadeOut.action(transitionDuration));
		beatButtonLeft.runAction(CCFadeOut.action(transitionDuration));
		beatButtonRight.runAction(CCFadeOut.action(transitionDuration));
		achievementButton.runAction(CCFadeOut.action(transitionDuration));
		beatFaceLeft.setVisible(false);
		beatFaceRight.setVisible(false);
		rainbowBeatSprite.runAction(CCFadeOut.action(transitionDuration));
	}

	/**
	 * Hides the more panel.
	 */
	final void hideMorePanel() {
		// Reverses showMorePanel: touches come back and the widgets fade in.
		moreShown = false;

		beatButtonLeft.setIsTouchable(true);
		beatButtonRight.setIsTouchable(true);
		feedbackFaceButton.setIsTouchable(true);
		achievementButton.setIsTouchable(true);

		// The target x is recomputed the same way as in the constructor, and the current y is
		// kept.
		morePanel.runAction(CCMoveTo.action(transitionDuration, CGPoint.ccp(originX
				- morePanel.getContentSize().width / 2,
				morePanel.getPosition().y)));
		logoSprite.runAction(CCFadeIn.action(transitionDuration));
		cloudLogoSprite.runAction(CCFadeIn.action(transitionDuration));
		beatButtonLeft.runAction(CCFadeIn.action(transitionDuration));
		beatButtonRight.runAction(CCFadeIn.action(transitionDuration));
		beatFaceLeft.setVisible(true);
		beatFaceRight.setVisible(true);
		achievementButton.runAction(CCFadeIn.action(transitionDuration));
		rainbowBeatSprite.runAction(CCFadeIn.action(transitionDuration));
	}

	/**
	 * Hides the about panel.
	 */
	final void hideAboutPanel() {
		// Reverses showAboutPanel; the target is the constructor's parked position off the right
		// edge.
		aboutShown = false;
		beatButtonLeft.setIsTouchable(true);
		beatButtonRight.setIsTouchable(true);
		feedbackFaceButton.setIsTouchable(true);
		achievementButton.setIsTouchable(true);

		aboutPanel.runAction(CCMoveTo.action(transitionDuration, CGPoint.ccp(
				originX + layerWidth + aboutPanel.getContentSize().width / 2,
				originY + layerHeight / 2)));
		logoSprite.runAction(CCFadeIn.action(transitionDuration));
		cloudLogoSprite.runAction(CCFadeIn.action(transitionDuration));
		beatButtonLeft.runAction(CCFadeIn.action(transitionDuration));
		beatButtonRight.runAction(CCFadeIn.action(transitionDuration));
		achievementButton.runAction(CCFadeIn.action(transitionDuration));
		beatFaceLeft.setVisible(true);
		beatFaceRight.setVisible(true);
		rainbowBeatSprite.runAction(CCFadeIn.action(transitionDuration));
	}

	/**
	 * Hides the feedback panel.
	 */
	final void hideFeedbackLayer() {
		// Resumes the face animation and restores touch on all six buttons, including the two that
		// showFeedbackLayer alone disables.
		resumeFeedback();
		beatButtonLeft.setIsTouchable(true);
		beatButtonRight.setIsTouchable(true);
		feedbackFaceButton.setIsTouchable(true);
		achievementButton.setIsTouchable(true);
		aboutButton.setIsTouchable(true);
		moreButton.setIsTouchable(true);

		// Shrinks back to the constructor's spot near the feedback face, so the next show again
		// grows out of it.
		feedbackLayer.runAction(CCSpawn.actions(
				CCMoveTo.action(transitionDuration,
						CGPoint.ccp(layerWidth - 32, 60)),
				CCScaleTo.action(transitionDuration, 0)));
		logoSprite.runAction(CCFadeIn.action(transitionDuration));
		cloudLogoSprite.runAction(CCFadeIn.action(transitionDuration));
		beatButtonLeft.runAction(CCFadeIn.action(transitionDuration));
		beatButtonRight.runAction(CCFadeIn.action(transitionDuration));
		achievementButton.runAction(CCFadeIn.action(transitionDuration));
		beatFaceLeft.setVisible(true);
		beatFaceRight.setVisible(true);
		rainbowBeatSprite.runAction(CCFadeIn.action(transitionDuration));
	}

	/**
	 * Called through the listener registered in onEnter; it stops the face animation while
	 * feedback is shown.
	 */
	@Override
	public void onShown() {
		pauseFeedback();
	}

	/**
	 * Queues a level-up hint when the current exp. has reached the level
	 * required to level up.
	 * 
	 * @param points
	 *            The current exp. of this user.
	 * @param threshold
	 *            The level(in terms of exp.) that is required to level up.
	 */
	public void showLevelUp(int points, int threshold) {
		// The hint is only queued once the experience reaches threshold. An unknown tier from
		// levelOf keeps the bare prefix text.
		if (points >= threshold) {
			levelUpPending = true;
			String levelUpText = "恭喜升级为";
			// levelInfo[0] picks the text variant and levelInfo[1] is appended as the stage
			// number.
			int[] levelInfo = AchievementManager.levelOf(points);
			switch (levelInfo[0]) {
			case 1:
				levelUpText = "恭喜升级为彩虹鼓手" + levelInfo[1] + "阶";
				break;
			case 2:
				levelUpText = "恭喜升级为星星鼓手" + levelInfo[1] + "阶";
				break;
			case 3:
				levelUpText = "恭喜升级为月亮鼓手" + levelInfo[1] + "阶";
				break;
			case 4:
				levelUpText = "恭喜升级为太阳鼓手" + levelInfo[1] + "阶";
				break;
			default:
				break;
			}

			// A bare bean with only a name goes through queueAchievement, so it is displayed
			// without changing stored points or the finished count.
			AchieveBean levelBean = new AchieveBean();
			levelBean.setName(levelUpText);

			queueAchievement(levelBean);
		}
	}

	/**
	 * To record an achievement and indicate it to user, basically called when
	 * an achievement is just unlocked.
	 */
	public void recordAchievement(IAchieve achieve) {
		// The achievement is queued for display, then its points are added to the stored total and
		// the finished count grows by one.
		pendingAchievements.add(achieve);
		CustomDbHelper.getInstance().saveAchievePoint(
				CustomDbHelper.getInstance().getAchievePoint() + achieve.getPoint());
		CustomDbHelper.getInstance().saveAchieveFinished(
				CustomDbHelper.getInstance().getAchieveFinished() + 1);
		// The first queued item is shown at once through update(0), then the updater runs every 3
		// seconds; while the flag is set, later items just wait in the list.
		if (!achievementScheduled) {
			achievementUpdater.update(0);
			schedule(achievementUpdater, 3);
			achievementScheduled = true;
		}
	}

	@Override
	public void onDismissed() {
		// Counterpart of onShown: the face animation may run again once feedback is dismissed.
		resumeFeedback();
	}

	/**
	 * Queues the achievement for display without recording it.
	 */
	public void queueAchievement(IAchieve achieve) {
		// Same queue and scheduling as recordAchievement, without the database updates.
		pendingAchievements.add(achieve);
		if (!achievementScheduled) {
			achievementUpdater.update(0);
			schedule(achievementUpdater, 3);
			achievementScheduled = true;
		}
	}

	/**
	 * Closes an open panel when the touch was not handled by its buttons.
	 */
	@Override
	public boolean ccTouchesEnded(MotionEvent event) {
		// The superclass gets the touch first so buttons keep priority; the about panel is checked
		// before the more panel and at most one closes per touch.
		boolean processed = super.ccTouchesEnded(event);
		if (!processed) {
			if (aboutShown) {
				hideAboutPanel();
				processed = true;
			} else if (moreShown) {
				hideMorePanel();
				processed = true;
			}
		}

		return processed;
	}

	/**
	 * The argument is the feedback node passed by CCCallFuncN; the face (tag 3) returns to the
	 * rest point at full scale in 0.5 s.
	 */
	public void feedbackEnd(Object object) {
		((CCNode) object).getChild(3).runAction(
				CCSpawn.actions(
						CCMoveTo.action(0.5f, CGPoint.ccp(feedbackX, feedbackY)),
						CCScaleTo.action(0.5f, 1)));
		// The tips only fade when they are showing; if feedbackStart was skipped while paused they
		// are still transparent and nothing runs.
		if (((CCSprite) ((CCNode) object).getChild(2)).getOpacity() > 1) {
			((CCNode) object).getChild(2).runAction(CCFadeOut.action(0.5f));
		}
		// The mouth's vertical scale is below 1 only after feedbackStart ran; it then shrinks back
		// to 0.3 height at its rest point, and iniMouth restores it afterwards.
		if (((CCNode) object).getChild(1).getScaleY() < 1) {
			((CCNode) object)
					.getChild(1)
					.runAction(
							CCSequence.actions(
									CCSpawn.actions(CCMoveTo.action(0.5f, CGPoint.ccp(
											feedbackX, feedbackY - 15)),
											CCScaleTo.action(0.5f, 1, 0.3f)),
									CCCallFuncN.action(this, "iniMouth")));
		}
	}

	public void feedbackStart(Object object) {
		// While paused the whole start step is skipped, so the face stays still through the cycle.
		if (!feedbackPaused) {
			((CCNode) object).getChild(3).runAction(
					CCSpawn.actions(
							CCMoveTo.action(0.5f, CGPoint.ccp(feedbackX, feedbackY + 16)),
							CCScaleTo.action(0.5f, 0.9f, 1)));
			((CCSprite) ((CCNode) object).getChild(1)).setTexture(
					CCTextureCache.sharedTextureCache().addImage(
							"feedback_mouth2.png"));
			((CCNode) object).getChild(1).setScaleY(0.3f);
			((CCNode) object)
					.getChild(1)
					.runAction(
							CCSpawn.actions(
									CCMoveTo.action(0.5f, CGPoint.ccp(feedbackX, feedbackY)),
									CCScaleTo.action(0.5f, 1, 0.9f)));
			((CCNode) object).getChild(2).runAction(CCFadeIn.action(0.5f));
		}
	}

	/**
	 * Takes an Object so it can serve as a CCCallFuncN target; the argument is ignored.
	 */
	public void gotoListScene(Object object) {
		SceneManager.getInstance().switchToList(0, false);
	}

	public void iniMouth(Object object) {
		// Only a mouth left squashed by feedbackEnd is reset to full scale and the closed-mouth
		// texture, so the next feedbackStart starts from rest.
		if (((CCSprite) object).getScaleY() < 1) {
			((CCSprite) object).setScale(1);
			((CCSprite) object).setTexture(CCTextureCache.sharedTextureCache()
					.addImage("feedback_mouth1.png"));
		}
	}

	@Override
	public void onEnter() {
		super.onEnter();
		// The logo starts at 0.1 scale and bounces up to 1.2 over 1.2 s before runRainbow fills
		// the rainbow.
		logoSprite.setScale(0.1f);
		logoSprite.runAction(CCSequence.actions(
				CCEaseBounceOut.action(CCScaleTo.action(1.2f, 1.2f)),
				CCCallFuncN.action(this, "runRainbow")));
		// Schedules update on this layer once per second, so one star drops each second.
		schedule(this, 1);
		// All loaded sounds are released before the main theme starts looping.
		SoundEngine.sharedEngine().realesAllSounds();
		SoundEngine.sharedEngine().playSound(CCDirector.theApp,
				R.raw.mainscene, true);
		// One cycle is start, 3 s, end and 20 s, so the face animates about every 23 s for as long
		// as the node exists.
		feedbackNode.runAction(CCRepeatForever.action(CCSequence.actions(
				CCCallFuncN.action(this, "feedbackStart"), CCDelayTime
						.action(3), CCCallFuncN.action(this, "feedbackEnd"),
				CCDelayTime.action(20))));
		// Registers for onShown and onDismissed; onExit clears the registration.
		FeedbackManager.getInstance().setListener(this);
	}

	@Override
	public void onExit() {
		super.onExit();
		// Releases the looping theme that onEnter started.
		SoundEngine.sharedEngine().realesSound(R.raw.mainscene);
		FeedbackManager.getInstance().clearListener();
	}

	/**
	 * Used as a CCCallFuncN target at the end of each star's actions; the cleanup flag also stops
	 * the node's remaining actions.
	 */
	public void removeObject(Object object) {
		((CCNode) object).removeFromParentAndCleanup(true);
	}

	public void runRainbow(Object object) {
		// Because the rainbow's anchor is its top-right corner, x minus its width is its left
		// edge; the cloud slides 50 beyond that and 50 down while the rainbow fills in the same
		// 0.3 s.
		cloudLogoSprite.setVisible(true);
		cloudLogoSprite.runAction(CCMoveTo.action(0.3f, CGPoint.ccp(
				rainbowProgress.getPosition().x
						- rainbowProgress.getContentSize().width - 50,
				rainbowProgress.getPosition().y - 50)));
		rainbowProgress.runAction(CCProgressFromTo.action(0.3f, 0, 100));
	}

	@Override
	public void update(float dt) {
		// Each star starts just above the top edge at a random x within the layer width.
		CCSprite star = CCSprite.sprite("star.png");
		star.setPosition(AppEngine.randomBelow((int) layerWidth),
				layerHeight + star.getContentSize().height / 2);
		// The band of x sets where the star stops. It starts at layerHeight + h/2 and moves down
		// by fallDistance + h/2, so it lands at layerHeight - fallDistance; e.g. x 300 falls in
		// the under-495 band and lands at y 60.
		float fallDistance;
		if (star.getPosition().x < 35)
			fallDistance = layerHeight - 125;
		else if (star.getPosition().x < 230)
			fallDistance = layerHeight - 80;
		else if (star.getPosition().x < 495)
			fallDistance = layerHeight - 60;
		else if (star.getPosition().x < 565)
			fallDistance = layerHeight - 85;
		else if (star.getPosition().x < 625)
			fallDistance = layerHeight - 50;
		else if (star.getPosition().x < 807)
			fallDistance = layerHeight - 65;
		else if (star.getPosition().x < 958)
			fallDistance = layerHeight - 90;
		else
			fallDistance = layerHeight - 130;
		// Math.random() is in [0, 1), so the scale lies in [0.75, 1).
		float scale = (float) (Math.random() + 3) / 4;
		star.setScale(scale);
		// The star falls and turns once over 4 s, drifts 40 lower over another 4 s (e.g. from 60
		// to 20), then removeObject detaches it.
		star.runAction(CCSequence.actions(
				CCSpawn.actions(CCMoveBy.action(4, CGPoint.ccp(0,
						-fallDistance - star.getContentSize().height / 2)), CCRotateBy
						.action(4, 360)), CCMoveBy.action(4,
						CGPoint.ccp(0, -40)),

				CCCallFuncN.action(this, "removeObject")));
		// Z order 0 draws stars above the background (-1) but beneath the clouds, star strip and
		// buttons (1).
		addChild(star, 0);
	}
}
