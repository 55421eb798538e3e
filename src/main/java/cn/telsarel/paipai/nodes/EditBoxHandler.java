/*
 * Handler that opens the shared input dialog for the edit box carried in a what-1 message. It
 * stores that box as CCEditBox.current so the confirm and cancel listeners know which box to
 * update or release.
 */
package cn.telsarel.paipai.nodes;

import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import cn.telsarel.paipai.R;

final class EditBoxHandler extends Handler {
	
	final View view;

	EditBoxHandler(final View view) {
		this.view = view;
	}
	
	@Override
	public void handleMessage(final Message msg) {
		
		switch (msg.what) {
		
			case 1: {
				CCEditBox.current = (CCEditBox) msg.obj;
				CCEditBox.dialog.setTitle(CCEditBox.current.getHint());
				CCEditBox.dialog.show();					
				final int maxChars = msg.arg1;
				String text = CCEditBox.current.getText();
				text = text.trim();
				Log.d("kal", "___________s:" + text);
				final EditText editText = (EditText) view.findViewById(R.id.MyEditText);				
				// arg1 caps how many characters the field accepts. The box's current text is
				// trimmed, loaded and fully selected, so typing replaces it.
				final InputFilter[] maxLengthFilter = new InputFilter[] {new InputFilter.LengthFilter(maxChars)};
				editText.setFilters(maxLengthFilter);
				editText.setText(text);
				editText.setSelection(0, editText.getText().length());
				break;
			}
			default:
				break;
		}
		
	}
}
