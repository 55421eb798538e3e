/*
 * Drives the achievement screen with real taps in a Robolectric app and reads its scene tree by
 * child index. open reaches the screen from the main menu. shown() turns visibility into a string:
 * for example, "T-- P------" means the Total tab with its totals page. Each test puts stored
 * values in place before opening, so the screen reads them. The indices are the layout these tests
 * rely on. Background child 0 holds the tab strip, totals page, tab bar and award page at 0 to 3,
 * and the layer's children 1 to 4 are the four lists.
 */
package cn.telsarel.paipai.layers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.view.MotionEvent;


import org.cocos2d.nodes.ButtonSprite;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.nodes.CCTextureCache;
import org.cocos2d.nodes.SelectableSprite;
import org.cocos2d.opengl.CCTexture2D;
import org.cocos2d.types.CGRect;
import org.junit.Test;

import cn.telsarel.paipai.engine.achievement.AchievementManager;
import cn.telsarel.paipai.engine.achievement.AwardBean;
import cn.telsarel.paipai.engine.musicmanager.MucicManager;
import cn.telsarel.paipai.engine.musicmanager.MusicInfo;
import cn.telsarel.paipai.nodes.CustomSelectableSprite;
import cn.telsarel.paipai.nodes.MusicAchieveItem;
import cn.telsarel.paipai.utils.GameTimeUtils;
import cn.telsarel.paipaiadb.AppTestBase;

/** Issue 8: the achievement screen, reached from the main menu's rotated achievement button. */
public class AchieveScreenTest extends AppTestBase {

	/**
	 * Set by open; the helpers below read it, so open must run first.
	 */
	AchieveLayer a;

	/** Main menu, then the rotated achievement button at the lower left. */
	AchieveLayer open() {
		if (!(layer() instanceof MainLayer))
			startApp();
		tap(40, 90);
		// Waits for the scene switch, then runs 100 ms of frames before tests read the tree.
		runUntil(() -> layer() instanceof AchieveLayer);
		a = (AchieveLayer) layer();
		advance(100);
		return a;
	}

	void tapOn(CCNode n) {
		// Taps the centre of the node's on-screen box, then runs 50 ms so that the touch is
		// handled.
		CGRect r = n.getScreenBoundingBox();
		tap(r.origin.x + r.size.width / 2, r.origin.y + r.size.height / 2);
		advance(50);
	}

	/** The strip's three tab regions: Total at the top, Achievement in the middle, Award at the bottom. */
	void tab(int i) {
		tapOn(a.getChild(0).getChild(0).getChild(i));
	}

	static String text(CCNode label) {
		// Reads the label's private string field by reflection.
		return String.valueOf(field(label, "string"));
	}

	static boolean shows(CCNode n, String image) {
		// Compares texture identity, relying on the texture cache to return the same object for
		// the same path.
		return n instanceof CCSprite && ((CCSprite) n).getTexture() == CCTextureCache.sharedTextureCache().addImage("achieveimages/" + image);
	}

	/** Which of the tab buttons, totals page, tab bar, lists 1-4 and award page show. */
	String shown() {
		CCNode bg = a.getChild(0);
		StringBuilder s = new StringBuilder();
		// The three tab flags give T or -, then come P and B for the totals page and tab bar,
		// digits 1 to 4 for visible lists, and A for the award page.
		for (int i = 0; i < 3; i++)
			s.append(bg.getChild(0).getChild(i).getVisible() ? "T" : "-");
		s.append(' ').append(bg.getChild(1).getVisible() ? "P" : "-").append(bg.getChild(2).getVisible() ? "B" : "-");
		for (int i = 1; i <= 4; i++)
			s.append(a.getChild(i).getVisible() ? i : "-");
		return s.append(bg.getChild(3).getVisible() ? "A" : "-").toString();
	}

