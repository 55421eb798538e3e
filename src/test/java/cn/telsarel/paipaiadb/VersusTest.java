package cn.telsarel.paipaiadb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCLabelAtlas;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.nodes.CCTextureCache;
import org.cocos2d.sound.SoundEngine;
import org.cocos2d.types.CGRect;
import org.cocos2d.types.ccColor4F;
import org.junit.Test;

import cn.telsarel.paipai.layers.ListLayer;
import cn.telsarel.paipai.layers.SceneManager;
import cn.telsarel.paipai.layers.VSLayer;

/**
 * Versus mode on a 1024x600 tablet: the left player's drum sits at the right edge, the right
 * player's at the left edge; song 1 (twelve notes at 4, 6, ..., 22, 24.5, 26 s) is the one in the middle of the list.
 * A note takes the beat file's lead time (2 s) from the top of its track to the target line, 50 px
 * from the player's edge (left: y falls to 50, right: y rises to 550).
 */
public class VersusTest extends AppTestBase {
	/**
	 * Drum points: 921.6 and 102.4 are 90% and 10% of the 1024 px width, and 300 is half the 600
	 * px height. multi() flips y for Android.
	 */
	static final float LEFT_X = 921.6f, RIGHT_X = 102.4f, DRUM_Y = 300;

	VSLayer vs;

	/** Main menu, classic list, "vs", the song in the middle: the versus board. */
	void enterVersus() {
		enterVersus(false);
	}

	/** The same with the next card (song 2) moved to the middle first. */
	void enterVersus(boolean next) {
		startApp();
		tap(256, 180);
		runUntil(() -> layer() instanceof ListLayer);
		tap(230, 70);
		runUntil(() -> ListLayer.versusMode && node(layer(), "singleButton").getVisible());
		if (next) {
			tap(812, 320);
			// Gives the move 600 ms to finish, so the next tap hits song 2 in the middle.
			advance(600);
		}
		tap(512, 300);
		runUntil(() -> SceneManager.getInstance().getState() == 4 && layer() instanceof VSLayer);
		vs = (VSLayer) layer();
	}

	@Test
	public void versusRoundFromListToGameOverAndBack() {
		enterVersus();
		// Both hit the first six notes with two fingers at once; then only the left player plays.
		for (int i = 0; i < 12; i++) {
			untilLeft(y -> y <= 60);
			// fed from the beat file with its lead time: each note reaches the drum on its beat
			assertEquals(i == 10 ? 24550 : 4050 + 2000 * i, SoundEngine.sharedEngine().getCurrentSoundPosition(), 100);
			if (i < 6)
				bothDrums();
			else
				tap(LEFT_X, DRUM_Y);
		}
		// The last note lands at 26 s, and 26 + 14.5 passes the 40 s end.
		advance(14500); // the song plays on to its end (40 s)
		runUntil(() -> node(vs, "backToMenuLeft") != null && node(vs, "backToMenuLeft").getVisible());
		// A cool is 100, doubled from the fourth in a row: 3 * 100 + 9 * 200 and 3 * 100 + 3 * 200.
		assertEquals(2100, vs.leftScore);
		assertEquals(900, vs.rightScore);
		CCNode left = node(vs, "leftBeatButton"), right = node(vs, "rightBeatButton");
		assertEquals(List.of("win.png", "beat_face1.png"), images(left, "win.png", "lose.png", "beat_face1.png", "beat_face_lose.png"));
		assertEquals(List.of("lose.png", "beat_face_lose.png"), images(right, "win.png", "lose.png", "beat_face1.png", "beat_face_lose.png"));
		assertEquals(List.of("2100", "900"), scores(left));
		assertEquals(List.of("900", "2100"), scores(right));

		tap(682, 360); // left player's "back to menu"
		runUntil(() -> layer() instanceof ListLayer && node(layer(), "singleButton").getVisible());
		assertTrue(ListLayer.versusMode);
		assertEquals(1, SceneManager.getInstance().getState());
		tap(230, 70); // "single"
		assertFalse(ListLayer.versusMode);
		assertTrue(node(layer(), "vsButton").getVisible());
	}

