/*
 * Checks the first start and a restart. The app must reach the main menu with songs and
 * achievements imported from their plists, and a restart must neither add rows nor lose a changed
 * high score. A second test checks that a text toast asked for right after a view toast shows its
 * text.
 */
package cn.telsarel.paipaiadb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

import org.cocos2d.utils.PlistParser;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import cn.telsarel.paipai.layers.MainLayer;
import cn.telsarel.paipai.layers.SceneManager;
import cn.telsarel.paipai.utils.MttToaster;

public class AppStartTest extends AppTestBase {

	/**
	 * Reads the first column of the first row as an int, so the query must return one numeric row,
	 * such as a count(*).
	 */
	public static int count(String sql) {
		Cursor c = db().rawQuery(sql);
		c.moveToFirst();
		int n = c.getInt(0);
		c.close();
		return n;
	}

	/**
	 * Sums the sizes of the arrays under the given keys; achievements are counted as Everyday plus
	 * Special.
	 */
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

		// The score of 4321 is set before the restart; the checks after it fail if the second
		// start adds rows or loses this value.
		db().execSql("update musicinfo set HighScore=4321 where _id=1");
		controller.pause().stop().destroy();
		startApp();
		assertEquals(plistCount("MusicList.plist", "MusicInfo"), count("select count(*) from musicinfo"));
		assertEquals(4321, count("select HighScore from musicinfo where _id=1"));
	}

	@Test
	public void textToastAskedRightAfterViewToastShowsText() {
		startApp();
		View view = new TextView(activity);
		MttToaster.showView(view, Toast.LENGTH_SHORT, Gravity.CENTER, 0, 0);
		MttToaster.showText("text", Toast.LENGTH_SHORT);
		advance(100);
		assertEquals("text", ShadowToast.getTextOfLatestToast());
		// The latest toast must not reuse the view given to the earlier one.
		assertNotSame(view, ShadowToast.getLatestToast().getView());
	}
}
