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
				2130968577);
		SoundEngine.sharedEngine().preloadEffect(CCDirector.theApp,
				2130968578);
		SoundEngine.sharedEngine().preloadEffect(CCDirector.theApp,
				2130968579);
		SoundEngine.sharedEngine().preloadEffect(CCDirector.theApp,
				2130968580);
		SoundEngine.sharedEngine().preloadEffect(CCDirector.theApp,
				2130968581);
		SoundEngine.sharedEngine().preloadEffect(CCDirector.theApp,
				2130968583);
		SoundEngine.sharedEngine().preloadEffect(CCDirector.theApp,
				2130968582);

		MucicManager.getInstance().loadAllMusic();
		
		// 加载成就系统
		AchievementManager.getInstance().init();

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
