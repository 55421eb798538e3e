/*
 * Holds the request_info part of a check-in: a nested DeviceInfoBean and a last-update timestamp.
 */
package cn.telsarel.paipai.net;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.simple.JSONObject;

public class RequestInfoBean extends JSONObject {
	public static String deviceInfoKey = "device_info";
	public static String lastUpdateDateKey = "last_update_date";
	public static String statisticsKey = "statistics";
	
	public RequestInfoBean() {
		Date  date =new Date();
		// The timestamp is the construction time, formatted as yyyy-MM-dd HH:mm:ss in the device's
		// default time zone.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		this.setLastUpdateDate(df.format(date));
	}

	
	public void setDeviceInfo(DeviceInfoBean deviceInfo) {
		this.put(deviceInfoKey, deviceInfo);
	}
	
	public void setLastUpdateDate(String lastUpdateDate) {
		this.put(lastUpdateDateKey, lastUpdateDate);
	}
}
