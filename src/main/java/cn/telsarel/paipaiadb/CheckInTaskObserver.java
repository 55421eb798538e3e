/*
 * Handles the reply of the check-in upload task. Only onFinish acts: it parses the task's result
 * as JSON and, when the ret field is "100", stores a changed server IP and passes any update offer
 * to UpdateManager. The other lifecycle callbacks do nothing.
 */
package cn.telsarel.paipaiadb;

import cn.telsarel.paipai.db.CustomDbHelper;
import cn.telsarel.paipai.net.Task;
import cn.telsarel.paipai.net.TaskObserver;
import cn.telsarel.paipai.update.UpdateManager;

import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

class CheckInTaskObserver implements TaskObserver {
	final MainActivity activity;
	
	CheckInTaskObserver(MainActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onCreate(Task task) {
	}

	@Override
	public void onPause(Task task) {
	}

	@Override
	public void onStart(Task task) {
	}

	@Override
	public void onFinish(Task task) {
		// 获得任务处理数据结果
		String result = task.getResult();
		
		// A null or empty result means there is no reply to process, so nothing is stored or
		// shown.
		if(result != null && result.length() > 0){
			// 解析处理中的结果
			JSONObject reply = (JSONObject)JSONValue.parse(result);
			
			// 检结果正确性
			String ret = (String) reply.get("ret");
			if ("100".equals(ret)) {
				//更新当前IP
				String currentIp = (String) reply.get("currentIp");
				if(currentIp != null){
					// The IP is saved only when it differs from the stored one, and MainActivity
					// builds its check-in URL from the stored value.
					if(!currentIp.equals(CustomDbHelper.getInstance().getCurrentIp())){
						CustomDbHelper.getInstance().saveCurrentIp(currentIp);
					}
				}
				
				//更新更新信息
				reply = (JSONObject) reply.get("request_info");
				// The update fields sit in the nested request_info object, and json-simple parses
				// whole numbers as Long. Any update_type of 1 or more shows an update, and
				// showUpdate's flag is true only when the value is exactly 2.
				Long updateType = (Long) reply.get("update_type");
				if (updateType >= 1) {
					String updateUrl = (String) reply.get("url");
					String changeLog = (String) reply.get("msg");
					// A missing or empty msg falls back to the bundled update_log string.
					if(changeLog == null || changeLog.equals("")){
						changeLog = activity.getResources().getString(R.string.update_log);
					}
					
					UpdateManager.getInstance().showUpdate(updateUrl, changeLog, updateType==2);
				}
			}
		}
	}

	@Override
	public void onFailed(Task task) {
	}
}
