/*
 * Main-thread handler. On message 1 it shows the shared feedback dialog, focuses its input and
 * reports onShown; showFeedback must have built the dialog first.
 */
package cn.telsarel.paipai.engine;

import android.os.Handler;
import android.os.Message;

import cn.telsarel.paipai.R;

class FeedbackHandler extends Handler {
	final FeedbackManager owner;

	FeedbackHandler(FeedbackManager feedbackManager) {
		owner = feedbackManager;
	}

	@Override
	public void dispatchMessage(Message msg) {
		switch (msg.what) {
		case 1:
			// show the feedback dialog and focus its input view
			FeedbackManager.dialog.show();
			FeedbackManager.dialog.findViewById(R.id.feedback_input).requestFocus();
			if (owner.listener != null) {
				owner.listener.onShown();
			}
			break;
		}
	}
}
