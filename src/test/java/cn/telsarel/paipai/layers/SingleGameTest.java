package cn.telsarel.paipai.layers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.cocos2d.nodes.ButtonSprite;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.nodes.CCTextureCache;
import org.cocos2d.sound.SoundEngine;
import org.cocos2d.types.CGRect;
import org.junit.Test;

import cn.telsarel.paipai.db.CustomDbHelper;
import cn.telsarel.paipai.engine.achievement.AchievementManager;
import cn.telsarel.paipaiadb.AppTestBase;

/** Jobs 2 and 4: the classic single game on song 1 (notes at 4, 6, ..., 22, 24.5, 26 s; lamps 10-16 s), pause and end menus. */
public class SingleGameTest extends AppTestBase {

	/**
	 * Set by play and playNextCard. The tests read and write its fields directly.
	 */
	PaiPaiLayer g;

	/** Main menu's left drum, the classic list, the centred song 1, the first-play guide if shown. */
	PaiPaiLayer play() {
		startApp();
		g = openClassicSong();
		// If play has not started after 600 ms, the guide is waiting for a touch.
		advance(600);
		if (!g.playing)
			tap(100, 550); // the first-play guide
		return g;
	}

	/** From a song list: the next card to the middle, its song, the first-play guide if shown. */
	void playNextCard() {
		advance(500);
		tap(812, 320);
		advance(600);
		tap(512, 320);
		runUntil(() -> layer() instanceof PaiPaiLayer);
		g = (PaiPaiLayer) layer();
		advance(600);
		if (!g.playing)
			tap(100, 550); // the first-play guide
	}

	/** The first note still to be judged (bit 2), or null. */
	CCSprite head() {
		// Goes in flyingNotes order, so it returns the earliest unjudged note.
		for (Object o : g.flyingNotes)
			if ((((CCSprite) o).getTag() & 2) != 0)
				return (CCSprite) o;
		return null;
	}

	float headX() {
		CCSprite n = head();
		// 9999 with no note, so headX() < x keeps waiting.
		return n == null ? 9999 : n.getPosition().x;
	}

	void drumAt(float x) {
		// x is where the head note is when the drum is hit; the hit windows below are measured
		// from hitX.
		runUntil(() -> headX() < x);
		drum();
	}

	void drum() {
		tap(RoundResultsTest.drumX(g), 90);
	}

	/** Stops the next note where it is. */
	CCSprite frozenNote() {
		runUntil(() -> head() != null);
		CCSprite n = head();
		// With its actions stopped the note stays where place puts it, and it can be judged again
		// and again.
		n.stopAllActions();
		return n;
	}

	void place(CCSprite n, float d) {
		// Tag 2 puts the unjudged bit back and shows the note again after a hit judged it.
		n.setTag(2);
		n.setVisible(true);
		n.setPosition(g.hitX + d, n.getPosition().y);
	}

	/**
	 * Counts direct children only. A sprite is counted once for each listed image it shows.
	 */
	static int shown(CCNode parent, String... images) {
		int n = 0;
		for (CCNode c : parent.getChildren())
			for (String image : images)
				if (c instanceof CCSprite && ((CCSprite) c).getTexture() == CCTextureCache.sharedTextureCache().addImage(image))
					n++;
		return n;
	}

	static int pos() {
		return SoundEngine.sharedEngine().getCurrentSoundPosition();
	}

	void tapOn(CCNode n) {
		CGRect r = n.getScreenBoundingBox();
		tap(r.origin.x + r.size.width / 2, r.origin.y + r.size.height / 2);
	}

	static final String[] BALLOONS = { "balloon_blue.png", "balloon_blue2.png", "balloon_green.png", "balloon_pur.png", "balloon_yellow.png" };

