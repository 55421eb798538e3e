package cn.telsarel.paipai.layers;

import android.view.MotionEvent;

import org.cocos2d.protocols.CCTouchDelegateProtocol;

/**
 * Total tab: shows the totals page.
 */
class TotalTabCallback implements CCTouchDelegateProtocol {

    public boolean ccTouchesBegan(MotionEvent motionevent) {
        return false;
    }

    public boolean ccTouchesCancelled(MotionEvent motionevent) {
        return false;
    }

    public boolean ccTouchesEnded(MotionEvent motionevent) {
        layer.showAchievePanel();
        return true;
    }

    public boolean ccTouchesMoved(MotionEvent motionevent) {
        return false;
    }

    final AchieveLayer layer;

    TotalTabCallback(AchieveLayer achievelayer) {
        layer = achievelayer;
    }
}
