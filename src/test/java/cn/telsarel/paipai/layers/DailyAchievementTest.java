/*
 * Tests the daily checks that AchievementCheckThread runs: the login achievement, streaks keyed on
 * CompleteDate, the points they add, the awards they reopen and the banners queued on the main
 * menu. Helpers set and read achievement rows by id, with dates that day builds relative to now.
 * awaitChecks joins any running check thread, so a test reads the database only after the checks
 * finish.
 */
package cn.telsarel.paipai.layers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.cocos2d.actions.CCProgressTimer;
import org.cocos2d.nodes.CCLabel;
import org.cocos2d.nodes.CCNode;
import org.junit.Test;

import cn.telsarel.paipai.engine.achievement.AchieveBean;
import cn.telsarel.paipai.engine.achievement.AchievementManager;
import cn.telsarel.paipai.engine.achievement.AwardBean;
import cn.telsarel.paipaiadb.AppTestBase;

public class DailyAchievementTest extends AppTestBase {

	static String day(int daysAgo) {
		// daysAgo times 86400000L is computed as a long, so large day counts do not overflow; 1
		// gives yesterday as yyyy-MM-dd in the default time zone.
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() - daysAgo * 86400000L));
	}

	static AchieveBean achieve(int id) {
		return AchievementManager.getInstance().getAchieve(id);
	}

	static void set(int id, int progress, String date) {
		AchieveBean a = achieve(id);
		a.setProgress(progress);
		a.setCompleteDate(date);
		a.update();
	}

	/** Progress and date of the stored row. */
	static String row(int id) {
		// SQLite's || joins Progress and CompleteDate with a space; progress 3 gives 3, a space,
		// then the date.
		return query("select Progress || ' ' || CompleteDate from achievement where ID=" + id);
	}

	static String query(String sql) {
		Cursor c = db().rawQuery(sql);
		c.moveToFirst();
		String s = c.getString(0);
		c.close();
		return s;
	}

	static void closeAward(int id) {
		AwardBean a = AchievementManager.getInstance().getAward(id);
		a.setOpen(false);
		a.update();
	}

	/** Waits for the checks the main menu started. */
	public static void awaitChecks() throws InterruptedException {
		// Only live threads are listed, so a check that has already ended is skipped; join waits
		// for each one still running.
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t instanceof AchievementCheckThread)
				t.join();
	}

	/** Texts of the achievement banners on screen. */
	static List<String> banners() throws Exception {
		List<String> texts = new ArrayList<String>();
		// Banner texts are read from the CCLabel children of CCProgressTimer nodes on the current
		// layer.
		for (CCNode n : layer().getChildren())
			if (n instanceof CCProgressTimer)
				for (CCNode c : n.getChildren())
					if (c instanceof CCLabel)
						texts.add(String.valueOf(field(c, "string")));
		return texts;
	}

	void restart() throws InterruptedException {
		// A full stop and restart make the main menu start its checks again; the method then waits
		// for them.
		controller.pause().stop().destroy();
		startApp();
		awaitChecks();
	}

	@Test
	public void firstStartOfADayAwardsTheLoginAndShowsBannersOneByOne() throws Exception {
		startApp();
		awaitChecks();
		set(4001, 1, day(1));
		set(3012, 1, day(1));
		set(4002, 0, day(1));
		// Starts at 28 points; this first start of the day must add 5, giving 33, and queue a
		// login banner and then a level-up banner.
		db().saveAchievePoint(28);
		restart();
		assertEquals("1 " + day(0), row(4001));
		assertEquals("2 " + day(0), row(3012));
		assertEquals(33, db().getAchievePoint());
		assertEquals(List.of("今日签到"), banners());
		advance(3200); // the queue shows its next banner 3 s after the first, which may have come just now
		assertEquals(List.of("恭喜升级为彩虹鼓手2阶"), banners());
		advance(3000);
		assertEquals(List.of(), banners());

		// A second start on the same day adds no points, moves no streak and shows no banner.
		restart();
		assertEquals(33, db().getAchievePoint());
		assertEquals("2 " + day(0), row(3012));
		assertEquals(List.of(), banners());
	}

	@Test
	public void streaksGrowFromYesterdayHoldTodayAndRestartWhenOlder() throws Exception {
		startApp();
		awaitChecks();
		MainLayer m = (MainLayer) layer();
		set(4001, 0, day(1));
		set(4002, 3, day(0));
		set(3010, 4, day(1));
		set(3011, 2, day(1));
		set(3012, 2, day(1));
		set(3013, 5, day(3));
		// Awards 3 and 4 are closed, so the check must be what reopens them.
		closeAward(3);
		closeAward(4);
		int points = db().getAchievePoint();
		// Calling run on the test thread makes the check synchronous.
		new AchievementCheckThread(m).run();
		// Dates from yesterday carry streaks on (3010 from 4 to 5, 3011 and 3012 from 2 to 3, 4001
		// from 0 to 1), while 3013, last three days ago, restarts at 1.
		assertEquals("1 " + day(0), row(4001));
		assertEquals("5 " + day(0), row(3010));
		assertEquals("3 " + day(0), row(3011));
		assertEquals("3 " + day(0), row(3012));
		assertEquals("1 " + day(0), row(3013));
		assertEquals("1", query("select Open from award where ID=3"));
		assertEquals("1", query("select Open from award where ID=4"));
		// This run adds 5 + 30 + 20 = 55 points.
		assertEquals(points + 5 + 30 + 20, db().getAchievePoint());

		set(3012, 1, day(0));
		// A second run on the same day leaves every row dated today as it is and adds no points.
		new AchievementCheckThread(m).run();
		assertEquals("1 " + day(0), row(3012));
		assertEquals("1 " + day(0), row(3013));
		assertEquals("5 " + day(0), row(3010));
		assertEquals(points + 55, db().getAchievePoint());
		// The restarted 3013 streak of 1 does not count as completed.
		assertFalse(achieve(3013).isCompleted());
	}
}
