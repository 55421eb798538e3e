/*
 * Runs a two-player split-screen rhythm match on a fixed 1024×600 layout. The left player's track,
 * drum button, score and menus are rotated -90 degrees on the high-x half, and the right player's
 * are mirrored at 90 degrees on the low-x half. spawnBeat sends a pair of symbols, one per player,
 * along both tracks with a timed move to the target and a little past it. When a symbol arrives,
 * resetYinfu1 or resetYinfu2 records a miss if the symbol still carries the unjudged tag bit 2. A
 * drum press calls playBeatHit, which judges only the oldest pair in beatPairs by its distance
 * from the target, then updates combo, score, badges and star effects. Pausing, the pause menu,
 * the 3-2-1-go countdown chain and start all share the paused, playing and menuOpen flags and
 * schedule or unschedule the same updateCallback, so they must be changed together; showGameOver
 * builds the result screen on both drum buttons, and resetLayer or newGame return to play.
 */
package cn.telsarel.paipai.layers;

import android.util.Log;
import android.view.MotionEvent;

import cn.telsarel.paipai.R;
import cn.telsarel.paipai.beans.Dict;
import cn.telsarel.paipai.engine.AppEngine;
import cn.telsarel.paipai.nodes.MyScoresLabelAtlas;
import cn.telsarel.paipai.particles.MyExploreParticle;
import cn.telsarel.paipai.utils.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.Vector;

import org.cocos2d.actions.CCProgressTimer;
import org.cocos2d.actions.UpdateCallback;
import org.cocos2d.actions.base.CCRepeatForever;
import org.cocos2d.actions.ease.CCEaseExponentialOut;
import org.cocos2d.actions.instant.CCCallFuncN;
import org.cocos2d.actions.instant.CCCallFuncND;
import org.cocos2d.actions.interval.CCAnimate;
import org.cocos2d.actions.interval.CCDelayTime;
import org.cocos2d.actions.interval.CCFadeIn;
import org.cocos2d.actions.interval.CCFadeOut;
import org.cocos2d.actions.interval.CCJumpTo;
import org.cocos2d.actions.interval.CCMoveBy;
import org.cocos2d.actions.interval.CCMoveTo;
import org.cocos2d.actions.interval.CCRotateBy;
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
import org.cocos2d.nodes.CCLabelAtlas;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.nodes.CCTextureCache;
import org.cocos2d.particlesystem.CCParticleExplosion;
import org.cocos2d.sound.SoundEngine;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGRect;
import org.cocos2d.types.CGSize;
import org.cocos2d.types.ccColor3B;
import org.cocos2d.types.ccColor4B;
import org.cocos2d.types.ccColor4F;

/**
 * The layer implements UpdateCallback only so that its own update can unschedule itself on the
 * first tick; the per-tick game work runs through the separate updateCallback field.
 */
public class VSLayer extends CCColorLayer implements UpdateCallback {

	public static final String logTag = VSLayer.class.getSimpleName();

	/**
	 * Countdown sprites for the left player's half. pauseGame stops and removes any that are still
	 * set and nulls them, which cancels a running countdown.
	 */
	private CCSprite threeSpriteL;
	private CCSprite twoSpriteL;
	private CCSprite oneSpriteL;
	private CCSprite goSpriteL;

	/**
	 * Right-half copies of the countdown. Their action sequences carry no follow-up callback, so
	 * the left sprites alone drive the chain from three to go.
	 */
	private CCSprite threeSpriteR;
	private CCSprite twoSpriteR;
	private CCSprite oneSpriteR;
	private CCSprite goSpriteR;

	private CCSprite landLabelL, landLabelR;
	/**
	 * These are static, so they hold the track origins of the most recently built layer. The
	 * constructor overwrites the 250 and 0 start values with the two background positions, giving
	 * leftBeatY = 0 and rightBeatY = 600.
	 */
	private static float leftBeatY = 250, leftBeatX = 0, rightBeatY = 250, rightBeatX = 0;
	/**
	 * Each is built once, on the hit that brings that side's combo to exactly 16, and then reused.
	 * Stopping them is guarded by null checks in playBeatHit and in the arrival callbacks.
	 */
	private CCRepeatForever flowerActionL, flowerActionR;

	public int leftScore, rightScore;

	/**
	 * Counts consecutive cool or good hits per player. It drops to 0 on a press in the miss band
	 * or when an unjudged symbol reaches the end of its track.
	 */
	private int leftCombo = 0, rightCombo = 0;

	/**
	 * Last combo tier shown, from 0 to 3. A miss does not reset it, which is why createBeatSprite
	 * also requires a visible combo badge before it adds tier overlays.
	 */
	public int leftComboLevel = 0, rightComboLevel = 0;

	/**
	 * Cleared whenever that player misses. resetState and loadLevel set it back to true.
	 */
	public boolean leftActive = true, rightActive = true;

	/**
	 * paused and playing gate spawnBeat, pauseGame and start. menuOpen is true only while a pause
	 * menu is on screen. gameOverPending makes removeBigStar call showGameOver once a side has no
	 * big stars left.
	 */
	boolean paused = false, menuOpen = false, playing = false, gameOverPending = false;
	/**
	 * Big stars in flight per side. playBeatHit raises the count and removeBigStar lowers it.
	 */
	int leftBigStarCount = 0,rightBigStarCount=0;
	/**
	 * Each entry is {left symbol, right symbol} from one spawnBeat call, oldest first. playBeatHit
	 * looks only at index 0, and resetYinfu1 removes the entry when its left symbol arrives.
	 */
	private ArrayList<CCSprite[]> beatPairs = new ArrayList<CCSprite[]>();

	/**
	 * Both stay at -1 until loadLevel copies them from AppEngine after loading the level's plist.
	 */
	float highStart = -1, highEnd = -1;

	boolean lampsShown = false;
	/**
	 * Height-to-width ratio from AppEngine. It is the scale given to most sprites and the base of
	 * their scale animations, for example the combo pop to 1.1 × screenScale.
	 */
	private final float screenScale=AppEngine.screenHeight/AppEngine.screenWidth;
	/**
	 * Sideways offset of the symbol lane from the track centre. It also narrows the cool window,
	 * which is targetRadius minus 28.
	 */
	private float beatOffset=28;
	/**
	 * Logical layout size, fixed to 1024 by 600 in the constructor. Every position in the layer is
	 * computed from these two values rather than from the real window size.
	 */
	float screenWidth = 0;
	private float screenHeight = 0;

	/**
	 * Size of beat_vs_bg.png. After the ±90 degree rotation the track runs along its width in y,
	 * which is the distance spawnBeat uses for symbol travel.
	 */
	private static float beatWidth,beatHeight;

	/**
	 * Set back to null by resetState.
	 */
	Dict dataDict = null;

	/**
	 * Read by isFinished and by the arrival callbacks: while it is true, playing turns false as
	 * soon as beatPairs becomes empty.
	 */
	boolean stopping = false;

	/**
	 * The per-tick driver. start and newGame schedule it; pauseGame and showGameOver unschedule
	 * it. newGame unschedules it first so it is never registered twice.
	 */
	UpdateCallback updateCallback = new VSLayerUpdateCallback(this);

	CGPoint touchPoint = CGPoint.zero();
	float touchX = 0, touchY = 0;

	/**
	 * Selects the music resource, the land label image and the beat plist, and gives the list
	 * position passed back in backToMenu.
	 */
	private int levelIndex;

