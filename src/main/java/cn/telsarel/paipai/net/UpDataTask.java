/*
 * Runs one server request. The constructor turns a URL and an optional JSON object into a Request,
 * and run sends it with an HttpRequester. On status 200, run stores the body as result and tells
 * observers TASK_FINISH; otherwise they get TASK_ERROR. The finally block closes the requester
 * whatever the outcome.
 */
package cn.telsarel.paipai.net;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.json.simple.JSONObject;

/**服务器请求任务
 *
 */
public class UpDataTask extends Task{
	
	private Requester requester;
	private String url;
	private Request request;
	private Response response;
	private String result="";
	
	@Override
	public String getResult() {
		return result;
	}
	
	public UpDataTask(String url, JSONObject reqObject) {
		this.request = new Request();
		request.setUrl(url);
		// A non-null JSON object makes a POST whose body is its text in the platform default
		// charset; null leaves a GET with no body.
		if (reqObject != null) {
		
			request.setMethodType(Request.METHOD_POST);
			String body = reqObject.toString();
			
			request.setBody(body.getBytes());
		}
		this.url = url;
		this.requester = new HttpRequester();
	}
	
	@Override
	public void run() {
		// A null URL returns at once without notifying any observer.
		if (url == null)
			return;

		try {
			response = requester.execute(request);
			// A status other than 200 is reported to the observers as a failure.
			int status = response.getResponseCode().intValue();
			if (status == 200) {
				InputStream is = response.getInputStream();
				ByteArrayOutputStream bout = new ByteArrayOutputStream();
				byte[] buf = new byte[1024];
				int size;
				while((size=is.read(buf))>0)
					bout.write(buf, 0, size);
				
				// Decoding only after the whole body is buffered keeps a multi-byte UTF-8
				// character from being split across 1024-byte reads.
				result = new String(bout.toByteArray(), "utf-8");
				eventType = TASK_FINISH;
				notifyCurrent();
				return;
			}
			eventType = TASK_ERROR;
			notifyCurrent();
		} catch (Exception e) {
			e.printStackTrace();
			eventType = TASK_ERROR;
			notifyCurrent();
			return;
		}finally{
			try {
				if (requester != null) {
					requester.close();
					requester = null;
				}
			} catch (Exception e) {
				e.getMessage();
			}
		}
	}
	
}
