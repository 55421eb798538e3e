/*
 * Feedback dialog whose dismiss also reports onDismissed to the owning FeedbackManager's listener,
 * if one is set.
 */
package cn.telsarel.paipai.engine;

import android.app.Dialog;
import android.content.Context;

class FeedbackDialog extends Dialog {
	final FeedbackManager owner;

	FeedbackDialog(FeedbackManager feedbackManager, Context context, int theme) {
		super(context, theme);
		owner = feedbackManager;
	}

	@Override
	public void dismiss() {
		super.dismiss();
		if (owner.listener != null) {
			owner.listener.onDismissed();
		}
	}

}
