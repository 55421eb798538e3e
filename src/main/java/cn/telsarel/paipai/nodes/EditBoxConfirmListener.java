/*
 * Dialog confirm handler that copies the trimmed text from the dialog's input field into the edit
 * box being edited, then clears that shared reference.
 */
package cn.telsarel.paipai.nodes;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import cn.telsarel.paipai.R;

final class EditBoxConfirmListener implements DialogInterface.OnClickListener {
	
	final View view;
	
	EditBoxConfirmListener(View view) {
		this.view = view;
	}


	public void onClick(DialogInterface dialog, int which) {
		final EditText editText = (EditText) view.findViewById(R.id.MyEditText);				
		String text = editText.getText().toString();
		text = text.trim();
		// Blank or whitespace-only input restores the box's default text rather than storing an
		// empty string.
		if(text.length() <= 0){
			CCEditBox.current.setText(CCEditBox.current.getDefaultText());
		}else {
			CCEditBox.current.setText(text);			
		}	
		CCEditBox.current = null;
	}
}