	@Test
	public void eachSideIsJudgedOnItsOwn() {
		enterVersus();
		// Note 1: right taps 60-65 px before the target (good), left on it (cool).
		untilRight(y -> y >= 485);
		tap(RIGHT_X, DRUM_Y);
		untilLeft(y -> y <= 60);
		tap(LEFT_X, DRUM_Y);
		// A good gives 60 and a cool 100; each side has a combo of one.
		assertEquals(List.of(100, 60, 1, 1), state());
		assertTrue(shown("good.png") && shown("cool.png"));
		// Note 2: left taps 70-80 px early (miss), right on the target (cool).
		untilLeft(y -> y <= 129);
		tap(LEFT_X, DRUM_Y);
		assertTrue(shown("miss.png"));
		untilRight(y -> y >= 540);
		tap(RIGHT_X, DRUM_Y);
		// Left keeps its 100 and loses its combo; right has 60 + 100.
		assertEquals(List.of(100, 160, 0, 2), state());
		assertFalse(vs.leftActive);
		// Note 3: right taps while the note is still far off (no effect) and lets it run off
		// the track (a miss); left scores cool again.
		untilRight(y -> y >= 300);
		tap(RIGHT_X, DRUM_Y);
		untilLeft(y -> y <= 60);
		tap(LEFT_X, DRUM_Y);
		// Left has 100 + 100; right's early tap changed nothing.
		assertEquals(List.of(200, 160, 1, 2), state());
		advance(500);
		assertEquals(List.of(200, 160, 1, 0), state());
		assertFalse(vs.rightActive);
	}

	@Test
	public void comboTierChangesOnlyTheScoringSide() {
		enterVersus(true);
		// Song 2: only the right player plays, sixteen notes in a row (the left misses them all).
		for (int i = 0; i < 16; i++) {
			untilRight(y -> y >= 540);
			tap(RIGHT_X, DRUM_Y);
		}
		// The combos are private, so they are read by reflection.
		assertEquals(List.of(0, 16), List.of((Integer) field(vs, "leftCombo"), (Integer) field(vs, "rightCombo")));
		// Sixteen in a row lifts only the right side to combo level 1.
		assertEquals(List.of(0, 1), List.of(vs.leftComboLevel, vs.rightComboLevel));
		assertEquals(CCTextureCache.sharedTextureCache().addImage("combo1.png"), ((CCSprite) node(vs, "rightComboSprite")).getTexture());
	}

	@Test
	public void rainbowNoteComesToBothPlayersInRainbowVersus() {
		startApp();
		SceneManager.getInstance().switchToVS(1, 1); // the call a song card makes in versus mode, for song 1 of the rainbow list
		runUntil(() -> layer() instanceof VSLayer);
		vs = (VSLayer) layer();
		// Its rainbow note at 14.5 s is handed out 2 s ahead.
		runUntil(() -> SoundEngine.sharedEngine().getCurrentSoundPosition() > 12700);
		List<?> pairs = (List<?>) field(vs, "beatPairs");
		// The newest pair is at the end of the list, so this is the rainbow one.
		CCSprite[] pair = (CCSprite[]) pairs.get(pairs.size() - 1);
		for (CCSprite s : pair) {
			assertEquals(CCTextureCache.sharedTextureCache().addImage("rainbow_beat0.png"), s.getTexture());
			assertEquals(vs, s.getParent());
		}
	}

	@Test
	public void bigStarGivesFiveHundredAndStealingOneAThousand() {
		enterVersus();
		boolean own = false, steal = false;
		// Goes note by note, starting new rounds, until both a collect and a steal have been
		// checked.
		for (int note = 1; !own || !steal; note++) {
			if (note > 12) {
				// Song over without both chances: next round.
				advance(14500);
				runUntil(() -> node(vs, "oneMoreRight") != null && node(vs, "oneMoreRight").getVisible());
				tap(322, 520);
				// 0, because continue runs note++ before the next pass.
				note = 0;
				continue;
			}
			untilLeft(y -> y <= 60);
			bothDrums();
			List<?> ls = (List<?>) field(vs, "leftBigStars"), rs = (List<?>) field(vs, "rightBigStars");
			// Only the right player holds a star (collects it), or both do (the left one steals).
			boolean stealing = !ls.isEmpty() && !rs.isEmpty(), alone = ls.isEmpty() && !rs.isEmpty();
			// Skip a steal once one is done. Otherwise go on only when the right side alone holds
			// a star and nothing has been collected yet.
			if (stealing ? steal : !alone || own)
				continue;
			CCNode star = (CCNode) (stealing ? ls : rs).get(0);
			// The bounds 10 and 590 keep the tap at least 10 px inside the 600 px height.
			if (star.getPosition().y < 10 || star.getPosition().y > 590 || covered(star, ls) || covered(star, rs))
				continue; // off the screen, or another star lies over it and would take the tap too
			int left = vs.leftScore, right = vs.rightScore;
			// Taken before the tap: in a steal, this is the right side's star that must vanish.
			CCNode stolen = (CCNode) rs.get(0);
			tap(star.getPosition().x, star.getPosition().y);
			advance(1000);
			// The score burst fades from white to white.
			assertEquals(255, ((ccColor4F) field(field(vs, "explosion"), "endColor")).r, 0);
			if (stealing) {
				assertEquals(left + 1000, vs.leftScore);
				assertEquals(right, vs.rightScore);
				assertFalse(rs.contains(stolen));
				// No parent: the stolen star was taken off the board, not only out of the list.
				assertEquals(null, stolen.getParent());
				steal = true;
			} else {
				assertEquals(List.of(left, right + 500), List.of(vs.leftScore, vs.rightScore));
				own = true;
			}
		}
	}

