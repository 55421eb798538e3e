/*
 * Started once by MainActivity.onCreate, it preloads seven sound effects, all music and the
 * achievement system. It then waits about 1.4 seconds over two sleeps (400 ms and 1000 ms) and
 * asks SceneManager to switch to the main scene, so the splash scene stays up for the loading time
 * plus that wait.
 */
package cn.telsarel.paipaiadb;

import cn.telsarel.paipai.engine.achievement.AchievementManager;
import cn.telsarel.paipai.engine.musicmanager.MucicManager;
import cn.telsarel.paipai.layers.SceneManager;

import org.cocos2d.nodes.CCDirector;
import org.cocos2d.sound.SoundEngine;

/**
 * 预装载声音、音乐和成就系统，然后切换到主界面
 * 
 */
class PreloadThread extends Thread {
	final MainActivity activity;
	
	PreloadThread(MainActivity activity) {
		super();
		this.activity = activity;
	}
	
	@Override
	public void run() {
		// 预装载声音
		SoundEngine.sharedEngine().preloadEffect(CCDirector.theApp,
				R.raw.se_hit);
		SoundEngine.sharedEngine().preloadEffect(CCDirector.theApp,
				R.raw.se_spare);
		SoundEngine.sharedEngine().preloadEffect(CCDirector.theApp,
				R.raw.se_gameover);
		SoundEngine.sharedEngine().preloadEffect(CCDirector.theApp,
				R.raw.se_tick);
		SoundEngine.sharedEngine().preloadEffect(CCDirector.theApp,
				R.raw.se_go);
		SoundEngine.sharedEngine().preloadEffect(CCDirector.theApp,
				R.raw.se_rainbow);
		SoundEngine.sharedEngine().preloadEffect(CCDirector.theApp,
				R.raw.se_score);

		MucicManager.getInstance().loadAllMusic();
		
		// 加载成就系统
		AchievementManager.getInstance().init();

		// An interrupt only cuts a sleep short and prints its trace; loading has already finished
		// and the scene switch still happens.
		try {
			Thread.sleep(400);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		try {
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		SceneManager.getInstance().switchToMain();
	}
}
