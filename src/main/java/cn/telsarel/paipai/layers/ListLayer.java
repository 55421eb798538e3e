/*
 * Builds the song selection screen. It holds background art and a circular scroll layer of
 * MusicListItem entries from the rainbow or the normal list. When versus play is enabled on the
 * normal list, it also holds two buttons that swap between single and versus mode. Two "more back"
 * buttons drift across the top in alternating loops and share one ListBackTouchDelegate.
 * startVersus hides those buttons, dims the screen and slides two beat sprites to the middle. The
 * left sprite's sequence calls showVS, which shows a banner and schedules update 1.5 seconds
 * later. update restores the buttons, removes the intro sprites, shows the single button and then
 * unschedules itself.
 */
package cn.telsarel.paipai.layers;

import cn.telsarel.paipai.engine.AppEngine;
import cn.telsarel.paipai.engine.musicmanager.MucicManager;
import cn.telsarel.paipai.engine.musicmanager.MusicInfo;
import cn.telsarel.paipai.nodes.CCScrollLayerCirl;
import cn.telsarel.paipai.nodes.MusicListItem;

import java.util.ArrayList;
import java.util.List;

import org.cocos2d.actions.UpdateCallback;
import org.cocos2d.actions.base.CCRepeatForever;
import org.cocos2d.actions.instant.CCCallFuncN;
import org.cocos2d.actions.instant.CCPlace;
import org.cocos2d.actions.interval.CCDelayTime;
import org.cocos2d.actions.interval.CCMoveBy;
import org.cocos2d.actions.interval.CCScaleBy;
import org.cocos2d.actions.interval.CCScaleTo;
import org.cocos2d.actions.interval.CCSequence;
import org.cocos2d.layers.CCColorLayer;
import org.cocos2d.nodes.ButtonSprite;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.ccColor4B;

public class ListLayer extends BaseLayer implements UpdateCallback {

	private ButtonSprite singleButton;

	private ButtonSprite vsButton;

	private CCSprite vsBackground;

	private ButtonSprite moreBackLeft;

	private ButtonSprite moreBackRight;

	public static String TAG = ListLayer.class.getSimpleName();

	private CCSprite vsFront;

	/**
	 * Half-transparent black (alpha 127 of 255) at z order 2, shown only during the versus intro.
	 */
	private CCColorLayer overlay;

	private CCScrollLayerCirl scrollLayer;

	/**
	 * Screen height in the layer's own unscaled units, set by each constructor; static, so every
	 * instance shares the latest value.
	 */
	private static float screenHeight;

	/**
	 * Taken from the background image's width rather than the device width; static and shared like
	 * screenHeight.
	 */
	private static float screenWidth;

	/**
	 * Static and shared: written by the constructor, resetMode and startVersus.
	 */
	public static boolean versusMode = false;

	/**
	 * Created on the first startVersus and reused on later calls.
	 */
	private CCSprite leftBeat;

	private CCSprite rightBeat;

	/**
	 * Index of the song the scroll layer opens on.
	 */
	private int startIndex = 0;

