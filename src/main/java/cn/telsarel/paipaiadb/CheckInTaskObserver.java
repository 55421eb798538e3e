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
		String s = task.getResult();
		
		if(s != null && s.length() > 0){
			// 解析处理中的结果
			JSONObject jb = (JSONObject)JSONValue.parse(s);
			
			// 检结果正确性
			String ret = (String) jb.get("ret");
			if ("100".equals(ret)) {
				//更新当前IP
				String currentIp = (String) jb.get("currentIp");
				if(currentIp != null){
					if(!currentIp.equals(CustomDbHelper.getInstance().getCurrentIp())){
						CustomDbHelper.getInstance().saveCurrentIp(currentIp);
					}
				}
				
				//更新更新信息
				jb = (JSONObject) jb.get("request_info");
				Long update_type = (Long) jb.get("update_type");
				if (update_type >= 1) {
					String update_url = (String) jb.get("url");
					String changeLog = (String) jb.get("msg");
					if(changeLog == null || changeLog.equals("")){
						changeLog = activity.getResources().getString(R.string.update_log);
					}
					
					UpdateManager.getInstance().showUpdate(update_url, changeLog, update_type==2);
				}
			}
		}
	}

	@Override
	public void onFailed(Task task) {
	}
}
