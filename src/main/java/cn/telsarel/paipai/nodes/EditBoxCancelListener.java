/*
 * Dialog cancel handler that clears the shared reference to the edit box being edited.
 */
package cn.telsarel.paipai.nodes;

import android.content.DialogInterface;

final class EditBoxCancelListener implements DialogInterface.OnClickListener {
		
	public void onClick(DialogInterface dialog, int which) {
		CCEditBox.current = null;
	}
}
