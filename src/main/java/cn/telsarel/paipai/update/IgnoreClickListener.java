/*
 * Handles the ignore button with no action, so the dialog closes and the download keeps running.
 */
package cn.telsarel.paipai.update;

import android.content.DialogInterface;

class IgnoreClickListener implements DialogInterface.OnClickListener {

	final UpdateManagerHandler handler;

	IgnoreClickListener(UpdateManagerHandler handler) {
		super();
		this.handler = handler;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {

	}
}
