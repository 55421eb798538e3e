package cn.telsarel.paipai.nodes;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;

import cn.telsarel.paipai.R;

import org.cocos2d.nodes.ButtonSprite;
import org.cocos2d.nodes.CCLabel;
import org.cocos2d.types.CGSize;
import org.cocos2d.types.ccColor3B;

/**
 * Text box drawn in the scene. A tap (EditBoxTouchListener) asks the handler to open the shared
 * Android input dialog for this box; OK (EditBoxConfirmListener) writes the typed text back here.
 */
public class CCEditBox extends ButtonSprite {

	/** Built once by initDialog on the UI thread and shared by every box. */
	static Handler handler;
	/**
	 * Only one dialog exists, so only one box can be edited at a time. initDialog must run before
	 * any box is tapped.
	 */
	static AlertDialog dialog;
	/** The box the open dialog edits, null when none. */
	static CCEditBox current;

	private String text;
	private final String defaultText;
	private final String hint;
	private final int maxChars;
	private final CCLabel label;

	/**
	 * Builds the input dialog around the edit_box_dialog view (R.id.MyEditText); the handler and
	 * both listeners work on that same view.
	 */
	public static void initDialog(Activity activity) {
		View view = LayoutInflater.from(activity).inflate(R.layout.edit_box_dialog, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setView(view);
		builder.setPositiveButton(R.string.ok, new EditBoxConfirmListener(view));
		builder.setNegativeButton(R.string.cancel, new EditBoxCancelListener());
		dialog = builder.create();
		handler = new EditBoxHandler(view);
	}

	/**
	 * bg/bgSel: normal and pressed images; maxChars: input limit; lines: text lines the box shows;
	 * defaultText: the starting text, restored when blank input is confirmed; hint: dialog title.
	 */
	public static CCEditBox create2(String bg, String bgSel, int maxChars, int lines, String defaultText, String hint) {
		return new CCEditBox(bg, bgSel, maxChars, lines, defaultText, hint);
	}

	/**
	 * text starts as defaultText, so getText returns the default until an edit is confirmed.
	 */
	protected CCEditBox(String bg, String bgSel, int maxChars, int lines, String defaultText, String hint) {
		super(bg, bgSel);
		this.maxChars = maxChars;
		this.defaultText = defaultText;
		this.hint = hint;
		this.text = defaultText;
		// The text wraps in the box less a 10 margin, in a font sized so that lines rows fit.
		float width = getContentSizeRef().width - 20;
		float height = getContentSizeRef().height - 20;
		label = CCLabel.makeLabel(text, CGSize.make(width, height), CCLabel.TextAlignment.CENTER, "DroidSans", height / lines * 0.8f);
		label.setColor(ccColor3B.ccBLACK);
		label.setAnchorPoint(0.5f, 0.5f);
		label.setPosition(getContentSizeRef().width / 2, getContentSizeRef().height / 2);
		addChild(label);
		// The touch listener is registered last, once the label exists, since a confirmed edit
		// ends in setText, which updates the label.
		registerCallBack(new EditBoxTouchListener(this));
	}

	public String getText() {
		return text;
	}

	/**
	 * Keeps the stored text and the drawn label in step.
	 */
	public void setText(String text) {
		this.text = text;
		label.setString(text);
	}

	public String getDefaultText() {
		return defaultText;
	}

	public String getHint() {
		return hint;
	}

	public int getMaxChars() {
		return maxChars;
	}
}
