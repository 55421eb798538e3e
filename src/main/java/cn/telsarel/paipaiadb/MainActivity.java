/*
 * Hosts the game. onCreate puts a full-screen cocos2d GL view in the window, gives the shared
 * managers this activity, shows the splash scene and starts a PreloadThread that later switches to
 * the main scene. Back and pause are routed by SceneManager's state, where 2 selects the PaiPai
 * layer and 4 the VS layer, and resume uses state 2 only to decide on unmuting. Play time runs
 * through GameTimeUtils start, stop and resume, and consumeElapsed is saved on exit. The first
 * onResume sends one check-in on a background thread for CheckInTaskObserver to handle, and
 * onCreateDialog builds the id 1 and id 2 dialogs.
 */
package cn.telsarel.paipaiadb;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import cn.telsarel.paipai.db.CustomDbHelper;
import cn.telsarel.paipai.engine.AppEngine;
import cn.telsarel.paipai.engine.FeedbackManager;
import cn.telsarel.paipai.layers.SceneManager;
import cn.telsarel.paipai.net.CheckInBean;
import cn.telsarel.paipai.net.DeviceInfoBean;
import cn.telsarel.paipai.net.RequestInfoBean;
import cn.telsarel.paipai.net.UpDataTask;
import cn.telsarel.paipai.nodes.CCEditBox;
import cn.telsarel.paipai.update.UpdateManager;
import cn.telsarel.paipai.utils.GameTimeUtils;
import cn.telsarel.paipai.utils.MttToaster;
import cn.telsarel.paipai.weibo.WeiboManager;

import org.cocos2d.events.CCTouchDispatcher;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.opengl.CCGLSurfaceView;
import org.cocos2d.sound.SoundEngine;

public class MainActivity extends Activity {

	private CCGLSurfaceView glView;
	public static byte appFlag = 0;
	/**
	 * Set on the first onResume so the check-in is sent once per activity instance; each later
	 * resume restarts the game timer instead.
	 */
	private boolean hasCheckedIn = false;

	/**
	 * 返回按键事件
	 */
	@Override
	public void onBackPressed() {
		// 如果触屏被取消，则不响应
		if (CCTouchDispatcher.sharedDispatcher().getDispatchEvents() == false) {
			// While touch dispatch is switched off, Back is ignored entirely.
			return;
		}
		// In state 2, Back first closes an open pause menu by continuing, otherwise pauses a game
		// that is playing and unfinished; in any other case it does nothing.
		if (SceneManager.getInstance().getState() == 2) {
			if (SceneManager.getInstance().getPaiPaiLayer().isPaused()
					&& SceneManager.getInstance().getPaiPaiLayer().isMenuShown()) {
				SceneManager.getInstance().getPaiPaiLayer().goOnContinue(null);
			} else if (SceneManager.getInstance().getPaiPaiLayer().isPlaying()
					&& !SceneManager.getInstance().getPaiPaiLayer()
							.isFinished()) {
				SceneManager.getInstance().getPaiPaiLayer().pauseGame();
			}
		} else if (SceneManager.getInstance().getState() == 4) {
			// State 4 follows the same pattern with the VS layer.
			if (SceneManager.getInstance().getVSLayer().isPaused()
					&& SceneManager.getInstance().getVSLayer().isMenuOpen()) {
				SceneManager.getInstance().getVSLayer().goOnContinue(null);
			} else if (SceneManager.getInstance().getVSLayer().isPlaying()
					&& !SceneManager.getInstance().getVSLayer().isFinished()) {
				SceneManager.getInstance().getVSLayer().pauseGame(true);
			}
		} else {
			// When restoreScene returns false, Back leaves the app: the elapsed play time is saved
			// first, then the activity finishes and System.exit(0) ends the process.
			if (!SceneManager.getInstance().restoreScene()) {
				//记录游戏时间
				CustomDbHelper.getInstance().saveGameTime(GameTimeUtils.consumeElapsed());
				super.onBackPressed();
				System.exit(0);
			}
		}
	}

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 隐藏标题栏
		super.onCreate(savedInstanceState);
		// Android requires requestWindowFeature before setContentView; calling it afterwards
		// throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// 新建GLSurfaceView串
		glView = new CCGLSurfaceView(this);