	public ListLayer(int startIndex, boolean isVersusMode) {
		this.setIsTouchEnabled(true);

		versusMode = isVersusMode;

		this.startIndex = startIndex;

		CCSprite mainBg = CCSprite.sprite("main_bg.png");
		mainBg.setAnchorPoint(0, 0);
		mainBg.setPosition(0, 0);
		addChild(mainBg);

		ListLayer.screenWidth = mainBg.getContentSize().width;

		// Dividing by the scale undoes BaseLayer's scaling; for example a 1280 pixel screen at
		// scale 2 gives 640.
		ListLayer.screenHeight = SceneManager.screenHeight
				/ SceneManager.screenScale;

		// Level 1 selects the rainbow list and its art; otherwise the versus background exists
		// only when versus is enabled, and it starts visible only in versus mode.
		if (AppEngine.getInstance().getSelectedLevel() == 1) {
			CCSprite rainbow = CCSprite.sprite("rainbow.png");
			rainbow.setAnchorPoint(0.5f, 0.0f);
			rainbow.setOpacity(150);
			rainbow.setPosition(screenWidth / 2.0f, 0);
			addChild(rainbow);
		} else if (AppEngine.versusEnabled){
			this.vsBackground = CCSprite.sprite("vs_bg.png");
			this.vsBackground.setPosition(ListLayer.screenWidth / 2, 300);
			this.vsBackground.setVisible(isVersusMode);
			addChild(vsBackground);
		}

		CCSprite lightSprite = CCSprite.sprite("light.png");
		lightSprite.setAnchorPoint(0.5f, 1.0f);
		lightSprite.setPosition(screenWidth / 2.0f, screenHeight);
		addChild(lightSprite);

		CCSprite mainCloudTop = CCSprite.sprite("main_cloud_up.png");
		mainCloudTop.getTexture().setAntiAliasTexParameters();
		mainCloudTop.setAnchorPoint(0.0f, 1);
		mainCloudTop.setPosition(0, screenHeight);

		addChild(mainCloudTop);

		CCSprite mainStarBottom = CCSprite.sprite("main_star_bottom.png");
		CCSprite faceSprite = CCSprite.sprite("feedback_face.png");
		CCSprite mouthSprite = CCSprite.sprite("feedback_mouth1.png");
		mouthSprite.setPosition(faceSprite.getContentSize().width / 2.0f,
				faceSprite.getContentSize().height / 2.0f - 15);
		faceSprite.addChild(mouthSprite);
		faceSprite.setPosition(
				mainStarBottom.getContentSize().width - 30.0f,
				mainStarBottom.getContentSize().height / 2.0f);
		mainStarBottom.addChild(faceSprite);
		mainStarBottom.setAnchorPoint(0, 0);
		mainStarBottom.setPosition(0, 0);
		addChild(mainStarBottom);

		// The empty list is replaced by whichever list the manager returns.
		List musicList = new ArrayList();
		if (AppEngine.getInstance().getSelectedLevel() == 1) {
			musicList = MucicManager.getInstance().getRainbowMusicList();
		} else {
			musicList = MucicManager.getInstance().getMusicList();
		}

		ArrayList contents = new ArrayList();
		int size = musicList.size();
		for (int i = 0; i < size; i++) {
			MusicInfo item = (MusicInfo) musicList.get(i);
			MusicListItem musicListItem = new MusicListItem(item);
			// Rank labels are 1-based.
			musicListItem.setRankLabel(i + 1);
			contents.add(musicListItem);
		}
		scrollLayer = CCScrollLayerCirl.create();
		// Row height comes from the first item, so the song list must not be empty or get(0)
		// throws.
		scrollLayer.initItems(20, 20, screenWidth, 20 + ((CCNode) contents.get(0)).getContentSizeRef().height, contents, startIndex);
		scrollLayer.setVisible(true);
		// For example, with screen height 1280, scale 2 and item height 100: (640 - 160 - 100) * 2
		// = 760.
		scrollLayer.setPosition(0, ((SceneManager.screenHeight / SceneManager.screenScale - 80.0f * SceneManager.screenScale) - ((CCNode) contents.get(0)).getContentSizeRef().height) * SceneManager.screenScale);
		
		this.addChild(scrollLayer);

		// Both buttons share one position; exactly one of them is visible and touchable, depending
		// on isVersusMode.
		if (AppEngine.getInstance().getSelectedLevel() != 1 && AppEngine.versusEnabled) {
			vsButton = ButtonSprite.createInstance("vs.png", "vs_sel.png");
			vsButton.setPosition(230, 70);
			vsButton.setIsTouchable(!isVersusMode);
			vsButton.setVisible(!isVersusMode);
			vsButton.registerCallBack(new ListActionTouchDelegate(this));
			addChild(this.vsButton);

			singleButton = ButtonSprite
					.createInstance("single.png", "single_sel.png");
			singleButton.setPosition(230, 70);
			singleButton.setIsTouchable(isVersusMode);
			singleButton.setVisible(isVersusMode);
			singleButton.registerCallBack(new ListConfirmTouchDelegate(this));
			addChild(this.singleButton);
		}

		CCSprite mainCloudBottom = CCSprite.sprite("main_cloud_bottom.png");
		mainCloudBottom.setAnchorPoint(0f, 0);
		mainCloudBottom.setPosition(0, 0);
		addChild(mainCloudBottom);

		ListBackTouchDelegate listBackTouchDelegate = new ListBackTouchDelegate(
				this);
		// Each cycle starts collapsed: grow in 1 s, slide left by screenWidth - 200 over 10 s,
		// collapse in 0.5 s, jump back, then wait 11.5 s, for 23 s in all.
		moreBackRight = ButtonSprite.createInstance("more_back2.png",
				"more_back2_sel.png");
		moreBackRight.setScaleX(0);
		moreBackRight.runAction(CCRepeatForever.action(CCSequence.actions(
				CCScaleTo.action(1.0f, 1.0f, 1.0f),
				CCMoveBy.action(10.0f, CGPoint.ccp(-ListLayer.screenWidth
						+ 200, 0.0f)), CCScaleTo.action(0.5f, 0.0f, 1.0f), CCPlace
						.action(CGPoint.ccp(ListLayer.screenWidth - 100,
								ListLayer.screenHeight)), CCDelayTime
						.action(11.5f))));
		moreBackRight.setAnchorPoint(0.5f, 1.0f);
		moreBackRight.setPosition(screenWidth - 100, screenHeight - 2 * SceneManager.screenScale);
		moreBackRight.registerCallBack(listBackTouchDelegate);
		addChild(moreBackRight);

		moreBackLeft = ButtonSprite
				.createInstance("more_back.png", "more_back_sel.png");
		moreBackLeft.setScaleX(0);
		// Mirrors the right button but waits its 11.5 s first, so in each 23 s cycle one button
		// moves while the other waits.
		moreBackLeft.runAction(CCRepeatForever.action(CCSequence.actions(
				CCDelayTime.action(11.5f),
				CCScaleTo.action(1.0f, 1.0f, 1.0f),
				CCMoveBy.action(10.0f, CGPoint.ccp(ListLayer.screenWidth - 200,
						0.0f)), CCScaleTo.action(0.5f, 0.0f, 1.0f), CCPlace
						.action(CGPoint.ccp(100, ListLayer.screenHeight)))));
		moreBackLeft.setAnchorPoint(0.5f, 1.0f);
		moreBackLeft.setPosition(100, screenHeight - 2 * SceneManager.screenScale);
		moreBackLeft.registerCallBack(listBackTouchDelegate);
		addChild(moreBackLeft);

		// Added last at z order 2 so it covers the other children; touch stays disabled so it does
		// not take input.
		this.overlay = CCColorLayer.node(new ccColor4B(0, 0,
				0, 127));
		this.overlay.setVisible(false);
		this.overlay.setIsTouchEnabled(false);
		this.addChild(this.overlay, 2);
	}

