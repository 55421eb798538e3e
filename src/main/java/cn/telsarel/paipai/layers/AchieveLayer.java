/*
 * Builds and drives an achievements screen. The constructor assembles a node tree: a centered
 * window holding a stats page, a page of four category tabs, an award page and a side tab strip,
 * plus four scrolling item lists and two animated back buttons. Nodes are tagged when added, and
 * showAwardPanel, showAchievePanel and resetSelection reach them later by passing the same numbers
 * to getChild, so tags and nesting must stay in step with those methods. Most figures are read
 * once from CustomDbHelper, AchievementManager and MucicManager while building; the play time is
 * redrawn by update on a 0.3-second schedule. onEnter switches to the stats view.
 */
package cn.telsarel.paipai.layers;

import cn.telsarel.paipai.db.CustomDbHelper;
import cn.telsarel.paipai.engine.achievement.AchieveBean;
import cn.telsarel.paipai.engine.achievement.AchievementManager;
import cn.telsarel.paipai.engine.musicmanager.MucicManager;
import cn.telsarel.paipai.engine.musicmanager.MusicInfo;
import cn.telsarel.paipai.nodes.CCScrollLayer;
import cn.telsarel.paipai.nodes.CustomSelectableSprite;
import cn.telsarel.paipai.nodes.MusicAchieveItem;
import cn.telsarel.paipai.nodes.MySelectableSprite;
import cn.telsarel.paipai.utils.GameTimeUtils;

import java.io.File;
import java.util.ArrayList;

import org.cocos2d.actions.UpdateCallback;
import org.cocos2d.actions.base.CCRepeatForever;
import org.cocos2d.actions.instant.CCPlace;
import org.cocos2d.actions.interval.CCDelayTime;
import org.cocos2d.actions.interval.CCMoveBy;
import org.cocos2d.actions.interval.CCScaleTo;
import org.cocos2d.actions.interval.CCSequence;
import org.cocos2d.layers.CCLayer;
import org.cocos2d.nodes.ButtonSprite;
import org.cocos2d.nodes.CCLabel;
import org.cocos2d.nodes.CCLabelAtlas;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.nodes.SelectableSprite;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.ccColor3B;

/**
 * Child tags used on this layer are 0 for the window background and 1 to 4 for the beat, rainbow,
 * special and daily scroll layers. Inside the window, the side tab strip is 0, the stats page 1,
 * the tab page 2 and the award page 3.
 */
public class AchieveLayer extends BaseLayer implements UpdateCallback {

	/**
	 * Screen size divided by SceneManager.screenScale; the layout arithmetic in the constructor
	 * works in these units.
	 */
	private float screenWidth;
	private float screenHeight;
	/**
	 * Tab currently marked selected on the tab page; it starts as the beat tab, and resetSelection
	 * replays a tap on it.
	 */
	MySelectableSprite selectedTab;
	/**
	 * Clock label on the stats page, rewritten by update on each scheduled tick.
	 */
	public CCLabelAtlas timeLabel;

