package cn.telsarel.paipai.layers;

import static org.junit.Assert.*;
import static cn.telsarel.paipai.layers.RoundResultsTest.shows;

import org.cocos2d.nodes.CCSprite;
import org.junit.Test;

import cn.telsarel.paipai.engine.achievement.AchievementManager;
import cn.telsarel.paipai.engine.achievement.AwardBean;
import cn.telsarel.paipaiadb.AppTestBase;

/**
 * Awards in use change the game's decorations (issue 6, job 7) as PaiPaiLayer reads them: award 1 the
 * hanging figures, award 2 the rising balloons, award 3 the star notes. (Award 5's snow, toggled on the
 * achievement screen, is AchieveScreenTest's.)
 */
public class AwardDecorationTest extends AppTestBase {

	PaiPaiLayer game() {
		SceneManager.getInstance().switchToPaiPai(1, 0);
		PaiPaiLayer g = SceneManager.getInstance().getPaiPaiLayer();
		runUntil(() -> layer() == g);
		advance(1600); // the first balloon
		return g;
	}

	static int notes(PaiPaiLayer g, String image) {
		int n = 0;
		// The note image is chosen per ball, so 40 balls are drawn and the checks ask for at least
		// one hit.
		for (int i = 0; i < 40; i++)
			n += shows(g.createBall(), image) ? 1 : 0;
		return n;
	}

	static boolean awardBalloon(PaiPaiLayer g) {
		// The balloon may show under any of these five image names.
		for (String s : new String[] { "", "1", "2", "3", "4" })
			if (shows(g, "achieveimages/Award002" + s + ".png"))
				return true;
		return false;
	}

	@Test
	public void awardsInUseDecorateTheGame() {
		startApp();
		db().saveFirstBootNormal(false);
		PaiPaiLayer g = game();
		assertTrue(shows(g, "moon.png"));
		assertFalse(shows(g, "achieveimages/Award001_1.png"));
		assertFalse(awardBalloon(g));
		assertTrue(notes(g, "star.png") > 0);
		assertEquals(0, notes(g, "achieveimages/Award0031.png"));

		// Awards 1 to 3 are opened and set in use, and a new game reads them.
		for (int id = 1; id <= 3; id++) {
			AwardBean award = AchievementManager.getInstance().getAward(id);
			award.setOpen(true);
			award.setUse(true);
			award.update();
		}
		g = game();
		assertTrue(shows(g, "achieveimages/Award001_1.png"));
		assertTrue(awardBalloon(g));
		assertTrue(notes(g, "achieveimages/Award0031.png") > 0);
		assertEquals(0, notes(g, "star.png"));
	}
}
