/*
 * Shows the layer's result panel when a touch ends, unless it ends less than 150 ms after the
 * previous touch end; either way the end time is stored in the layer's lastTapTime.
 */
package cn.telsarel.paipai.layers;

import android.view.MotionEvent;

import org.cocos2d.protocols.CCTouchDelegateProtocol;

class DoubleTapHandler implements CCTouchDelegateProtocol {

    public boolean ccTouchesBegan(MotionEvent event) {
        return false;
    }

    public boolean ccTouchesCancelled(MotionEvent event) {
        return false;
    }

    public boolean ccTouchesEnded(MotionEvent event) {
        // Both branches store the time, so a rapid run keeps suppressing the panel: ends at 1000,
        // 1100 and 1200 ms each come 100 ms after the last, while one at 1400 opens it.
        if (event.getEventTime() - layer.lastTapTime < 150L) {
            layer.lastTapTime = event.getEventTime();
        } else {
            layer.lastTapTime = event.getEventTime();
            layer.showResultPanel();
        }
        return true;
    }

    public boolean ccTouchesMoved(MotionEvent event) {
        return false;
    }

    final PaiPaiLayer layer;

    DoubleTapHandler(PaiPaiLayer layer) {
        this.layer = layer;
    }
}
