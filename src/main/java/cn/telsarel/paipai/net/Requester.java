/*
 * Transport contract: execute turns a Request into a Response, and close releases whatever execute
 * opened.
 */
package cn.telsarel.paipai.net;

import java.io.IOException;

public abstract class Requester {
	protected boolean enabled = true;

	public abstract Response execute(Request request) throws IOException;

	/**
	 * 关闭连接
	 */
	public abstract void close();
}