	@Test
	public void totalsShowStoredValuesAndPlayTimeRuns() {
		startApp();
		// The app is stopped before writing, so the restart loads these values fresh.
		controller.pause().stop().destroy();
		db().saveAchievePoint(150);
		db().saveAchieveFinished(7);
		db().saveTotalScores(1234567L);
		db().savePerfectCounter(9);
		db().saveGameTime(3725);
		startApp();
		open();
		assertEquals("T-- P------", shown());
		CCNode page = a.getChild(0).getChild(1);
		CCNode drummer = page.getChildren().get(0).getChildren().get(0).getChildren().get(0);
		assertTrue(shows(drummer, "rainbowDrummer.png"));
		assertEquals(4, drummer.getChildren().size());
		// The main menu's achievement check may add points for the start itself.
		assertTrue(db().getAchievePoint() >= 150 && db().getAchievePoint() < 200);
		// Below 200 points, the label shows the next target, for example 150/200.
		assertEquals(db().getAchievePoint() + "/200", text(page.getChildren().get(1).getChildren().get(0)));
		assertTrue(text(page.getChildren().get(2).getChildren().get(0)).startsWith("7/"));
		assertEquals("123", text(page.getChildren().get(3).getChildren().get(0)));
		assertEquals("9", text(page.getChildren().get(4).getChildren().get(0)));
		advance(400);
		long t = GameTimeUtils.elapsedSeconds;
		// 3725 stored seconds is 1 h 2 min 5 s, and the clock has run on since the start, so the
		// seconds field is elapsed minus 3720; for example, 3730 shows 1:2:10.
		assertEquals("1:2:" + (t - 3720), text(a.timeLabel));
		// Another 2.1 s must advance both the counter and the label.
		advance(2100);
		assertTrue(GameTimeUtils.elapsedSeconds > t);
		assertEquals("1:2:" + (GameTimeUtils.elapsedSeconds - 3720), text(a.timeLabel));
	}

	static CCNode firstLabel(CCNode n) {
		for (CCNode c : n.getChildren())
			if (c instanceof org.cocos2d.nodes.CCLabel)
				return c;
		return null;
	}

	@Test
	public void achievementTabOpensFourListsCompletedFirstAndDragScrolls() {
		startApp();
		// The third song is marked complete in memory only; the first list must still put it at
		// the top with its date.
		MusicInfo song = (MusicInfo) MucicManager.getInstance().getMusicList().get(2);
		song.setAchieve(true);
		song.setCompleteDate("2026-01-02");
		open();
		tab(1);
		assertEquals("-T- -B1----", shown());
		CCNode bar = a.getChild(0).getChild(2);
		String[] states = { "-T- -B1----", "-T- -B-2---", "-T- -B--3--", "-T- -B---4-" };
		// The bar buttons are tapped from 3 down to 0, so each tap switches away from the list
		// shown before, ending on list 1.
		for (int i = 3; i >= 0; i--) {
			tapOn(bar.getChildren().get(i));
			assertEquals(states[i], shown());
		}
		CCNode items = a.getChild(1).getChild(1);
		MusicAchieveItem first = (MusicAchieveItem) items.getChildren().get(0);
		assertTrue(first.isCompleted());
		assertFalse(((MusicAchieveItem) items.getChildren().get(1)).isCompleted());
		assertTrue(text(firstLabel(first)).startsWith(song.getMusicName()));
		assertTrue(shows(first.getChild(0).getChildren().get(0), "AchiCompleteIcon.png"));
		assertEquals("2026-01-02", text(first.getChild(1).getChildren().get(0)));

		// Ten moves of 20 pixels, 20 ms apart, drag 200 pixels in all; after release and 1.5 s,
		// the list's y must be more than 100 above its start.
		float y0 = items.getPosition().y;
		CGRect r = first.getScreenBoundingBox();
		float x = r.origin.x + r.size.width / 2, y = r.origin.y + r.size.height / 2;
		touch(MotionEvent.ACTION_DOWN, x, y);
		for (int k = 1; k <= 10; k++) {
			advance(20);
			touch(MotionEvent.ACTION_MOVE, x, y + 20 * k);
		}
		touch(MotionEvent.ACTION_UP, x, y + 200);
		advance(1500);
		assertTrue(items.getPosition().y > y0 + 100);
	}

