/*
 * Sends an HTTP POST to the URL held by a NetControl, which writes the request body and reads the
 * reply. postAsync starts a PostDataThread that calls postData, so the call returns at once. When
 * Android reports a default proxy, the connection goes to the proxy instead, with the real host
 * passed in a header. Any exception is shown as a toast, and the streams are closed in finally.
 */
package cn.telsarel.paipai.command;

import android.net.Proxy;
import android.widget.Toast;

import cn.telsarel.paipai.netcontrol.NetControl;
import cn.telsarel.paipai.utils.MttToaster;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class PostDataCmd {
	private int timeout = 15 * 1000;

	NetControl netControl;

	public PostDataCmd(NetControl netControl) {
		this.netControl = netControl;
	}

	public void postAsync() {
		Thread thread = new PostDataThread(this);
		thread.start();
	}

	/**
	 * Runs on whichever thread calls it; postAsync calls it on a new thread.
	 */
	final void postData() {
		InputStream in = null;
		OutputStream out = null;
		try {
			URL url = new URL(netControl.url);

			String inetProxyHost = Proxy.getDefaultHost();
			int inetProxyPort = Proxy.getDefaultPort();

			HttpURLConnection conn = null;
			if (inetProxyHost != null && inetProxyPort != -1) {
				// Route through the system proxy, passing the real host in X-Online-Host
				URL proxyURL = null;
				int start = "http://".length();
				int index = netControl.url.indexOf('/', start);
				String host = null;
				String path = null;
				if (index < 0) {
					host = netControl.url.substring(start);
					path = "";
				} else {
					host = netControl.url.substring(start, index);
					path = netControl.url.substring(index);
				}

				proxyURL = new URL("http://" + inetProxyHost + ":" + inetProxyPort
						+ path);
				conn = (HttpURLConnection) proxyURL.openConnection();
				conn.setRequestProperty("X-Online-Host", host);
			} else {
				conn = (HttpURLConnection) url.openConnection();
			}

			// The 15-second limit covers connecting only; no read timeout is set.
			conn.setConnectTimeout(timeout);
			conn.setRequestProperty("content-type", "text/html");
			if (conn != null) {
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);

				// The body must be fully written before getInputStream, because that call sends
				// the request and waits for the response.
				out = conn.getOutputStream();
				netControl.writeRequest(out);

				in = conn.getInputStream();
				netControl.readResponse(in);
			}

		} catch (Exception e) {
			// Every failure, including errors thrown inside NetControl's write or read, ends here;
			// nothing is rethrown to the caller.
			MttToaster.showText("网络链接失败：" + e.toString(), Toast.LENGTH_LONG);
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}

	}
}