	/**
	 * Builds the whole tree in one pass. Later steps look up nodes added earlier by tag, so the
	 * order of these blocks matters.
	 */
	public AchieveLayer() {
		setIsTouchEnabled(true);
		screenWidth = SceneManager.screenWidth / SceneManager.screenScale;
		screenHeight = SceneManager.screenHeight / SceneManager.screenScale;

		// Full-screen backdrop at z -1 so every other child draws above it, anchored at the
		// bottom-left corner.
		CCSprite sprite = CCSprite.sprite("main_bg.png");
		sprite.setAnchorPoint(0f, 0f);
		sprite.setPosition(0f, 0f);
		addChild(sprite, -1);

		// The top cloud hangs from the top edge through anchor (0, 1); the bottom cloud sits on
		// the bottom edge.
		sprite = CCSprite.sprite("main_cloud_up.png");
		sprite.getTexture().setAntiAliasTexParameters();
		sprite.setAnchorPoint(0f, 1f);
		sprite.setPosition(0f, screenHeight);
		addChild(sprite);
		sprite = CCSprite.sprite("main_cloud_bottom.png");
		sprite.setAnchorPoint(0f, 0f);
		sprite.setPosition(0f, 0f);
		addChild(sprite);

		{
			// Both back buttons share one handler, so either one leads to the same place.
			BackToSceneHandler backToScene = new BackToSceneHandler(this);
			ButtonSprite buttonSprite = ButtonSprite.createInstance(
					"more_back2.png", "more_back2_sel.png");
			// The button starts collapsed to zero width. Its loop lasts 1 + 10 + 0.5 + 11.5 = 23
			// seconds: grow, slide left by screenWidth - 200, collapse, jump back to the start,
			// then stay collapsed for 11.5 seconds.
			buttonSprite.setScaleX(0f);
			buttonSprite.runAction(CCRepeatForever
					.action(CCSequence
							.actions(CCScaleTo.action(1f, 1f, 1f),
									CCMoveBy.action(10f,
											CGPoint.ccp(-screenWidth + 200f, 0f)),
									CCScaleTo.action(0.5f, 0.0f, 1f),
									CCPlace.action(CGPoint.ccp(screenWidth - 100f
											* SceneManager.screenScale, screenHeight - 2f
											* SceneManager.screenScale)),
									CCDelayTime.action(11.5f))));
			// Anchored at its top center, so it hangs 2 * screenScale below the top edge.
			buttonSprite.setAnchorPoint(0.5f, 1f);
			buttonSprite.setPosition(screenWidth - 100f * SceneManager.screenScale,
					screenHeight - 2f * SceneManager.screenScale);
			buttonSprite.registerCallBack(backToScene);
			addChild(buttonSprite, 1);

			buttonSprite = ButtonSprite.createInstance("more_back.png",
					"more_back_sel.png");
			buttonSprite.setScaleX(0f);
			// Mirror loop of the first button, also 23 seconds, but with the 11.5-second wait
			// placed first. Each visible phase lasts 1 + 10 + 0.5 = 11.5 seconds, so the two
			// buttons take turns crossing the top: one moves while the other is collapsed.
			buttonSprite.runAction(CCRepeatForever
					.action(CCSequence
							.actions(CCDelayTime.action(11.5f),
									CCScaleTo.action(1f, 1f, 1f),
									CCMoveBy.action(10f,
											CGPoint.ccp(screenWidth - 200f, 0f)),
									CCScaleTo.action(0.5f, 0.0f, 1f),
									CCPlace.action(CGPoint.ccp(100f,
											screenHeight - 2f * SceneManager.screenScale)))));
			buttonSprite.setAnchorPoint(0.5f, 1f);
			buttonSprite.setPosition(100f * SceneManager.screenScale,
					screenHeight - 2f * SceneManager.screenScale);
			buttonSprite.registerCallBack(backToScene);
			addChild(buttonSprite, 1);

		}

		/*** Begin AchiWinBG initialization. ***/
		{
			// Window background, centered horizontally and lowered by 20 * screenScale. Tag 0 is
			// how the panel methods find it.
			final CCSprite bg = CCSprite.sprite(new StringBuilder()
					.append("achieveimages").append(File.separator)
					.append("AchiWinBG.png").toString());
			bg.setPosition(screenWidth / 2f, screenHeight / 2f - 20f
					* SceneManager.screenScale);
			this.addChild(bg, 0, 0);

			{
				/*** Begin page0 initialization. ***/
				final CCLayer page0 = CCLayer.node();
				// The stats page takes the window's size so its rows can be placed relative to the
				// window's top edge.
				page0.setContentSize(bg.getContentSize());
				bg.addChild(page0, 0, 1);

				// belt showing the current level drummer
				final CCSprite belt = CCSprite.sprite(new StringBuilder()
						.append("achieveimages").append(File.separator)
						.append("Belt.png").toString());

				final CCSprite rainbowDrum = CCSprite.sprite(new StringBuilder()
						.append("achieveimages").append(File.separator)
						.append("rainbowDrummer.png").toString());
				final CCSprite starDrum = CCSprite.sprite(new StringBuilder()
						.append("achieveimages").append(File.separator)
						.append("starDrummer.png").toString());
				final CCSprite moonDrum = CCSprite.sprite(new StringBuilder()
						.append("achieveimages").append(File.separator)
						.append("moonDrummer.png").toString());
				final CCSprite sunDrum = CCSprite.sprite(new StringBuilder()
						.append("achieveimages").append(File.separator)
						.append("sunDrummer.png").toString());

				// List order maps drummer level 1 to rainbow, 2 to star, 3 to moon and 4 to sun.
				ArrayList<CCSprite> drummers = new ArrayList<CCSprite>();
				drummers.add(rainbowDrum);
				drummers.add(starDrum);
				drummers.add(moonDrum);
				drummers.add(sunDrum);

				int achievePoint = CustomDbHelper.getInstance().getAchievePoint();

				// [0]: drummer level (1-based), [1]: number of stars
				int[] levelPair = AchievementManager.levelOf(achievePoint);

				// levelOf must return a level from 1 to 4, or get throws
				// IndexOutOfBoundsException. For example, level 3 picks index 2, the moon drummer.
				// The chosen drummer is centered on the belt.
				CCSprite levelDrum = drummers.get(levelPair[0] - 1);
				levelDrum.setPosition(belt.getContentSizeRef().width / 2f,
						belt.getContentSizeRef().height / 2f);

				// Star i is placed in the drummer's own coordinates at x = drummer width + 35 *
				// screenScale + i * star width and y = 2/5 of drummer height + 5 * i. The row
				// therefore climbs to the right: with three stars, the last sits two star widths
				// further right and 10 units higher than the first.
				for (int i = 0; i < levelPair[1]; i++) {
					CCSprite levelStar = CCSprite.sprite(new StringBuilder()
							.append("achieveimages").append(File.separator)
							.append("LevelStar.png").toString());
					levelStar.setAnchorPoint(0.0f, 0.0f);
					levelStar.setPosition(levelDrum.getContentSizeRef().width
							+ 35f * SceneManager.screenScale
							+ levelStar.getContentSizeRef().width * i,
							((levelDrum.getContentSizeRef().height * 2f) / 5f)
							+ 5 * i);
					levelDrum.addChild(levelStar);
				}
				belt.addChild(levelDrum);

				final CCLayer beltBgLayer = CCLayer.node();
				beltBgLayer.setContentSize(belt.getContentSize());
				// The belt layer is anchored at the top center of the stats page.
				beltBgLayer.setPosition(
						page0.getContentSizeRef().width / 2f,
						page0.getContentSizeRef().height);
				beltBgLayer.addChild(belt);
				page0.addChild(beltBgLayer);

				// achievement points
				CCSprite rankBoard = CCSprite.sprite(new StringBuilder()
						.append("achieveimages").append(File.separator)
						.append("TotalText1.png").toString());
				rankBoard.setAnchorPoint(0f, 0.5f);
				// Stat rows are left-aligned at x = 100. The first row is 80 below the page top,
				// and each later row is 80 below the previous one.
				rankBoard.setPosition(100f, page0.getContentSize().height - 80f);
				{
					// Below 2700 points the label reads points/next threshold; for example, 1500
					// points shows "1500/" followed by nextThreshold(1500).
					if (achievePoint < 2700) {
						// achieve point bar
						CCLabelAtlas achievePointLabel = CCLabelAtlas.label("0",
								"scores.png", 28, 30, '/');
						achievePointLabel.setString(new StringBuilder()
								.append(achievePoint).append("/")
								.append(AchievementManager.nextThreshold(achievePoint))
								.toString());
						achievePointLabel.setAnchorPoint(0.f, 0.5f);
						achievePointLabel.setPosition(
								rankBoard.getContentSize().width + 20f,
								rankBoard.getContentSize().height / 2f);
						rankBoard.addChild(achievePointLabel);
					} else {
						// achieve point bar, maximum reached
						CCLabelAtlas achievePointLabel = CCLabelAtlas.label("0",
								"scores.png", 28, 30, '/');
						// From 2700 points up there is no next threshold: the text stops at the
						// slash and a Max picture is drawn after it.
						String labelString = new StringBuilder().append(achievePoint)
								.append("/").toString();
						achievePointLabel.setString(labelString);
						achievePointLabel.setAnchorPoint(0f, 0.5f);
						achievePointLabel.setPosition(
								rankBoard.getContentSize().width + 20f,
								rankBoard.getContentSize().height / 2f);

						// Glyphs are 28 wide, so length * 28 is the x just past the last glyph.
						// For example, 3000 points gives "3000/", five characters, so Max starts
						// at x = 140.
						int maxX = labelString.length() * 28;

						CCSprite max = CCSprite.sprite(new StringBuilder()
								.append("achieveimages").append(File.separator)
								.append("Max.png").toString());
						max.setAnchorPoint(0f, 0.5f);
						// Placed in the label's own coordinates, 7 units below the row's
						// mid-height.
						max.setPosition(maxX, rankBoard
								.getContentSize().height / 2f - 7f);
						achievePointLabel.addChild(max);

						rankBoard.addChild(achievePointLabel);
					}

				}
				page0.addChild(rankBoard);

				// finished items
				CCSprite finishedBoard = CCSprite.sprite(new StringBuilder()
						.append("achieveimages").append(File.separator)
						.append("TotalText2.png").toString());
				finishedBoard.setAnchorPoint(0.f, 0.5f);
				finishedBoard.setPosition(100f, rankBoard.getPosition().y - 80f);
				{
					CCLabelAtlas finishedLabel = CCLabelAtlas.label("0",
							"scores.png", 28, 30, '/');
					int achieveFinished = CustomDbHelper.getInstance().getAchieveFinished();
					// The denominator adds both music lists and every achievement of any type,
					// then subtracts 2; for example, 10 + 5 + 20 - 2 = 33.
					int musicItemNums = (MucicManager.getInstance().getMusicList().size()
							+ MucicManager.getInstance().getRainbowMusicList().size()
							+ AchievementManager.getInstance().getAchieves().size()) - 2;
					finishedLabel.setString(new StringBuilder()
							.append(achieveFinished).append("/")
							.append(musicItemNums).toString());

					finishedLabel.setAnchorPoint(0f, 0.5f);
					finishedLabel.setPosition(finishedBoard.getContentSize().width
							+ 20f, finishedBoard.getContentSize().height / 2f);
					finishedBoard.addChild(finishedLabel);
				}
				page0.addChild(finishedBoard);

				// total scores, in units of 10000
				CCSprite totalScoreBoard = CCSprite.sprite(new StringBuilder()
						.append("achieveimages").append(File.separator)
						.append("TotalText3.png").toString());
				totalScoreBoard.setAnchorPoint(0f, 0.5f);
				totalScoreBoard.setPosition(100f, finishedBoard.getPosition().y
						- 80f);
				{
					CCLabelAtlas totalScoreLabel = CCLabelAtlas.label("0",
							"scores.png", 28, 30, '/');
					// Integer division drops the remainder, so 123456 total points shows 12.
					totalScoreLabel.setString(new StringBuilder()
							.append(CustomDbHelper.getInstance().getTotalScores() / 10000L)
							.toString());
					totalScoreLabel.setAnchorPoint(0f, 0.5f);
					totalScoreLabel.setPosition(totalScoreBoard
							.getContentSize().width + 20f, totalScoreBoard
							.getContentSize().height / 2f);
					totalScoreBoard.addChild(totalScoreLabel);
				}
				page0.addChild(totalScoreBoard);

				// total perfect count
				CCSprite totalPerfectBoard = CCSprite.sprite(new StringBuilder()
						.append("achieveimages").append(File.separator)
						.append("TotalText4.png").toString());
				totalPerfectBoard.setAnchorPoint(0f, 0.5f);
				totalPerfectBoard.setPosition(100f, totalScoreBoard
						.getPosition().y - 80f);
				{
					CCLabelAtlas perfectLabel = CCLabelAtlas.label("0",
							"scores.png", 28, 30, '/');
					int perfectCount = CustomDbHelper.getInstance().getPerfectCounter();
					perfectLabel.setString(new StringBuilder()
							.append(perfectCount).toString());
					perfectLabel.setAnchorPoint(0f, 0.5f);
					perfectLabel.setPosition(totalPerfectBoard
							.getContentSize().width + 20f, totalPerfectBoard
							.getContentSize().height / 2f);
					totalPerfectBoard.addChild(perfectLabel);
				}
				page0.addChild(totalPerfectBoard);

				// play time, refreshed by update()
				CCSprite timeSprite = CCSprite.sprite(new StringBuilder()
						.append("achieveimages").append(File.separator)
						.append("TotalText5.png").toString());
				timeSprite.setAnchorPoint(0f, 0.5f);
				timeSprite.setPosition(100f, totalPerfectBoard.getPosition().y
						- 80f);
				{
					timeLabel = CCLabelAtlas.label("0", "scores.png", 28, 30,
							'/');
					timeLabel.setAnchorPoint(0f, 0.5f);
					timeLabel.setPosition(timeSprite.getContentSize().width + 20f,
							timeSprite.getContentSize().height / 2f);
					// Removes any earlier registration of this callback before scheduling update
					// every 0.3 seconds, so the clock starts right away while the layer is being
					// built.
					unschedule(this);
					schedule(this, 0.3f);
					timeSprite.addChild(timeLabel);
				}
				page0.addChild(timeSprite);

				/*** End page0 initialization. ***/

				/*** Begin page1 initialization. ***/
				{
					// The tab page is touch-enabled so its four tabs receive taps; its tag in the
					// window is 2.
					final CCLayer page1 = CCLayer.node();
					page1.setIsTouchEnabled(true);
					page1.setContentSize(bg.getContentSize());
					bg.addChild(page1, 0, 2);

					MySelectableSprite beatTab = MySelectableSprite.create(
							new StringBuilder()
									.append("achieveimages")
									.append(File.separator)
									.append("AchiBeatDrum.png")
									.toString(),
							new StringBuilder()
									.append("achieveimages")
									.append(File.separator)
									.append("AchiBeatDrum_light.png")
									.toString());
					// The four tabs sit at 4/20, 8/20, 12/20 and 16/20 of the page width (20%,
					// 40%, 60% and 80%), 35 units below the top edge.
					beatTab.setPosition(page1.getContentSizeRef().width * 4f / 20f,
							page1.getContentSizeRef().height - 35f);
					beatTab.setAnchorPoint(0.5f, 0.5f);
					// Only the beat tab starts selected, which matches the initial value of
					// selectedTab.
					beatTab.setSelected(true);
					selectedTab = beatTab;
					// Each tab gets its own handler class, constructed with this layer and that
					// tab.
					beatTab
							.setTouchDelegate(new SelectTabOneHandler(this,
									beatTab));
					page1.addChild(beatTab);

					MySelectableSprite rainbowTab = MySelectableSprite.create(
							new StringBuilder()
									.append("achieveimages")
									.append(File.separator)
									.append("AchiRainbow.png")
									.toString(),
							new StringBuilder()
									.append("achieveimages")
									.append(File.separator)
									.append("AchiRainbow_light.png")
									.toString());
					rainbowTab.setPosition(page1.getContentSizeRef().width * 8f / 20f,
							page1.getContentSizeRef().height - 35f);
					rainbowTab.setAnchorPoint(0.5f, 0.5f);
					rainbowTab
							.setTouchDelegate(new SelectTabTwoHandler(
									this, rainbowTab));
					page1.addChild(rainbowTab);

					MySelectableSprite specialTab = MySelectableSprite.create(
							new StringBuilder()
									.append("achieveimages")
									.append(File.separator)
									.append("AchiSpecial.png")
									.toString(),
							new StringBuilder()
									.append("achieveimages")
									.append(File.separator)
									.append("AchiSpecial_light.png")
									.toString());
					specialTab
							.setPosition(page1.getContentSizeRef().width * 12f / 20f,
									page1.getContentSizeRef().height - 35f);
					specialTab.setAnchorPoint(0.5f, 0.5f);
					specialTab
							.setTouchDelegate(new SelectTabThreeHandler(
									this, specialTab));
					page1.addChild(specialTab);

					MySelectableSprite dailyTab = MySelectableSprite.create(
							new StringBuilder()
									.append("achieveimages")
									.append(File.separator)
									.append("AchiEveryday.png")
									.toString(),
							new StringBuilder()
									.append("achieveimages")
									.append(File.separator)
									.append("AchiEveryday_light.png")
									.toString());
					dailyTab.setPosition(page1.getContentSizeRef().width * 16f / 20f,
							page1.getContentSizeRef().height - 35f);
					dailyTab.setAnchorPoint(0.5f, 0.5f);
					dailyTab
							.setTouchDelegate(new SelectTabFourHandler(
									this, dailyTab));
					page1.addChild(dailyTab);
				}
				/*** End page1 initialization. ***/

				ArrayList<MusicAchieveItem> beatAchieveItems = new ArrayList<MusicAchieveItem>();
				{

					MusicAchieveItem cell;
					// One cell per beat music entry, all with icon AchiIcon1. Cells keep the music
					// list's order until sortItems moves completed ones to the front.
					final ArrayList<MusicInfo> musicList = MucicManager.getInstance()
							.getMusicList();
					for (int k = 0; k < musicList.size(); k++) {
						cell = MusicAchieveItem.create(new StringBuilder()
								.append("achieveimages").append(File.separator)
								.append("AchiCell.png").toString(),
								new StringBuilder()
										.append("achieveimages")
										.append(File.separator)
										.append("AchiCell_light.png")
										.toString(), new StringBuilder()
										.append("achieveimages")
										.append(File.separator)
										.append("AchiIcon1.png")
										.toString(), new StringBuilder()
										.append("achieveimages")
										.append(File.separator)
										.append("ScrolSign.png")
										.toString());
						cell.setMusicInfo(musicList.get(k));
						beatAchieveItems.add(cell);
					}

				}

				ArrayList<MusicAchieveItem> beatSorts = sortItems(beatAchieveItems);

				// All four category lists use the same setup. The scroll layer starts hidden,
				// insets items by 20, has a viewport 80 narrower and 85 shorter than the window,
				// and is placed at (177, screenHeight / 2 - 230). The scroll layers are children
				// of this layer rather than of the window, tagged 1 to 4 in tab order.
				CCScrollLayer beatScrollLayer = CCScrollLayer.create();
				beatScrollLayer.setVisible(false);
				beatScrollLayer.initItems(20, 20,
						bg.getContentSize().width - 80f,
						bg.getContentSize().height - 85f, beatSorts);
				beatScrollLayer.setPosition(177f, screenHeight / 2f - 230f);
				addChild(beatScrollLayer, 0, 1);

				ArrayList<MusicAchieveItem> rainbowAchieveItems = new ArrayList<MusicAchieveItem>();

				{
					// The rainbow list is built the same way as the beat list, using icon
					// AchiIcon2.
					final ArrayList<MusicInfo> rainbowMusicList = MucicManager
							.getInstance().getRainbowMusicList();
					for (int k = 0; k < rainbowMusicList.size(); k++) {
						MusicAchieveItem musicAchieveItem = MusicAchieveItem
								.create(new StringBuilder()
										.append("achieveimages")
										.append(File.separator)
										.append("AchiCell.png")
										.toString(),
										new StringBuilder()
												.append("achieveimages")
												.append(File.separator)
												.append("AchiCell_light.png")
												.toString(), new StringBuilder()
												.append("achieveimages")
												.append(File.separator)
												.append("AchiIcon2.png")
												.toString(), new StringBuilder()
												.append("achieveimages")
												.append(File.separator)
												.append("ScrolSign.png")
												.toString());
						musicAchieveItem.setMusicInfo(rainbowMusicList.get(k));
						rainbowAchieveItems.add(musicAchieveItem);
					}
				}
				ArrayList<MusicAchieveItem> rainbowSorts = sortItems(rainbowAchieveItems);

				/*** Begin page2 initialization. ***/

				CCScrollLayer rainbowScrollLayer = CCScrollLayer.create();
				rainbowScrollLayer.setVisible(false);
				rainbowScrollLayer.initItems(20, 20, bg.getContentSize().width - 80f,
						bg.getContentSize().height - 85f, rainbowSorts);
				rainbowScrollLayer.setPosition(177f, screenHeight / 2f - 230f);
				addChild(rainbowScrollLayer, 0, 2);
				/** End page2 initialization. **/

				ArrayList<MusicAchieveItem> specialAchieveItems = new ArrayList<MusicAchieveItem>();
				// One achievement list feeds two tabs: type 0 entries go to the special list and
				// type 1 entries to the daily list. Entries of any other type appear in neither
				// list.
				final ArrayList<AchieveBean> achieves = AchievementManager
						.getInstance().getAchieves();
				{
					for (int k = 0; k < achieves.size(); k++) {
						AchieveBean achieveBean = achieves.get(k);
						if (achieveBean.getType() == 0) {
							// The icon file name comes from the achievement id; for example, id
							// 3006 loads AchiIcon_3006.png.
							MusicAchieveItem musicAchieveItem = MusicAchieveItem.create(
									new StringBuilder()
											.append("achieveimages")
											.append(File.separator)
											.append("AchiCell.png")
											.toString(),
									new StringBuilder()
											.append("achieveimages")
											.append(File.separator)
											.append("AchiCell_light.png")
											.toString(),
									new StringBuilder()
											.append("achieveimages")
											.append(File.separator)
											.append("AchiIcon_").append(achieveBean.getId())
											.append(".png").toString(),
									new StringBuilder()
											.append("achieveimages")
											.append(File.separator)
											.append("ScrolSign.png")
											.toString());
							musicAchieveItem.setAchieveBean(achieveBean);
							// Only the six ids listed here get a MusicItemCallback; no callback is
							// registered here for any other special cell.
							switch (musicAchieveItem.getAchieveBean().getId()) {
							case 3006:
							case 3009:
							case 3010:
							case 3011:
							case 3012:
							case 3013:
								musicAchieveItem
										.registerCallBack(new MusicItemCallback(
												this,
												musicAchieveItem));
								break;
							default:
								break;
							}
							specialAchieveItems.add(musicAchieveItem);
						}
					}
				}
				ArrayList<MusicAchieveItem> specialSorts = sortItems(specialAchieveItems);

				/* Begin page3 initialization. */
				CCScrollLayer specialScrollLayer = CCScrollLayer.create();
				specialScrollLayer.setVisible(false);
				specialScrollLayer.initItems(20, 20, bg.getContentSize().width - 80f,
						bg.getContentSize().height - 85f, specialSorts);
				specialScrollLayer.setPosition(177f, screenHeight / 2f - 230f);
				addChild(specialScrollLayer, 0, 3);
				/** End page3 initialization. */

				ArrayList<MusicAchieveItem> dailyAchieveItems = new ArrayList<MusicAchieveItem>();
				{
					// A second pass over the same achievement list; daily cells get no callback.
					for (int k = 0; k < achieves.size(); k++) {
						AchieveBean achieveBean = achieves.get(k);
						if (achieveBean.getType() == 1) {
							MusicAchieveItem musicAchieveItem = MusicAchieveItem.create(
									new StringBuilder()
											.append("achieveimages")
											.append(File.separator)
											.append("AchiCell.png")
											.toString(),
									new StringBuilder()
											.append("achieveimages")
											.append(File.separator)
											.append("AchiCell_light.png")
											.toString(),
									new StringBuilder()
											.append("achieveimages")
											.append(File.separator)
											.append("AchiIcon_").append(achieveBean.getId())
											.append(".png").toString(),
									new StringBuilder()
											.append("achieveimages")
											.append(File.separator)
											.append("ScrolSign.png")
											.toString());
							musicAchieveItem.setAchieveBean(achieveBean);

							dailyAchieveItems.add(musicAchieveItem);
						}
					}
				}

				ArrayList<MusicAchieveItem> dailySorts = sortItems(dailyAchieveItems);

				/** Begin page4 initialization. */
				CCScrollLayer dailyScrollLayer = CCScrollLayer.create();
				dailyScrollLayer.setVisible(false);
				dailyScrollLayer.initItems(20, 20, bg.getContentSize().width - 80f,
						bg.getContentSize().height - 85f, dailySorts);
				dailyScrollLayer.setPosition(177f, screenHeight / 2f - 230f);
				addChild(dailyScrollLayer, 0, 4);
				/** End page4 initialization. */

				/** Begin page5 initialization. (award) */
				final CCLayer page5 = CCLayer.node();
				page5.setIsTouchEnabled(true);
				page5.setContentSize(bg.getContentSize());
				bg.addChild(page5, 0, 3);

				{
					CCSprite awardTitle = CCSprite.sprite(new StringBuilder()
							.append("achieveimages").append(File.separator)
							.append("AwardText1.png").toString());
					awardTitle.setAnchorPoint(0f, 1f);
					awardTitle.setPosition(30f, page5.getContentSize().height - 10f);
					page5.addChild(awardTitle);

					CCSprite awardHeaderBG = CCSprite.sprite(new StringBuilder()
							.append("achieveimages").append(File.separator)
							.append("AwardBG.png").toString());
					awardHeaderBG.setAnchorPoint(0.5f, 1f);
					awardHeaderBG.setPosition(page5.getContentSize().width / 2f,
							awardTitle.getPosition().y - 45f);
					page5.addChild(awardHeaderBG);

					CCSprite awardBoundLevel = CCSprite.sprite(new StringBuilder()
							.append("achieveimages").append(File.separator)
							.append("AwardText2.png").toString());
					awardBoundLevel.setAnchorPoint(0f, 1f);
					// The bound-award heading is fixed 300 units below the page top, and the
					// detail cell hangs 45 below it.
					awardBoundLevel.setPosition(30f,
							page5.getContentSize().height - 300f);
					page5.addChild(awardBoundLevel);

					// begin bound
					CCSprite spriteBoundCell = CCSprite.sprite(new StringBuilder()
							.append("achieveimages").append(File.separator)
							.append("AwardCell.png").toString());
					// Detail cell for the chosen award, tagged 0 on the award page. Its title (0),
					// description (1) and toggle (2) are reached through getChild chains in the
					// grid loop below, so they must be added before that loop runs.
					spriteBoundCell.setAnchorPoint(0.5f, 1f);
					spriteBoundCell.setPosition(
							page5.getContentSize().width / 2f,
							awardBoundLevel.getPosition().y - 45f);
					page5.addChild(spriteBoundCell, 0, 0);

					// Both labels start as a single space and are filled in when an award is
					// chosen.
					CCLabel title = CCLabel.makeLabel(" ", "DroidSans", 30f);
					CCLabel desc = CCLabel.makeLabel(" ", "DroidSans", 30f);
					title.setColor(ccColor3B.ccBLACK);
					desc.setColor(ccColor3B.ccBLACK);
					title.setAnchorPoint(0f, 1f);
					desc.setAnchorPoint(0f, 1f);
					title.setPosition(10f, spriteBoundCell.getContentSize().height - 10f);
					// The description sits below the title with a 10-unit top margin, the title's
					// height and a further 10-unit gap.
					desc.setPosition(
							10f,
							(spriteBoundCell.getContentSize().height - 20f)
									- title.getContentSize().height);
					spriteBoundCell.addChild(title, 0, 0);
					spriteBoundCell.addChild(desc, 0, 1);

					SelectableSprite useToggle = SelectableSprite.createInstance(
							new StringBuilder().append("achieveimages")
									.append(File.separator).append("AwardOK.png")
									.toString(), new StringBuilder()
									.append("achieveimages").append(File.separator)
									.append("AwardCancel.png")
									.toString());
					// The toggle sits in the detail cell's bottom-right corner, 10 units in from
					// each edge.
					useToggle.setAnchorPoint(1f, 0f);
					useToggle.setPosition(
							spriteBoundCell.getContentSize().width - 10f, 10f);
					spriteBoundCell.addChild(useToggle, 0, 2);
					useToggle
							.registerCallBack(new ToggleSelectionTouchHandler(this));
					// end bound

					// begin grid: four award slots, the rest closed
					for (int i = 0; i < 10; i++) {
						if (i < 4) {
							// the fourth slot shows award picture 5
							int pictureIndex;
							// With this mapping, live slots 0 to 3 show pictures Award001,
							// Award002, Award003 and Award005, and bind awards 1, 2, 3 and 5.
							if (i == 3) {
								pictureIndex = 4;
							} else {
								pictureIndex = i;
							}

							final CustomSelectableSprite selectedSprite = CustomSelectableSprite
									.create(new StringBuilder()
											.append("achieveimages")
											.append(File.separator)
											.append("AwardGrid.png")
											.toString(),
											new StringBuilder()
													.append("achieveimages")
													.append(File.separator)
													.append("AwardGrid_light.png")
													.toString(),
											new StringBuilder()
													.append("achieveimages")
													.append(File.separator)
													.append("Award00")
													.append((pictureIndex + 1))
													.append("_cover.png")
													.toString(),
											new StringBuilder()
													.append("achieveimages")
													.append(File.separator)
													.append("Award00")
													.append((pictureIndex + 1))
													.append(".png")
													.toString(),
											new StringBuilder()
													.append("achieveimages")
													.append(File.separator)
													.append("AwardSign.png")
													.toString(),
											new StringBuilder()
													.append("achieveimages")
													.append(File.separator)
													.append("QuestionMark.png")
													.toString());
							selectedSprite.setAnchorPoint(0.5f, 0.5f);
							selectedSprite.setPosition(
									awardHeaderBG.getContentSize().width
											* (i % 5 * 2 + 1) / 10f,
									awardHeaderBG.getContentSize().height
											- (i > 4 ? 180 : 65));
							selectedSprite.setHighlighted(true);
							selectedSprite
									.setTouchDelegate(new SelectedSpriteTouchHandler(
											this));
							awardHeaderBG.addChild(selectedSprite);
							// The slot is bound to award pictureIndex + 1, the same number used in
							// its picture file names.
							selectedSprite.setAward(AchievementManager.getInstance()
									.getAward(pictureIndex + 1));
							// Only slot 0 starts selected. Its award fills the detail cell now,
							// through the tag path window (0), award page (3), detail cell (0),
							// child n.
							if (i == 0) {
								selectedSprite.setSelected(true);
								// An open award's description must contain '(', because indexOf
								// returns -1 otherwise and subSequence(0, -1) throws. For
								// "Name(x2)", the title gets "Name" and the description gets
								// "(x2)", with the bracket kept in the description.
								if (selectedSprite.getAward().isOpen()) {
									// text is split at '(' into title and description
									String awardName = selectedSprite.getAward()
											.getOpenDescription();
									((CCLabel) (getChild(0).getChild(3).getChild(0)
											.getChild(0)))
											.setString(awardName
													.subSequence(
															0,
															awardName
																	.indexOf('(')));
									getChild(0).getChild(3).getChild(0)
											.getChild(1)
											.setVisible(true);
									((CCLabel) (getChild(0).getChild(3).getChild(0)
											.getChild(1)))
											.setString(awardName.substring(awardName
													.indexOf('(')));
									getChild(0).getChild(3)
											.getChild(0).getChild(2)
											.setVisible(true);
									((SelectableSprite) (getChild(0).getChild(3)
											.getChild(0).getChild(2)))
											.setIsSelected(selectedSprite.getAward()
													.isUse());
								} else {
									((CCLabel) (getChild(0).getChild(3).getChild(0)
											.getChild(0)))
											.setString(selectedSprite.getAward()
													.getCloseDescription());
									getChild(0).getChild(3).getChild(0)
											.getChild(1)
											.setVisible(false);
									getChild(0).getChild(3)
											.getChild(0).getChild(2)
											.setVisible(false);
								}
								// Records this slot as the class-wide current selection. The
								// toggle's visibility is then taken from that sprite's isSelected,
								// after the branch above has set it.
								CustomSelectableSprite.setCurrent(selectedSprite);
								getChild(0).getChild(3)
										.getChild(0).getChild(2)
										.setVisible(CustomSelectableSprite.getCurrent()
												.isSelected());
							}
						} else {
							// Slots 4 to 9 are plain grid pictures with a centered close icon and
							// no touch handling.
							CCSprite closeSprite = CCSprite.sprite(new StringBuilder()
									.append("achieveimages").append(File.separator)
									.append("AwardClose.png").toString());
							CCSprite gridSprite = CCSprite.sprite(new StringBuilder()
									.append("achieveimages").append(File.separator)
									.append("AwardGrid.png")
									.toString());

							closeSprite.setPosition(gridSprite
									.getContentSize().width / 2f, gridSprite
									.getContentSize().height / 2f);
							gridSprite.setPosition(awardHeaderBG.getContentSize().width
									* (i % 5 * 2 + 1) / 10f,
									awardHeaderBG.getContentSize().height
											- (i > 4 ? 180 : 65));
							gridSprite.addChild(closeSprite);
							awardHeaderBG.addChild(gridSprite);
						}
					}
					// end grid
				}
				/** End page5 initialization. */

				CCSprite tab = CCSprite.sprite(new StringBuilder()
						.append("achieveimages").append(File.separator)
						.append("AchiWinTab.png").toString());
				// The side tab strip is anchored by its top-right corner at x = 1, so it hangs out
				// to the left of the window, 30 units below the window's top. Its tag in the
				// window is 0.
				tab.setAnchorPoint(1f, 1f);
				tab.setPosition(1f, bg.getContentSize().height - 30f);
				bg.addChild(tab, 0, 0);

				// Three tab buttons sit at the top, middle and bottom of the strip with tags 0, 1
				// and 2. All start hidden, and each panel method makes exactly one of them
				// visible.
				ButtonSprite totalTab = ButtonSprite
						.createInstance(new StringBuilder()
								.append("achieveimages").append(File.separator)
								.append("Total.png").toString(),
								null);
				// Each tab button gets its own callback class, constructed with this layer.
				totalTab.registerCallBack(new TotalTabCallback(this));
				totalTab.setAnchorPoint(0f, 1f);
				totalTab.setPosition(0f, tab.getContentSize().height);
				totalTab.setVisible(false);
				tab.addChild(totalTab, 0, 0);

				ButtonSprite achievementTab = ButtonSprite
						.createInstance(new StringBuilder()
								.append("achieveimages").append(File.separator)
								.append("Achievement.png")
								.toString(), null);
				achievementTab
						.registerCallBack(new AchievementTabCallback(this));
				achievementTab.setAnchorPoint(0f, 0.5f);
				achievementTab.setPosition(0f, tab.getContentSize().height / 2f);
				achievementTab.setVisible(false);
				tab.addChild(achievementTab, 0, 1);

				ButtonSprite awardTab = ButtonSprite
						.createInstance(new StringBuilder()
								.append("achieveimages").append(File.separator)
								.append("Award.png").toString(),
								null);
				awardTab.registerCallBack(new AwardTabCallback(this));
				awardTab.setAnchorPoint(0f, 0f);
				awardTab.setPosition(0f, 0f);
				awardTab.setVisible(false);
				tab.addChild(awardTab, 0, 2);

			}
		}
		/*** End AchiWinBG initialization. ***/

	}