	/**
	 * Builds the whole scene once: castles, both tracks and targets, score and combo labels,
	 * rotating wheels, drum and pause buttons, pause menus, particles, scrolling clouds and the
	 * mask. It also caches the track geometry in the static fields that every later method reads.
	 */
	public VSLayer(int level) {
		// 0xFF, 0xBF, 0xC7 is the colour 255, 191, 199, the same colour that resetState restores
		// after start has tinted the layer.
		super(ccColor4B.ccc4(0xFF, 0xBF, 0xC7, 255));
		CGSize winSize = CCDirector.sharedDirector().winSize();
        // A 1280×800 window gets 0.09 more scale than other sizes on top of
        // SceneManager.screenScale.
        if (winSize.height == 800 && winSize.width == 1280) {
            setScale(SceneManager.screenScale+0.09f);
        } else {
            setScale(SceneManager.screenScale);
        }
		setAnchorPoint(0, 0);
		// Multi-touch is enabled so both players can press their drums at the same time.
		this.isMutiTouchEnabled_ = true;
		this.setIsTouchEnabled(true);

		// All later positions assume this 1024×600 frame; SceneManager's scale maps it onto the
		// real window.
		this.screenWidth = 1024;
		this.screenHeight = 600;

		// Only level 1 turns on rainbow handling, both in spawnBeat and in the tone preload in
		// onEnter.
		rainbowMode = (level == 1);

		CCSprite castleRight = CCSprite.sprite("castle.png");
		castleRight.setAnchorPoint(0, 0);
		castleRight.setPosition(screenWidth, 0);
		castleRight.setRotation(-90);

		CCSprite castleLeft = CCSprite.sprite("castle.png");
		castleLeft.setAnchorPoint(0, 0);
		castleLeft.setPosition(0, screenHeight);
		castleLeft.setRotation(90);

		// Beat背景
		CCSprite beatGround1 = CCSprite.sprite("beat_vs_bg.png");
		beatGround1.setAnchorPoint(0, 0);
		// The left track starts at x = 512 + track height + 50 and y = 0. Rotated by -90 degrees,
		// its width runs along y from the bottom edge.
		beatGround1.setPosition(screenWidth / 2 + beatGround1.getContentSize().height + 50, 0);
		beatGround1.setRotation(-90);

		CCSprite beatGround2 = CCSprite.sprite("beat_vs_bg.png");
		beatGround2.setAnchorPoint(0, 0);
		// The right track mirrors the left one: it starts at x = 512 - height - 50 on the top
		// edge, y = 600, and is rotated the other way.
		beatGround2.setPosition(screenWidth / 2 - beatGround1.getContentSize().height - 50, screenHeight);
		beatGround2.setRotation(90);

		// Cached positions feed every left or right placement below and in later methods. With
		// these values leftBeatY is 0 and rightBeatY is 600.
		leftBeatX = beatGround1.getPosition().x;
		leftBeatY = beatGround1.getPosition().y;
		rightBeatX = beatGround2.getPosition().x;
		rightBeatY = beatGround2.getPosition().y;
		beatWidth = beatGround1.getContentSize().width;
		beatHeight = beatGround1.getContentSize().height;

		// Beat目标点
		float targetX = leftBeatX - beatHeight / 2 - beatOffset;
		// The left target sits 50 above the track start, so leftTargetY is 50.
		float targetY = leftBeatY + 50;
		CCSprite beatTarget1 = CCSprite.sprite("beat_target.png");
		beatTarget1.setAnchorPoint(0.5f, 0.5f);
		beatTarget1.setPosition(targetX, targetY);
		targetRadius = beatTarget1.getContentSize().width / 2;

		leftTargetY = targetY;

		// Beat目标点触发效果
		leftFlowers = CCSprite.sprite("flowers.png");
		// The flower image is a horizontal strip of 8 frames. Only the first frame is shown here,
		// and flower_Run steps through the rest.
		leftFlowers.setTextureRect(0, 0, leftFlowers.getContentSize().width / 8, leftFlowers.getContentSize().height,
				false);
		leftFlowers.setPosition(targetX, targetY);

		// 分数标签
		float leftScoreX = leftBeatX - beatHeight / 2 + beatOffset;
		// The left score sits 60 below the far end of the track, measured from y = 0.
		float leftScoreY = (beatWidth - 60);

		leftScoreLabel = MyScoresLabelAtlas.create("0", "scores.png", 28, 30, '/');
		leftScoreLabel.setAnchorPoint(0.5f, 0.5f);
		leftScoreLabel.setPosition(leftScoreX, leftScoreY);
		leftScoreLabel.setRotation(-90);

		// 分数标签2
		float rightScoreX = rightBeatX + beatHeight / 2 - beatOffset;
		// The right score is placed at 600 - beatWidth and then raised by 60, mirroring the left
		// score's offset.
		float rightScoreY = screenHeight - beatWidth;

		rightScoreLabel = MyScoresLabelAtlas.create("0", "scores.png", 28, 30, '/');
		rightScoreLabel.setAnchorPoint(0.5f, 0.5f);
		rightScoreLabel.setPosition(rightScoreX, rightScoreY + 60);
		rightScoreLabel.setRotation(90);

		// Beat目标点2
		float target2X = rightBeatX + beatHeight / 2 + beatOffset;
		// The right target is 50 below the top edge, y = 550. This keeps it at the same distance
		// from its track start as the left target.
		float target2Y = rightBeatY - 50;
		CCSprite beatTarget2 = CCSprite.sprite("beat_target.png");
		beatTarget2.setAnchorPoint(0.5f, 0.5f);
		beatTarget2.setPosition(target2X, target2Y);

		targetRadius = beatTarget2.getContentSize().width / 2;
		rightTargetY = target2Y;

		// Beat目标点触发效果2
		rightFlowers = CCSprite.sprite("flowers.png");
		rightFlowers.setTextureRect(0, 0, rightFlowers.getContentSize().width / 8, rightFlowers.getContentSize()
				.height, false);
		rightFlowers.setPosition(target2X, target2Y);

		// 边缘小
		CCSprite leftWheel = CCSprite.sprite("wheel.png");

		// The left player's wheel sits in the top corner of the high-x half, 100 in from the side
		// and 50 down from the top.
		leftWheel.setPosition(screenWidth - 100, screenHeight - 50);
		leftWheel.setRotation(-90);
		// The houses are placed on a circle whose radius is half the wheel width.
		float rotateRadius = leftWheel.getContentSize().width / 2;
		CCSprite leftWheelFace = CCSprite.sprite("wheel_face.png");
		leftWheelFace.setPosition(leftWheel.getContentSize().width / 2, leftWheel.getContentSize().height / 2);
		// The face turns +360 degrees every 40 s while its parent wheel turns -360 degrees over
		// the same time, so the face keeps a fixed orientation on screen.
		leftWheelFace.runAction(CCRepeatForever.action(CCRotateBy.action(40, 360)));
		leftWheel.addChild(leftWheelFace);

		CCSprite rightWheel = CCSprite.sprite("wheel.png");
		CCSprite rightWheelFace = CCSprite.sprite("wheel_face.png");
		// The face is centred using the left wheel's size; both wheels use the same image.
		rightWheelFace.setPosition(leftWheel.getContentSize().width / 2, leftWheel.getContentSize().height / 2);
		rightWheelFace.runAction(CCRepeatForever.action(CCRotateBy.action(40, 360)));
		rightWheel.addChild(rightWheelFace);

		rightWheel.setPosition(100, 50);
		rightWheel.setRotation(90);
		// Twelve houses sit at 30-degree steps around the point (r, r) inside the wheel; for
		// example, i = 3 gives angle π/2 and position (r, 2r). Each house counter-spins against
		// the wheel, so it stays upright while it orbits. Images cycle wheel_house1 to
		// wheel_house4.
		for (int i = 0; i < 12; i++) {
			CCSprite house = CCSprite.sprite("wheel_house" + (i % 4 + 1) + ".png");
			house.runAction(CCRepeatForever.action(CCRotateBy.action(40, 360)));

			double angleSin = Math.sin(i * (Math.PI / 6));
			double angleCos = Math.cos(i * (Math.PI / 6));

			float sin = (float) (rotateRadius * angleSin);
			float cos = (float) (rotateRadius * angleCos);
			house.setPosition(rotateRadius + cos, rotateRadius + sin);
			leftWheel.addChild(house);
		}
		leftWheel.runAction(CCRepeatForever.action(CCRotateBy.action(40, -360)));
		for (int i = 0; i < 12; i++) {
			CCSprite house = CCSprite.sprite("wheel_house" + (i % 4 + 1) + ".png");
			house.runAction(CCRepeatForever.action(CCRotateBy.action(40, 360)));

			float sin = (float) (rotateRadius * Math.sin(i * (Math.PI / 6)));
			float cos = (float) (rotateRadius * Math.cos(i * (Math.PI / 6)));
			house.setPosition(rotateRadius + cos, rotateRadius + sin);
			rightWheel.addChild(house);
		}
		rightWheel.runAction(CCRepeatForever.action(CCRotateBy.action(40, -360)));

		// 不缩放元件
		float x = screenWidth - screenWidth / 10;
		// Drum buttons sit one tenth of the width in from each side edge: left at (921.6, 300),
		// right at (102.4, 300).
		float y = screenHeight / 2;
		// 演奏点1位置
		leftBeatButton = ButtonSprite.createInstance("beat_blue.png", null);
		leftBeatButton.setPosition(x, y);
		leftBeatButton.setRotation(-90);
		leftBeatButton.registerCallBack(new VSLayerPressOneTouchHandler(this));
		float x2 = screenWidth - screenWidth / 10 * 9;
		float y2 = screenHeight / 2;
		rightBeatButton = ButtonSprite.createInstance("beat.png", null);
		rightBeatButton.setPosition(x2, y2);
		rightBeatButton.setRotation(90);
		rightBeatButton.registerCallBack(new VSLayerPressTwoTouchHandler(this));

		// Beat效果图
		float effX1 = leftBeatX - beatHeight / 2 - beatOffset - 1;
		// The press flash is placed one unit beyond the lane centre at the track start.
		// playBeatHit shows it and ccTouchesEnded hides it.
		float effY1 = leftBeatY;
		leftBeatEffect = CCSprite.sprite("beat_effect.png");
		leftBeatEffect.setAnchorPoint(0, 0.5f);
		leftBeatEffect.setPosition(effX1, effY1);
		leftBeatEffect.setVisible(false);
		leftBeatEffect.setRotation(-90);

		float effX2 = rightBeatX + beatHeight / 2 + beatOffset + 1;
		float effY2 = rightBeatY;

		rightBeatEffect = CCSprite.sprite("beat_effect.png");
		rightBeatEffect.setAnchorPoint(0, 0.5f);
		rightBeatEffect.setPosition(effX2, effY2);
		rightBeatEffect.setVisible(false);
		rightBeatEffect.setRotation(90);

		// The combo badge sits one and a half track heights inward from the track, on the side
		// away from the centre line.
		float comboX = leftBeatX - beatHeight / 2 * 3 + 40;
		float comboY = leftBeatY + beatWidth / 10 + 60;

		leftComboSprite = CCSprite.sprite("combo0.png");
		leftComboSprite.setAnchorPoint(0, 0.3f);
		leftComboSprite.setPosition(comboX, comboY);

		// The number atlas starts at character '0' with 42×45 glyphs. Anchored at its right edge
		// and placed at x = -10 inside the badge, it sits just before the badge art.
		leftComboLabel = CCLabelAtlas.label("0", "combo_num0.png", 42, 45, '0');
		leftComboLabel.setAnchorPoint(1, 0);
		leftComboLabel.setPosition(-10, 0);
		leftComboSprite.addChild(leftComboLabel);
		leftComboSprite.setVisible(false);
		leftComboSprite.setRotation(-90);

		float comboX2 = rightBeatX + beatHeight / 2 * 3 - 40;
		float comboY2 = rightBeatY - beatWidth / 10 * 2 - 60;
		rightComboSprite = CCSprite.sprite("combo0.png");
		rightComboSprite.setAnchorPoint(0, 0.3f);
		rightComboSprite.setPosition(comboX2, comboY2);

		rightComboLabel = CCLabelAtlas.label("0", "combo_num0.png", 42, 45, '0');
		rightComboLabel.setAnchorPoint(1, 0);
		rightComboLabel.setPosition(-10, 0);
		rightComboSprite.addChild(rightComboLabel);
		rightComboSprite.setVisible(false);
		rightComboSprite.setRotation(90);

		// Width of star.png. spawnBeat uses it to size symbol travel, so symbols are expected to
		// match this width.
		starWidth = CCSprite.sprite("star.png").getContentSize().width;

		// The pause buttons sit at the middle of each track, 20 units out from its origin.
		float pauseX = leftBeatX - 20;
		float pauseY = leftBeatY + beatWidth / 2;
		leftPauseButton = ButtonSprite.createInstance("pause_vs.png", "pause_vs_sel.png");
		leftPauseButton.setAnchorPoint(0, 0);
		leftPauseButton.setPosition(pauseX, pauseY - 1);
		leftPauseButton.setRotation(-90);
		leftPauseButton.registerCallBack(new VSLayerEnableTouchDelegate(this));

		float pauseX2 = rightBeatX + 20;
		float pauseY2 = rightBeatY - beatWidth / 2;

		rightPauseButton = ButtonSprite.createInstance("pause_vs.png", "pause_vs_sel.png");
		rightPauseButton.setAnchorPoint(0, 0);
		rightPauseButton.setPosition(pauseX2, pauseY2 - 1);
		rightPauseButton.setRotation(90);
		rightPauseButton.registerCallBack(new VSLayerDisableTouchDelegate(this));

		float menuY = screenHeight / 2;

		// The selector names must match the public methods goOnContinue(Object), newGame(Object)
		// and backToMenu(Object). The three items sit at x = 784, 854 and 924 on the left player's
		// half.
		CCMenuItemImage[] leftMenuItems = new CCMenuItemImage[3];
		leftMenuItems[0] = CCMenuItemImage.item("menu0_vs1.png", "menu0_sel_vs1.png", this, "goOnContinue");
		leftMenuItems[0].setPosition(screenWidth - 240, menuY);
		leftMenuItems[1] = CCMenuItemImage.item("menu1_vs1.png", "menu1_sel_vs1.png", this, "newGame");
		leftMenuItems[1].setPosition(screenWidth - 170, menuY);
		leftMenuItems[2] = CCMenuItemImage.item("menu2_vs1.png", "menu2_sel_vs1.png", this, "backToMenu");
		leftMenuItems[2].setPosition(screenWidth - 100, menuY);
		leftPauseMenu = CCMenu.menu(leftMenuItems);
		leftPauseMenu.setVisible(false);

		// The right player's menu mirrors the left one at x = 240, 170 and 100 and calls the same
		// three methods.
		CCMenuItemImage[] rightMenuItems = new CCMenuItemImage[3];
		rightMenuItems[0] = CCMenuItemImage.item("menu0_vs2.png", "menu0_sel_vs2.png", this, "goOnContinue");
		rightMenuItems[0].setPosition(240, menuY);
		rightMenuItems[1] = CCMenuItemImage.item("menu1_vs2.png", "menu1_sel_vs2.png", this, "newGame");
		rightMenuItems[1].setPosition(170, menuY);
		rightMenuItems[2] = CCMenuItemImage.item("menu2_vs2.png", "menu2_sel_vs2.png", this, "backToMenu");
		rightMenuItems[2].setPosition(100, menuY);
		rightPauseMenu = CCMenu.menu(rightMenuItems);
		rightPauseMenu.setVisible(false);

		// The hit particles use the same x as the press flash and the y of each target, so each
		// burst starts on the target.
		float leftParticleX = leftBeatX - beatHeight / 2 - beatOffset - 1;

		leftExplodeParticle = MyExploreParticle.create(10);
		leftExplodeParticle.setPosition(leftParticleX, leftTargetY);
		float rightParticleX = rightBeatX + beatHeight / 2 + beatOffset + 1;
		rightExplodeParticle = MyExploreParticle.create(10);
		rightExplodeParticle.setPosition(rightParticleX, rightTargetY);

		// Each cloud strip has two copies placed one strip-width apart along y. While one copy
		// scrolls off, the other fills the gap, and onEnter plus changeCloudR keep them cycling.
		rightCloudFront1 = CCSprite.sprite("cloud_front_vs.png");
		rightCloudFront2 = CCSprite.sprite("cloud_front_vs.png");
		rightCloudFront1.setAnchorPoint(0, 0);
		rightCloudFront2.setAnchorPoint(0, 0);
		rightCloudFront1.setPosition(screenWidth, 0);
		rightCloudFront2.setPosition(screenWidth, rightCloudFront1.getContentSize().width);
		rightCloudFront1.setRotation(-90);
		rightCloudFront2.setRotation(-90);

		rightCloudBack1 = CCSprite.sprite("cloud_back_vs.png");
		rightCloudBack2 = CCSprite.sprite("cloud_back_vs.png");
		rightCloudBack1.setAnchorPoint(0, 0);
		rightCloudBack2.setAnchorPoint(0, 0);
		rightCloudBack1.setPosition(screenWidth, 0);
		// Back clouds start one width below the edge and scroll in the opposite direction to the
		// front clouds.
		rightCloudBack2.setPosition(screenWidth, -rightCloudBack2.getContentSize().width);
		rightCloudBack1.setRotation(-90);
		rightCloudBack2.setRotation(-90);

		leftCloudFront1 = CCSprite.sprite("cloud_front_vs.png");
		leftCloudFront2 = CCSprite.sprite("cloud_front_vs.png");
		// The left clouds use anchor (1, 0) and a 90-degree rotation, so they hang from x = 0 the
		// way the right clouds hang from x = 1024.
		leftCloudFront1.setAnchorPoint(1, 0);
		leftCloudFront2.setAnchorPoint(1, 0);
		leftCloudFront1.setPosition(0, 0);
		leftCloudFront2.setPosition(0, leftCloudFront1.getContentSize().width);
		leftCloudFront1.setRotation(90);
		leftCloudFront2.setRotation(90);

		leftCloudBack1 = CCSprite.sprite("cloud_back_vs.png");
		leftCloudBack2 = CCSprite.sprite("cloud_back_vs.png");
		leftCloudBack1.setAnchorPoint(1, 0);
		leftCloudBack2.setAnchorPoint(1, 0);
		leftCloudBack1.setPosition(0, 0);
		leftCloudBack2.setPosition(0, -leftCloudBack2.getContentSize().width);
		leftCloudBack1.setRotation(90);
		leftCloudBack2.setRotation(90);

		// The mask is black at alpha 127, about half-opaque. It is added at z 2 and shown with
		// touch enabled during a pause and at game over.
		leftMask = CCColorLayer.node(new ccColor4B(0, 0, 0, 127));
		leftMask.setVisible(false);
		leftMask.setIsTouchEnabled(false);
		rightMask = CCColorLayer.node(new ccColor4B(0, 0, 0, 127));
		rightMask.setContentSize(screenWidth / 2, screenHeight);
		Log.i("spooner", "大小" + rightMask.getContentSize().width + "  " + rightMask.getContentSize().height);
		rightMask.setVisible(false);
		rightMask.setIsTouchEnabled(false);

		// Decorations, targets, effects and labels follow screenScale; the drum buttons stay at
		// 0.8, the value restored after every press.
		rightWheel.setScale(screenScale);
		leftWheel.setScale(screenScale);
		castleLeft.setScale(screenScale);
		castleRight.setScale(screenScale);
		leftBeatEffect.setScale(screenScale);
		rightBeatEffect.setScale(screenScale);
		beatTarget1.setScale(screenScale);
		beatTarget2.setScale(screenScale);
		leftFlowers.setScale(screenScale);
		rightFlowers.setScale(screenScale);
		leftExplodeParticle.setScale(screenScale);
		rightExplodeParticle.setScale(screenScale);
		leftScoreLabel.setScale(screenScale);
		leftComboSprite.setScale(screenScale);
		rightScoreLabel.setScale(screenScale);
		rightComboSprite.setScale(screenScale);
		leftBeatButton.setScale(0.8f);
		rightBeatButton.setScale(0.8f);

		// Z-order: track pieces draw at z 1, while the mask, drum buttons and menus draw at z 2.
		// Front clouds at z 3 draw above them all.
		addChild(leftPauseButton, 1);
		addChild(rightPauseButton, 1);
		addChild(leftWheel);
		addChild(rightWheel);
		addChild(castleRight);
		addChild(castleLeft);
		addChild(beatGround1, 1);
		addChild(beatGround2, 1);
		addChild(leftBeatEffect, 1);
		addChild(rightBeatEffect, 1);
		addChild(rightCloudBack1, 1);
		addChild(rightCloudBack2, 1);
		addChild(leftCloudBack1, 1);
		addChild(leftCloudBack2, 1);
		addChild(rightCloudFront1, 3);
		addChild(rightCloudFront2, 3);
		addChild(leftCloudFront1, 3);
		addChild(leftCloudFront2, 3);
		addChild(beatTarget1, 1);
		addChild(beatTarget2, 1);
		addChild(leftFlowers, 1);
		addChild(rightFlowers, 1);
		addChild(leftExplodeParticle, 1);
		addChild(rightExplodeParticle, 1);
		addChild(leftScoreLabel, 1);
		addChild(leftComboSprite, 1);
		addChild(rightScoreLabel, 1);
		addChild(rightComboSprite, 1);
		addChild(leftMask, 2);
		addChild(leftBeatButton, 2);
		addChild(rightBeatButton, 2);
		addChild(leftPauseMenu, 2);
		addChild(rightPauseMenu, 2);
	}

