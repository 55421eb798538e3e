/*
 * Cancel-button handler for the dialog that MainActivity builds for id 2: clicking it stores false
 * for the show-version-info flag through CustomDbHelper.
 */
package cn.telsarel.paipaiadb;

import android.content.DialogInterface;

import cn.telsarel.paipai.db.CustomDbHelper;

class ExitDialogNegativeListener implements DialogInterface.OnClickListener {
	final MainActivity activity;
	
	ExitDialogNegativeListener(MainActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// 设置不再显示升级日志标志
		CustomDbHelper.getInstance().saveShowVersionInfo(false);
	}
}
