/*
 * Handles the update prompt's decline button: a forced update exits the process, otherwise the
 * prompt just closes.
 */
package cn.telsarel.paipai.update;

import android.content.DialogInterface;

class ExitClickListener implements DialogInterface.OnClickListener {
	final UpdateManagerHandler handler;

	ExitClickListener(UpdateManagerHandler handler) {
		this.handler = handler;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (handler.manager.forceUpdate) {
			System.exit(0);
			return;
		}
	}

}