	// 计算两点间的横纵坐标夹角（角度）
	public static float angleBetween(CGPoint startPoint, CGPoint endPoint) {
		return (float) ((float) Math.atan(Math.abs(startPoint.y - endPoint.y) / Math.abs(endPoint.x - startPoint.x))
				* 180.0f / Math.PI);
	}

	// 计算两点之间距离
	public static float distanceBetween(CGPoint startPoint, CGPoint endPoint) {
		float x1 = startPoint.x;
		float y1 = startPoint.y;
		float x2 = endPoint.x;
		float y2 = endPoint.y;
		float distance = (float) Math.sqrt((x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2));
		Log.i("spooner", "两点距离 ------>" + distance);
		return distance;
	}

	/**
	 * Sets the judging windows around the target y: cool within targetRadius - 28, good within
	 * targetRadius, and a miss band up to targetRadius + 10.
	 */
	private float targetRadius;

	/**
	 * createBeatSprite loads "<name>.png" and, during a combo, adds the overlay
	 * "<name>_b<level>.png".
	 */
	public static final String[] symbolNames = { "moon", "star", "sun" };

	MyScoresLabelAtlas leftScoreLabel, rightScoreLabel;

	/**
	 * The last four buttons are created by showGameOver and removed again by resetLayer.
	 */
	ButtonSprite leftBeatButton, rightBeatButton, oneMoreLeft, backToMenuLeft, oneMoreRight, backToMenuRight;

	CCSprite leftBeatEffect, rightBeatEffect;

	private CCSprite leftComboSprite;
	private CCLabelAtlas leftComboLabel;
	private CCSprite rightComboSprite;
	private CCLabelAtlas rightComboLabel;
	private float starWidth;
	private ButtonSprite leftPauseButton;
	private ButtonSprite rightPauseButton;
	private CCMenu leftPauseMenu, rightPauseMenu;
	private CCSprite leftFlowers;
	private CCSprite rightFlowers;
	private float leftTargetY;
	private float rightTargetY;
	private CCSprite pauseLabel;
	private MyExploreParticle leftExplodeParticle;
	private MyExploreParticle rightExplodeParticle;

	private CCProgressTimer progressTimer;

	private CCSprite rightCloudFront1;
	private CCSprite rightCloudFront2;
	private CCSprite rightCloudBack1;
	private CCSprite rightCloudBack2;
	private CCSprite leftCloudFront1;
	private CCSprite leftCloudFront2;
	private CCSprite leftCloudBack1;
	private CCSprite leftCloudBack2;

	private CCColorLayer leftMask;
	private CCColorLayer rightMask;

	private boolean rainbowMode = false;
	/**
	 * -1 means no rainbow symbol is active. spawnBeat sets it to 0 when it releases a rainbow pair
	 * and spawns nothing more until endRainbow or a reset sets it back to -1.
	 */
	private int rainbowStage = -1;