	@Test
	public void specialCellsFlipToTheirDetails() {
		open();
		tab(1);
		// Tab bar button 2 shows list 3, which holds achievements 3006 and 3009.
		tapOn(a.getChild(0).getChild(2).getChildren().get(2));
		MusicAchieveItem c3006 = null, c3009 = null;
		for (CCNode n : a.getChild(3).getChild(1).getChildren()) {
			int id = ((MusicAchieveItem) n).getAchieveBean().getId();
			if (id == 3006)
				c3006 = (MusicAchieveItem) n;
			if (id == 3009)
				c3009 = (MusicAchieveItem) n;
		}
		tapOn(c3006);
		assertTrue(shows(c3006, "AchiCellW.png"));
		String songs = "";
		// The walk follows each label's first child and ends at a label with no children, joining
		// the song names in order.
		for (CCNode l = firstLabel(c3006); l != null; l = l.getChildren().isEmpty() ? null : l.getChildren().get(0))
			songs += text(l);
		String five = "";
		// The expected text joins songs 2, 3, 4, 7 and 10 with two spaces, with none before the
		// first.
		for (int id : new int[] { 2, 3, 4, 7, 10 })
			five += (id == 2 ? "" : "  ") + MucicManager.getInstance().getMusicInfo(false, id).getMusicName();
		assertEquals(five, songs);
		tapOn(c3009);
		boolean progress = false;
		// The 3009 details must hold a label that begins with 已完成：, then today's progress and a
		// slash.
		for (CCNode l : c3009.getChildren())
			progress |= l instanceof org.cocos2d.nodes.CCLabel && text(l).startsWith("已完成：" + c3009.getAchieveBean().getTodayProgress() + "/");
		assertTrue(progress);
		// A second tap flips the cell back to the normal image.
		tapOn(c3009);
		assertTrue(shows(c3009, "AchiCell.png"));

		// Any other cell redraws in place: its labels are replaced, not piled up.
		MusicAchieveItem c3001 = null;
		for (CCNode n : a.getChild(3).getChild(1).getChildren())
			if (((MusicAchieveItem) n).getAchieveBean().getId() == 3001)
				c3001 = (MusicAchieveItem) n;
		int cell = c3001.getChildren().size(), icon = c3001.getChild(1).getChildren().size();
		c3001.refresh();
		assertEquals(cell, c3001.getChildren().size());
		assertEquals(icon, c3001.getChild(1).getChildren().size());
	}

	/**
	 * An empty image name skips that image; a toggle without a selected image keeps showing its normal
	 * one; a slot removed from the award page takes no more touches.
	 */
	@Test
	public void awardNodesWithoutSomeImagesAndRemovedSlots() {
		startApp();
		open();
		tab(2);
		CCNode page = a.getChild(0).getChild(3);
		// Five empty image names leave the grid image as the only child.
		CustomSelectableSprite plain = CustomSelectableSprite.create("achieveimages/AwardGrid.png", "", "", "", "", "");
		assertEquals(1, plain.getChildren().size());

		SelectableSprite toggle = SelectableSprite.createInstance("achieveimages/AwardOK.png", "");
		toggle.setPosition(300, 300);
		page.addChild(toggle);
		CCTexture2D normal = toggle.getTexture();
		// Selecting must work with an empty selected image and keep the same normal texture
		// object.
		tapOn(toggle);
		assertTrue(toggle.getIsSelected());
		assertSame(normal, toggle.getTexture());

		CCNode grid = page.getChildren().get(1);
		CCNode slot = grid.getChildren().get(1);
		// The slot is removed with cleanup; tapping where it lay must not make it the current
		// selection.
		grid.removeChild(slot, true);
		tapOn(slot); // where the detached slot now lies
		assertNotSame(slot, CustomSelectableSprite.getCurrent());
	}

