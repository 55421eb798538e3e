package cn.telsarel.paipai.layers;

import static org.junit.Assert.*;
import static cn.telsarel.paipai.layers.RoundResultsTest.dbInt;
import static cn.telsarel.paipai.layers.RoundResultsTest.shows;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Test;

import cn.telsarel.paipai.beans.Dict;
import cn.telsarel.paipai.engine.AppEngine;
import cn.telsarel.paipai.engine.achievement.AchieveBean;
import cn.telsarel.paipai.engine.achievement.AchievementManager;
import cn.telsarel.paipai.engine.musicmanager.MucicManager;
import cn.telsarel.paipaiadb.AppTestBase;

/** The rules a round's end rests on (issue 6, job 5): accuracy, records and the achievements and awards of showResult. */
public class RoundRulesTest extends AppTestBase {

	/**
	 * Goes straight to the round without passing through the menus, and waits until that layer is
	 * on screen.
	 */
	PaiPaiLayer open(int song, int mode) {
		SceneManager.getInstance().switchToPaiPai(song, mode);
		PaiPaiLayer g = SceneManager.getInstance().getPaiPaiLayer();
		runUntil(() -> layer() == g);
		return g;
	}

	/** Ends the round with the given tallies, through endGame and showResult. */
	PaiPaiLayer end(PaiPaiLayer g, int accuracyPoints, int score, boolean perfect, boolean allCool) {
		// The tallies are set directly, with no notes played, so only the end-of-round rules are
		// tested.
		g.accuracyPoints = accuracyPoints;
		g.score = score;
		g.perfect = perfect;
		g.allCool = allCool;
		g.endGame();
		// 2200 ms lets showResult finish its writes and banners.
		advance(2200);
		return g;
	}

	/** A round of song in mode (0 classic, 1 rainbow). */
	PaiPaiLayer round(int song, int mode, int accuracyPoints, int score, boolean perfect, boolean allCool) {
		return end(open(song, mode), accuracyPoints, score, perfect, allCool);
	}

	static int progress(int id) {
		return dbInt("select Progress from achievement where ID=" + id);
	}

	static int opened(int award) {
		return dbInt("select Open from award where ID=" + award);
	}

	/** Starts the app and waits for its check-in thread, which writes points and 3010 on the day's first start. */
	void start() {
		startApp();
		// Progress of 3013 above 0 means the check-in thread has finished writing.
		runUntil(() -> progress(3013) > 0);
	}

	@Test
	public void accuracyIsHitsPerBeatAndPicksItsAchievements() {
		start();
		// Song 1 has 12 beats: 8 cools are 66 %, 10 cools and a good 88 %.
		PaiPaiLayer g = round(1, 0, 800, 800, false, false);
		assertEquals(66, g.accuracy);
		assertEquals(1, progress(3015));
		assertEquals(0, progress(3016));
		assertTrue(shows(g.scorePanel, "newrecord.png"));
		g = round(1, 0, 1060, 1060, false, false);
		assertEquals(88, g.accuracy);
		assertEquals(1, progress(3016));
		assertEquals(1060, dbInt("select HighScore from musicinfo where _id=1"));
		// A lower score keeps the record and shows no badge.
		g = round(1, 0, 500, 500, false, false);
		assertFalse(shows(g.scorePanel, "newrecord.png"));
		assertEquals(1060, dbInt("select HighScore from musicinfo where _id=1"));
		assertEquals(0, dbInt("select AllCombo from musicinfo where _id=1"));
		// In rainbow mode it is hits per note that came, and the record goes to the rainbow list.
		db().saveFirstBootRainbow(false);
		g = open(4, 1);
		advance(6000);
		int came = (Integer) field(g, "spawnCount");
		assertTrue(came > 1);
		end(g, 100 * came - 60, 4321, false, false);
		// 100 * came - 60 over came notes, rounded down, is 100 - ceil(60 / came). With 5 notes:
		// 440 / 5 = 88 = 100 - 12.
		assertEquals(100 - (60 + came - 1) / came, g.accuracy);
		assertEquals(4321, dbInt("select HighScore from musicinfo_rainbow where _id=4"));

		// Jingle Bells (song 3, 19 beats) in classic mode opens 3017 and award 5 from 85 %.
		round(3, 0, 1600, 1600, false, false);
		assertEquals(0, progress(3017));
		assertEquals(0, opened(5));
		g = round(3, 0, 1620, 1620, false, false);
		assertEquals(85, g.accuracy);
		assertEquals(1, progress(3017));
		assertEquals(1, opened(5));
		assertTrue(AchievementManager.getInstance().getAward(5).isOpen());
	}