	/**
	 * Handles one drum press for a side. It plays the hit sound and shows the press state, then
	 * rates that side's symbol in the oldest pair by its distance to the target. On a scoring hit
	 * it adds score and combo bonus, may launch a big star, and always sends two decorative stars
	 * out from that side's edge.
	 */
	final void playBeatHit(boolean leftSide) {
		SoundEngine.sharedEngine().playEffect(CCDirector.theApp, R.raw.se_hit);
		if (leftSide) {
			// The press look is 0.8 × 0.98 = 0.784 scale; ccTouchesEnded sets it back to 0.8.
			leftBeatButton.setScale(0.8f * 0.98f);
			leftBeatEffect.setVisible(true);
		} else {
			rightBeatButton.setScale(0.8f * 0.98f);
			rightBeatEffect.setVisible(true);
		}

		// 1. 获取闪出的精灵列表
		if (beatPairs.size() > 0) {

			// 2. 判断左边精灵（靠近演奏点）的状态：不是已判定，不是MISS
			CCSprite beat = null;
			// Index 0 of the pair is the left player's symbol and index 1 the right player's, so
			// each side judges only its own sprite.
			if (leftSide) {
				beat = beatPairs.get(0)[0];
			} else {
				beat = beatPairs.get(0)[1];
			}
			final int beatTag = beat.getTag();
			// Only symbols tagged 2 (unjudged) or 4 are rated, and any with bits in 0x70, which
			// marks special beats, are skipped here.
			if ((beatTag & 2) == 2 || (beatTag & 4) == 4)
			{
				if ((beatTag & 0x70) == 0) {
					int points;
					float targetY;

					// 3. 计算具体的击中档位
					// 3.2 选择相应的图标
					CCSprite ratingSprite = null;

					if (leftSide) {
						targetY = leftTargetY;
					} else {
						targetY = rightTargetY;
					}

					// The windows take the distance along y only. With a target radius of 40: a
					// distance of 10 is cool (under 12), 30 is good (under 40), 45 is a miss
					// (under 50), and 55 does nothing.
					if (Math.abs(targetY - beat.getPosition().y) < targetRadius - beatOffset) {
						ratingSprite = CCSprite.sprite("cool.png");

						if (leftSide) {
							leftCombo++;
						} else {
							rightCombo++;
						}
						points = 100;
					} else if (Math.abs(targetY - beat.getPosition().y) < targetRadius) {
						ratingSprite = CCSprite.sprite("good.png");
						if (leftSide) {
							leftCombo++;
						} else {
							rightCombo++;
						}
						points = 60;
					} else if (Math.abs(targetY - beat.getPosition().y) < targetRadius + 10) {
						// A press just outside the good window counts as a miss: the combo is
						// cleared and the player marked inactive, with no points.
						ratingSprite = CCSprite.sprite("miss.png");
						if (leftSide) {
							leftCombo = 0;
							leftActive = false;
						} else {
							rightCombo = 0;
							rightActive = false;
						}
						points = 0;
					} else {
						// Farther away, no rating appears and the combo is untouched. The symbol
						// stays unjudged, so it can still be hit later or be missed when it
						// arrives.
						points = 0;
					}

					// 3.3 添加图标，并以动作进行移动，消失
					if (ratingSprite != null) {
						float angle = 0, ratingY = 0, ratingX = 0;
						final boolean isLeft;
						if (leftSide) {
							isLeft = true;
							ratingX = leftBeatX - beatHeight / 2;
							ratingY = leftBeatY + 70;
							angle = -90;
							ratingSprite.setRotation(angle);
						} else {
							isLeft = false;
							ratingX = rightBeatX + beatHeight / 2;
							ratingY = rightBeatY - 70;
							angle = 90;
							ratingSprite.setRotation(angle);
						}

						// Clearing bit 2 marks the symbol as judged. A second press on it is then
						// ignored, and resetYinfu does not count it as missed. Symbols spawned
						// with bit 4 keep their tag as it is.
						if ((beatTag & 4) != 4) {
							beat.setTag(beatTag & ~2);
						}

						ratingSprite.setVisible(true);
						ratingSprite.setPosition(ratingX, ratingY);
						// The rating starts at 0.2 scale and grows ×4 to 0.8 while it moves 160
						// units outward over 0.4 s. It then fades for 0.4 s and removes itself
						// through removeObject.
						ratingSprite.setScale(0.2f);
						this.addChild(ratingSprite, 1);

						float ratingMoveX = isLeft ? -160 : 160;
						ratingSprite.runAction(CCSequence.actions(
								CCSpawn.actions(CCMoveBy.action(0.4f, CGPoint.ccp(ratingMoveX, 0)), CCScaleBy.action(0.4f, 4)),
								CCFadeOut.action(0.4f), CCCallFuncN.action(this, "removeObject")));

						// 对段位以及分数进行相应的更改
						// 增加分数，改变分值
						if (points > 0) {
							int combo = 0;
							if (leftSide) {
								leftScore += points;
								leftScoreLabel.setScore(leftScore);
								// The burst is stopped, given the hit symbol's own texture region
								// and restarted, so the particles look like pieces of that symbol.
								leftExplodeParticle.stopSystem();
								leftExplodeParticle
										.setTexture(beat.getTexture(), beat.getTextureRect());
								leftExplodeParticle.resetSystem();
							} else {
								rightScore += points;
								rightScoreLabel.setScore(rightScore);
								rightExplodeParticle.stopSystem();
								rightExplodeParticle.setTexture(beat.getTexture(), beat
										.getTextureRect());
								rightExplodeParticle.resetSystem();
							}
							// 添加combo效果
							beat.setVisible(false);
							if (leftSide) {
								combo = leftCombo;
							} else {
								combo = rightCombo;
							}

							// Combo tiers, checked only above 3. A combo of 4 to 15 is level 0
							// with x2, 16 to 29 is level 1 with x3, 30 to 59 is level 2 with x4,
							// and 60 or more is level 3 with x5. The base value is already in the
							// score, so only the rest of the multiplied value is added below.
							if (combo > 3) {
								int comboLevel = 0;
								if (combo < 16) {
									comboLevel = 0;
									points = points * 2;
								} else if (combo < 30) {
									comboLevel = 1;
									points = points * 3;
									// Flowers start only on the hit that makes the combo exactly
									// 16. Later hits in tier 1 do not restart them.
									if (combo == 16) {
										if (flowerActionL == null) {
											flowerActionL = CCRepeatForever.action(CCSequence.actions(CCCallFuncN
													.action(this, "flower_Run"), CCDelayTime.action(0.1f)));
										}
										if (flowerActionR == null) {
											flowerActionR = CCRepeatForever.action(CCSequence.actions(CCCallFuncN
													.action(this, "flower_Run"), CCDelayTime.action(0.1f)));
										}
										// 播放动作
										if (isLeft) {
											leftFlowers.runAction(flowerActionL);
										} else {
											rightFlowers.runAction(flowerActionR);
										}
									}
								} else if (combo < 60) {
									comboLevel = 2;
									points = points * 4;
								} else {
									comboLevel = 3;
									points = points * 5;
								}
								if (isLeft) {
									// Example: a cool hit (100) at combo 20 is tier 1, so points
									// becomes 300 and 300 - 300/3 = 200 is added. With the 100
									// already counted, the hit is worth 300. A good hit at combo 5
									// adds 120 - 60 = 60, for 120 in total.
									leftScore += points - points / (comboLevel + 2);
									leftScoreLabel.setScore(leftScore);
								} else {
									rightScore += points - points / (comboLevel + 2);
									rightScoreLabel.setScore(rightScore);
								}
								// Only the scoring side's level and textures change.
								if (isLeft && leftComboLevel != comboLevel) {

									leftComboLevel = comboLevel;
									leftComboLabel.setTexture(CCTextureCache.sharedTextureCache().addImage(
											"combo_num" + comboLevel + ".png"));

									leftComboSprite.setTexture(CCTextureCache.sharedTextureCache().addImage(
											"combo" + comboLevel + ".png"));

								} else if (!isLeft && rightComboLevel != comboLevel) {
									rightComboLevel = comboLevel;
									rightComboLabel.setTexture(CCTextureCache.sharedTextureCache().addImage(
											"combo_num" + comboLevel + ".png"));

									rightComboSprite.setTexture(CCTextureCache.sharedTextureCache().addImage(
											"combo" + comboLevel + ".png"));

								}

								// 播放动画
								if (isLeft) {
									leftComboSprite.setVisible(true);
									// The badge pops to 1.1 × screenScale and back over 0.2 s on
									// every combo hit above 3.
									leftComboSprite.runAction(CCSequence.actions(
											CCScaleTo.action(0.1f, 1.1f * screenScale),
											CCScaleTo.action(0.1f, 1.0f * screenScale)));
									leftComboLabel.setString(String.valueOf(leftCombo));
								} else {
									rightComboSprite.setVisible(true);
									rightComboSprite.runAction(CCSequence.actions(
											CCScaleTo.action(0.1f, 1.1f * screenScale),
											CCScaleTo.action(0.1f, 1.0f * screenScale)));
									rightComboLabel.setString(String.valueOf(rightCombo));
								}
							}
							// A scoring hit may also launch a collectable big star: blue for the
							// left player and pink for the right. It is counted and listed per
							// side so removeBigStar can track when a side has none left.
							if (AppEngine.rollChance(0.3f)) {
								ButtonSprite star = ButtonSprite.createInstance(leftSide ? "big_star.png"
										: "big_star_pink.png", null);

								if (leftSide) {
									leftBigStarCount++;
									leftBigStars.add(star);
								} else {
									rightBigStarCount++;
									rightBigStars.add(star);
								}
								// The handler gets both the layer and the star.
								star.registerCallBack(new StarCollectTouchHandler(this,star));

								star.setScale(0.9f + AppEngine.randomFloat(0.3f));
								// The two launch paths differ only in start y: below the drum
								// button, or above it toward the far screen edge.
								if (AppEngine.rollChance(0.5f)) {
									// 左右穿过去
									float starY;
									float starX, jumpUp;
									// This path starts at the player's own screen edge (x = 1024
									// for left, 0 for right), with y between 30 and the lower edge
									// of that player's drum. Jump heights have opposite signs for
									// the two sides.
									if (leftSide) {
										starX = this.screenWidth;
										starY = AppEngine.randomInt(30, (int) (leftBeatButton.getPosition().y - this.leftBeatButton
												.getContentSize().width / 2));
										jumpUp = AppEngine.randomInt(-200, -300);
									} else {
										starY = AppEngine.randomInt(30, (int) (rightBeatButton.getPosition().y - this.rightBeatButton
												.getContentSize().width / 2));
										starX = 0;
										jumpUp = AppEngine.randomInt(200, 300);
									}

									star.setPosition(starX, starY);
									star.setScale(screenScale);
									// Stars are added at z 2 with the buttons so they can receive
									// touches above the track.
									addChild(star, 2);

									// Over 3 s the star eases out along one jump back to its start
									// x, drifting up to 50 units in y and spinning up to 200
									// degrees. removeBigStar then receives the side flag to update
									// the right count.
									star
											.runAction(CCSequence
													.actions(
															CCEaseExponentialOut
																	.action(CCSpawn
																			.actions(
																					CCJumpTo
																							.action(
																									3.0f,
																									CGPoint
																											.ccp(
																													starX,
																													star.getPosition().y
																															+ AppEngine
																																	.randomInt(
																																			-50,
																																			50)),
																									jumpUp, 1, false),
																					CCRotateBy
																							.action(
																									3.0f,
																									AppEngine
																											.randomInt(-200, 200)))),
															CCCallFuncND.action(this, "removeBigStar", isLeft)));
								} else {
									// 上下穿过去
									float starY;
									float starX, jumpUp;
									// This path draws y between 30 below the top edge and the
									// upper edge of the player's drum.
									if (leftSide) {
										starX = this.screenWidth;
										starY = AppEngine.randomInt((int) this.screenHeight - 30, (int) (leftBeatButton
												.getPosition().y + this.leftBeatButton.getContentSize().width / 2));
										jumpUp = AppEngine.randomInt(-200, -300);
									} else {
										starY = AppEngine.randomInt((int) this.screenHeight - 30, (int) (rightBeatButton
												.getPosition().y + this.rightBeatButton.getContentSize().width / 2));
										starX = 0;
										jumpUp = AppEngine.randomInt(200, 300);
									}

									star.setPosition(starX, starY);
									star.setScale(screenScale);
									addChild(star, 2);

									star
											.runAction(CCSequence
													.actions(
															CCEaseExponentialOut
																	.action(CCSpawn
																			.actions(
																					CCJumpTo
																							.action(
																									3.0f,
																									CGPoint
																											.ccp(
																													starX,
																													star.getPosition().y
																															+ AppEngine
																																	.randomInt(
																																			-50,
																																			50)),
																									jumpUp, 1, false),
																					CCRotateBy
																							.action(
																									3.0f,
																									AppEngine
																											.randomInt(-200, 200)))),
															CCCallFuncND.action(this, "removeBigStar", isLeft)));
								}

							}
						} else {
							// Only a miss-band press reaches here, since it shows a rating but
							// gives zero points. It hides the combo badge and stops the flower
							// cycling for that side.
							if (isLeft) {
								leftComboSprite.setVisible(false);
								if (flowerActionL != null) {
									leftFlowers.stopAction(flowerActionL);
								}
							} else {
								rightComboSprite.setVisible(false);
								if (flowerActionR != null) {
									rightFlowers.stopAction(flowerActionR);
								}
							}
						}
					}
				}
			}
		}

		// Runs on every press, hit or not: a decorative star starts at the player's edge below the
		// drum, and another above it.
		float lowStarX, lowStarY, jumpUp;
		if (leftSide) {
			lowStarX = this.screenWidth;
			lowStarY = AppEngine
					.randomInt((int) (leftBeatButton.getPosition().y - this.leftBeatButton.getContentSize().height / 2), 0);
			jumpUp = AppEngine.randomInt(-200, -300);
		} else {
			lowStarX = 0;
			lowStarY = AppEngine.randomInt((int) (rightBeatButton.getPosition().y - this.rightBeatButton.getContentSize().height / 2),
					0);
			jumpUp = AppEngine.randomInt(200, 300);
		}
		CCSprite lowStar = CCSprite.sprite("star.png");
		lowStar.setAnchorPoint(0.5f, 0.5f);
		lowStar.setPosition(lowStarX, lowStarY);
		lowStar.setScale(screenScale);
		addChild(lowStar);
		int lowStarDrift = AppEngine.randomInt(-60, 60);
		// The star jumps 3 s back to its own x with up to 60 units of drift. It spins 100 to 200
		// degrees one way or the other, matching the sign of the drift, then removes itself.
		lowStar.runAction(CCSequence.actions(
				CCEaseExponentialOut.action(CCSpawn.actions(
						CCJumpTo.action(3.0f, CGPoint.ccp(lowStarX, lowStar.getPosition().y + lowStarDrift), jumpUp, 1, false),
						CCRotateBy.action(3.0f,
								lowStarDrift > 0 ? AppEngine.randomInt(100, 200) : AppEngine.randomInt(-200, -100)))),
				CCCallFuncN.action(this, "removeObject")));

		// The high star reuses the low star's jump height and starts between the drum's upper edge
		// and the top of the screen.
		float highStarY, highStarX;
		if (leftSide) {
			highStarX = this.screenWidth;
			highStarY = AppEngine.randomInt((int) (rightBeatButton.getPosition().y + this.leftBeatButton.getContentSize().height / 2),
					(int) this.screenHeight);
		} else {
			highStarY = AppEngine.randomInt((int) (rightBeatButton.getPosition().y + this.rightBeatButton.getContentSize().height / 2),
					(int) this.screenHeight);
			highStarX = 0;
		}

		CCSprite highStar = CCSprite.sprite("star.png");
		highStar.setAnchorPoint(0.5f, 0.5f);
		highStar.setPosition(highStarX, highStarY);
		highStar.setScale(screenScale);
		addChild(highStar);

		int highStarDrift = AppEngine.randomInt(-60, 60);
		highStar.runAction(CCSequence.actions(
				CCEaseExponentialOut.action(CCSpawn.actions(
						CCJumpTo.action(3.0f, CGPoint.ccp(highStarX, highStar.getPosition().y + highStarDrift), jumpUp, 1, false),
						CCRotateBy.action(3.0f,
								highStarDrift > 0 ? AppEngine.randomInt(100, 200) : AppEngine.randomInt(-200, -100)))),
				CCCallFuncN.action(this, "removeObject")));

	}

	/**
	 * Clears scores, flags, combos, rainbow state and the big-star lists, and sets playing to
	 * true. Scores and labels are zeroed together so the display matches.
	 */
	private void resetState() {
		leftScore = 0;
		rightScore = 0;
		leftScoreLabel.reset();
		rightScoreLabel.reset();

		menuOpen = false;
		paused = false;
		playing = true;
		stopping = false;
		dataDict = null;

		leftCombo = 0;
		rightCombo = 0;
		leftActive = true;
		rightActive = true;
		rainbowStage = -1;
		leftBigStars.clear();
		rightBigStars.clear();
		// Restores the base colour 255, 191, 199, undoing the tint that start adds toward the end
		// of the song.
		setColor(ccColor3B.ccc3(255, 191, 199));
	}

	/**
	 * Removes all symbols in flight and hides menus, badges and the mask. AppEngine is reset
	 * before the pair list is emptied.
	 */
	private void clearBeats() {
		leftPauseMenu.setVisible(false);
		rightPauseMenu.setVisible(false);
		leftComboSprite.setVisible(false);
		rightComboSprite.setVisible(false);
		AppEngine.getInstance().reset();
		// Both sprites of each pair are removed with cleanup, so their move actions and arrival
		// callbacks never fire.
		for (int i = 0; i < beatPairs.size(); i++) {
			removeChild(beatPairs.get(i)[0], true);
			removeChild(beatPairs.get(i)[1], true);
		}
		beatPairs.clear();
		leftMask.setVisible(false);
		leftMask.setIsTouchEnabled(false);
		leftFlowers.stopAction(flowerActionL);
		rightFlowers.stopAction(flowerActionR);
	}

