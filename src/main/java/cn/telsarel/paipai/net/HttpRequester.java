/*
 * Sends one HTTP call per execute through an HttpURLConnection, opened directly or through the
 * platform default proxy. It returns a Response carrying the status, selected headers and the live
 * body stream. The connection, streams and current request live in fields, so one requester
 * handles one call at a time, and close should follow reading the body. Redirects are not
 * followed, so a 3xx status is returned with its Location header. miTM is a trust manager that
 * hands every check to the platform default.
 */
package cn.telsarel.paipai.net;

import android.net.Proxy;

import cn.telsarel.paipai.utils.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class HttpRequester extends Requester {
	public static boolean verbose = true;
	private HttpURLConnection connection;
	private OutputStream outputStream;
	private InputStream inputStream;
	
	private Request request;
	private URL url;
	private Response response;

	HttpRequester() {
		this.enabled = true;
	}
	
	/**
	 * Null gives 0 and "1024" gives 1024; a non-numeric header throws NumberFormatException.
	 */
	private long parseContentLength(String value) {
		if (value != null)
			return Long.parseLong(value);
		else
			return 0;
	}

	private void readResponseHeaders(HttpURLConnection connection,
			Response response) throws IOException {
		// getResponseCode sends the request and waits for the status line. The length set here is
		// overwritten by the Content-Length header parsed below, so that value, or 0, is what
		// remains.
		response.setResponseCode(Integer.valueOf(connection.getResponseCode()));
		response.setContentLength(connection.getContentLength());

		String location = connection.getHeaderField("Location");
		response.setLocation(location);

		String server = connection.getHeaderField("Server");
		response.setServer(server);

		String contentLength = connection
				.getHeaderField("Content-Length");
		response.setContentLength(parseContentLength(contentLength));

		String contentEncoding = connection
				.getHeaderField("Content-Encoding");
		response.setContentEncoding(contentEncoding);

		String charset = connection.getHeaderField("Charset");
		response.setCharset(charset);

		String transferEncoding = connection
				.getHeaderField("Transfer-Encoding");
		response.setTransferEncoding(transferEncoding);

		String lastModified = connection
				.getHeaderField("Last-Modified");
		response.setLastModified(lastModified);

		String byteRanges = connection
				.getHeaderField("Byte-Ranges");
		response.setByteRanges(byteRanges);

		String cacheControl = connection
				.getHeaderField("Cache-Control");
		response.setCacheControl(cacheControl);

		String connectionHeader = connection
				.getHeaderField("Connection");
		response.setConnection(connectionHeader);

		String contentRange = connection
				.getHeaderField("Content-Range");
		response.setContentRange(contentRange);

		String contentDisposition = connection
				.getHeaderField("Content-Disposition");
		response.setContentDisposition(contentDisposition);
	}

	private void writeRequestBody(Request request) throws IOException {
		// Uses the request field that execute assigned, and sends nothing unless the method is
		// POST with a body. Content-Length must be set before getOutputStream, which connects; a
		// 120-byte body gives "120".
		if (request.getMethodType() != Request.METHOD_POST || this.request.getBody() == null)
			return;

		byte[] body = this.request.getBody();
		connection.setRequestProperty("Content-Length", String.valueOf(body.length));
		if (body != null) {
			outputStream = connection.getOutputStream();
			outputStream.write(body);
			outputStream.flush();
			outputStream.close();
		}
	}

	private void applyRequestHeaders(Request request) {
		// Keys and values in the raw map must be Strings, or the cast throws ClassCastException; a
		// key that is already set, such as content-type, is replaced.
		Map headers = request.getHeaders();
		Set entries = headers.entrySet();
		Iterator it = entries.iterator();
		Map.Entry entry = null;
		while (it.hasNext()) {
			entry = (Map.Entry) it.next();
			connection.setRequestProperty((String) entry.getKey(), (String) entry.getValue());
		}
	}

	@Override
	public Response execute(Request request) throws IOException {
		if (request == null) {
			return null;
		}
		this.request = request;
		String urlString = this.request.getUrl();
		url = new URL(urlString);
		String proxyHost = Proxy.getDefaultHost();
		int proxyPort = Proxy.getDefaultPort();
		if (proxyHost == null || proxyPort == -1) {
			connection = (HttpURLConnection) url.openConnection();
		} else {
			int startPos = urlString.indexOf("://") + "://".length();
			int endPos = urlString.indexOf('/', startPos);
			String host;
			String file;
			if (endPos < 0) {
				host = urlString.substring(startPos);
				file = "";
			} else {
				host = urlString.substring(startPos, endPos);
				file = urlString.substring(endPos);
			}
			URL proxyUrl = new URL("http://" + proxyHost + ":" + proxyPort
					+ file);
			connection = (HttpURLConnection) proxyUrl.openConnection();
			connection.setRequestProperty("X-Online-Host", host);
		}
		
		connection.setRequestMethod(this.request.getMethodName());
		connection.setInstanceFollowRedirects(false);
		// Connecting waits up to 5 seconds, and each read waits up to 10, before timing out.
		connection.setConnectTimeout(5 * 1000);
		connection.setReadTimeout(10 * 1000);
		connection.setRequestProperty("content-type", "text/html");
		// Headers from the request are applied before the body is written.
		applyRequestHeaders(request);
		if (Request.METHOD_POST == this.request.getMethodType()) {
			connection.setDoOutput(true);
			writeRequestBody(request);
		} else {
			connection.setDoInput(true);
		}

		response = new Response();
		readResponseHeaders(connection, response);
		// HttpURLConnection's getInputStream throws IOException for a status of 400 or above, so
		// such replies end execute with an exception.
		inputStream = connection.getInputStream();
		response.setInputStream(inputStream);
		return response;
	}

	@Override
	public void close() {
		Logger.log("HttpRequester", "CLOSE : " + this);
		// A failure to close one stream is printed and ignored, so the other stream is still
		// closed.
		if (inputStream != null) {
			try {
				inputStream.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (outputStream != null) {
			try {
				outputStream.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Checks certificates against the platform's default trust store.
	 */
	public static class miTM implements TrustManager, X509TrustManager {
		/**
		 * A new factory is built on each call; a null KeyStore loads the platform default, and its
		 * first X509TrustManager is used. Setup errors, or the lack of any X509 manager, become a
		 * CertificateException.
		 */
		private X509TrustManager defaultTrustManager() throws CertificateException {
			try {
				TrustManagerFactory factory = TrustManagerFactory
						.getInstance(TrustManagerFactory.getDefaultAlgorithm());
				factory.init((KeyStore) null);
				for (TrustManager manager : factory.getTrustManagers()) {
					if (manager instanceof X509TrustManager)
						return (X509TrustManager) manager;
				}
			} catch (GeneralSecurityException e) {
				throw new CertificateException(e);
			}
			throw new CertificateException("No default X509TrustManager");
		}

		@Override
		public void checkClientTrusted(X509Certificate[] certificates,
				String authType) throws CertificateException {
			defaultTrustManager().checkClientTrusted(certificates, authType);
		}

		@Override
		public void checkServerTrusted(X509Certificate[] certificates,
				String authType) throws CertificateException {
			defaultTrustManager().checkServerTrusted(certificates, authType);
		}

		@Override
		public X509Certificate[] getAcceptedIssuers() {
			try {
				return defaultTrustManager().getAcceptedIssuers();
			} catch (CertificateException e) {
				return new X509Certificate[0];
			}
		}
	}
}
