// A plain stand-in for the game's server (check-in, update download, feedback); not the real server.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

/**
 * Listens on 127.0.0.1 at a free port. The app reaches it when "127.0.0.1:" + port is stored as
 * _key_current_ip (CustomDbHelper.saveCurrentIp(server.address())).
 * <ul>
 * <li>POST /PocketKitchenServer/clientInfo/checkin.act: keeps the request in {@link #checkIns}
 * and answers {"ret", "currentIp" (when {@link #movedIp} is set), "request_info": {"update_type",
 * "url", "msg"}} from the public fields.</li>
 * <li>GET /update/ + {@link #updateName}: serves {@link #updateFile}, honouring "Range: bytes=N-"
 * (in pieces when {@link #piece} is set).</li>
 * <li>POST /PocketKitchenServer/clientInfo/user_feedback.act: keeps the request in
 * {@link #feedbacks} and answers {"ret":"100"}.</li>
 * </ul>
 */
public class GameServer {
	private static final String BASE = "/PocketKitchenServer/clientInfo/";

	/** Requests received, in order, as parsed JSON. */
	public final List<JSONObject> checkIns = new CopyOnWriteArrayList<JSONObject>();
	public final List<JSONObject> feedbacks = new CopyOnWriteArrayList<JSONObject>();
	/** Requests to the download path, e.g. "bytes=0-" or null when no Range was sent. */
	public final List<String> downloadRanges = new CopyOnWriteArrayList<String>();

	/** Check-in answer: "100" is success, anything else makes the app change nothing. */
	public volatile String ret = "100";
	/** When set, the check-in answer moves the app to this server address. */
	public volatile String movedIp;
	/** 0 no update, 1 an update offer, 2 a forced update. */
	public volatile long updateType;
	public volatile String updateMsg = "";
	public volatile String updateName = "paipai.apk";
	public volatile byte[] updateFile = new byte[0];
	/** Status of the check-in answer; other than 200 it comes with an empty body. */
	public volatile int checkInStatus = 200;
	/** Above 0, the download is sent in pieces of this many bytes, 100 ms apart, as a slow link delivers it. */
	public volatile int piece;

	private final HttpServer server;

	private GameServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext(BASE + "checkin.act", this::checkIn);
		server.createContext(BASE + "user_feedback.act", this::feedback);
		server.createContext("/update/", this::download);
	}

	public static GameServer start() throws IOException {
		GameServer s = new GameServer();
		s.server.start();
		return s;
	}

	public void stop() {
		server.stop(0);
	}

	/** "127.0.0.1:port", the value to store as _key_current_ip. */
	public String address() {
		return "127.0.0.1:" + server.getAddress().getPort();
	}

	/** Offers an update of the given type (1 or 2) with this file and change log. */
	public void offerUpdate(long type, byte[] file, String msg) {
		updateFile = file;
		updateMsg = msg;
		updateType = type;
	}

	public String updateUrl() {
		return "http://" + address() + "/update/" + updateName;
	}

	@SuppressWarnings("unchecked")
	private void checkIn(HttpExchange ex) throws IOException {
		checkIns.add((JSONObject) JSONValue.parse(body(ex)));
		if (checkInStatus != 200) {
			send(ex, checkInStatus, new byte[0]);
			return;
		}
		JSONObject info = new JSONObject();
		info.put("update_type", updateType);
		info.put("url", updateUrl());
		info.put("msg", updateMsg);
		JSONObject reply = new JSONObject();
		reply.put("ret", ret);
		if (movedIp != null) {
			reply.put("currentIp", movedIp);
		}
		reply.put("request_info", info);
		send(ex, 200, reply.toString().getBytes("utf-8"));
	}

	private void feedback(HttpExchange ex) throws IOException {
		feedbacks.add((JSONObject) JSONValue.parse(body(ex)));
		send(ex, 200, "{\"ret\":\"100\"}".getBytes("utf-8"));
	}

	private void download(HttpExchange ex) throws IOException {
		if (!ex.getRequestURI().getPath().equals("/update/" + updateName)) {
			send(ex, 404, new byte[0]);
			return;
		}
		String range = ex.getRequestHeaders().getFirst("Range");
		downloadRanges.add(String.valueOf(range));
		byte[] file = updateFile;
		int start = 0;
		if (range != null && range.startsWith("bytes=")) {
			String from = range.substring(6, range.indexOf('-'));
			start = Math.min(file.length, Integer.parseInt(from.trim()));
			ex.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + (file.length - 1) + "/" + file.length);
		}
		byte[] part = java.util.Arrays.copyOfRange(file, start, file.length);
		if (piece > 0) {
			ex.sendResponseHeaders(range != null ? 206 : 200, part.length);
			OutputStream out = ex.getResponseBody();
			try {
				for (int i = 0; i < part.length; i += piece) {
					out.write(part, i, Math.min(piece, part.length - i));
					out.flush();
					Thread.sleep(100);
				}
			} catch (InterruptedException e) {
				throw new IOException(e);
			}
			out.close();
			return;
		}
		send(ex, range != null ? 206 : 200, part);
	}

	private static String body(HttpExchange ex) throws IOException {
		InputStream in = ex.getRequestBody();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[1024];
		int n;
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
		return new String(out.toByteArray(), "utf-8");
	}

	private static void send(HttpExchange ex, int code, byte[] data) throws IOException {
		ex.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
		OutputStream out = ex.getResponseBody();
		out.write(data);
		out.close();
	}
}
