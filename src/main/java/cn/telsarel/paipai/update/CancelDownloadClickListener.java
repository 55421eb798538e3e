/*
 * Handles the download dialog's cancel button by asking the running downloader to stop each of its
 * segment threads.
 */
package cn.telsarel.paipai.update;

import android.content.DialogInterface;

class CancelDownloadClickListener implements DialogInterface.OnClickListener {
	final UpdateManagerHandler handler;

	CancelDownloadClickListener(UpdateManagerHandler handler) {
		super();
		this.handler = handler;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		handler.manager.downloader.cancel();
	}

}