	/**
	 * Requires the versus controls built in the constructor; on the rainbow list or with
	 * AppEngine.versusEnabled false these fields are null.
	 */
	public void resetMode() {
		ListLayer.versusMode = false;
		singleButton.setVisible(false);
		singleButton.setIsTouchable(false);
		vsButton.setVisible(true);
		vsButton.setIsTouchable(true);
		vsBackground.setVisible(false);

		moreBackRight.setVisible(true);
		moreBackLeft.setVisible(true);
	}

	/**
	 * Like resetMode, this needs vsButton to exist, so it applies only to the normal list with
	 * versus enabled.
	 */
	public void startVersus() {
		ListLayer.versusMode = true;
		this.vsButton.setVisible(false);
		this.vsButton.setIsTouchable(false);
		SceneManager.getInstance().setPaused(false);
		this.moreBackLeft.setVisible(false);
		this.moreBackRight.setVisible(false);
		this.moreBackRight.setIsTouchable(false);
		this.moreBackLeft.setIsTouchable(false);
		this.overlay.setVisible(true);
		this.overlay.setIsTouchEnabled(false);
		// Later calls reuse the sprites, which update removed without cleanup.
		if (leftBeat == null || rightBeat == null) {
			leftBeat = ButtonSprite.createInstance("beat.png", null);
			rightBeat = ButtonSprite.createInstance("beat_blue.png", null);
			CCSprite leftFace = CCSprite.sprite("beat_face1.png");
			CCSprite rightFace = CCSprite.sprite("beat_face1.png");
			leftFace.setPosition(leftBeat.getContentSize().width / 2.0f,
					leftBeat.getContentSize().height / 2.0f + 30);
			rightFace.setPosition(rightBeat.getContentSize().width / 2.0f,
					rightBeat.getContentSize().height / 2.0f + 30);
			leftBeat.addChild(leftFace);
			rightBeat.addChild(rightFace);
		}
		// Each call puts the left beat just off the left edge and the right beat just off the
		// right edge.
		leftBeat.setAnchorPoint(1.0f, 0.5f);
		leftBeat.setPosition(0, 300);
		rightBeat.setAnchorPoint(0.0f, 0.5f);
		rightBeat.setPosition(ListLayer.screenWidth, 300);

		// With width 800 and beat width 200, the left beat moves +400, then -300; the right beat
		// moves -400, then +300; the whole run lasts 0.6 s.
		CCMoveBy leftBeatIn = CCMoveBy.action(0.2f, CGPoint.ccp(ListLayer.screenWidth / 2.0f, 0));
		CCMoveBy leftBeatBack = CCMoveBy.action(0.2f, CGPoint.ccp(-ListLayer.screenWidth / 2.0f
						+ leftBeat.getContentSize().width / 2.0f, 0));

		// Squashes to 0.8 of the current width, then restores full width.
		CCScaleBy leftBeatSquash = CCScaleBy.action(0.1f, 0.8f, 1);
		CCScaleTo leftBeatRestore = CCScaleTo.action(0.1f, 1, 1);
		CCMoveBy rightBeatIn = CCMoveBy.action(0.2f, CGPoint.ccp(-ListLayer.screenWidth / 2.0f, 0));
		CCMoveBy rightBeatBack = CCMoveBy.action(0.2f, CGPoint.ccp(ListLayer.screenWidth / 2.0f
						- leftBeat.getContentSize().width / 2.0f, 0));

		CCScaleBy rightBeatSquash = CCScaleBy.action(0.1f, 0.8f, 1);
		CCScaleTo rightBeatRestore = CCScaleTo.action(0.1f, 1.0f, 1.0f);

		leftBeat.runAction(CCSequence.actions(leftBeatIn,
				leftBeatSquash, leftBeatRestore, leftBeatBack,
				CCCallFuncN.action(this, "showVS")));
		rightBeat.runAction(CCSequence.actions(rightBeatIn,
				rightBeatSquash, rightBeatRestore, rightBeatBack));
		// Added at z order 1.
		addChild(leftBeat, 1);
		addChild(rightBeat, 1);
	}