	@Test
	public void perfectAndDailyRoundsCountTowardTheirAchievements() {
		start();
		AchieveBean daily = AchievementManager.getInstance().getAchieve(4002);
		// Resets today's practice count, since the check-in or earlier rounds may already have
		// counted.
		daily.setProgress(0);
		daily.update();
		int points = db().getAchievePoint(), finished = db().getAchieveFinished();
		// A silent round: 3001 (10) and 3002 (10); the daily practice 4002 counts 1 of 3.
		round(1, 0, 0, 0, false, false);
		assertEquals(1, progress(3002));
		assertEquals(1, progress(4002));
		// 10 points each for 3001 and 3002.
		assertEquals(points + 20, db().getAchievePoint());
		assertEquals(finished + 2, db().getAchieveFinished());
		// A perfect round after it: 3003 (20), the song's perfect, perfect counter 1.
		round(4, 0, 1200, 1200, true, false);
		assertEquals(1, progress(3003));
		assertEquals(1, dbInt("select achieve from musicinfo where _id=4"));
		assertEquals(1, db().getPerfectCounter());
		assertEquals(0, progress(3009));
		// The third round today completes 4002: its 10 points count, the finished count does not; 3010 steps on,
		// and with the check-in 4001 done today a streak 3011 from yesterday goes on to 3 (30) and opens award 4.
		AchieveBean streak = AchievementManager.getInstance().getAchieve(3011);
		streak.setProgress(2);
		// Completed yesterday, so today's completion carries the streak on rather than starting it
		// over.
		streak.markCompletedOn(new Date(System.currentTimeMillis() - 86400000L));
		streak.update();
		points = db().getAchievePoint();
		finished = db().getAchieveFinished();
		int practice = progress(3010);
		round(1, 0, 100, 100, false, false);
		assertEquals(3, progress(4002));
		assertEquals(practice + 1, progress(3010));
		assertEquals(3, progress(3011));
		assertEquals(1, opened(4));
		assertEquals(points + 10 + 30, db().getAchievePoint());
		// Only 3011 adds to the finished count.
		assertEquals(finished + 1, db().getAchieveFinished());

		// From the third perfect round on 3009 counts; with 2, 3, 4, 7 and 10 perfect 3006 opens award 1.
		round(7, 0, 1200, 1200, true, false);
		// Songs 2 and 3 are marked all-combo by hand; 4, 7 and 10 get it from perfect rounds.
		for (int song : new int[] { 2, 3 })
			MucicManager.getInstance().getMusicInfo(false, song).allCombo = true;
		assertEquals(0, opened(1));
		round(10, 0, 1200, 1200, true, false);
		// The perfect rounds of songs 4, 7 and 10.
		assertEquals(3, db().getPerfectCounter());
		assertEquals(1, progress(3009));
		assertEquals(1, progress(3006));
		assertEquals(1, opened(1));

		// Song 5 played without a good or miss completes 3014 (20) once: a second such round shows and counts nothing.
		points = db().getAchievePoint();
		finished = db().getAchieveFinished();
		String banner = AchievementManager.getInstance().getAchieve(3014).getDescription();
		assertTrue(RoundResultsTest.texts(round(5, 0, 1000, 1000, false, true), new ArrayList<String>()).contains(banner));
		// The same round again: 3014 is already complete, so no banner is shown.
		assertFalse(RoundResultsTest.texts(round(5, 0, 1000, 1000, false, true), new ArrayList<String>()).contains(banner));
		assertEquals(1, progress(3014));
		assertEquals(points + 20, db().getAchievePoint());
		assertEquals(finished + 1, db().getAchieveFinished());
	}

	/** Play stops when the last note leaves the track, so each shipped beat file hands its last beat out in time. */
	@Test
	public void everyBeatFileEndsOnABeatThatComesWhilePlaying() throws Exception {
		startApp();
		AppEngine e = AppEngine.getInstance();
		// Indexed by the rainbow note's type. Index 0 is unused, because type 0 is a plain beat.
		float[] sweep = { 0, 2F, 4F, 2.5F }; // rainbowing's turn for rainbow_1, _2, _3
		for (int song = 1; song <= 37; song++) {
			e.loadBeats(song + ".plist");
			List<Dict> beats = new ArrayList<Dict>();
			for (Dict d; (d = e.nextDict()) != null;)
				beats.add(d);
			// Every beat file needs at least two beats.
			Dict last = beats.get(beats.size() - 1), before = beats.get(beats.size() - 2), rainbow = null;
			assertEquals("song " + song, 0, last.type);
			// it comes before the note ahead of it has left the track
			assertTrue("song " + song, last.value - before.value < e.getTotalDuration());
			for (Dict d : beats)
				rainbow = d.type != 0 ? d : rainbow;
			// In the rainbow list (1-12) it comes after the last rainbow's exit, ball (2.51 s), turn and end (0.5 s).
			if (song <= 12)
				assertTrue("song " + song, last.value - e.getTotalDuration() > rainbow.value + 0.2F + 2.51F + sweep[rainbow.type] + 0.5F);
		}
	}
}
