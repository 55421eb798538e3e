package cn.telsarel.paipaiadb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import java.util.List;

import org.cocos2d.utils.PlistParser;
import org.junit.Test;

import cn.telsarel.paipai.layers.MainLayer;
import cn.telsarel.paipai.layers.SceneManager;

public class AppStartTest extends AppTestBase {

	static int count(String sql) {
		Cursor c = db().rawQuery(sql);
		c.moveToFirst();
		int n = c.getInt(0);
		c.close();
		return n;
	}

	static int plistCount(String file, String... keys) {
		int n = 0;
		for (String key : keys)
			n += ((List<?>) PlistParser.parse(file).get(key)).size();
		return n;
	}

	@Test
	public void startReachesMainMenuAndImportsListsOnce() {
		startApp();
		assertEquals(0, SceneManager.getInstance().getState());
		assertTrue(layer() instanceof MainLayer);
		assertEquals(plistCount("MusicList.plist", "MusicInfo"), count("select count(*) from musicinfo"));
		assertEquals(plistCount("MusicListRainbow.plist", "MusicInfo"), count("select count(*) from musicinfo_rainbow"));
		assertEquals(plistCount("Achievement.plist", "Everyday", "Special"), count("select count(*) from achievement"));

		db().execSql("update musicinfo set HighScore=4321 where _id=1");
		controller.pause().stop().destroy();
		startApp();
		assertEquals(plistCount("MusicList.plist", "MusicInfo"), count("select count(*) from musicinfo"));
		assertEquals(4321, count("select HighScore from musicinfo where _id=1"));
	}
}