	@Test
	public void tieShowsWinOnBothDrumsAndOneMoreTimeRestarts() {
		enterVersus();
		CCNode left = node(vs, "leftBeatButton"), right = node(vs, "rightBeatButton");
		for (int i = 0; i < 12; i++) {
			untilLeft(y -> y <= 60);
			bothDrums();
			if (i == 4) // 12 s, inside the song's high part (10..16 s): lamps light on both drums
				assertEquals(List.of(16, 16), List.of(lamps(left), lamps(right)));
		}
		// After the last note (26 s), outside the high part, no lamp shows.
		assertEquals(List.of(0, 0), List.of(lamps(left), lamps(right)));
		advance(14500);
		runUntil(() -> node(vs, "oneMoreRight") != null && node(vs, "oneMoreRight").getVisible());
		assertEquals(vs.leftScore, vs.rightScore);
		assertEquals(List.of(16, 16), List.of(lamps(left), lamps(right)));
		assertEquals(List.of("win.png", "beat_face1.png"), images(left, "win.png", "lose.png", "beat_face1.png", "beat_face_lose.png"));
		assertEquals(List.of("win.png", "beat_face1.png"), images(right, "win.png", "lose.png", "beat_face1.png", "beat_face_lose.png"));

		tap(322, 520); // right player's "one more time"
		assertEquals(List.of(0, 0), List.of(vs.leftScore, vs.rightScore));
		assertTrue(vs.isPlaying());
		assertEquals(null, node(vs, "oneMoreRight").getParent());
		untilLeft(y -> y <= 60);
		tap(LEFT_X, DRUM_Y);
		// 100, not 200: the restart cleared the combo as well as the scores.
		assertEquals(100, vs.leftScore);
	}

	@Test
	public void eachPlayerPausesContinuesRestartsAndLeaves() {
		enterVersus();
		// Pauses with the first note mid-track, so a frozen y is visible.
		untilLeft(y -> y <= 400);
		tap(652, 338); // left player's pause button
		advance(600);
		assertTrue(vs.isPaused() && vs.isMenuOpen());
		assertTrue(node(vs, "leftPauseMenu").getVisible());
		assertFalse(node(vs, "rightPauseMenu").getVisible());
		float y = note(0).getPosition().y;
		int pos = SoundEngine.sharedEngine().getCurrentSoundPosition();
		// A second of paused time moves neither the note nor the song.
		advance(1000);
		assertEquals(y, note(0).getPosition().y, 0);
		assertEquals(pos, SoundEngine.sharedEngine().getCurrentSoundPosition());

		tap(784, 300); // continue: 3, 2, 1, go
		// At 3 s the countdown is still running; by 4.2 s in total it is over.
		advance(3000);
		assertTrue(vs.isPaused());
		assertEquals(y, note(0).getPosition().y, 0);
		advance(1200);
		assertFalse(vs.isPaused());
		untilLeft(v -> v <= 60);
		tap(LEFT_X, DRUM_Y);
		assertEquals(100, vs.leftScore);

		tap(372, 259); // right player's pause button
		advance(600);
		assertTrue(node(vs, "rightPauseMenu").getVisible());
		tap(170, 300); // restart
		advance(600);
		assertEquals(0, vs.leftScore);
		assertTrue(SoundEngine.sharedEngine().getCurrentSoundPosition() < 1000);
		untilLeft(v -> v <= 60);
		int at = SoundEngine.sharedEngine().getCurrentSoundPosition();
		assertTrue(at > 3900 && at < 4300); // the first note again

		tap(652, 338);
		advance(600);
		tap(924, 300); // back to the list, still in versus mode
		runUntil(() -> layer() instanceof ListLayer);
		assertTrue(ListLayer.versusMode);
		assertTrue(node(layer(), "singleButton").getVisible());
	}

