/*
 * Singleton that drives the in-app update flow. showUpdate stores the APK URL, title and forced
 * flag and schedules the prompt; the handler then runs the dialog, download and progress steps,
 * and download results come back through the listener methods. setContext must be called first,
 * because the dialogs and the installer intent use that context.
 */
package cn.telsarel.paipai.update;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.widget.Toast;

import cn.telsarel.paipai.R;
import cn.telsarel.paipai.utils.MttToaster;

import java.io.File;

public class UpdateManager implements DownLoadFile.DownLoadListener{

	private static UpdateManager instance;
	
	Context context;
	
	/**
	 * Created together with the first instance, so the handler is bound to the looper of whichever
	 * thread first calls getInstance.
	 */
	Handler handler = new UpdateManagerHandler(this);
	
	/**
	 * 安装请求 等待状态
	 */
	private int pendingState = 0; // 0 正常 1安装
	
	
	
	private UpdateManager(){
		
	}
	
	public static UpdateManager getInstance(){
		if(instance == null){
			instance = new UpdateManager();
		}
		
		return instance;
	}

	private void installApk(File path){
	     if (path!= null && path.exists()) {
	         Intent intent = new Intent(Intent.ACTION_VIEW);
	         intent.setDataAndType(Uri.fromFile(path),
	             "application/vnd.android.package-archive");
	         // Opens the system package installer for the file; a missing file is skipped without
	         // notice.
	         context.startActivity(intent);
	     }
	}
	
    private boolean isUnknownSourcesAllowed() {
        boolean allow = false;
        try {
        	allow = (Settings.Secure.getInt(context.getContentResolver(), 
           		 Settings.Secure.INSTALL_NON_MARKET_APPS)==1);
        } catch (Settings.SettingNotFoundException e) {
           allow = false;
        }
        return allow;
    }
	
	public void setContext(Context context){
		this.context = context;
	}
	
	public void startInstall(File file){
        if(!isUnknownSourcesAllowed()){
        	// 未允许未知来源安装，记录等待状态
        	pendingState = 1;
        }
        
        installApk(file);
	}
	
	

	@Override
	public void onDownloadComplete(String filePath) {
		// Runs on the download thread; posting message 1 moves the install onto the handler's
		// thread half a second later.
		Message msg = handler.obtainMessage(1, filePath);
		handler.sendMessageDelayed(msg, 500);
	}

	CustomProgressDialog progressDialog ;
	String apkUrl;
	String title;
	boolean forceUpdate;
	
	public void showUpdate(String url,String title,boolean forceUpdate){
		this.apkUrl = url;
		this.title = title;
		this.forceUpdate = forceUpdate;
		Message msg = handler.obtainMessage(2);
		// The prompt appears five seconds after this call.
		handler.sendMessageDelayed(msg, 5000);
	}
	
	
	DownLoadFile downloader;
	
	@Override
	public void onDownloadFailed() {
		MttToaster.showStringRes(R.string.download_failed, Toast.LENGTH_LONG);
	}
	
	
	
}