	// completed items first, each group in its original order
	private ArrayList<MusicAchieveItem> sortItems(
			ArrayList<MusicAchieveItem> achieveItems) {
		// insertIndex counts the completed items placed so far. Inserting at that index keeps
		// completed items in their original order ahead of the incomplete ones, which are
		// appended: [A, B done, C, D done] becomes [B, D, A, C]. An empty input returns an empty
		// list, and the input list itself is not changed.
		int insertIndex = 0;
		ArrayList<MusicAchieveItem> items = new ArrayList<MusicAchieveItem>();
		for (int i = 0, size = achieveItems.size(); i < size; i++) {
			MusicAchieveItem achieveItem = achieveItems.get(i);
			if (achieveItem.isCompleted()) {
				items.add(insertIndex, achieveItem);
				insertIndex++;
			} else {
				items.add(achieveItem);
			}
		}
		return items;
	}

	/**
	 * Award view: only the bottom tab button stays visible, the stats page, the tab page and all
	 * four scroll layers are hidden, and the award page (window tag 3) is shown.
	 */
	final void showAwardPanel() {
		// hide all tab buttons
		for (CCNode child : getChild(0).getChild(0).getChildren()) {
			child.setVisible(false);
		}
		/** show award tab button */
		getChild(0).getChild(0).getChild(2).setVisible(true);
		getChild(0).getChild(1).setVisible(false);
		getChild(0).getChild(2).setVisible(false);
		getChild(1).setVisible(false);
		getChild(2).setVisible(false);
		getChild(3).setVisible(false);
		getChild(4).setVisible(false);

		getChild(0).getChild(3).setVisible(true);
	}