	@Test
	public void backDuringTheCountdownPausesAgain() {
		enterVersus();
		untilLeft(y -> y <= 400);
		activity.onBackPressed(); // the left player's pause menu
		advance(600);
		activity.onBackPressed(); // continue: 3, 2, 1, go
		// 800 ms puts the next Back early in the countdown.
		advance(800);
		int pos = SoundEngine.sharedEngine().getCurrentSoundPosition();
		activity.onBackPressed(); // Back during the countdown pauses again
		advance(600);
		assertTrue(vs.isPaused() && vs.isMenuOpen());
		// 4.5 s outlasts the whole countdown, yet the song does not move.
		advance(4500);
		assertEquals(pos, SoundEngine.sharedEngine().getCurrentSoundPosition());
	}

	// ---- helpers

	static boolean covered(CCNode star, List<?> stars) {
		// A star counts as covered when its centre lies inside another star's screen box.
		for (Object o : stars)
			if (o != star && CGRect.containsPoint(((CCNode) o).getScreenBoundingBox(), star.getPosition()))
				return true;
		return false;
	}

	/** Scores and combos of both sides. */
	List<Integer> state() {
		return List.of(vs.leftScore, vs.rightScore, (Integer) field(vs, "leftCombo"), (Integer) field(vs, "rightCombo"));
	}

	CCSprite note(int side) {
		List<?> pairs = (List<?>) field(vs, "beatPairs");
		// The front pair is the oldest note. Index 0 is the left sprite and 1 the right; null
		// means no pair is on the board.
		return pairs.isEmpty() ? null : ((CCSprite[]) pairs.get(0))[side];
	}

	/** Runs until the oldest unjudged note of a side is where the player wants it. */
	void untilLeft(Predicate<Float> at) {
		until(0, at);
	}

	void untilRight(Predicate<Float> at) {
		until(1, at);
	}

	void until(int side, Predicate<Float> at) {
		runUntil(() -> note(side) != null && (note(side).getTag() & 2) == 2 && at.test(note(side).getPosition().y));
	}

	boolean shown(String image) {
		return !images(vs, image).isEmpty();
	}

	/** Names, in child order, of the given images among the node's children. */
	static List<String> images(CCNode n, String... names) {
		List<String> out = new ArrayList<String>();
		// addImage returns the cached texture for a path already loaded, so == compares image
		// files.
		for (CCNode c : n.getChildren())
			for (String name : names)
				if (c instanceof CCSprite && ((CCSprite) c).getTexture() == CCTextureCache.sharedTextureCache().addImage(name))
					out.add(name);
		return out;
	}

	/** Lamps that sit on this drum (a sprite has one parent). */
	static int lamps(CCNode drum) {
		int n = 0;
		for (CCNode c : drum.getChildren())
			if (c.getParent() == drum && c instanceof CCSprite
					&& ((CCSprite) c).getTexture() == CCTextureCache.sharedTextureCache().addImage("nihongdeng.png"))
				n++;
		return n;
	}

	/** The score labels on a drum's game-over label. */
	static List<String> scores(CCNode drum) {
		List<String> out = new ArrayList<String>();
		for (CCNode label : drum.getChildren())
			for (CCNode c : label.getChildren())
				if (c instanceof CCLabelAtlas)
					out.add((String) field(c, "string"));
		return out;
	}

	/** Both players press their drums at once (the second finger as a pointer-down) and let go. */
	void bothDrums() {
		multi(MotionEvent.ACTION_DOWN);
		// Pointer index 1 in the action bits marks the second finger, on the right drum, as the
		// one going down or up.
		multi(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
		multi(MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
		multi(MotionEvent.ACTION_UP);
	}

	void multi(int action) {
		View gl = ((ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
		long now = SystemClock.uptimeMillis();
		float h = CCDirector.sharedDirector().winSize().height;
		// Down and up carry only the left finger; the pointer events carry both.
		int n = action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP ? 1 : 2;
		MotionEvent.PointerProperties[] pp = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] pc = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			pp[i] = new MotionEvent.PointerProperties();
			pp[i].id = i;
			pc[i] = new MotionEvent.PointerCoords();
			pc[i].x = i == 0 ? LEFT_X : RIGHT_X;
			// Cocos2d y grows upward and Android's downward; 600 - 300 puts the touch on the
			// drums.
			pc[i].y = h - DRUM_Y;
		}
		MotionEvent e = MotionEvent.obtain(now, now, action, n, pp, pc, 0, 0, 1, 1, 0, 0, 0, 0);
		gl.dispatchTouchEvent(e);
		// The event comes from a pool, so it goes back after dispatch.
		e.recycle();
	}

	static CCNode node(Object o, String field) {
		return (CCNode) field(o, field);
	}
}
