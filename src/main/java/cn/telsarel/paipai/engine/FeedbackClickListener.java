package cn.telsarel.paipai.engine;

import android.view.View;
import android.widget.EditText;

import cn.telsarel.paipai.R;
import cn.telsarel.paipai.beans.FeedbackData;
import cn.telsarel.paipai.command.PostDataCmd;
import cn.telsarel.paipai.netcontrol.NetControl;

/**
 * Submit button of the plain feedback dialog: posts the typed text, then closes the dialog.
 */
class FeedbackClickListener implements View.OnClickListener {
		final FeedbackManager owner;

		FeedbackClickListener(FeedbackManager feedbackManager) {
			owner = feedbackManager;
		}

		@Override
		public void onClick(View v) {
			// The dialog has one input (R.id.feedback_input) and no contact field.
			String text = ((EditText) FeedbackManager.dialog.findViewById(R.id.feedback_input)).getText().toString();
			// Same three-field FeedbackData as the scene's submit button, with the second and
			// third fields left empty.
			FeedbackData data = new FeedbackData(text, "", "");
			// postAsync returns at once, so the dialog closes without waiting for the server.
			new PostDataCmd(new NetControl(NetControl.serverUrl(data.request_name), data.toJson())).postAsync();
			// Goes through FeedbackDialog.dismiss, so the listener's onDismissed fires.
			FeedbackManager.dialog.dismiss();
		}
	}
