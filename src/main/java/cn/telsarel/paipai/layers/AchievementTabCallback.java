package cn.telsarel.paipai.layers;

import android.view.MotionEvent;

import org.cocos2d.protocols.CCTouchDelegateProtocol;

/**
 * Achievement tab: shows the tab bar and the first list (classic songs).
 */
class AchievementTabCallback implements CCTouchDelegateProtocol {

    public boolean ccTouchesBegan(MotionEvent event) {
        return false;
    }

    public boolean ccTouchesCancelled(MotionEvent event) {
        return false;
    }

    /**
     * Only a finished touch acts. Began, moved and cancelled return false and change nothing, and
     * returning true reports the touch as handled.
     */
    public boolean ccTouchesEnded(MotionEvent event) {
        layer.resetSelection();
        return true;
    }

    public boolean ccTouchesMoved(MotionEvent event) {
        return false;
    }

    final AchieveLayer layer;

    AchievementTabCallback(AchieveLayer layer) {
        this.layer = layer;
    }
}
