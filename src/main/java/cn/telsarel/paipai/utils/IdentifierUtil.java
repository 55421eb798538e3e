/*
 * Returns a device identifier: the telephony device id, read through the context held in
 * CCDirector.theApp, or the Settings.Secure ANDROID_ID string when that id is missing.
 */
package cn.telsarel.paipai.utils;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import org.cocos2d.nodes.CCDirector;

public class IdentifierUtil
{

    /**
     * Not read or written by getDeviceId.
     */
    public static String cachedId = "";

    public static String getDeviceId()
    {
        TelephonyManager tm =
                (TelephonyManager) CCDirector.theApp
                        .getSystemService(Context.TELEPHONY_SERVICE);
        String tmDevice;
        tmDevice = tm.getDeviceId();
        // Both null and an empty string count as no id and trigger the ANDROID_ID fallback.
        if (tmDevice == null || "".equals(tmDevice))
        {
            tmDevice =
                    android.provider.Settings.Secure.getString(
                            CCDirector.theApp.getContentResolver(),
                            android.provider.Settings.Secure.ANDROID_ID);
        }
        return tmDevice;
    }
}