	/**
	 * Picks one of the three symbols at random; Math.random() × 3 cast to int gives 0, 1 or 2. A
	 * tier overlay is added only while that side's combo badge is visible and its level is above
	 * 0.
	 */
	public CCSprite createBeatSprite(boolean left) {
		int index = (int) (Math.random() * 3);
		CCSprite sprite = CCSprite.sprite(symbolNames[index] + ".png");
		if (left && leftComboSprite.getVisible() && leftComboLevel > 0) {
			CCSprite mark = CCSprite.sprite(symbolNames[index] + "_b" + leftComboLevel + ".png");
			mark.setPosition(sprite.getContentSize().width / 2, sprite.getContentSize().height / 2);
			sprite.addChild(mark);
		} else if (!left && rightComboSprite.getVisible() && rightComboLevel > 0) {
			CCSprite mark = CCSprite.sprite(symbolNames[index] + "_b" + rightComboLevel + ".png");
			mark.setPosition(sprite.getContentSize().width / 2, sprite.getContentSize().height / 2);
			sprite.addChild(mark);
		}
		return sprite;
	}

	/**
	 * Releases one symbol pair unless the game is paused or a rainbow pair is active. Plain beats
	 * (no 0x70 bits) get random symbols. Special beats become rainbow symbols in rainbow mode and
	 * are otherwise dropped.
	 */
	public void spawnBeat(int flags) {
		if (!this.paused && rainbowStage < 0) {
			CCSprite leftSprite = null, rightSprite = null;
			if ((flags & 0x70) == 0) {
				leftSprite = createBeatSprite(true);
				rightSprite = createBeatSprite(false);
			} else if (rainbowMode) {
				leftSprite = CCSprite.sprite("rainbow_beat0.png");
				rightSprite = CCSprite.sprite("rainbow_beat0.png");
				rainbowStage = 0;
			} else {
				return;
			}

			leftSprite.setScale(screenScale);
			rightSprite.setScale(screenScale);
			// The left symbol starts half a symbol past the far end of the track: y = 0 +
			// beatWidth + width/2.
			float p1X = leftBeatX - beatHeight / 2 - beatOffset;
			float p1Y = leftBeatY + beatWidth + leftSprite.getContentSize().width / 2;

			leftSprite.setPosition(p1X, p1Y);
			addChild(leftSprite, 1);

			float p2X = rightBeatX + beatHeight / 2 + beatOffset;
			float p2Y = rightBeatY - beatWidth - rightSprite.getContentSize().width / 2;

			rightSprite.setPosition(p2X, p2Y);
			addChild(rightSprite, 1);

			CCSprite[] pair = new CCSprite[2];
			pair[0] = leftSprite;
			pair[1] = rightSprite;
			// Symbols spawned during play get bit 2 (unjudged, counted as missed on arrival);
			// others get bit 4, which is rated but never reported as missed.
			if (playing) {
				leftSprite.setTag(flags | 2);
				rightSprite.setTag(flags | 2);
			} else {
				leftSprite.setTag(flags | 4);
				rightSprite.setTag(flags | 4);
			}
			beatPairs.add(pair);
			leftSprite.setRotation(-90f);
			rightSprite.setRotation(90f);
			// The first leg moves beatWidth + starWidth/2 - 50, so a symbol as wide as star.png
			// lands on y = 50 exactly when totalDuration ends. The second leg carries it
			// targetRadius further over totalDuration × targetRadius / (beatWidth + starWidth);
			// with values of 2 s, 40, 500 and 60 that is about 0.14 s.
			float totalDuration = AppEngine.getInstance().getTotalDuration();

			CCMoveBy leftToTarget = CCMoveBy.action(totalDuration, CGPoint.ccp(0, -(beatWidth + starWidth / 2 - leftTargetY)));
			CCMoveBy leftPastTarget = CCMoveBy.action(AppEngine.getInstance().getTotalDuration() * targetRadius
					/ (beatWidth + starWidth), CGPoint.ccp(0, -(targetRadius)));
			CCCallFuncN leftReset = CCCallFuncN.action(this, "resetYinfu1");
			CCCallFuncN rightReset = CCCallFuncN.action(this, "resetYinfu2");
			// The right leg reuses leftTargetY because 50 is also the gap between 600 and
			// rightTargetY, so the right symbol lands on y = 550.
			CCMoveBy rightToTarget = CCMoveBy.action(totalDuration, CGPoint.ccp(0, (beatWidth + starWidth / 2 - leftTargetY)));
			CCMoveBy rightPastTarget = CCMoveBy.action(AppEngine.getInstance().getTotalDuration() * targetRadius
					/ (beatWidth + starWidth), CGPoint.ccp(0, (targetRadius)));
			// Each sequence ends in that side's arrival callback, which scores a miss if needed
			// and removes the sprite.
			leftSprite.runAction(CCSequence.actions(leftToTarget, leftPastTarget, leftReset));
			rightSprite.runAction(CCSequence.actions(rightToTarget, rightPastTarget, rightReset));
		}
	}

	/**
	 * Stars of each side that are still in flight; removeBigStar takes a star out when its jump
	 * ends.
	 */
	Vector leftBigStars = new Vector();
	Vector rightBigStars = new Vector();

	public boolean isMenuOpen() {
		return menuOpen;
	}

	/**
	 * Detaches the shared explosion and clears its started flag, so the next playAddScoreEffect
	 * sets it up and adds it again.
	 */
	public void addExplosionEffectForRainbow(Object node) {
		removeChild(explosion, false);
		explosionStarted = false;
	}

	/**
	 * Resets the per-round flags, replaces both land labels for the level, and loads "<level>.plist"
	 * into the engine. A load failure is only printed, and the timings are still read afterwards.
	 */
	public void loadLevel(int level) {
		this.paused = false;
		this.playing = false;
		this.stopping = false;
		this.leftCombo = 0;
		this.leftActive = true;
		this.rightCombo = 0;
		this.rightActive = true;
		rainbowStage = -1;
		leftComboSprite.setVisible(false);
		if (landLabelL != null) {
			removeChild(landLabelL, false);
		}
		if (landLabelR != null) {
			removeChild(landLabelR, false);
		}
		this.levelIndex = level;
		// For level 3 this loads "label_land/3.png" on Android, where the separator is "/".
		landLabelL = CCSprite.sprite("label_land" + File.separator + level + ".png");
		landLabelL.setAnchorPoint(0.5f, 0.5f);
		landLabelL.setPosition(leftBeatX - beatHeight / 2 + beatOffset + 5, leftBeatY + 70);
		landLabelL.setRotation(-90);
		landLabelL.setScale(screenScale);
		addChild(landLabelL, 1);

		landLabelR = CCSprite.sprite("label_land" + File.separator + level + ".png");
		landLabelR.setAnchorPoint(0.5f, 0.5f);
		landLabelR.setPosition(rightBeatX + beatHeight / 2 - beatOffset - 5, rightBeatY - 70);
		landLabelR.setRotation(90);
		landLabelR.setScale(screenScale);
		addChild(landLabelR, 1);
		try {
			// Level 3 loads "3.plist" into AppEngine.
			AppEngine.getInstance().loadBeats(this.levelIndex + ".plist");
		} catch (Exception e) {
			e.printStackTrace();
		}
		highStart = AppEngine.getInstance().getHighStart();
		highEnd = AppEngine.getInstance().getHighEnd();
	}

	/**
	 * Pauses play for the player who pressed pause. It first cancels any countdown still running,
	 * then freezes updates, symbols and music. It also disables both drums and moves the pausing
	 * player's drum inward before onPause opens that player's menu.
	 */
	public void pauseGame(boolean isLeft) {
		// A countdown runs while paused is still true, because start clears it at the end.
		// Removing each countdown sprite and clearing paused lets the block below pause again
		// mid-countdown.
		if (threeSpriteL != null) {
			threeSpriteL.stopAllActions();
			removeChild(threeSpriteL, false);
			paused = false;
			threeSpriteL = null;
		}
		if (twoSpriteL != null) {
			twoSpriteL.stopAllActions();
			removeChild(twoSpriteL, false);
			paused = false;
			twoSpriteL = null;
		}
		if (oneSpriteL != null) {
			oneSpriteL.stopAllActions();
			removeChild(oneSpriteL, false);
			paused = false;
			oneSpriteL = null;
		}
		if (goSpriteL != null) {
			goSpriteL.stopAllActions();
			removeChild(goSpriteL, false);
			paused = false;
			goSpriteL = null;
		}
		if (threeSpriteR != null) {
			threeSpriteR.stopAllActions();
			removeChild(threeSpriteR, false);
			paused = false;
			threeSpriteR = null;
		}
		if (twoSpriteR != null) {
			twoSpriteR.stopAllActions();
			removeChild(twoSpriteR, false);
			paused = false;
			twoSpriteR = null;
		}
		if (oneSpriteR != null) {
			oneSpriteR.stopAllActions();
			removeChild(oneSpriteR, false);
			paused = false;
			oneSpriteR = null;
		}
		if (goSpriteR != null) {
			goSpriteR.stopAllActions();
			removeChild(goSpriteR, false);
			paused = false;
			goSpriteR = null;
		}
		// Nothing happens unless a round is playing; loadLevel leaves playing false until start or
		// resetState sets it.
		if (!paused && playing) {
			paused = true;
			leftPauseButton.setIsTouchable(false);
			rightPauseButton.setIsTouchable(false);
			unschedule(updateCallback);

			leftMask.setVisible(true);
			leftMask.setIsTouchEnabled(true);
			rightMask.setVisible(true);
			rightMask.setIsTouchEnabled(true);

			// Each symbol's move is paused, so the arrival callbacks and target timing stay in
			// step with the paused music.
			for (CCSprite[] cs : beatPairs) {
				cs[0].pauseSchedulerAndActions();
				cs[1].pauseSchedulerAndActions();
			}

			SoundEngine.sharedEngine().pauseSound();
			leftBeatButton.setIsTouchable(false);
			rightBeatButton.setIsTouchable(false);
			if (isLeft) {
				// The left drum grows to full scale at (921.6 - 56, 300) = (865.6, 300) over 0.5
				// s, then onPause(true) shows the left menu.
				leftBeatButton.runAction(CCSequence.actions(CCSpawn.actions(
						CCMoveTo.action(0.5f, CGPoint.ccp(screenWidth - screenWidth / 10 - beatOffset * 2,
								screenHeight / 2)), CCScaleTo.action(0.5f, 1)), CCCallFuncND.action(this, "onPause",
						true)));
			} else {
				// The right drum moves to (102.4 + 56, 300) = (158.4, 300) before onPause(false).
				rightBeatButton.runAction(CCSequence.actions(CCSpawn.actions(
						CCMoveTo.action(0.5f, CGPoint.ccp(screenWidth / 10 + beatOffset * 2, screenHeight / 2)),
						CCScaleTo.action(0.5f, 1)), CCCallFuncND.action(this, "onPause", false)));
			}
		}

	}

	public boolean isPaused() {
		return paused;
	}

	/**
	 * Called by the third pause-menu item. It returns to the level list at levelIndex - 1.
	 */
	public void backToMenu(Object sender) {
		SceneManager.getInstance().switchToList(levelIndex - 1, true);
	}

	public boolean isPlaying() {
		return playing;
	}

	// Set once the last beat of the song has been handed out.
	public boolean isFinished() {
		return stopping;
	}

	/**
	 * Press states are reset on touch end. Both drums go back to 0.8 scale and lose their flash,
	 * but only when the superclass call returns false.
	 */
	@Override
	public boolean ccTouchesEnded(MotionEvent event) {
		boolean isMutiEnded = super.ccTouchesEnded(event);
		
		if(!isMutiEnded){
			if (leftBeatEffect.getVisible()) {
				leftBeatButton.setScale(0.8f);
				leftBeatEffect.setVisible(false);
			}
			if (rightBeatEffect.getVisible()) {
				rightBeatButton.setScale(0.8f);
				rightBeatEffect.setVisible(false);
			}
		}

		return isMutiEnded;
	}

