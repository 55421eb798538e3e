package cn.telsarel.paipai.layers;

import android.view.MotionEvent;

import org.cocos2d.protocols.CCTouchDelegateProtocol;

/**
 * Ends a touch by opening the result panel unless it follows the previous end too closely.
 */
class DoubleTapHandler implements CCTouchDelegateProtocol {

    public boolean ccTouchesBegan(MotionEvent motionevent) {
        return false;
    }

    public boolean ccTouchesCancelled(MotionEvent motionevent) {
        return false;
    }

    public boolean ccTouchesEnded(MotionEvent motionevent) {
        // Ends within 150 ms of the last one are ignored but still reset the timer, so rapid
        // repeated taps never open the panel.
        if (motionevent.getEventTime() - layer.lastTapTime < 150L) {
            layer.lastTapTime = motionevent.getEventTime();
        } else {
            layer.lastTapTime = motionevent.getEventTime();
            layer.showResultPanel();
        }
        return true;
    }

    public boolean ccTouchesMoved(MotionEvent motionevent) {
        return false;
    }

    final PaiPaiLayer layer;

    DoubleTapHandler(PaiPaiLayer paipailayer) {
        layer = paipailayer;
    }
}
