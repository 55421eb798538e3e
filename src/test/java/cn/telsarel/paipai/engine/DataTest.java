/*
 * Robolectric tests of the game's data layer: a SAX plist parse, the song tables, first-boot flags
 * in shared preferences, and the achievement and award tables. Most tests call startApp first so
 * that the database exists. They then change rows through db() and check them with SQL reads
 * through AppStartTest.count.
 */
package cn.telsarel.paipai.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.StringReader;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.SAXParserFactory;

import org.cocos2d.utils.PlistParser;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

import cn.telsarel.paipai.engine.achievement.AchieveBean;
import cn.telsarel.paipai.engine.achievement.AchievementManager;
import cn.telsarel.paipai.engine.musicmanager.MucicManager;
import cn.telsarel.paipai.layers.DailyAchievementTest;
import cn.telsarel.paipaiadb.AppStartTest;
import cn.telsarel.paipaiadb.AppTestBase;

/** The data part: plist reading, the database helper and the music and achievement managers. */
public class DataTest extends AppTestBase {

	/** Parses xml the way AppEngine.loadBeats does. */
	static Object parsePlist(String xml) throws Exception {
		// PlistHandler builds the result from SAX events, so getResult is read only after parse
		// returns.
		SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setNamespaceAware(true);
		XMLReader reader = factory.newSAXParser().getXMLReader();
		PlistHandler handler = new PlistHandler();
		reader.setContentHandler(handler);
		reader.parse(new InputSource(new StringReader(xml)));
		return handler.getResult();
	}

	@Test
	public void plistKeepsNestedDictsArrayRootsAndWholeTexts() throws Exception {
		// Entities must decode into whole strings in both keys and values, and a nested dict must
		// stay a Map.
		Map root = (Map) parsePlist("<plist><dict><key>high</key><dict><key>HighStart</key><string>1.5</string></dict>"
				+ "<key>R&amp;B</key><array><string>Rock &amp; Roll</string></array></dict></plist>");
		assertEquals("1.5", ((Map) root.get("high")).get("HighStart"));
		assertEquals(Arrays.asList("Rock & Roll"), root.get("R&B"));

		// An array at the plist root yields a List instead of a Map.
		List beats = (List) parsePlist("<plist><array><dict><key>beat</key><string>2.5</string></dict></array></plist>");
		assertEquals("2.5", ((Map) beats.get(0)).get("beat"));
	}

	@Test
	public void songRowsAreFoundByNameAndSeededFromTheRainbowList() {
		startApp();
		Cursor c = db().queryWhereString("musicinfo", "MusicName", "晨光小路");
		assertEquals(1, c.getCount());
		c.close();

		// The row is deleted and seeding runs again on the raw SQLiteDatabase, reached by
		// reflection; the reseeded row for _id 1 must come back with 2 read from its Difficulty
		// column.
		db().execSql("delete from musicinfo_rainbow where _id=1");
		MucicManager.seedDefaultRows((SQLiteDatabase) field(db(), "database"));
		assertEquals(2, AppStartTest.count("select Difficulty from musicinfo_rainbow where _id=1"));
	}

	@Test
	public void firstBootFlagsAreSavedOverStoredValues() {
		startApp();
		// False is written straight under both keys, so the save calls below must overwrite
		// existing values, not just fill in missing ones.
		RuntimeEnvironment.getApplication().getSharedPreferences("cn.telsarel.paipai.k.a", 0).edit()
				.putBoolean("_key_is_first_boot_normal", false).putBoolean("_key_is_first_boot_rainbow", false).commit();
		db().saveFirstBootNormal(true);
		db().saveFirstBootRainbow(true);
		assertTrue(db().isFirstBoot(false));
		assertTrue(db().isFirstBoot(true));
	}

	@Test
	public void achievementsKeepTheirTableWhenOnlyAwardsAreEmptyAndUnfinishedOnesSave() throws Exception {
		startApp();
		// Waits for the check threads the main menu starts, so that they do not write rows while
		// the counts are read.
		DailyAchievementTest.awaitChecks();
		AchievementManager manager = AchievementManager.getInstance();
		int achieves = AppStartTest.count("select count(*) from achievement");
		// With the award table empty, init must refill it from the plist's AwardInfo list and
		// leave the achievement rows as they were.
		db().execSql("delete from award");
		manager.init();
		assertEquals(achieves, manager.getAchieves().size());
		assertEquals(((List) PlistParser.parse("Achievement.plist").get("AwardInfo")).size(), AppStartTest.count("select count(*) from award"));

		// A new id, 5001, is saved, read back through the manager, and its progress updated; the
		// stored Progress must then be 1.
		AchieveBean added = new AchieveBean(5001);
		added.setName("新歌手");
		added.setRequirement("完成一首歌曲");
		assertTrue(added.save());
		AchieveBean unfinished = manager.getAchieve(5001);
		unfinished.setProgress(1);
		assertTrue(unfinished.update());
		assertEquals(1, AppStartTest.count("select Progress from achievement where ID=5001"));
	}
}
