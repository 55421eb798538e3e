/*
 * Checks the check-in traffic at two levels against the GameServer started by the base class. A
 * raw POST sent through HttpRequester must reach the server with its JSON body intact. An
 * UpDataTask whose reply status is not 200 must notify its observer of failure alone.
 */
package cn.telsarel.paipai.net;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.simple.JSONObject;
import org.junit.Test;

import cn.telsarel.paipaiadb.AppTestBase;

/** Requests to the game's server stand-in as the check-in makes them. */
public class CheckInRequestTest extends AppTestBase {

	/**
	 * Built from server.address() on each call, so the URL follows the server started for the
	 * current test.
	 */
	private String checkInUrl() {
		return "http://" + server.address() + "/PocketKitchenServer/clientInfo/checkin.act";
	}

	@Test
	public void postWithRequestHeadersIsSent() throws Exception {
		Request request = new Request();
		request.setUrl(checkInUrl());
		request.setMethodType(Request.METHOD_POST);
		request.setBody("{\"request_name\":\"checkin\"}".getBytes("utf-8"));
		request.getHeaders().put("content-type", "application/json");
		HttpRequester requester = new HttpRequester();
		try {
			// The response code comes back boxed, so intValue() unboxes it for the comparison;
			// close sits in finally so it runs even when execute or the assertion throws.
			assertEquals(200, requester.execute(request).getResponseCode().intValue());
		} finally {
			requester.close();
		}
		assertEquals("checkin", server.checkIns.get(0).get("request_name"));
	}

	@Test
	public void answerOtherThanOkIsReportedAsFailure() {
		// 302 is a status other than 200, so the task must count the reply as failed.
		server.checkInStatus = 302;
		UpDataTask task = new UpDataTask(checkInUrl(), new JSONObject());
		final List<String> events = new ArrayList<String>();
		task.addObserver(new TaskObserver() {
			public void onCreate(Task t) {}
			public void onStart(Task t) {}
			public void onPause(Task t) {}
			public void onFailed(Task t) { events.add("failed"); }
			public void onFinish(Task t) { events.add("finish"); }
		});
		task.run();
		// Exactly one event is expected, so a finish reported after the failure would lengthen the
		// list and fail the test.
		assertEquals(Arrays.asList("failed"), events);
	}
}