	@Test
	public void classicRoundFromGuideToEnd() {
		startApp();
		CustomDbHelper.getInstance().saveFirstBootNormal(true); // as on a first install
		g = openClassicSong();
		advance(3000); // the guide waits for a touch
		assertFalse(g.playing);
		assertTrue(g.flyingNotes.isEmpty());
		// Three balloons are up before play starts; more rise after hits.
		assertEquals(3, shown(g, BALLOONS));
		tap(100, 550);
		assertTrue(g.playing);

		drumAt(300); // far too early: ignored
		assertEquals(0, g.score + shown(g, "cool.png", "good.png", "miss.png"));
		drumAt(110); // the note at 4 s, on time
		assertEquals(100, g.score);
		assertEquals(1, shown(g, "cool.png"));
		drumAt(155); // 6 s, a little early
		assertEquals(160, g.score);
		assertEquals(1, shown(g, "good.png"));
		drumAt(170); // 8 s, early at the edge
		assertEquals(160, g.score);
		assertEquals(1, shown(g, "miss.png"));
		assertFalse(g.perfect);
		assertTrue(shown(g, BALLOONS) > 3);

		runUntil(() -> pos() > 11000); // 10 s passes untouched: a miss; the lamps are lit
		assertEquals(1, shown(g, "miss.png"));
		assertEquals(16, shown(g.beatButton, "nihongdeng.png"));
		for (int i = 0; i < 8; i++)
			drumAt(100);
		assertEquals(0, shown(g.beatButton, "nihongdeng.png"));
		// 160 + 3 x 100 + 5 x 200 = 1460.
		assertEquals(1460, g.score); // 160, then 3 x 100 and 5 x 200 from the fourth hit in a row
		assertEquals(8, g.comboCount);
		assertTrue(g.comboSprite.getVisible());

		float cloud = g.cloudFrontA.getPosition().x;
		runUntil(() -> g.onceMoreButton != null); // the end of the song
		assertTrue(g.cloudFrontA.getPosition().x > cloud); // the clouds came round again
		assertFalse(CustomDbHelper.getInstance().isFirstBoot(false));
		// Accuracy points are 100 + 60 + 0 + 8 x 100 = 960. The combo bonus does not count toward
		// them.
		assertEquals(80, g.accuracy); // 960 / 12
		advance(2100);
		tapOn(g.backToMenuButton);
		runUntil(() -> layer() instanceof ListLayer);
		// State 1 is the song list.
		assertEquals(1, SceneManager.getInstance().getState());
	}

	@Test
	public void pauseContinueRestartBackAndEndMenu() {
		play();
		drumAt(110);
		assertEquals(100, g.score);
		runUntil(() -> headX() < 600);
		tap(984, 409); // the pause button
		advance(600);
		assertTrue(g.paused);
		assertTrue(g.isMenuShown());
		float x = headX();
		int p = pos();
		advance(1000); // notes and music stand still
		assertEquals(x, headX(), 0);
		assertEquals(p, pos());

		tap(512, 300); // continue: 3, 2, 1, go
		advance(2500);
		// The countdown takes longer than 2.5 s, and play stays paused until it ends.
		assertTrue(g.paused);
		assertEquals(1, shown(g, "one.png"));
		runUntil(() -> !g.paused);
		assertTrue(g.playing);
		advance(200);
		assertTrue(headX() < x);
		assertTrue(pos() > p);

		activity.onBackPressed(); // Back pauses as well
		advance(600);
		assertTrue(g.isMenuShown());
		tap(512, 200); // restart
		advance(100);
		assertFalse(g.paused);
		assertEquals(0, g.score);
		// The music starts from the beginning again.
		assertTrue(pos() < 200);
		assertTrue(g.flyingNotes.isEmpty());

		runUntil(() -> g.onceMoreButton != null);
		advance(2100);
		tapOn(g.onceMoreButton); // one more time
		advance(100);
		assertTrue(g.playing);
		assertTrue(pos() < 200);
		// The button is taken off the layer, but the field keeps it.
		assertNull(g.onceMoreButton.getParent());
		drumAt(110);
		assertEquals(100, g.score);

		tap(984, 409);
		advance(600);
		tap(512, 100); // back to the list, the song centred
		runUntil(() -> layer() instanceof ListLayer);
		assertEquals(1, SceneManager.getInstance().getState());
	}

