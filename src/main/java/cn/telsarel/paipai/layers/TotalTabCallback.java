package cn.telsarel.paipai.layers;

import android.view.MotionEvent;

import org.cocos2d.protocols.CCTouchDelegateProtocol;

/**
 * Total tab: shows the totals page.
 */
class TotalTabCallback implements CCTouchDelegateProtocol {

    public boolean ccTouchesBegan(MotionEvent event) {
        return false;
    }

    public boolean ccTouchesCancelled(MotionEvent event) {
        return false;
    }

    /**
     * Only a finished touch switches to the totals page; the other phases return false and do
     * nothing.
     */
    public boolean ccTouchesEnded(MotionEvent event) {
        layer.showAchievePanel();
        return true;
    }

    public boolean ccTouchesMoved(MotionEvent event) {
        return false;
    }

    final AchieveLayer layer;

    TotalTabCallback(AchieveLayer layer) {
        this.layer = layer;
    }
}
