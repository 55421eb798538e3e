package cn.telsarel.paipai.layers;

import android.view.MotionEvent;

import org.cocos2d.protocols.CCTouchDelegateProtocol;

/**
 * Award tab: shows the award page.
 */
class AwardTabCallback implements CCTouchDelegateProtocol {

    public boolean ccTouchesBegan(MotionEvent motionevent) {
        return false;
    }

    public boolean ccTouchesCancelled(MotionEvent motionevent) {
        return false;
    }

    public boolean ccTouchesEnded(MotionEvent motionevent) {
        layer.showAwardPanel();
        return true;
    }

    public boolean ccTouchesMoved(MotionEvent motionevent) {
        return false;
    }

    final AchieveLayer layer;

    AwardTabCallback(AchieveLayer achievelayer) {
        layer = achievelayer;
    }
}
