/*
 * Handles the update prompt's confirm button: it shows a download-started toast and sends message
 * 3 to the manager's handler, which starts the download.
 */
package cn.telsarel.paipai.update;

import android.content.DialogInterface;
import android.widget.Toast;

import cn.telsarel.paipai.R;
import cn.telsarel.paipai.utils.MttToaster;

class StartDownloadClickListener implements DialogInterface.OnClickListener {
	final UpdateManagerHandler handler;

	StartDownloadClickListener(UpdateManagerHandler handler) {
		this.handler = handler;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		MttToaster.showStringRes(R.string.download_started, Toast.LENGTH_LONG);
		handler.manager.handler.obtainMessage(3).sendToTarget();
	}

}
