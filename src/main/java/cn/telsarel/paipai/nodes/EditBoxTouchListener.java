/*
 * Touch delegate for an edit box that returns true for every touch phase. When a touch ends, it
 * posts a message to the shared handler carrying the box and its character limit, and the handler
 * then opens the dialog.
 */
package cn.telsarel.paipai.nodes;

import android.os.Message;
import android.view.MotionEvent;

import org.cocos2d.protocols.CCTouchDelegateProtocol;

final class EditBoxTouchListener implements CCTouchDelegateProtocol {
	
	final CCEditBox owner;
	
	EditBoxTouchListener(CCEditBox owner) {
		this.owner = owner;
	}
	
	public boolean ccTouchesBegan(MotionEvent event) {
		return true;
	}
	
	public boolean ccTouchesCancelled(MotionEvent event) {
		return true;
	}
	
	public boolean ccTouchesEnded(MotionEvent event) {
		// what = 1 asks the handler to open the input dialog for this box
		final Message message = CCEditBox.handler.obtainMessage();
		message.obj = owner;
		message.what = 1;
		message.arg1 = owner.getMaxChars();
		message.sendToTarget();
		return true;
	}
	
	public boolean ccTouchesMoved(MotionEvent event) {
		return true;
	}
}