	/**
	 * Endless scroll loop for one left cloud copy. It jumps the cloud back to its start edge,
	 * moves it two widths over 60 s, then calls itself with the same direction. A front cloud goes
	 * from y = +width to -width; a back cloud goes the other way.
	 */
	public void changeCloudL(Object node, Object downward) {
		if ((Boolean) downward) {
			((CCSprite) node).setPosition(0, ((CCSprite) node).getContentSize().width);
			((CCSprite) node).runAction(CCSequence.actions(CCMoveBy.action(60, CGPoint.ccp(0, -2
					* ((CCSprite) node).getContentSize().width)), CCCallFuncND.action(this, "changeCloudL", true)));
		} else {
			((CCSprite) node).setPosition(0, -((CCSprite) node).getContentSize().width);
			((CCSprite) node).runAction(CCSequence.actions(CCMoveBy.action(60, CGPoint.ccp(0, 2
					* ((CCSprite) node).getContentSize().width)), CCCallFuncND.action(this, "changeCloudL", false)));
		}
	}
	
	/**
	 * Same loop as changeCloudL, anchored at x = 1024 for the right-side clouds.
	 */
	public void changeCloudR(Object node, Object downward) {
		if ((Boolean) downward) {
			((CCSprite) node).setPosition(screenWidth, ((CCSprite) node).getContentSize().width);
			((CCSprite) node).runAction(CCSequence.actions(CCMoveBy.action(60, CGPoint.ccp(0, -2
					* ((CCSprite) node).getContentSize().width)), CCCallFuncND.action(this, "changeCloudR", true)));
		} else {
			((CCSprite) node).setPosition(screenWidth, -((CCSprite) node).getContentSize().width);
			((CCSprite) node).runAction(CCSequence.actions(CCMoveBy.action(60, CGPoint.ccp(0, 2
					* ((CCSprite) node).getContentSize().width)), CCCallFuncND.action(this, "changeCloudR", false)));
		}
	}

	/**
	 * Ends the match. It stops updates, clears and rescales both drums, and dresses the winner's
	 * drum with lamps. Both drums show a face, a win or lose label and both scores. The left
	 * drum's move then calls gameOverFinish to reveal the end buttons.
	 */
	public void showGameOver() {
		SoundEngine.sharedEngine().playSound(CCDirector.theApp, R.raw.se_gameover, false);
		unschedule(updateCallback);
		leftMask.setVisible(true);
		leftMask.setIsTouchEnabled(true);
		leftBeatButton.setIsTouchable(false);
		leftBeatButton.removeAllChildren(true);
		rightBeatButton.setIsTouchable(false);
		rightBeatButton.removeAllChildren(true);

		leftBeatButton.setScale(1f * screenScale);
		rightBeatButton.setScale(1f * screenScale);

		leftBeatEffect.setVisible(false);
		rightBeatEffect.setVisible(false);

		CCSprite leftFace, rightFace;

		CCAnimation cca = CCAnimation.animation("anim",0.4f);
		cca.addFrame("beat_face2.png");
		cca.addFrame("beat_face1.png");
		
		CCAnimate.action(cca);
		
		// beat_face_lose
		if (this.leftScore > rightScore) {
			leftFace = CCSprite.sprite("beat_face1.png");
			rightFace = CCSprite.sprite("beat_face_lose.png");
		} else if (this.leftScore < rightScore) {
			rightFace = CCSprite.sprite("beat_face1.png");
			leftFace = CCSprite.sprite("beat_face_lose.png");
		} else {
			leftFace = CCSprite.sprite("beat_face1.png");
			rightFace = CCSprite.sprite("beat_face1.png");
		}

		// The lamp ring radius is 16 less than half the drum width.
		float lampRadius = leftBeatButton.getContentSize().width / 2 - 16;

		// Sixteen lamps at 22.5-degree steps on a circle of radius (button width / 2 - 16). Each
		// lamp is cut as the i-th 67×55 frame of the strip and rotated to face outward. A tie
		// lights both drums, each with its own sixteen lamps.
		for (int i = 0; i < (leftScore == rightScore ? 32 : 16); i++) {
			// Example: i = 0 takes strip x 0, angle 0 and rotation 90, at (2r + 15, r + 27); i = 4
			// takes strip x 268, angle π/2 and rotation 0, at (r + 15, 2r + 27).
			CCSprite lamp = CCSprite.sprite("nihongdeng.png", CGRect.make(i % 16 * 67, 0, 67, 55));
			double angle = i % 16 * Math.PI / 8;
			lamp.setRotation((float) (((Math.PI / 2 - angle) * 180) / Math.PI));
			float x = (float) (lampRadius * Math.cos(angle));
			float y = (float) (lampRadius * Math.sin(angle));
			lamp.setPosition(lampRadius + 15 + x, lampRadius + 27 + y);
			if (leftScore > rightScore) {
				leftBeatButton.addChild(lamp);
			} else if (leftScore < rightScore) {
				rightBeatButton.addChild(lamp);
			} else {
				(i < 16 ? leftBeatButton : rightBeatButton).addChild(lamp);
			}
			// Every 0.1 s nihongdeng moves each lamp to the next frame of the strip, so the ring
			// flickers.
			lamp.runAction(CCRepeatForever.action(CCSequence.actions(CCCallFuncN.action(this, "nihongdeng"),
					CCDelayTime.action(0.1f))));
		}

		CCSprite leftResultLabel, rightResultLabel;
		// A tie gives both players the win label.
		if (this.leftScore > rightScore) {
			leftResultLabel = CCSprite.sprite("win.png");
			rightResultLabel = CCSprite.sprite("lose.png");
		} else if (this.leftScore < rightScore) {
			rightResultLabel = CCSprite.sprite("win.png");
			leftResultLabel = CCSprite.sprite("lose.png");
		} else {
			rightResultLabel = CCSprite.sprite("win.png");
			leftResultLabel = CCSprite.sprite("win.png");
		}

		rightResultLabel.setScale(1.2f);
		leftResultLabel.setScale(1.2f);

		leftBeatButton.addChild(leftResultLabel);
		leftResultLabel.setAnchorPoint(0, 1);
		leftResultLabel.setPosition(leftBeatButton.getContentSize().width / 3, leftBeatButton.getContentSize().height / 2);

		rightBeatButton.addChild(rightResultLabel);
		rightResultLabel.setAnchorPoint(0, 1);
		rightResultLabel.setPosition(rightBeatButton.getContentSize().width / 3, rightBeatButton.getContentSize().height / 2);

		// Each result label shows its own player's score at y = 152 and the opponent's at y = 71,
		// so both players read their own score in the same spot.
		CCLabelAtlas aScore = MyScoresLabelAtlas.create("" + leftScore, "score_vs.png", 38, 38, '0');
		CCLabelAtlas bScore = MyScoresLabelAtlas.create("" + rightScore, "score_vs.png", 38, 38, '0');
		aScore.setAnchorPoint(0.5f, 0.5f);
		bScore.setAnchorPoint(0.5f, 0.5f);
		aScore.setPosition(312, 152);
		bScore.setPosition(312, 71);
		CCLabelAtlas bScore2 = MyScoresLabelAtlas.create("" + rightScore, "score_vs.png", 38, 38, '0');
		CCLabelAtlas aScore2 = MyScoresLabelAtlas.create("" + leftScore, "score_vs.png", 38, 38, '0');
		bScore2.setAnchorPoint(0.5f, 0.5f);
		aScore2.setAnchorPoint(0.5f, 0.5f);
		bScore2.setPosition(312, 152);
		aScore2.setPosition(312, 71);
		leftResultLabel.addChild(aScore);
		leftResultLabel.addChild(bScore);
		rightResultLabel.addChild(bScore2);
		rightResultLabel.addChild(aScore2);

		leftFace.setPosition(rightBeatButton.getContentSize().width / 2, rightBeatButton.getContentSize().height / 2
				+ 30);
		rightFace.setPosition(leftBeatButton.getContentSize().width / 2, leftBeatButton.getContentSize().height / 2 + 30);

		leftBeatButton.addChild(leftFace);

		// Both drums take 1 s to move and shrink back to screenScale. Only the left sequence calls
		// gameOverFinish, which shows the end buttons once both have stopped.
		leftBeatButton.runAction(CCSequence.actions(CCSpawn.actions(CCMoveTo.action(1.0f, CGPoint.ccp(leftBeatX
				- beatHeight + 90,leftBeatY+leftBeatButton.getContentSize().width*screenScale-60)), CCScaleTo.action(1f,
				screenScale)), CCCallFuncN.action(this, "gameOverFinish")));

		rightBeatButton.addChild(rightFace);

		rightBeatButton.runAction(CCSequence.actions(CCSpawn.actions(CCMoveTo.action(1.0f, CGPoint.ccp(rightBeatX
				+ beatHeight - 90,rightBeatY- rightBeatButton.getContentSize().width*screenScale+60)), CCScaleTo.action(1f,
				screenScale))));

		
		// The end buttons start hidden and untouchable so they cannot be pressed during the 1 s
		// move.
		oneMoreLeft = ButtonSprite.createInstance("onemoretime.png", "onemoretime_sel.png");
		oneMoreLeft.setIsTouchable(false);
		oneMoreLeft.setVisible(false);
		oneMoreLeft.setPosition(leftBeatX - beatHeight + 140, leftBeatY + 80);
		oneMoreLeft.setScale(0.7f);
		oneMoreLeft.setRotation(-90);
		addChild(oneMoreLeft, 2);
		oneMoreLeft.registerCallBack(new VSLayerEndTouchHandler(this));
		oneMoreRight = ButtonSprite.createInstance("onemoretime.png", "onemoretime_sel.png");
		oneMoreRight.setIsTouchable(false);
		oneMoreRight.setVisible(false);
		oneMoreRight.setPosition(rightBeatX + beatHeight - 140, rightBeatY - 80);
		oneMoreRight.setScale(0.7f);
		oneMoreRight.setRotation(90);
		addChild(oneMoreRight, 2);
		oneMoreRight.registerCallBack(new VSLayerFinishTouchHandler(this));

		backToMenuLeft = ButtonSprite.createInstance("backtomenu.png", "backtomenu_sel.png");
		backToMenuLeft.setIsTouchable(false);
		backToMenuLeft.setVisible(false);
		backToMenuLeft.registerCallBack(new VSLayerBackTouchHandler(this));
		backToMenuLeft.setPosition(leftBeatX - beatHeight + leftResultLabel.getContentSize().height, leftBeatY + 60
				+ leftResultLabel.getContentSize().width);
		backToMenuLeft.setScale(0.7f);
		backToMenuLeft.setRotation(-90);
		addChild(backToMenuLeft, 2);
		backToMenuRight = ButtonSprite.createInstance("backtomenu.png", "backtomenu_sel.png");
		backToMenuRight.setIsTouchable(false);
		backToMenuRight.setVisible(false);
		backToMenuRight.registerCallBack(new VSLayerMenuTouchHandler(this));
		backToMenuRight.setPosition(rightBeatX + beatHeight - leftResultLabel.getContentSize().height, rightBeatY - 60
				- leftResultLabel.getContentSize().width);
		backToMenuRight.setScale(0.7f);
		backToMenuRight.setRotation(90);
		addChild(backToMenuRight, 2);
	}

	/**
	 * Starts the resume countdown. It removes the pause label, closes the menu state and disables
	 * the pause buttons, then shows "three" on both halves. The left copy chains on to startTwo.
	 */
	public void showCountdown() {
		removeChild(pauseLabel, false);
		menuOpen = false;
		leftPauseButton.setIsTouchable(false);
		rightPauseButton.setIsTouchable(false);

		threeSpriteL = CCSprite.sprite("three.png");

		threeSpriteL.setPosition(screenWidth - 170, screenHeight / 2);
		threeSpriteL.setScale(2.0f);
		threeSpriteL.setOpacity(0);
		threeSpriteL.setRotation(-90);
		// Each step fades in while shrinking from 2.0 to 1.0 over 0.6 s, plays a tick and waits
		// 0.4 s, so each of three, two, one and go takes 1 s. About 4 s pass before start(node)
		// resumes play.
		threeSpriteL.runAction(CCSequence.actions(
				CCSpawn.actions(CCScaleBy.action(0.6f, 0.5f), CCFadeIn.action(0.6f)),
				CCCallFuncND.action(this, "playEffectSound", 0), CCDelayTime.action(0.4f),
				CCCallFuncN.action(this, "startTwo")));

		threeSpriteR = CCSprite.sprite("three.png");
		threeSpriteR.setPosition(170, screenHeight / 2);
		threeSpriteR.setScale(2.0f);
		threeSpriteR.setOpacity(0);
		threeSpriteR.setRotation(90);
		threeSpriteR.runAction(CCSequence.actions(
				CCSpawn.actions(CCScaleBy.action(0.6f, 0.5f), CCFadeIn.action(0.6f)),
				CCCallFuncND.action(this, "playEffectSound", 0), CCDelayTime.action(0.4f)));

		leftMask.setVisible(false);
		leftMask.setIsTouchEnabled(false);

		this.addChild(threeSpriteL, 2);
		this.addChild(threeSpriteR, 2);
	}

