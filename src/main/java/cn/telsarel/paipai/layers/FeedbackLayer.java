/*
 * Builds a feedback panel on a background sprite. It holds two edit boxes, one for the message and
 * one for contact details, plus back and submit buttons. The back handler gets this panel and the
 * IFeedback callback. The submit listener gets the panel, the callback and both edit boxes.
 */
package cn.telsarel.paipai.layers;

import cn.telsarel.paipai.nodes.CCEditBox;

import org.cocos2d.nodes.ButtonSprite;
import org.cocos2d.nodes.CCSprite;

public class FeedbackLayer extends CCSprite {
		
	public FeedbackLayer(IFeedback feedback) {
		super("feedback_bg.png");
		
		//意见反馈
		CCEditBox content = CCEditBox.create2("feedback_edit_bg.png", "feedback_edit_bg.png", 200, 5, "", "意见反馈");
		content.setAnchorPoint(0.91f, 1f);
		content.setPosition(512, 381);
		addChild(content);
		
		CCEditBox tel = CCEditBox.create2("mail_edit_bg.png", "mail_edit_bg.png", 50, 2, "", "联系方式");
		tel.setAnchorPoint(0.89f, 1f);
		tel.setPosition(512, 164);
		addChild(tel);
		
		ButtonSprite back = ButtonSprite.createInstance("btn_return.png", "btn_return_sel.png");
		back.setScale(0.9f);
		back.setAnchorPoint(0.1f, 0);
		back.setPosition(0, 0);
		back.registerCallBack(new FeedbackTouchHandler(this, feedback));
		addChild(back);
		
		ButtonSprite submit = ButtonSprite.createInstance("btn_submit.png", "btn_submit_sel.png");
		submit.setScale(0.9f);
		submit.setAnchorPoint(0.85f, 0);
		// Placed at the background's full width with anchor 0.85, so the button sits inside the
		// bottom-right corner.
		submit.setPosition(this.getContentSizeRef().width, 0);
		submit.registerCallBack(new FeedbackSubmitListener(this, content, tel, feedback));
		addChild(submit);
		
	}

}
