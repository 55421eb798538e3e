package cn.telsarel.paipai.layers;

import android.view.MotionEvent;

import org.cocos2d.protocols.CCTouchDelegateProtocol;

/**
 * Award tab: shows the award page.
 */
class AwardTabCallback implements CCTouchDelegateProtocol {

    public boolean ccTouchesBegan(MotionEvent event) {
        return false;
    }

    public boolean ccTouchesCancelled(MotionEvent event) {
        return false;
    }

    /**
     * Only a finished touch switches to the award page; the other phases return false and do
     * nothing.
     */
    public boolean ccTouchesEnded(MotionEvent event) {
        layer.showAwardPanel();
        return true;
    }

    public boolean ccTouchesMoved(MotionEvent event) {
        return false;
    }

    final AchieveLayer layer;

    AwardTabCallback(AchieveLayer layer) {
        this.layer = layer;
    }
}