	@Test
	public void earnedAwardToggledHereDecoratesTheNextGame() {
		startApp();
		// Award 5 is earned but not in use and award 2 is locked; both are saved before the screen
		// opens, so it reads them.
		AwardBean snow = AchievementManager.getInstance().getAward(5);
		snow.setOpen(true);
		snow.setUse(false);
		snow.update();
		AwardBean bell = AchievementManager.getInstance().getAward(2);
		bell.setOpen(false);
		bell.update();
		open();
		tab(2);
		assertEquals("--T ------A", shown());
		CCNode cell = a.getChild(0).getChild(3).getChild(0);
		CCNode grid = a.getChild(0).getChild(3).getChildren().get(1);
		// Grid slot 3 holds award 5 (see the slot map in topTierShowsMaxAndGridMapsSlotsToAwards),
		// so its name and description fill the detail cell and its use toggle shows.
		tapOn(grid.getChildren().get(3));
		assertEquals("小铃铛", text(cell.getChild(0)));
		assertEquals("(铃声响起奖励)", text(cell.getChild(1)));
		assertTrue(cell.getChild(2).getVisible());
		// Each tap on the toggle flips award 5's Use column: 1, then 0, then 1.
		tapOn(cell.getChild(2));
		assertEquals(1, use(5));
		tapOn(cell.getChild(2));
		assertEquals(0, use(5));
		tapOn(cell.getChild(2));
		assertEquals(1, use(5));
		// Slot 1 holds award 2, which is locked, so its toggle hides and a tap there leaves Use at
		// 0.
		tapOn(grid.getChildren().get(1));
		assertFalse(cell.getChild(2).getVisible());
		tapOn(cell.getChild(2));
		assertEquals(0, use(2));
		tab(0);
		assertEquals("T-- P------", shown());

		// Leaves with award 5 in use; the classic song's castle sprite must then carry a snow3
		// child.
		activity.onBackPressed();
		runUntil(() -> layer() instanceof MainLayer);
		openClassicSong();
		boolean snowy = false;
		for (CCNode n : layer().getChildren())
			if (n instanceof CCSprite && ((CCSprite) n).getTexture() == CCTextureCache.sharedTextureCache().addImage("castle.png"))
				for (CCNode c : n.getChildren())
					snowy |= ((CCSprite) c).getTexture() == CCTextureCache.sharedTextureCache().addImage("snow3.png");
		assertTrue(snowy);
	}

	@Test
	public void topTierShowsMaxAndGridMapsSlotsToAwards() {
		startApp();
		// At 3000 points the drummer gets a fifth child, and the points label drops its target for
		// a Max image child.
		db().saveAchievePoint(3000);
		open();
		CCNode page = a.getChild(0).getChild(1);
		CCNode drummer = page.getChildren().get(0).getChildren().get(0).getChildren().get(0);
		assertTrue(shows(drummer, "sunDrummer.png"));
		assertEquals(5, drummer.getChildren().size());
		CCNode points = page.getChildren().get(1).getChildren().get(0);
		assertEquals(db().getAchievePoint() + "/", text(points));
		assertTrue(shows(points.getChildren().get(0), "Max.png"));

		CCNode grid = a.getChild(0).getChild(3).getChildren().get(1);
		// Grid slots 0 to 3 hold awards 1, 2, 3 and 5, and slots 4 to 9 show the closed image.
		int[] awards = { 1, 2, 3, 5 };
		for (int i = 0; i < 10; i++) {
			CCNode slot = grid.getChildren().get(i);
			if (i < 4)
				assertSame(AchievementManager.getInstance().getAward(awards[i]), ((CustomSelectableSprite) slot).getAward());
			else
				assertTrue(shows(slot.getChildren().get(0), "AwardClose.png"));
		}
	}

	static int use(int award) {
		// Reads the award's Use flag straight from the table; the row must exist.
		Cursor c = db().rawQuery("select Use from award where ID=" + award);
		c.moveToFirst();
		int u = c.getInt(0);
		c.close();
		return u;
	}

	/** The i-th drifting back button: 0 grows in at once at the right, 1 after 11.5 s at the left. */
	CCNode back(int i) {
		// Only exact ButtonSprite instances count, so subclasses are skipped; i-- picks the i-th
		// one found.
		for (CCNode n : a.getChildren())
			if (n.getClass() == ButtonSprite.class && i-- == 0)
				return n;
		return null;
	}

	@Test
	public void driftingBackButtonsReturnToTheMainMenu() {
		open();
		// 1.2 s lets button 0 grow in; 12.6 s passes the 11.5 s before button 1 appears.
		advance(1200);
		tapOn(back(0));
		runUntil(() -> layer() instanceof MainLayer);
		open();
		advance(12600);
		tapOn(back(1));
		runUntil(() -> layer() instanceof MainLayer);
		open();
		// The hardware back key also returns to the menu.
		activity.onBackPressed();
		runUntil(() -> layer() instanceof MainLayer);
	}
}
