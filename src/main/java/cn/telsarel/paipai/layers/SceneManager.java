/*
 * Builds each game scene, swaps it in through the cocos2d director, and records the scene on show
 * in sceneState so restoreScene can step back one level. Every switch creates a fresh layer, and
 * the state is set only after replaceScene. The play and versus layers are also kept in fields, so
 * other code can reach the latest one through the getters. updateScreenMetrics fills static screen
 * fields that any class can read.
 */
package cn.telsarel.paipai.layers;

import android.util.DisplayMetrics;

import org.cocos2d.layers.CCScene;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.transitions.CCRotoZoomTransition;

public class SceneManager {
	
	/**
	 * Created eagerly when the class loads, so getInstance never returns null.
	 */
	private static SceneManager instance = new SceneManager();
	
	public static SceneManager getInstance()
	{
		return instance;
	}
	
	private int sceneState = -1; // 0.main, 1.list, 2.paipai, 3.achieve 4.vs
	
	private int defaultState = 1073741820;
	
	/**
	 * Replaced on each createPaiPaiScene and never cleared, so it holds the latest play layer even
	 * after the scene changes.
	 */
	private PaiPaiLayer paiPaiLayer;
	private VSLayer vsLayer;
	
	public void setPaused(boolean paused)
	{
	}
	
	/**
	 * Static and written only by updateScreenMetrics; they stay 0 until that method runs.
	 */
	public static int screenWidth;
	public static int screenHeight;
	public static float screenScale;
	
	public void updateScreenMetrics(DisplayMetrics metrics)
	{
		screenHeight = metrics.heightPixels;
		screenWidth = metrics.widthPixels;
		
		// The scale is relative to a 1024-pixel-wide layout: a screen 1280 px wide gives 1.25, and
		// one 800 px wide gives 0.78125.
		screenScale = screenWidth / 1024.0f;
		
		CCDirector.sharedDirector().setScreenScale(screenScale);
	}
	
	public CCScene createSplashScene()
	{
		CCScene scene = CCScene.node();
		SplashLayer splashLayer = new SplashLayer();
		scene.addChild(splashLayer);
		return scene;
	}
	
	public CCScene createMainScene()
	{
		CCScene scene = CCScene.node();
		MainLayer mainLayer = new MainLayer();
		scene.addChild(mainLayer);
		return scene;
	}
	
	public CCScene createListScene(int startIndex, boolean isVersusMode)
	{
		CCScene scene = CCScene.node();
		ListLayer listLayer = new ListLayer(startIndex, isVersusMode);
		scene.addChild(listLayer);
		return scene;
	}
	
	public CCScene createPaiPaiScene(int levelIndex, int type)
	{
		// The level is loaded before the layer is added to the scene.
		paiPaiLayer = new PaiPaiLayer(type);
		paiPaiLayer.loadLevel(levelIndex);
		
		CCScene scene = CCScene.node();
		scene.addChild(paiPaiLayer);
		
		return scene;
	}
	
	public CCScene createVSScene(int levelIndex, int type)
	{
		vsLayer = new VSLayer(type);
		vsLayer.loadLevel(levelIndex);
		
		CCScene scene = CCScene.node();
		scene.addChild(vsLayer);
		
		return scene;
	}
	
	public void switchToMain()
	{
		CCScene scene = createMainScene();
		CCDirector.sharedDirector().replaceScene(scene);
		
		sceneState = 0;
	}
	
	public void switchToList(int startIndex, boolean isVersusMode)
	{
		CCScene scene = createListScene(startIndex, isVersusMode);
		CCDirector.sharedDirector().replaceScene(scene);
		
		sceneState = 1;
	}
	
	public void switchToPaiPai(int levelIndex, int type)
	{
		// The play scene is built inside this call and wrapped in a one-second rotate-and-zoom
		// transition.
		CCScene scene = CCRotoZoomTransition.transition(1.0f,
				createPaiPaiScene(levelIndex, type));
		CCDirector.sharedDirector().replaceScene(scene);
		
		sceneState = 2;
	}
	
	public void switchToVS(int levelIndex, int type)
	{
		CCScene scene = CCRotoZoomTransition.transition(1.0f,
				createVSScene(levelIndex, type));
		CCDirector.sharedDirector().replaceScene(scene);
		
		sceneState = 4;
	}
	
	public void switchToAchieve()
	{
		// The achievements scene is built inline, with no create method and no stored layer.
		CCScene scene = CCScene.node();
		AchieveLayer achieveLayer = new AchieveLayer();
		scene.addChild(achieveLayer);
		CCDirector.sharedDirector().replaceScene(scene);
		
		sceneState = 3;
	}
	
	public boolean restoreScene()
	{
		boolean switched = true;
		
		// Each state maps to its parent. List and achievements go to main, play goes to the normal
		// list, and versus goes to the versus list, both lists at index 0. Main and the initial -1
		// return false, telling the caller that no scene changed.
		switch(sceneState)
		{
		case 0:
			switched = false;
			break;
		case 1:
			switchToMain();
			break;
		case 2:
			switchToList(0, false);
			break;
		case 3:
			switchToMain();
			break;
		case 4:
			switchToList(0, true);
			break;
		default:
			switched = false;
		}
		
		return switched;
	}
	
	public int getState()
	{
		return sceneState;
	}
	
	public PaiPaiLayer getPaiPaiLayer()
	{
		return paiPaiLayer;
	}
	
	public VSLayer getVSLayer()
	{
		return vsLayer;
	}

}
