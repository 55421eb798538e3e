/*
 * Touch delegate for the feedback popup's submit button. It calls the given IFeedback's submit on
 * every touch end and returns false for the other touch phases.
 */
package cn.telsarel.paipai.layers;

import android.view.MotionEvent;

import org.cocos2d.protocols.CCTouchDelegateProtocol;

/**
 * 反馈弹窗中提交按钮点击效果处理器
 */
class FeedbackTouchHandler implements CCTouchDelegateProtocol {
    final FeedbackLayer layer;
    final IFeedback feedback;

    FeedbackTouchHandler(FeedbackLayer layer, IFeedback feedback) {
        this.layer = layer;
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
        // There is no hit test here. Any ended touch delivered to this delegate submits the
        // feedback and is claimed by returning true.
        feedback.submit();
        return true;
    }

    @Override
    public boolean ccTouchesMoved(MotionEvent event) {
        return false;
    }

}
