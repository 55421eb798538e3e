package cn.telsarel.paipai.netcontrol;

import cn.telsarel.paipai.db.CustomDbHelper;
import cn.telsarel.paipai.utils.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.json.simple.JSONObject;

/**
 * One exchange with the game's server for PostDataCmd: the address, the JSON body it writes and
 * the reply it reads.
 */
public class NetControl {
	private static final String TAG = "NetControl";

	public String url;
	private final JSONObject request;

	public NetControl(String url, JSONObject request) {
		this.url = url;
		this.request = request;
	}

	/**
	 * Address of a server action, built like the check-in's from the stored server address, e.g.
	 * "user_feedback" gives http://<ip>/PocketKitchenServer/clientInfo/user_feedback.act.
	 */
	public static String serverUrl(String action) {
		return "http://" + CustomDbHelper.getInstance().getCurrentIp()
				+ "/PocketKitchenServer/clientInfo/" + action + ".act";
	}

	/**
	 * The JSON goes out as UTF-8 and is flushed so that the whole body is sent before the reply is
	 * read.
	 */
	public void writeRequest(OutputStream out) throws IOException {
		out.write(request.toString().getBytes("utf-8"));
		out.flush();
	}

	/**
	 * The reply is only logged. Bytes are collected to the end of the stream and decoded once, so
	 * a UTF-8 character split across two 1024-byte reads stays intact.
	 */
	public void readResponse(InputStream in) throws IOException {
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		byte[] buf = new byte[1024];
		int size;
		while ((size = in.read(buf)) > 0)
			bout.write(buf, 0, size);
		String response = new String(bout.toByteArray(), "utf-8");
		Logger.log(TAG, url + " -> " + response);
	}
}
