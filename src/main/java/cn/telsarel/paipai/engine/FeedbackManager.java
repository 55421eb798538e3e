/*
 * Singleton that builds the feedback dialog and wires its buttons. showFeedback only creates the
 * dialog; it is shown by sending message 1 to handler. Dismiss and send buttons get their own
 * listeners, and show and dismiss events go to the optional FeedbackActionListener. The dialog is
 * static, so each showFeedback call replaces the one used by those classes.
 */
package cn.telsarel.paipai.engine;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;

import cn.telsarel.paipai.R;

public class FeedbackManager {

	public interface FeedbackActionListener {

		public void onShown();

		public void onDismissed();

	}

	private static FeedbackManager instance;

	private Context context;

	static Dialog dialog;

	FeedbackActionListener listener;

	Handler handler = new FeedbackHandler(this);

	/**
	 * Created lazily on first call, with no locking.
	 */
	public static FeedbackManager getInstance() {
		if (instance == null) {
			instance = new FeedbackManager();
		}
		return instance;
	}

	public void showFeedback(Context context) {
		this.context = context;
		dialog = new FeedbackDialog(this, this.context, R.style.FeedbackDialog);
		dialog.setContentView(R.layout.feedback_dialog);
		dialog.findViewById(R.id.feedback_dismiss).setOnClickListener(new DismissClickListener(this));
		dialog.findViewById(R.id.feedback_send).setOnClickListener(new FeedbackClickListener(this));
	}

	public void setListener(FeedbackActionListener listener) {
		this.listener = listener;
	}

	public void clearListener() {
		this.listener = null;
	}

}
