package cn.telsarel.paipai.layers;

import android.util.DisplayMetrics;

import org.cocos2d.layers.CCScene;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.transitions.CCRotoZoomTransition;

public class SceneManager {
	
	private static SceneManager instance = new SceneManager();
	
	public static SceneManager getInstance()
	{
		return instance;
	}
	
	private int sceneState = -1; // 0.main, 1.list, 2.paipai, 3.achieve 4.vs
	
	private int defaultState = 1073741820;
	
	private PaiPaiLayer paiPaiLayer;
	private VSLayer vsLayer;
	
	public void setPaused(boolean paused)
	{
	}
	
	public static int screenWidth;
	public static int screenHeight;
	public static float screenScale;
	
	public void updateScreenMetrics(DisplayMetrics metrics)
	{
		screenHeight = metrics.heightPixels;
		screenWidth = metrics.widthPixels;
		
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
	
	public CCScene createListScene(int localIndex, boolean isContentOnly)
	{
		CCScene scene = CCScene.node();
		ListLayer listLayer = new ListLayer(localIndex, isContentOnly);
		scene.addChild(listLayer);
		return scene;
	}
	
	public CCScene createPaiPaiScene(int localLevelIndex, int localIndex)
	{
		paiPaiLayer = new PaiPaiLayer(localIndex);
		paiPaiLayer.loadLevel(localLevelIndex);
		
		CCScene scene = CCScene.node();
		scene.addChild(paiPaiLayer);
		
		return scene;
	}
	
	public CCScene createVSScene(int localLevelIndex, int localIndex)
	{
		vsLayer = new VSLayer(localIndex);
		vsLayer.loadLevel(localLevelIndex);
		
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
	
	public void switchToList(int localIndex, boolean isContentOnly)
	{
		CCScene scene = createListScene(localIndex, isContentOnly);
		CCDirector.sharedDirector().replaceScene(scene);
		
		sceneState = 1;
	}
	
	public void switchToPaiPai(int localLevelIndex, int localIndex)
	{
		CCScene scene = CCRotoZoomTransition.transition(1.0f,
				createPaiPaiScene(localLevelIndex, localIndex));
		CCDirector.sharedDirector().replaceScene(scene);
		
		sceneState = 2;
	}
	
	public void switchToVS(int localLevelIndex, int localIndex)
	{
		CCScene scene = CCRotoZoomTransition.transition(1.0f,
				createVSScene(localLevelIndex, localIndex));
		CCDirector.sharedDirector().replaceScene(scene);
		
		sceneState = 4;
	}
	
	public void switchToAchieve()
	{
		CCScene scene = CCScene.node();
		AchieveLayer achieveLayer = new AchieveLayer();
		scene.addChild(achieveLayer);
		CCDirector.sharedDirector().replaceScene(scene);
		
		sceneState = 3;
	}
	
	public boolean restoreScene()
	{
		boolean doneCallback = true;
		
		switch(sceneState)
		{
		case 0:
			doneCallback = false;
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
			doneCallback = false;
		}
		
		return doneCallback;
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
