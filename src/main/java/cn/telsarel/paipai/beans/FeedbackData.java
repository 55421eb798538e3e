/*
 * Builds the JSON body of a user-feedback request by wrapping a FeedbackRifData under
 * "request_info" alongside app and device details. The constructor reads the version name from the
 * package manager, the device id from IdentifierUtil and the app name from resources. toJson
 * copies these fields and adds a channel value that is read fresh on every call.
 */
package cn.telsarel.paipai.beans;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import cn.telsarel.paipai.R;
import cn.telsarel.paipai.engine.AppEngine;
import cn.telsarel.paipai.utils.IdentifierUtil;

import org.cocos2d.nodes.CCDirector;
import org.json.simple.JSONObject;

@SuppressWarnings("unchecked")
public class FeedbackData extends DataBase {
    public String app_name;
    public String app_version = "1.0";
    public String api_version = "1";
    public String request_name = "user_feedback";
    public String identifier = "";
    public FeedbackRifData request_info;

    /**
     * Needs CCDirector.theApp to be set, because the context is used straight away for the package
     * manager and resources.
     */
    public FeedbackData(String feedback, String email, String qq) {
        request_info = new FeedbackRifData(feedback, email, qq);
        Context context = CCDirector.theApp;
        PackageManager manager = context.getPackageManager();
        // If the package lookup throws, the error is only printed and app_version keeps its
        // default of "1.0".
        try {
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            app_version = info.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        identifier = IdentifierUtil.getDeviceId();
        app_name = context.getResources().getString(R.string.app_name);
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        json.put("app_name", app_name);
        json.put("app_version", app_version);
        json.put("api_version", api_version);
        json.put("request_name", request_name);
        json.put("identifier", identifier);
        json.put("request_info", request_info.toJson());
        // The channel is not stored in a field, so each toJson call reads channel.ini again
        // through AppEngine.
        json.put("channel", AppEngine.getInstance().readChannel("channel.ini"));
        return json;
    }

}