	public void endRainbow(Object node) {
		rainbowStage = -1;
	}

	/**
	 * Restarts the same level after game over. It returns both drums to their home place and scale
	 * and strips the result decorations, then resets state and restarts play. Finally it removes
	 * the end buttons.
	 */
	public void resetLayer() {
		this.leftComboSprite.setVisible(false);
		this.rightComboSprite.setVisible(false);
		leftFlowers.stopAction(flowerActionL);
		rightFlowers.stopAction(flowerActionR);

		float y = screenHeight / 2;
		float x = screenWidth - screenWidth / 10;
		leftBeatButton.setPosition(x, y);
		leftBeatButton.setScale(0.8f);
		// Removes the lamps, face and result label that showGameOver attached to the drum.
		leftBeatButton.removeAllChildren(true);
		y = screenHeight / 2;
		x = screenWidth - screenWidth / 10 * 9;
		rightBeatButton.setPosition(x, y);
		rightBeatButton.setScale(0.8f);
		rightBeatButton.removeAllChildren(true);
		// resetState sets paused to false, so start(null) below takes its fresh-start path,
		// restarting music and the engine.
		this.resetState();
		SoundEngine.sharedEngine().realesSound(AppEngine.getInstance().getResourceId(this.levelIndex));
		leftMask.setVisible(false);
		leftMask.setIsTouchEnabled(false);
		this.start(null);

		oneMoreLeft.setIsTouchable(false);
		backToMenuLeft.setIsTouchable(false);

		removeChild(progressTimer, false);
		removeChild(oneMoreLeft, false);
		removeChild(backToMenuLeft, false);
		removeChild(oneMoreRight, false);
		removeChild(backToMenuRight, false);
	}

	/**
	 * Advances the sprite one frame along its strip, wrapping at the texture width. For example,
	 * with an 800-wide texture and 100-wide frames, origin 700 becomes 800 % 800 = 0.
	 */
	public void flower_Run(Object node) {
		CCSprite sprite = (CCSprite) node;
		float width = sprite.getTexture().getWidth();
		CGRect rect = sprite.getTextureRect();
		rect.origin.x += rect.size.width;
		rect.origin.x = rect.origin.x % (width);
		sprite.setTextureRect(rect);
	}

	/**
	 * Reveals and enables all four end buttons once the game-over move has finished.
	 */
	public void gameOverFinish(Object node) {
		oneMoreLeft.setIsTouchable(true);
		oneMoreLeft.setVisible(true);
		backToMenuLeft.setIsTouchable(true);
		backToMenuLeft.setVisible(true);
		oneMoreRight.setIsTouchable(true);
		oneMoreRight.setVisible(true);
		backToMenuRight.setIsTouchable(true);
		backToMenuRight.setVisible(true);
	}

	/**
	 * First menu item: hides both menus, starts the countdown and moves both drums home at 0.8
	 * scale over 0.5 s. The countdown's start call does the actual resume.
	 */
	public void goOnContinue(Object node) {
		leftPauseMenu.setVisible(false);
		rightPauseMenu.setVisible(false);
		
		showCountdown();

		final float y = (screenHeight / 2);
		final float x = screenWidth - screenWidth / 10;
		leftBeatButton.runAction(CCSpawn.actions(CCMoveTo.action(0.5f, CGPoint.ccp(x, y)), CCScaleTo.action(0.5f, 0.8f)));
		final float y2 = screenHeight / 2;
		final float x2 = screenWidth - screenWidth / 10 * 9;
		rightBeatButton.runAction(CCSpawn.actions(CCMoveTo.action(0.5f, CGPoint.ccp(x2, y2)), CCScaleTo.action(0.5f, 0.8f)));
	}

	/**
	 * Second menu item: restarts the round at once, without a countdown. It clears state and
	 * symbols, re-arms the update callback and restarts the level music from the beginning. Drums
	 * and pause buttons stay disabled until the drums are home.
	 */
	public void newGame(Object node) {
		resetState();
		clearBeats();

		removeChild(pauseLabel, false);
		// Unscheduling first keeps the callback from being registered twice.
		unschedule(updateCallback);
		schedule(updateCallback);

		final float y = (screenHeight / 2);
		final float x = screenWidth - screenWidth / 10;
		leftBeatButton.runAction(CCSequence.actions(CCSpawn.actions(CCMoveTo.action(0.5f, CGPoint.ccp(x, y)),
				CCScaleTo.action(0.5f, 0.8f)), CCCallFuncN.action(this, "newGameFinished")));
		leftBeatButton.setIsTouchable(false);
		leftPauseButton.setIsTouchable(false);
		final float y2 = (screenHeight / 2);
		final float x2 = screenWidth - screenWidth / 10 * 9;
		rightBeatButton.runAction(CCSequence.actions(CCSpawn.actions(CCMoveTo.action(0.5f, CGPoint.ccp(x2, y2)),
				CCScaleTo.action(0.5f, 0.8f)), CCCallFuncN.action(this, "newGameFinished")));
		rightBeatButton.setIsTouchable(false);
		rightPauseButton.setIsTouchable(false);

		SoundEngine.sharedEngine().realesSound(
				AppEngine.getInstance().getResourceId(levelIndex));
		SoundEngine.sharedEngine().playSound(CCDirector.theApp,
				AppEngine.getInstance().getResourceId(levelIndex), false);
	}

	/**
	 * Runs once for each drum's move. Both calls enable the same four buttons, so the second call
	 * changes nothing.
	 */
	public void newGameFinished(Object node) {
		leftBeatButton.setIsTouchable(true);
		leftPauseButton.setIsTouchable(true);
		rightBeatButton.setIsTouchable(true);
		rightPauseButton.setIsTouchable(true);
	}

	/**
	 * Same frame stepping as flower_Run, applied to the game-over lamps.
	 */
	public void nihongdeng(Object node) {
		CCSprite sprite = (CCSprite) node;
		float width = sprite.getTexture().getWidth();
		CGRect rect = sprite.getTextureRect();
		rect.origin.x += rect.size.width;
		rect.origin.x = rect.origin.x % (width);
		sprite.setTextureRect(rect);
	}

	/**
	 * Starts decorations and the first round when the layer enters the scene. Flowers spin once
	 * every 4 s, separately from the frame cycling that flower_Run does.
	 */
	@Override
	public void onEnter() {
		super.onEnter();
		leftFlowers.runAction(CCRepeatForever.action(CCRotateBy.action(4, 360)));
		rightFlowers.runAction(CCRepeatForever.action(CCRotateBy.action(4, 360)));

		// The first leg of each first copy covers one width in 30 s, and the second copy covers
		// two widths in 60 s. All copies move at the same speed, one width apart, before
		// changeCloudR and changeCloudL take over.
		rightCloudFront1.runAction(CCSequence.actions(
				CCMoveBy.action(30, CGPoint.ccp(0, -rightCloudFront1.getContentSize().width)),
				CCCallFuncND.action(this, "changeCloudR", true)));
		rightCloudFront2.runAction(CCSequence.actions(CCMoveBy.action(60,
				CGPoint.ccp(0, -2 * rightCloudFront2.getContentSize().width)), CCCallFuncND.action(this, "changeCloudR",
				true)));
		rightCloudBack1.runAction(CCSequence.actions(
				CCMoveBy.action(30, CGPoint.ccp(0, rightCloudBack1.getContentSize().width)),
				CCCallFuncND.action(this, "changeCloudR", false)));
		rightCloudBack2.runAction(CCSequence.actions(CCMoveBy.action(60, CGPoint.ccp(
				0, 2 * rightCloudBack2.getContentSize().width)), CCCallFuncND.action(this, "changeCloudR",
				false)));
		leftCloudFront1.runAction(CCSequence.actions(
				CCMoveBy.action(30, CGPoint.ccp(0, -leftCloudFront1.getContentSize().width)),
				CCCallFuncND.action(this, "changeCloudL", true)));
		leftCloudFront2.runAction(CCSequence.actions(CCMoveBy.action(60,
				CGPoint.ccp(0, -2 * leftCloudFront2.getContentSize().width)), CCCallFuncND.action(this, "changeCloudL",
				true)));
		leftCloudBack1.runAction(CCSequence.actions(CCMoveBy.action(30,
				CGPoint.ccp(0, leftCloudBack1.getContentSize().width)), CCCallFuncND.action(this, "changeCloudL",
				false)));
		leftCloudBack2.runAction(CCSequence.actions(CCMoveBy.action(60, CGPoint.ccp(
				0, 2 * leftCloudBack2.getContentSize().width)), CCCallFuncND.action(this, "changeCloudL",
				false)));

		start(null);
		// 彩虹：预加载音效
		if (rainbowMode) {
			// The eight rainbow tones are loaded ahead so the first rainbow play does not wait on
			// loading.
			SoundEngine.sharedEngine().preloadEffect(CCDirector.theApp, R.raw.rainbow_tone_1);
			SoundEngine.sharedEngine().preloadEffect(CCDirector.theApp, R.raw.rainbow_tone_2);
			SoundEngine.sharedEngine().preloadEffect(CCDirector.theApp, R.raw.rainbow_tone_3);
			SoundEngine.sharedEngine().preloadEffect(CCDirector.theApp, R.raw.rainbow_tone_4);
			SoundEngine.sharedEngine().preloadEffect(CCDirector.theApp, R.raw.rainbow_tone_5);
			SoundEngine.sharedEngine().preloadEffect(CCDirector.theApp, R.raw.rainbow_tone_6);
			SoundEngine.sharedEngine().preloadEffect(CCDirector.theApp, R.raw.rainbow_tone_7);
			SoundEngine.sharedEngine().preloadEffect(CCDirector.theApp, R.raw.rainbow_tone_8);
		}
	}

	@Override
	public void onExit() {
		// Music is paused before the superclass detaches the layer.
		SoundEngine.sharedEngine().pauseSound();
		super.onExit();
	}

	@Override
	public void update(float dt) {
		// Removes this layer's own update from the scheduler after its first call; gameplay runs
		// through updateCallback.
		unschedule(this);
	}

	/**
	 * Called after the pausing drum's move. It opens the menu on the pausing player's half, while
	 * the pause label goes to the other half (x = 130, facing the right player, when the left
	 * player paused).
	 */
	public void onPause(Object node, Object isLeft) {
		pauseLabel = CCSprite.sprite("pauseLabel_vs.png");
		if ((Boolean) isLeft) {
			leftPauseMenu.setVisible(true);
			pauseLabel.setPosition(130, screenHeight / 2);
			pauseLabel.setRotation(90);
		} else {
			rightPauseMenu.setVisible(true);
			pauseLabel.setPosition(screenWidth - 130, screenHeight / 2);
			pauseLabel.setRotation(-90);
		}
		addChild(pauseLabel, 2);
		menuOpen = true;
	}

	/**
	 * One explosion shared by all score effects; explosionStarted records whether it is set up and
	 * attached.
	 */
	CCParticleExplosion explosion = CCParticleExplosion.node(40);

	boolean explosionStarted = false;
	/**
	 * Points waiting to be added by the next playAddScoreEffect call, which zeroes them
	 * afterwards.
	 */
	int pendingLeftScore = 0, pendingRightScore = 0;

	/**
	 * Plays the score sound and bursts the shared explosion near the left track origin. It sets up
	 * and attaches the explosion only on its first use after a detach. It then moves both pending
	 * scores into the real scores and labels.
	 */
	public void playAddScoreEffect(Object object) {
		SoundEngine.sharedEngine().playEffect(CCDirector.theApp, R.raw.se_score);

		float explosionX, explosionY;
		explosionX = leftBeatX + beatWidth - 20;
		explosionY = leftBeatY - 60;

		if (!explosionStarted) {
			explosionStarted = true;

			explosion.setAnchorPoint(0.5f, 0.5f);
			explosion.setStartColor(new ccColor4F(255, 255, 255, 1));
			explosion.setStartColorVar(new ccColor4F(0, 0, 0, 0));
			explosion.setEndColor(new ccColor4F(255, 255, 255, 1));
			explosion.setEndColorVar(new ccColor4F(0, 0, 0, 0));
			explosion.setLife(0.3f);
			explosion.setLifeVar(0.1f);
			explosion.setSpeed(400);
			explosion.setSpeedVar(100);
			explosion.setStartSize(200);
			explosion.setStartSizeVar(10);
			explosion.setScale(screenScale);
			addChild(explosion, 3);
		}
		explosion.setPosition(explosionX, explosionY);
		explosion.resetSystem();
		leftScore += pendingLeftScore;
		leftScoreLabel.setScore(leftScore);
		rightScore += pendingRightScore;
		rightScoreLabel.setScore(rightScore);
		pendingLeftScore = 0;
		pendingRightScore = 0;
	}