		// A RelativeLayout that fills the window holds the GL view as its only child.
		RelativeLayout layout = new RelativeLayout(this);
		layout.setLayoutParams(new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		layout.addView(glView);
		setContentView(layout);

		//AppEngine 初始化
		AppEngine.getInstance().setActivity(this);
		
		//UpdateManager初始化
		UpdateManager.getInstance().setContext(this);
		
		//CustomDbHelper初始化
		CustomDbHelper.getInstance().init(this);
		
		//MTTool init
		MttToaster.init(this);
		
		//检查并显示反馈对话框
		FeedbackManager.getInstance().showFeedback(this);
		
		//WeiboManager初始化
		WeiboManager.getInstance().setContext(this);

		// 获得屏幕大小,
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		// Screen metrics reach SceneManager before any scene is created below.
		SceneManager.getInstance().updateScreenMetrics(metric);
		
		CCEditBox.initDialog(MainActivity.this);

		// The director draws into glView, and portrait mode, a hidden FPS counter and a 60
		// frames-per-second interval (1/60 ≈ 0.0167 s) are set before the splash scene runs.
		CCDirector.sharedDirector().attachInView(glView);
		// 设置为竖屏
		CCDirector.sharedDirector().setLandscape(false);
		CCDirector.sharedDirector().setDisplayFPS(false);
		CCDirector.sharedDirector().setAnimationInterval(
				1.0f / 60.0f);
		// 显示开始界面SplashScene
		CCDirector.sharedDirector().runWithScene(
				SceneManager.getInstance().createSplashScene());

		// Preloading runs off the UI thread, so the splash scene can show while sounds, music and
		// achievements load.
		PreloadThread preloadThread = new PreloadThread(MainActivity.this);
		preloadThread.start();
		
		AppEngine.screenWidth = CCDirector.sharedDirector().winSize().width;
		AppEngine.screenHeight = CCDirector.sharedDirector().winSize().height;
		
		// Versus mode is enabled only when the director's width is exactly 1280 or 1024; a width
		// of 800, for example, disables it.
		if (AppEngine.screenWidth == 1280
				|| AppEngine.screenWidth == 1024) {
			AppEngine.versusEnabled = true;
		} else {
			AppEngine.versusEnabled = false;
		}
		
		//开始记录游戏时间
		GameTimeUtils.start();
	}
	
    /**
     * 创建退出和更新提示窗口
     */
    @Override
    protected Dialog onCreateDialog(int id) {
    	Dialog dialog;
    	
    	AlertDialog.Builder builder;
    	// Id 2 and id 1 each build an AlertDialog with an info icon and OK/Cancel buttons. Any
    	// other id goes to Activity's default, which returns null.
    	if(id == 2){
            builder = new AlertDialog.Builder(this);
            builder.setIcon(android.R.drawable.ic_dialog_info);
            builder.setTitle(R.string.exit_message);
            builder.setPositiveButton(R.string.ok, new ExitDialogPositiveListener(this));
            builder.setNegativeButton(R.string.cancel, new ExitDialogNegativeListener(this));
            dialog = builder.create();
    	}else if(id == 1){
            builder = new AlertDialog.Builder(this);
            builder.setIcon(android.R.drawable.ic_dialog_info);
            builder.setTitle(R.string.update_message);
            builder.setPositiveButton(R.string.ok, new UpdateDialogPositiveListener(this));
            builder.setNegativeButton(R.string.cancel, new UpdateDialogNegativeListener(this));
            dialog = builder.create();
    	}else{
    		dialog = super.onCreateDialog(id);
    	}
        
        return(dialog);
    }

	/**
	 *  注销
	 */
	@Override
	protected void onDestroy() {
		//记录游戏时间
		CustomDbHelper.getInstance().saveGameTime(GameTimeUtils.consumeElapsed());
		super.onDestroy();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Leaving the foreground pauses whichever game layer is active, or otherwise mutes sound
		// directly, and then stops the play timer.
		if (SceneManager.getInstance().getState() == 2) {
				SceneManager.getInstance().getPaiPaiLayer().pauseGame();
		} else if (SceneManager.getInstance().getState() == 4) {
			SceneManager.getInstance().getVSLayer().pauseGame(true);
		} else {
			// 如果各个Layer里没有处理声音，在此统一处理
			SoundEngine.sharedEngine().mute();
		}
		//停止记录游戏时间
		GameTimeUtils.stop();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Sound is unmuted in every state except 2; in state 2 sound is left to the game layer.
		if (SceneManager.getInstance().getState() != 2) {
			// 如果各个Layer里没有处理声音，在此统一处理
			SoundEngine.sharedEngine().unmute();
		}
		
		//抽取一次checkin信息
		if(!this.hasCheckedIn){
			this.hasCheckedIn = true;
			
			//获取当前IP地址
			String ip = CustomDbHelper.getInstance().getCurrentIp();
			// An empty stored IP falls back to a fixed default host.
			if(ip.length() <= 0){
				ip = "203.0.113.10";
			}
			
			//准备发送数据
			CheckInBean checkIn = new CheckInBean(CCDirector.theApp);
			RequestInfoBean requestInfo = new RequestInfoBean();
			DeviceInfoBean deviceInfo = new DeviceInfoBean(CCDirector.theApp);
			// Device info is nested inside the request info, which in turn is nested inside the
			// check-in bean that the task sends.
			checkIn.setRequestInfo(requestInfo);
			requestInfo.setDeviceInfo(deviceInfo);
	
			//与服务器通信
			UpDataTask task = new UpDataTask("http://" + ip + "/PocketKitchenServer/clientInfo/checkin.act",checkIn);
			task.setState(1);
			task.addObserver(new CheckInTaskObserver(MainActivity.this));
	
			// The task runs on its own thread, keeping the network call off the UI thread.
			Thread thread = new Thread(task);
			thread.start();
		}else{
			//继续记录游戏时间
			GameTimeUtils.resume();
		}
	}
}
