package cn.telsarel.paipai.layers;

import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Set;

import android.view.MotionEvent;

import org.cocos2d.types.CGPoint;
import org.junit.Test;

import cn.telsarel.paipai.db.CustomDbHelper;
import cn.telsarel.paipaiadb.AppTestBase;

/** Rainbow mode (issue 6, job 3): song 2 of the rainbow list carries rainbow notes at 16.5 s and 26.25 s. */
public class RainbowGameTest extends AppTestBase {

	/**
	 * Reads the field by reflection, so renaming it in PaiPaiLayer makes every caller fail with an
	 * AssertionError. Values used here: -1 before the first rainbow, 2 while the sweep runs.
	 */
	static int rainbowState(PaiPaiLayer g) {
		try {
			Field f = PaiPaiLayer.class.getDeclaredField("rainbowState");
			f.setAccessible(true);
			return f.getInt(g);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * The sun's position is in rainbowBall's space, so it is converted to world space for the
	 * touches to land on it.
	 */
	static CGPoint sun(PaiPaiLayer g) {
		return g.rainbowBall.convertToWorldSpace(g.rainbowSun.getPosition().x, g.rainbowSun.getPosition().y);
	}

	@Test
	public void rainbowNoteStartsRainbowAndFingerOnSunScoresWithTones() {
		startApp();
		tap(768, 180); // right drum
		runUntil(() -> layer() instanceof ListLayer);
		advance(500);
		tap(812, 320); // next card to the centre
		advance(600);
		tap(512, 320);
		runUntil(() -> layer() instanceof PaiPaiLayer);
		PaiPaiLayer g = (PaiPaiLayer) layer();
		assertTrue(g.isAdvanced);
		assertEquals(2, g.levelIndex);
		if (CustomDbHelper.getInstance().isFirstBoot(true))
			tap(100, 550); // the first-play guide
		// 13 s is short of the first rainbow note at 16.5 s, so no rainbow has started yet.
		advance(13000);
		assertEquals(-1, rainbowState(g));
		runUntil(() -> rainbowState(g) == 2);
		assertTrue(g.rainbow.getVisible());
		assertEquals(0, g.score);
		// Back pauses the sweep, Back again continues it after the countdown.
		activity.onBackPressed();
		advance(1000);
		activity.onBackPressed();
		runUntil(() -> !g.paused);

		// The finger follows the sun along the sweep.
		Set<Integer> tones = new HashSet<Integer>();
		CGPoint p = sun(g);
		// The finger must be down before the loop, or the moves would not count as holding the
		// sun.
		touch(MotionEvent.ACTION_DOWN, p.x, p.y);
		int frames = 0;
		while (rainbowState(g) == 2) {
			p = sun(g);
			touch(MotionEvent.ACTION_MOVE, p.x, p.y);
			// 16 ms is about one frame at 60 fps, so frames counts the loop's steps.
			advance(16);
			frames++;
			if (g.rainbowSoundId != -1)
				tones.add(g.rainbowSoundId);
		}
		touch(MotionEvent.ACTION_UP, p.x, p.y);
		int held = g.pendingScore;
		// More than 20 ticks of 510 means the sun was held for most of the sweep.
		assertTrue(held > 20 * 510);
		assertEquals(0, held % 510);
		// With 16 ms frames a 0.04 s tick can come at most every second frame; scoring per frame
		// would break this bound.
		assertTrue(held / 510 <= frames / 2); // 510 every 0.04 s, not every frame, after the pause too
		assertTrue(tones.size() >= 3);
		for (int id : tones)
			assertTrue(id >= 0x7f040008 && id <= 0x7f04000f);
		// The sum shows big and flies to the score; it counts when it arrives.
		assertEquals(0, g.score);
		// The held sum reaches the score whole, in one step.
		runUntil(() -> g.score > 0);
		assertEquals(held, g.score);
		assertEquals(0, g.pendingScore);

		// The second rainbow, with no finger on the sun, scores nothing.
		runUntil(() -> rainbowState(g) == 2);
		// Runs through the second sweep without touching.
		runUntil(() -> rainbowState(g) != 2);
		// 2 s gives any sum time to land before the checks.
		advance(2000);
		assertEquals(0, g.pendingScore);
		assertEquals(held, g.score);
	}
}
