/*
 * Click listener that dismisses FeedbackManager's shared dialog, which in turn notifies the
 * listener.
 */
package cn.telsarel.paipai.engine;

import android.view.View;

class DismissClickListener implements View.OnClickListener {
		final FeedbackManager owner;

		DismissClickListener(FeedbackManager feedbackManager) {
			owner = feedbackManager;
		}

		@Override
		public void onClick(View v) {
			FeedbackManager.dialog.dismiss();
		}
	}