	/**
	 * Flag 0 plays the countdown tick and flag 1 the go sound; any other value is silent. The flag
	 * must be an Integer.
	 */
	public void playEffectSound(Object object, Object flag) {
		switch ((Integer) flag) {
		case 0:
			SoundEngine.sharedEngine().playEffect(CCDirector.theApp, R.raw.se_tick);
			break;
		case 1:
			SoundEngine.sharedEngine().playEffect(CCDirector.theApp, R.raw.se_go);
			break;
		default:
			break;
		}
	}

	/**
	 * Called when a big star's jump ends. It lowers that side's count, drops the star from its
	 * list and may fire a pending game over. The node is always removed from the scene with
	 * cleanup.
	 */
	public void removeBigStar(Object object, Object isLeft) {
		if (object instanceof ButtonSprite) {
			if ((Boolean) isLeft) {
				leftBigStarCount--;
			} else {
				Log.i("spooner","remove bigStar---------------");
				rightBigStarCount--;
			}

			if (leftBigStars.contains(object)) {
				leftBigStars.remove(object);
			} else if (rightBigStars.contains(object)) {
				rightBigStars.remove(object);
			}

			// Either side reaching zero triggers game over. Because gameOverPending is cleared at
			// once, showGameOver runs at most once per pending flag.
			if (leftBigStarCount <= 0 && gameOverPending) {
				showGameOver();
				gameOverPending = false;
			}
			if (rightBigStarCount <= 0 && gameOverPending) {
				showGameOver();
				gameOverPending = false;
			}
		}
		((CCNode) object).removeFromParentAndCleanup(true);
	}

	/**
	 * Shared end-of-action callback that detaches a node with cleanup.
	 */
	public void removeObject(Object object) {
		((CCNode) object).removeFromParentAndCleanup(true);
	}

	/**
	 * Arrival callback for a left symbol. If the symbol is still unjudged (bit 2) and plain, it
	 * shows a miss and breaks the left combo. In every case it removes the symbol's pair from
	 * beatPairs and the sprite from the scene.
	 */
	public void resetYinfu1(Object object) {
		final int beatTag = ((CCSprite) object).getTag();

		if ((beatTag & 2) == 2) {
			if ((beatTag & 0x70) == 0) {
				CCSprite missSprite = CCSprite.sprite("miss.png");
				missSprite.setVisible(true);
				missSprite.setPosition(leftBeatX - beatHeight / 2 - beatOffset, leftBeatY + 50);
				// The miss art starts at 0.2 × screenScale and is scaled by 6 × screenScale while
				// drifting 140 outward.
				missSprite.setScale(0.2f * screenScale);
				this.addChild(missSprite, 1);
				missSprite.setRotation(-90);
				missSprite.runAction(CCSequence.actions(CCSpawn.actions(CCMoveBy.action(0.4f, CGPoint.ccp(-140, 10)),
						CCScaleBy.action(0.4f * screenScale, 6 * screenScale)), CCFadeOut.action(0.4f), CCCallFuncN
						.action(this, "removeObject")));

				leftCombo = 0;
				leftActive = false;
				leftComboSprite.setVisible(false);
				if (flowerActionL != null) {
					leftFlowers.stopAction(flowerActionL);
				}
			}
			Logger.log(logTag, "flat:" + beatTag);
		}
		// The pair is found by its left sprite. This is the only place a pair leaves beatPairs
		// during play, so the oldest entry changes here.
		for (int i = 0; i < beatPairs.size(); i++) {
			CCSprite[] cs = beatPairs.get(i);
			if (cs[0] == object) {
				beatPairs.remove(cs);
			}
		}
		removeObject(object);
		// Once the song's beats have run out and every pair has arrived, playing turns false.
		if (stopping) {
			if (beatPairs.size() == 0) {
				playing = false;
			}
		}
	}

	/**
	 * Arrival callback for a right symbol. It mirrors resetYinfu1 but leaves beatPairs alone,
	 * since the left symbol of the same pair removes the entry.
	 */
	public void resetYinfu2(Object object) {
		final int beatTag = ((CCSprite) object).getTag();

		if ((beatTag & 2) == 2) {
			if ((beatTag & 0x70) == 0) {
				CCSprite missSprite = CCSprite.sprite("miss.png");
				missSprite.setVisible(true);
				missSprite.setPosition(rightBeatX + beatHeight / 2 + beatOffset, rightBeatY - 50);
				missSprite.setScale(0.2f * screenScale);

				this.addChild(missSprite, 1);
				missSprite.setRotation(90);
				missSprite.runAction(CCSequence.actions(CCSpawn.actions(CCMoveBy.action(0.4f, CGPoint.ccp(140, 10)),
						CCScaleBy.action(0.4f * screenScale, 6 * screenScale)), CCFadeOut.action(0.4f), CCCallFuncN
						.action(this, "removeObject")));
				rightCombo = 0;
				rightActive = false;
				rightComboSprite.setVisible(false);
				if (flowerActionR != null) {
					rightFlowers.stopAction(flowerActionR);
				}
			}
			Logger.log(logTag, "flat:" + beatTag);
		}
		removeObject(object);
		if (stopping) {
			if (beatPairs.size() == 0) {
				playing = false;
			}
		}
	}

	public void showResult(Object node) {

	}

	/**
	 * Either resumes a paused round or starts a fresh one, then enables both drums and pause
	 * buttons. The countdown calls it with its "go" sprite, which is removed first; onEnter and
	 * resetLayer pass null.
	 */
	public void start(Object node) {
		if (node != null) {
			removeChild(goSpriteL, false);
			removeChild(goSpriteR, false);
		}

		// Resume path: the layer, update callback, every frozen symbol and the music all continue
		// from where pauseGame stopped them.
		if (paused) {
			paused = false;
			playing = true;
			this.resumeSchedulerAndActions();
			schedule(updateCallback);

			for (CCSprite[] cs : beatPairs) {
				cs[0].resumeSchedulerAndActions();
				cs[1].resumeSchedulerAndActions();
			}

			SoundEngine.sharedEngine().resumeSound();
		} else {
			playing = true;
			paused = false;

			// Fresh path: the engine is reset, all sounds are released and the level music starts.
			// Updates then run every 0.1 s.
			AppEngine.getInstance().reset();
			SoundEngine.sharedEngine().realesAllSounds();
			SoundEngine.sharedEngine().playSound(AppEngine.getInstance().getActivity(),
					AppEngine.getInstance().getResourceId(levelIndex), false);

			schedule(updateCallback, 0.1f);
			this.stopAllActions();
			// The duration is treated as milliseconds. For a 120000 ms song the layer waits 90 s,
			// then tints toward 135, 180, 222 over the last 30 s.
			this.runAction(CCSequence.actions(CCDelayTime.action(SoundEngine.sharedEngine().getCurrentSoundDuration() / 1000.0f * 0.75f), CCTintTo.action( SoundEngine.sharedEngine().getCurrentSoundDuration() / 1000.0f * 0.25f,new ccColor3B(135,
					180, 222))));
		}
		leftBeatButton.setVisible(true);
		leftBeatButton.setIsTouchable(true);
		leftPauseButton.setIsTouchable(true);
		rightBeatButton.setVisible(true);
		rightBeatButton.setIsTouchable(true);
		rightPauseButton.setIsTouchable(true);
		menuOpen = false;
	}

	/**
	 * Last countdown step: shows "go" on both halves with the go sound. After 1 s the left copy
	 * calls start with itself as the node, which removes both go sprites and resumes.
	 */
	public void startGo(Object node) {
		removeChild(oneSpriteL, false);
		removeChild(oneSpriteR, false);

		goSpriteL = CCSprite.sprite("go.png");

		goSpriteL.setPosition(screenWidth - 170, screenHeight / 2);
		goSpriteL.setScale(2.0f);
		goSpriteL.setRotation(-90);
		addChild(goSpriteL, 2);
		goSpriteL.setOpacity(0);
		goSpriteL.runAction(CCSequence.actions(
				CCSpawn.actions(CCScaleBy.action(0.6f, 0.5f), 
						CCFadeIn.action(0.6f)), 
						CCCallFuncND.action(this, "playEffectSound", 1), 
						CCDelayTime.action(0.4f), 
						CCCallFuncN.action(this, "start")));
		
		goSpriteR = CCSprite.sprite("go.png");
		goSpriteR.setPosition(170, screenHeight / 2);
		goSpriteR.setScale(2.0f);
		goSpriteR.setRotation(90);
		addChild(goSpriteR, 2);
		goSpriteR.setOpacity(0);
		goSpriteR.runAction(CCSequence.actions(
				CCSpawn.actions(
						CCScaleBy.action(0.6f, 0.5f), 
						CCFadeIn.action(0.6f)), 
						CCCallFuncND.action(this, "playEffectSound", 1), 
						CCDelayTime.action(0.4f)));

	}

	/**
	 * Third countdown step: replaces "two" with "one" on both halves; the left copy then calls
	 * startGo.
	 */
	public void startOne(Object node) {
		removeChild(twoSpriteL, false);
		removeChild(twoSpriteR, false);

		oneSpriteL = CCSprite.sprite("one.png");

		oneSpriteL.setPosition(screenWidth - 170, screenHeight / 2);
		oneSpriteL.setScale(2.0f);
		oneSpriteL.setRotation(-90);
		addChild(oneSpriteL, 2);
		oneSpriteL.setOpacity(0);
		oneSpriteL.runAction(CCSequence.actions(
				CCSpawn.actions(
						CCScaleBy.action(0.6f, 0.5f), 
						CCFadeIn.action(0.6f)), 
						CCCallFuncND.action(this, "playEffectSound", 0), 
						CCDelayTime.action(0.4f), 
						CCCallFuncN.action(this, "startGo")));
		
		oneSpriteR = CCSprite.sprite("one.png");

		oneSpriteR.setPosition(170, screenHeight / 2);
		oneSpriteR.setScale(2.0f);
		oneSpriteR.setRotation(90);
		addChild(oneSpriteR, 2);
		oneSpriteR.setOpacity(0);
		oneSpriteR.runAction(CCSequence.actions(
				CCSpawn.actions(
						CCScaleBy.action(0.6f, 0.5f), 
						CCFadeIn.action(0.6f)), 
						CCCallFuncND.action(this, "playEffectSound", 0), 
						CCDelayTime.action(0.4f)));

	}

	/**
	 * Second countdown step: replaces "three" with "two" on both halves; the left copy then calls
	 * startOne.
	 */
	public void startTwo(Object node) {
		removeChild(threeSpriteL, false);
		removeChild(threeSpriteR, false);

		twoSpriteL = CCSprite.sprite("two.png");

		twoSpriteL.setPosition(screenWidth - 170, screenHeight / 2);
		twoSpriteL.setScale(2.0f);
		twoSpriteL.setRotation(-90);
		addChild(twoSpriteL, 2);
		twoSpriteL.setOpacity(0);
		twoSpriteL.runAction(CCSequence.actions(
				CCSpawn.actions(
						CCScaleBy.action(0.6f, 0.5f), 
						CCFadeIn.action(0.6f)), 
						CCCallFuncND.action(this, "playEffectSound", 0), 
						CCDelayTime.action(0.4f), 
						CCCallFuncN.action(this,"startOne")));
		twoSpriteR = CCSprite.sprite("two.png");

		twoSpriteR.setPosition(170, screenHeight / 2);
		twoSpriteR.setScale(2.0f);
		twoSpriteR.setOpacity(0);
		twoSpriteR.setRotation(90);
		addChild(twoSpriteR, 2);
		twoSpriteR.runAction(CCSequence.actions(
				CCSpawn.actions(
						CCScaleBy.action(0.6f, 0.5f), 
						CCFadeIn.action(0.6f)), 
						CCCallFuncND.action(this, "playEffectSound", 0), 
						CCDelayTime.action(0.4f)));

	}

}
