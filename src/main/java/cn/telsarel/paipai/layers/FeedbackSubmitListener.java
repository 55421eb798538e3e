package cn.telsarel.paipai.layers;

import android.view.MotionEvent;

import cn.telsarel.paipai.beans.FeedbackData;
import cn.telsarel.paipai.command.PostDataCmd;
import cn.telsarel.paipai.netcontrol.NetControl;
import cn.telsarel.paipai.nodes.CCEditBox;

/**
 * 反馈弹窗中提交按钮：把意见和联系方式发送到服务器，然后像返回按钮一样关闭弹窗
 */
class FeedbackSubmitListener extends FeedbackTouchHandler {
    final CCEditBox content;
    final CCEditBox tel;

    FeedbackSubmitListener(FeedbackLayer layer, CCEditBox content, CCEditBox tel, IFeedback feedback) {
        super(layer, feedback);
        this.content = content;
        this.tel = tel;
    }

    @Override
    public boolean ccTouchesEnded(MotionEvent event) {
        // The contact box takes a mail address or a QQ number; it goes as the mail field.
        FeedbackData data = new FeedbackData(content.getText(), tel.getText(), "");
        // The data is built before the boxes are reset. An untouched box still holds its default
        // text, and that text is what gets sent.
        new PostDataCmd(new NetControl(NetControl.serverUrl(data.request_name), data.toJson())).postAsync();
        // Sent text is cleared so that the next opening starts from the default text.
        content.setText(content.getDefaultText());
        tel.setText(tel.getDefaultText());
        // The parent's handling closes the popup, as the back button does.
        return super.ccTouchesEnded(event);
    }
}
