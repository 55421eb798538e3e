package cn.telsarel.paipai.layers;

import android.view.MotionEvent;

import org.cocos2d.protocols.CCTouchDelegateProtocol;

/**
 * Achievement tab: shows the tab bar and the first list (classic songs).
 */
class AchievementTabCallback implements CCTouchDelegateProtocol {

    public boolean ccTouchesBegan(MotionEvent motionevent) {
        return false;
    }

    public boolean ccTouchesCancelled(MotionEvent motionevent) {
        return false;
    }

    public boolean ccTouchesEnded(MotionEvent motionevent) {
        layer.resetSelection();
        return true;
    }

    public boolean ccTouchesMoved(MotionEvent motionevent) {
        return false;
    }

    final AchieveLayer layer;

    AchievementTabCallback(AchieveLayer achievelayer) {
        layer = achievelayer;
    }
}
