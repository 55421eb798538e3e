package cn.telsarel.paipai.engine;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;

/**
 * Created on the first getInstance call and kept for later calls.
 */
public class FeedbackManager {

	public interface FeedbackActionListener {

		public void onShown();

		public void onDismissed();

	}

	private static FeedbackManager instance;

	private Context context;

	/**
	 * Static so the handler and click listeners reach it. It holds the dialog most recently built
	 * by showFeedback.
	 */
	static Dialog dialog;

	FeedbackActionListener listener;

	Handler handler = new FeedbackHandler(this);

	public static FeedbackManager getInstance() {
		if (instance == null) {
			instance = new FeedbackManager();
		}
		return instance;
	}

	/**
	 * Builds the dialog and wires its buttons but doesn't show it. FeedbackHandler shows it on
	 * message 1.
	 */
	public void showFeedback(Context context) {
		this.context = context;
		dialog = new FeedbackDialog(this, this.context, 2131230720);
		dialog.setContentView(2130903042);
		dialog.findViewById(2131296264).setOnClickListener(new DismissClickListener(this));
		dialog.findViewById(2131296263).setOnClickListener(new FeedbackClickListener(this));
	}

	public void setListener(FeedbackActionListener listener) {
		this.listener = listener;
	}

	public void clearListener() {
		this.listener = null;
	}

}
