package cn.telsarel.paipaiadb;

import org.junit.Test;

import cn.telsarel.paipai.engine.achievement.AchievementManager;
import cn.telsarel.paipai.engine.musicmanager.MucicManager;
import cn.telsarel.paipai.layers.SceneManager;

/** The README's start command: runs the app in its host up to the main menu and says what it reached. */
public class StartApp extends AppTestBase {
	@Test
	public void start() {
		startApp();
		// Nothing is asserted; the run fails only if startApp or one of these lookups throws.
		System.out.println("scene state: " + SceneManager.getInstance().getState() + " (" + layer().getClass().getSimpleName() + ")");
		System.out.println("classic songs: " + MucicManager.getInstance().getMusicList().size());
		System.out.println("rainbow songs: " + MucicManager.getInstance().getRainbowMusicList().size());
		System.out.println("achievements: " + AchievementManager.getInstance().getAchieves().size());
		System.out.println("game server stand-in at " + server.address() + ", check-ins received: " + server.checkIns.size());
	}
}
