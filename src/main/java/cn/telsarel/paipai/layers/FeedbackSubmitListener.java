package cn.telsarel.paipai.layers;

import android.view.MotionEvent;

import cn.telsarel.paipai.beans.FeedbackData;
import cn.telsarel.paipai.command.PostDataCmd;
import cn.telsarel.paipai.netcontrol.NetControl;
import cn.telsarel.paipai.nodes.CCEditBox;

import org.cocos2d.protocols.CCTouchDelegateProtocol;

/**
 * 反馈弹窗中提交按钮：把意见和联系方式发送到服务器，然后关闭弹窗
 */
class FeedbackSubmitListener implements CCTouchDelegateProtocol {
    final FeedbackLayer layer;
    final CCEditBox content;
    final CCEditBox tel;
    final IFeedback feedback;

    FeedbackSubmitListener(FeedbackLayer layer, CCEditBox content, CCEditBox tel, IFeedback feedback) {
        this.layer = layer;
        this.content = content;
        this.tel = tel;
        this.feedback = feedback;
    }

    @Override
    public boolean ccTouchesBegan(MotionEvent event) {
        return false;
    }

    @Override
    public boolean ccTouchesCancelled(MotionEvent event) {
        return false;
    }

    @Override
    public boolean ccTouchesEnded(MotionEvent event) {
        // The contact box takes a mail address or a QQ number; it goes as the mail field.
        FeedbackData data = new FeedbackData(content.getText(), tel.getText(), "");
        new PostDataCmd(new NetControl(NetControl.serverUrl(data.request_name), data.toJson())).postAsync();
        // Sent text is cleared so that the next opening starts from the default text.
        content.setText(content.getDefaultText());
        tel.setText(tel.getDefaultText());
        feedback.submit();
        return true;
    }

    @Override
    public boolean ccTouchesMoved(MotionEvent event) {
        return false;
    }

}
