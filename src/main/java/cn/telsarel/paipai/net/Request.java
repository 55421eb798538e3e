/*
 * Describes one HTTP call as mutable state (URL, method byte, header map and body bytes) that
 * HttpRequester reads back. A new Request is enabled, uncached, typed TYPE_GET_SERVER and has an
 * empty header map.
 */
package cn.telsarel.paipai.net;

import java.util.HashMap;
import java.util.Map;

public class Request {
	public static String defaultUrl = null;
	private byte methodType;
	private String url;
	private byte type;
	private boolean enabled;
	private HashMap headers;
	private byte[] body;
	private boolean cached;
	public final static byte METHOD_POST = 1;

	public Request() {
		this.enabled = true;
		this.type = Request.TYPE_GET_SERVER;
		this.cached = false;
		headers = new HashMap();
	}

	public String getUrl() {
		return this.url;
	}

	public void setMethodType(byte methodType) {
		this.methodType = methodType;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setBody(byte[] body) {
		this.body = body;
	}

	public byte getType() {
		return this.type;
	}

	public final static byte TYPE_GET_SERVER = 101;

	public byte getMethodType() {
		return this.methodType;
	}

	/**
	 * Any method byte other than METHOD_POST, including the default 0, gives "GET".
	 */
	public String getMethodName() {
		if (methodType == METHOD_POST)
			return "POST";
		else
			return "GET";
	}

	/**
	 * Returns the live map, so headers put into it are the ones HttpRequester sends.
	 */
	public Map getHeaders() {
		return headers;
	}

	public byte[] getBody() {
		return body;
	}

	@Override
	public String toString() {
		String str = "Method : " + getMethodName() + "\n";
		str += "NUrl : " + getUrl() + "\n";
		str += "RequestType : " + getType() + "\n";
		return str;
	}
}
