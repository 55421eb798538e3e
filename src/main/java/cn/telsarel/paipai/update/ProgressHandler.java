/*
 * Refreshes the progress dialog's speed text and downloaded/total size text whenever any message
 * arrives, reading the values the dialog stored.
 */
package cn.telsarel.paipai.update;

import android.os.Handler;
import android.os.Message;

class ProgressHandler extends Handler {
	final CustomProgressDialog dialog;

	ProgressHandler(CustomProgressDialog dialog) {
		super();
		this.dialog = dialog;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		dialog.speedView.setText(CustomProgressDialog.formatSpeed(dialog.speed));
		dialog.progressText.setText(CustomProgressDialog.formatFileSize(dialog.downloaded)+"/"+
		CustomProgressDialog.formatFileSize(dialog.total));
	}
}