	@Test
	public void backDuringTheCountdownPausesAgainAndBackOnTheMenuContinues() {
		play();
		drumAt(110);
		tap(984, 409); // the pause button
		advance(600);
		activity.onBackPressed(); // Back on the menu continues: 3, 2, 1, go
		advance(800);
		assertFalse(g.isMenuShown());
		int p = pos();
		activity.onBackPressed(); // Back during the countdown pauses again
		advance(600);
		assertTrue(g.paused && g.isMenuShown());
		// 4.5 s is longer than any countdown, so a countdown still running would resume the music.
		advance(4500); // no countdown is left to run
		assertEquals(p, pos());
		activity.onBackPressed();
		runUntil(() -> !g.paused);
		assertTrue(pos() - p < 200); // the song goes on where it stopped
		assertEquals(100, g.score);
	}

	@Test
	public void restartFromThePauseMenuTurnsTheSunAgain() {
		play();
		runUntil(() -> pos() > 1000);
		tap(984, 409);
		advance(600);
		tap(512, 200); // restart
		advance(3000);
		CCSprite sun = (CCSprite) field(g, "sunSprite"), face = (CCSprite) field(g, "sunFace");
		// After 3 s the sun has turned again. The face turns the other way, so it stays upright.
		assertTrue(sun.getRotation() < -3);
		assertEquals(-sun.getRotation(), face.getRotation(), 0.01);
	}

	@Test
	public void hitWindowsByDistanceFromTheDrumPoint() {
		play();
		CCSprite n = frozenNote();
		// distance from the hit point, points scored (-1: ignored)
		float[][] cases = { { 41, 100 }, { -41, 100 }, { 42, 60 }, { -69, 60 }, { 70, 0 }, { -79, 0 }, { 80, -1 }, { -80, -1 } };
		for (float[] c : cases) {
			place(n, c[0]);
			// A zero streak keeps the scores at their base values.
			g.comboCount = 0; // no combo bonus
			int score = g.score, feedback = shown(g, "cool.png", "good.png", "miss.png");
			drum();
			assertEquals("at " + c[0], score + Math.max(0, (int) c[1]), g.score);
			assertEquals("at " + c[0], feedback + (c[1] < 0 ? 0 : 1), shown(g, "cool.png", "good.png", "miss.png"));
			// An ignored tap leaves the note unjudged.
			assertEquals("at " + c[0], c[1] < 0, (n.getTag() & 2) != 0);
		}
	}

	@Test
	public void comboTiersAndMissEndsCombo() {
		play();
		CCSprite n = frozenNote();
		// A streak of 4 gives tier 0, 16 tier 1, 30 tier 2, 60 tier 3.
		int[][] cases = { { 3, 0 }, { 15, 1 }, { 29, 2 }, { 59, 3 } }; // streak before a cool, tier after it
		for (int[] c : cases) {
			g.comboCount = c[0];
			place(n, 0);
			drum();
			assertEquals(c[1], g.combo);
			assertTrue(g.comboSprite.getVisible());
			assertEquals(CCTextureCache.sharedTextureCache().addImage("combo" + c[1] + ".png"), g.comboSprite.getTexture());
			// The combo label is 42 px wide for each digit of the new streak.
			assertEquals(String.valueOf(c[0] + 1).length() * 42, g.comboLabel.getContentSize().width, 0);
		}
		float frame = g.flowerSprite.getTextureRect().origin.x;
		// After the last case the streak is 60, past the 16 where the flowers start to turn.
		advance(250); // the flowers turn since the 16th
		assertNotEquals(frame, g.flowerSprite.getTextureRect().origin.x, 0);
		place(n, 60); // good keeps the combo
		drum();
		// A good adds to the streak: 60 + 1.
		assertEquals(61, g.comboCount);
		place(n, 75); // miss ends it
		drum();
		assertEquals(0, g.comboCount);
		assertFalse(g.comboSprite.getVisible());
		frame = g.flowerSprite.getTextureRect().origin.x;
		advance(250);
		assertEquals(frame, g.flowerSprite.getTextureRect().origin.x, 0);
	}

	/** Hits the held note until a new big star jumps up. */
	ButtonSprite nextStar(CCSprite n, java.util.Set<CCNode> seen) {
		// A star comes up only by chance, so this gives up after 200 hits.
		for (int i = 0; i < 200; i++) {
			place(n, 0);
			drum();
			for (CCNode c : g.getChildren())
				if (c instanceof ButtonSprite && ((ButtonSprite) c).getTexture() == CCTextureCache.sharedTextureCache().addImage("big_star.png") && seen.add(c))
					return (ButtonSprite) c;
		}
		throw new AssertionError("no star");
	}