	/**
	 * Stats view: shows the top tab button and the stats page, and hides the tab page, every
	 * scroll layer and the award page. onEnter calls this, so the screen opens on this view.
	 */
	final void showAchievePanel() {
		// hide all tab buttons
		for (CCNode child : getChild(0).getChild(0).getChildren()) {
			child.setVisible(false);
		}
		getChild(0).getChild(0).getChild(0).setVisible(true);
		getChild(0).getChild(1).setVisible(true);
		getChild(0).getChild(2).setVisible(false);
		getChild(1).setVisible(false);
		getChild(2).setVisible(false);
		getChild(3).setVisible(false);
		getChild(4).setVisible(false);

		getChild(0).getChild(3).setVisible(false);
	}

	/**
	 * Tab view: shows the middle tab button and the tab page, and hides the stats page and the
	 * award page. It leaves the scroll layers alone; instead it replays a touch-end on
	 * selectedTab, so that tab's handler runs as if tapped.
	 */
	final void resetSelection() {
		// hide all tab buttons
		for (CCNode child : getChild(0).getChild(0).getChildren()) {
			child.setVisible(false);
		}
		getChild(0).getChild(0).getChild(1).setVisible(true);
		getChild(0).getChild(1).setVisible(false);
		getChild(0).getChild(2).setVisible(true);
		// The event passed is null, so the handler must not read it. selectedTab and its delegate
		// must be set, and the constructor sets both for the beat tab.
		selectedTab.getTouchDelegate().ccTouchesEnded(null);
		selectedTab.setSelected(true);
		getChild(0).getChild(3).setVisible(false);

	}

	@Override
	public void onEnter() {
		// The base onEnter runs first, then the view is reset to stats, so each entry into the
		// layer starts on that view whatever view was showing when it was left.
		super.onEnter();
		showAchievePanel();
	}

	@Override
	public void update(float delta) {
		// Splits the elapsed seconds into hours, minutes and seconds, with no zero padding. For
		// 3725: hours is 1, leaving 125, so minutes is 2 and seconds is 5, shown as "1:2:5".
		long timeElapsedInSeconds = GameTimeUtils.elapsedSeconds;
		// The cast applies to the long before the division, so the value is narrowed to int first.
		int hours = (int) timeElapsedInSeconds / 3600;
		timeElapsedInSeconds -= hours * 3600;
		int minutes = (int) timeElapsedInSeconds / 60;
		timeElapsedInSeconds -= minutes * 60;
		int seconds = (int) timeElapsedInSeconds;
		timeLabel.setString(new StringBuilder().append(hours).append(":")
				.append(minutes).append(":").append(seconds).toString());

	}

}
