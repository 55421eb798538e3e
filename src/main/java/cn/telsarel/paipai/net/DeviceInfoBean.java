/*
 * Collects device facts into a JSON object: the model, system name "ADR", a version string made of
 * "android" plus the release, and the cocos2d window size as an integer width and height.
 */
package cn.telsarel.paipai.net;

import android.content.Context;
import android.os.Build;

import org.cocos2d.nodes.CCDirector;
import org.json.simple.JSONObject;

public class DeviceInfoBean extends JSONObject {
	public static String modelKey = "model";
	public static String screenWidthKey = "screen_width";
	public static String screenHeightKey = "screen_height";
	public static String localizedModelKey = "localized_model";
	public static String systemNameKey = "system_name";
	public static String systemVersionKey = "system_version";
	
	public DeviceInfoBean(Context ctx) {
		setModel(android.os.Build.MODEL);
		setSystemName("ADR");
		setSystemVersion("android"+Build.VERSION.RELEASE);
		// The director's window size is a float, so the cast truncates; a width of 480.9 is stored
		// as 480.
		setScreenWidth((int)CCDirector.sharedDirector().winSize().width);
		setScreenHeight((int)CCDirector.sharedDirector().winSize().height);
	}
	
	public void setScreenWidth(int w) {
		this.put(screenWidthKey, w);
	}
	
	public void setModel(String model) {
		this.put(modelKey, model);
	}
	
	public void setScreenHeight(int h) {
		this.put(screenHeightKey, h);
	}
	public void setSystemName(String name) {
		this.put(systemNameKey, name);
	}
	
	public void setSystemVersion(String version) {
		this.put(systemVersionKey, version);
	}
}