	@Test
	public void bigStarsScoreOnceAndEarnAchievementsAndAward() {
		play();
		CCSprite n = frozenNote();
		java.util.Set<CCNode> seen = new java.util.HashSet<CCNode>();
		ButtonSprite star = null;
		for (int k = 1; k <= 5; k++) {
			star = nextStar(n, seen);
			tapOn(star);
			// Each star adds 2200, held in pendingScore until it reaches the score.
			assertEquals(2200 * k, g.pendingScore);
			assertTrue(AchievementManager.getInstance().getAchieve(3007).isCompleted());
			// 3007 completes with the first star, 3008 with the fifth.
			assertEquals(k == 5, AchievementManager.getInstance().getAchieve(3008).isCompleted());
		}
		tapOn(star); // a star counts once
		assertEquals(11000, g.pendingScore);
		assertTrue(AchievementManager.getInstance().getAward(2).isOpen());
		int score = g.score;
		advance(1000); // the stars fly to the score
		assertEquals(score + 11000, g.score);
		assertEquals(0, g.pendingScore);
	}

	@Test
	public void starAfterARainbowShowsTheScoreExplosionAgain() {
		startApp();
		tap(768, 180); // the rainbow list's song 2
		runUntil(() -> layer() instanceof ListLayer);
		playNextCard();
		runUntil(() -> RainbowGameTest.rainbowState(g) == 2);
		runUntil(() -> RainbowGameTest.rainbowState(g) != 2);
		advance(2000); // the rainbow's sum lands on the score
		tapOn(nextStar(frozenNote(), new java.util.HashSet<CCNode>()));
		advance(1000);
		// After the rainbow's sum has landed, a star's sum must put the explosion back on the
		// layer.
		assertSame(g, g.explosion.getParent());
	}

	@Test
	public void coolStreaksOnHardSongsEarnAchievements() {
		play(); // song 1 is easy (difficulty 1)
		CCSprite n = frozenNote();
		// 9 + 1 = 10 cools in a row, not enough for 3004 on an easy song.
		g.coolStreak = 9;
		place(n, 0);
		drum();
		assertEquals(10, g.coolStreak);
		assertFalse(AchievementManager.getInstance().getAchieve(3004).isCompleted());

		tap(984, 409); // to the list and song 2 (difficulty 8)
		advance(600);
		tap(512, 100);
		runUntil(() -> layer() instanceof ListLayer);
		playNextCard(); // with the guide again: song 1 was left before its end
		n = frozenNote();
		g.coolStreak = 9;
		place(n, 0);
		drum();
		assertTrue(AchievementManager.getInstance().getAchieve(3004).isCompleted());
		assertTrue(g.achieveShowing);
		// 99 + 1 = 100 cools in a row completes 3005.
		g.coolStreak = 99;
		place(n, 0);
		drum();
		assertTrue(AchievementManager.getInstance().getAchieve(3005).isCompleted());
		place(n, 60); // a good breaks the streak
		drum();
		assertEquals(0, g.coolStreak);
	}

	@Test
	public void songEndsWhenMusicEndsAndWaitsForLiveStars() {
		play();
		// The music is near its end and only one note is still out.
		runUntil(() -> g.endWhenEmpty && g.flyingNotes.size() == 1); // only the last note is on its way
		CCSprite n = frozenNote();
		ButtonSprite star = nextStar(n, new java.util.HashSet<CCNode>());
		star.stopAllActions(); // a star still in the air
		// Play stops when the last note leaves, but the results wait for the music to end and for
		// the stars still flying.
		g.resetYinfu(n); // the last note leaves
		assertFalse(g.playing);
		runUntil(() -> pos() > 35000);
		assertNull(g.onceMoreButton); // the music plays on
		runUntil(() -> g.endPending);
		advance(500);
		assertNull(g.onceMoreButton);
		// The last star landing brings up the results at once and clears endPending.
		g.removeBigStar(star); // the star lands
		assertNotNull(g.onceMoreButton);
		assertFalse(g.endPending);
	}
}
