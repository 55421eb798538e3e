/*
 * Handles cancelling the update prompt: if the update is forced the process exits, otherwise the
 * prompt simply closes.
 */
package cn.telsarel.paipai.update;

import android.content.DialogInterface;

class CancelDialogListener implements DialogInterface.OnCancelListener {
	final UpdateManagerHandler handler;

	CancelDialogListener(UpdateManagerHandler handler) {
		super();
		this.handler = handler;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		if (handler.manager.forceUpdate) {
			System.exit(0);
			return;
		}
	}
}
