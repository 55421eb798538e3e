package cn.telsarel.paipai.nodes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import android.view.MotionEvent;

import org.cocos2d.nodes.CCNode;
import org.cocos2d.sound.SoundEngine;
import org.cocos2d.types.CGRect;
import org.junit.Test;

import cn.telsarel.paipai.engine.AppEngine;
import cn.telsarel.paipai.engine.musicmanager.MucicManager;
import cn.telsarel.paipai.layers.ListLayer;
import cn.telsarel.paipai.layers.MainLayer;
import cn.telsarel.paipai.layers.PaiPaiLayer;
import cn.telsarel.paipai.layers.SceneManager;
import cn.telsarel.paipaiadb.AppTestBase;

/** Job 1: the classic song list (ListLayer, CCScrollLayerCirl, MusicListItem). */
public class SongListTest extends AppTestBase {

	/** The selected card of the carousel: it must sit at the centre of the screen. */
	static MusicListItem centred() {
		// These helpers read private state by reflection, so renaming scrollLayer, selectedIndex,
		// selected or musicInfo in the app breaks them only at run time.
		CCScrollLayerCirl list = (CCScrollLayerCirl) field(layer(), "scrollLayer");
		MusicListItem item = (MusicListItem) list.getChildren().get((Integer) field(list, "selectedIndex"));
		CGRect r = item.getScreenBoundingBox();
		// 512 is the centre of the 1024-wide screen; the delta of 1 absorbs float rounding of the
		// bounding box.
		assertEquals(512, r.origin.x + r.size.width / 2, 1);
		assertTrue((Boolean) field(item, "selected"));
		return item;
	}

	static int song(MusicListItem item) {
		return ((cn.telsarel.paipai.engine.musicmanager.MusicInfo) field(item, "musicInfo")).musicId;
	}

	/** The song the sound engine plays now. */
	static int preview() {
		return (Integer) field(SoundEngine.sharedEngine(), "current");
	}

	static boolean highScoreShown(MusicListItem item) {
		return ((CCNode) field(item, "highscoreSprite")).getVisible();
	}

	void openList() {
		tap(256, 180); // the left drum of the main menu
		// The extra 100 ms lets the cards settle after the list scene is reached.
		runUntil(() -> layer() instanceof ListLayer && SceneManager.getInstance().getState() == 1);
		advance(100);
	}

	void tapCentreOf(CCNode n) {
		CGRect r = n.getScreenBoundingBox();
		tap(r.origin.x + r.size.width / 2, r.origin.y + r.size.height / 2);
	}

	@Test
	public void carouselPreviewsPicksAndStartsASong() {
		startApp();
		// The high score is set before the list opens so the first card shows it; song 2 has none,
		// so its sprite stays hidden.
		MucicManager.getInstance().getMusicInfo(false, 1).highScore = 4321;
		openList();
		assertEquals(1, song(centred()));
		assertEquals(AppEngine.getInstance().getResourceId(1), preview());
		assertTrue(highScoreShown(centred()));

		// 812 lies 300 to the right of the centre at 512, on the neighbouring card; 600 ms covers
		// the slide.
		tap(812, 320); // the card right of the centre comes to the centre
		advance(600);
		assertEquals(2, song(centred()));
		assertEquals(AppEngine.getInstance().getResourceId(2), preview());
		assertFalse(highScoreShown(centred()));

		// Moving 100 px within 16 ms counts as a fling and moves one card on; the same 100 px
		// spread over 400 ms in the test below only snaps back.
		touch(MotionEvent.ACTION_DOWN, 512, 320); // a quick fling to the left: one card on
		advance(16);
		touch(MotionEvent.ACTION_MOVE, 412, 320);
		touch(MotionEvent.ACTION_UP, 412, 320);
		advance(1500);
		assertEquals(3, song(centred()));
		assertEquals(AppEngine.getInstance().getResourceId(3), preview());

		tap(512, 320); // releasing on the centred card starts its song
		runUntil(() -> layer() instanceof PaiPaiLayer);
		assertEquals(2, SceneManager.getInstance().getState());
		assertEquals(3, field(layer(), "levelIndex"));
	}

	@Test
	public void moreBackButtonsAndBackKeyReturnToMainMenu() {
		startApp();
		openList();
		// 1200 and 12700 ms follow the list's button animation timeline; retime them if that
		// animation changes.
		advance(1200); // the right button has grown and starts its slide
		tapCentreOf((CCNode) field(layer(), "moreBackRight"));
		runUntil(() -> layer() instanceof MainLayer);
		assertEquals(0, SceneManager.getInstance().getState());

		openList();
		advance(12700); // the left button's turn
		tapCentreOf((CCNode) field(layer(), "moreBackLeft"));
		runUntil(() -> layer() instanceof MainLayer);

		openList();
		activity.onBackPressed();
		runUntil(() -> layer() instanceof MainLayer);
		assertEquals(0, SceneManager.getInstance().getState());
	}

	@Test
	public void carouselIsEndlessAndShortDragSnapsBack() {
		startApp();
		openList();
		int last = MucicManager.getInstance().getMusicList().size();
		// 212 lies 300 to the left of the centre; on the endless carousel that card holds the last
		// song.
		tap(212, 320); // left of the first song is the last one
		advance(600);
		assertEquals(last, song(centred()));

		touch(MotionEvent.ACTION_DOWN, 512, 320); // a slow drag of a third of a card
		advance(200);
		touch(MotionEvent.ACTION_MOVE, 462, 320);
		advance(200);
		touch(MotionEvent.ACTION_MOVE, 412, 320);
		touch(MotionEvent.ACTION_UP, 412, 320);
		advance(600);
		assertEquals(last, song(centred()));

		touch(MotionEvent.ACTION_DOWN, 512, 320); // a fling past the last song comes to the first
		advance(16);
		touch(MotionEvent.ACTION_MOVE, 412, 320);
		touch(MotionEvent.ACTION_UP, 412, 320);
		advance(1500);
		assertEquals(1, song(centred()));
	}
}
