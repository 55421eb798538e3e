package cn.telsarel.paipai.net;

/**
 * Callbacks from Task.notifyObservers, one per event code.
 */
public interface TaskObserver {

	/**
	 * 请求任务的状态为新建
	 * 
	 * @param task
	 *            请求任务
	 */
	public abstract void onCreate(Task task);

	/**
	 * 请求任务的状态为开始
	 * 
	 * @param task
	 *            请求任务
	 */
	public abstract void onStart(Task task);

	/**
	 * 请求任务的状态为暂停
	 * 
	 * @param task
	 *            请求任务
	 */
	public abstract void onPause(Task task);

	/**
	 * 请求任务的状态为失败
	 * 
	 * @param task
	 *            请求任务
	 */
	public abstract void onFailed(Task task);

	/**
	 * 请求任务的状态为结束
	 * 
	 * @param task
	 *            请求任务
	 */
	public abstract void onFinish(Task task);

}
