/*
 * Builds the JSON object sent as a "checkin" request. The constructor fills in a device
 * identifier, the app name from resources, the installed version name, protocol version "1" and a
 * numeric channel. setRequestInfo nests a RequestInfoBean under "request_info". Each setter is a
 * put on this map, so calling one again replaces that key's earlier value.
 */
package cn.telsarel.paipai.net;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import cn.telsarel.paipai.R;
import cn.telsarel.paipai.engine.AppEngine;

import org.json.simple.JSONObject;

public class CheckInBean extends JSONObject {
	public static String appNameKey = "app_name";
	public static String appVersionKey = "app_version";
	public static String apiVersionKey = "api_version";
	public static String requestNameKey = "request_name";
	public static String requestInfoKey = "request_info";
	public static String identifierKey = "identifier";
	public static String channelKey = "channel";

	public CheckInBean(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	    String imei = tm.getDeviceId();
	    // A null or empty device ID falls back to the Android secure ID.
	    if(imei==null||"".equals(imei)) {
	    	imei=Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	    	}
// 设置标识
		setIdentifier(imei);
		//设置应用名称
		setAppName(context.getResources().getString(R.string.app_name));
		PackageManager pm = context.getPackageManager();
		PackageInfo pi;
		// If the package is not found, "app_version" is left out and construction continues.
		try {
			pi = pm.getPackageInfo(context.getPackageName(), 0);
			setAppVersion(pi.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
//设置协议版本号
		setApiVersion("1");
//签到命令
		setRequestName("checkin");
		// The string that readChannel returns for "channel.ini" must parse as an integer;
		// otherwise Integer.valueOf throws NumberFormatException and the constructor fails.
		setChannel(Integer.valueOf(AppEngine.getInstance().readChannel("channel.ini")));
	}

	public void setRequestInfo(RequestInfoBean requestInfo) {
		this.put(requestInfoKey, requestInfo);
	}
	
	public void setChannel(Integer channel) {
		this.put(channelKey, channel);
	}

	public void setAppName(String name) {
		this.put(appNameKey, name);
	}

	public void setAppVersion(String version) {
		this.put(appVersionKey, version);
	}

	public void setApiVersion(String version) {
		this.put(apiVersionKey, version);
	}

	public void setRequestName(String name) {
		this.put(requestNameKey, name);
	}

	public void setIdentifier(String id) {
		this.put(identifierKey, id);
	}
}
