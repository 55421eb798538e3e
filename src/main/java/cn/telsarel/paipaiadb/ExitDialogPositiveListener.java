/*
 * OK-button handler for the dialog built for id 2; its click adds no action of its own.
 */
package cn.telsarel.paipaiadb;

import android.content.DialogInterface;

class ExitDialogPositiveListener implements DialogInterface.OnClickListener {
	final MainActivity activity;
	
	ExitDialogPositiveListener(MainActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// 不做任何处理
	}
}