	@Override
	public void onEnter() {
		super.onEnter();
		// Highlights the scroll layer's current item each time the layer enters the scene.
		scrollLayer.highlightCurrent();
	}

	public void showVS(Object sender) {
		// A new banner is created on each call; update removes it again.
		this.vsFront = CCSprite.sprite("vs_front.png");
		this.vsFront.setPosition(ListLayer.screenWidth / 2, 300);
		addChild(this.vsFront, 1);
		// Runs update once about 1.5 s later to end the intro.
		this.schedule(this, 1.5f);
	}

	@Override
	public void update(float dt) {
		this.moreBackLeft.setVisible(true);
		this.moreBackRight.setVisible(true);
		this.moreBackRight.setIsTouchable(true);
		this.moreBackLeft.setIsTouchable(true);
		this.overlay.setVisible(false);
		// Removed without cleanup so startVersus can add the beat sprites again.
		removeChild(this.rightBeat, false);
		removeChild(this.leftBeat, false);
		removeChild(this.vsFront, false);
		this.vsBackground.setVisible(true);
		SceneManager.getInstance().setPaused(true);
		this.singleButton.setVisible(true);
		this.singleButton.setIsTouchable(true);
		// Unscheduling here makes update run once per showVS.
		this.unschedule(this);
	}
}
