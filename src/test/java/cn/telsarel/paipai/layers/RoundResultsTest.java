/*
 * Plays song 1 of the classic list with every note hit, then checks the results screen and the
 * song's and achievements' database rows. It also checks the total score kept in shared
 * preferences, and that the record and perfect badge survive an activity restart and show on the
 * song's list card. The static helpers dbInt, shows and texts read query results and walk the
 * cocos2d node tree, and other tests import them. openFirstSong and hitNext drive play through
 * taps, and drumX chooses a tap point that no big star covers.
 */
package cn.telsarel.paipai.layers;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;

import android.database.Cursor;

import org.cocos2d.nodes.CCLabel;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.nodes.CCTextureCache;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGRect;
import org.junit.Test;

import cn.telsarel.paipai.engine.achievement.AchievementManager;
import cn.telsarel.paipai.engine.musicmanager.MucicManager;
import cn.telsarel.paipai.nodes.CCScrollLayerCirl;
import cn.telsarel.paipaiadb.AppTestBase;

/** Results of a round (issue 6, job 5): shown, stored in the database and the encrypted settings, kept over a restart. */
public class RoundResultsTest extends AppTestBase {

	/**
	 * Returns column 0 of the first row. An empty result fails with the SQL as the message. The
	 * cursor is closed before returning.
	 */
	static int dbInt(String sql) {
		Cursor c = db().rawQuery(sql);
		assertTrue(sql, c.moveToFirst());
		int n = c.getInt(0);
		c.close();
		return n;
	}

	/**
	 * Searches depth first. Visibility is checked only on the matching sprite itself, so a visible
	 * sprite under a hidden parent still counts.
	 */
	static boolean shows(CCNode n, String image) {
		if (n instanceof CCSprite && n.getVisible() && ((CCSprite) n).getTexture() == CCTextureCache.sharedTextureCache().addImage(image))
			return true;
		for (CCNode c : n.getChildren())
			if (shows(c, image))
				return true;
		return false;
	}

	/**
	 * Appends the text of every CCLabel in depth-first order and returns the same list, so a call
	 * can start with a new list inline.
	 */
	static List<String> texts(CCNode n, List<String> out) {
		if (n instanceof CCLabel)
			out.add(String.valueOf(field(n, "string")));
		for (CCNode c : n.getChildren())
			texts(c, out);
		return out;
	}

	/** Main menu drum (left 256, right 768), then the centred song of the list. */
	PaiPaiLayer openFirstSong(float drumX) {
		startApp();
		tap(drumX, 180);
		runUntil(() -> layer() instanceof ListLayer);
		advance(500);
		tap(512, 320);
		runUntil(() -> layer() instanceof PaiPaiLayer);
		PaiPaiLayer g = (PaiPaiLayer) layer();
		// The guide check passes the round's mode, so the guide tap matches the list just opened.
		if (db().isFirstBoot(g.isAdvanced))
			tap(100, 550);
		return g;
	}

	/** Waits for the next unjudged note at the hit position and taps the drum. */
	void hitNext(PaiPaiLayer g) {
		// Bit 2 of a note's tag marks it unjudged. The wait ends once the first note is no more
		// than 4 px right of hitX.
		runUntil(() -> !g.flyingNotes.isEmpty() && (((CCSprite) g.flyingNotes.get(0)).getTag() & 2) == 2
				&& ((CCSprite) g.flyingNotes.get(0)).getPosition().x <= g.hitX + 4);
		tap(drumX(g), 90);
	}

	/** An x on the drum (at y 90) that no big star covers: a star may land over the drum by chance and take the tap. */
	static float drumX(PaiPaiLayer g) {
		CGRect drum = g.beatButton.getScreenBoundingBox();
		// Steps 10 px at a time. If every spot is covered, the loop still returns once x passes 20
		// px short of the drum's right edge, so it always ends.
		for (float x = drum.origin.x + 10;; x += 10) {
			boolean covered = false;
			for (CCNode c : g.getChildren())
				covered |= shows(c, "big_star.png") && CGRect.containsPoint(c.getScreenBoundingBox(), CGPoint.ccp(x, 90));
			if (!covered || x > drum.origin.x + drum.size.width - 20)
				return x;
		}
	}

	void toResults(PaiPaiLayer g) {
		runUntil(() -> g.onceMoreButton != null);
		// onceMoreButton appears at the round's end, and the 2.2 s let the results finish showing.
		advance(2200);
	}

	@Test
	public void roundResultsAreShownStoredAndKeptOverRestart() {
		PaiPaiLayer g = openFirstSong(256);
		assertEquals(1, g.levelIndex);
		// Waits for the start's check-in to be written, so that write cannot overwrite the points
		// set next.
		runUntil(() -> dbInt("select Progress from achievement where ID=3013") > 0); // the start's check-in is written
		db().saveAchievePoint(25);
		int songPoints = dbInt("select achievescore from musicinfo where _id=1");
		int before3001 = AchievementManager.getInstance().getAchieve(3001).getPoint();
		for (int n = 0; n < 12; n++)
			hitNext(g);
		assertEquals(2100, g.score); // 3 x 100, then 9 x 200 with the combo bonus
		toResults(g);

		assertEquals(100, g.accuracy);
		assertTrue(shows(g.scorePanel, "newrecord.png"));
		assertTrue(shows(g, "perfect.png"));
		runUntil(() -> texts(g, new ArrayList<String>()).contains("恭喜升级为彩虹鼓手2阶"));

		assertEquals(2100, dbInt("select HighScore from musicinfo where _id=1"));
		assertEquals(1, dbInt("select AllCombo from musicinfo where _id=1"));
		assertEquals(1, dbInt("select achieve from musicinfo where _id=1"));
		assertEquals(1, dbInt("select Progress from achievement where ID=3001"));
		assertEquals(1, dbInt("select Progress from achievement where ID=4002"));
		assertEquals(2100, db().getTotalScores());
		// The default equals the plain total, so a missing key also fails the next assertion.
		String stored = activity.getSharedPreferences("cn.telsarel.paipai.k.a", 0).getString("_key_total_scores", "2100");
		assertNotEquals("2100", stored); // encrypted
		// The expected points are the 25 set above, plus the song's achievescore, plus the points
		// of achievement 3001.
		assertEquals(25 + songPoints + before3001, db().getAchievePoint());
		assertEquals(2, db().getAchieveFinished());
		assertEquals(1, db().getPerfectCounter());

		// Tears the activity down fully, so the next start reloads everything from storage.
		controller.pause().stop().destroy();
		startApp();
		assertEquals(2100, MucicManager.getInstance().getMusicInfo(false, 1).highScore);
		assertTrue(AchievementManager.getInstance().getAchieve(3001).isCompleted());
		assertEquals(1, AchievementManager.getInstance().getAchieve(4002).getTodayProgress());
		tap(256, 180);
		runUntil(() -> layer() instanceof ListLayer);
		advance(500);
		CCScrollLayerCirl list = (CCScrollLayerCirl) field(layer(), "scrollLayer");
		// The centred card is the list child at the scroll layer's selectedIndex, read from
		// private fields.
		CCNode card = (CCNode) list.getChildren().get((Integer) field(list, "selectedIndex"));
		CCSprite high = (CCSprite) field(card, "highscoreSprite");
		assertTrue(high.getVisible());
		assertTrue(texts(high, new ArrayList<String>()).contains("2100"));
		assertTrue(shows(high, "listimages/perfect.png"));
	}
}
