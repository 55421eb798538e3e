/*
 * Base for runnable request tasks that report progress to observers. A subclass sets eventType and
 * calls notifyCurrent, which maps the code to a TaskObserver callback. Observers run on whichever
 * thread runs the task.
 */
package cn.telsarel.paipai.net;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class Task implements Runnable {
	protected int state;
	public byte eventType;
	protected boolean started;
	protected boolean cancelled;
	protected List observers;
	public final byte TASK_FINISH = 0x03;
	public final byte TASK_ERROR = 0x05;

	public Task() {
		this.state = 0;
		this.eventType = 0;
		this.started = false;
		this.cancelled = false;
	}

	public String getResult() {
		return null;
	}

	public void setState(int state) {
		this.state = state;
	}

	/**
	 * The list is created on first use with room for 3. An observer already present (by identity)
	 * is not added twice, so it is notified once per event.
	 */
	public void addObserver(TaskObserver obser) {
		if (observers == null) {
			observers = new ArrayList(3);
		}

		Iterator it = observers.iterator();
		TaskObserver observer;
		while (it.hasNext()) {
			observer = (TaskObserver) it.next();
			if (observer == obser)
				return;
		}

		observers.add(obser);
	}

	protected void notifyCurrent() {
		notifyObservers(this.eventType);
	}

	/**
	 * Codes 0 to 3 call onCreate, onStart, onPause and onFinish, and 4, 5 and 6 all call onFailed.
	 * So TASK_FINISH (3) reaches onFinish and TASK_ERROR (5) reaches onFailed. Any other code, or
	 * an empty observer list, notifies nobody.
	 */
	protected void notifyObservers(int event) {
		if (observers == null)
			return;

		switch (event) {
		case 0:
			Iterator it = observers.iterator();
			TaskObserver observer = null;
			while (it.hasNext()) {
				observer = (TaskObserver) it.next();
				observer.onCreate(this);
			}
			break;
		case 1:
			it = observers.iterator();
			observer = null;
			while (it.hasNext()) {
				observer = (TaskObserver) it.next();
				observer.onStart(this);
			}
			break;

		case 2:
			it = observers.iterator();
			observer = null;
			while (it.hasNext()) {
				observer = (TaskObserver) it.next();
				observer.onPause(this);
			}
			break;
		case 3:
			it = observers.iterator();
			observer = null;
			while (it.hasNext()) {
				observer = (TaskObserver) it.next();
				observer.onFinish(this);
			}
			break;
		case 4:
		case 5:
		case 6:
			it = observers.iterator();
			observer = null;
			while (it.hasNext()) {
				observer = (TaskObserver) it.next();
				observer.onFailed(this);
			}
			break;
		}
	}
}
