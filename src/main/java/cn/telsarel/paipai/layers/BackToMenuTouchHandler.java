/*
 * Sends the player back to the menu: only ccTouchesEnded acts, calling backToMenu on the layer
 * given at construction and returning true, while the other touch phases return false.
 */
package cn.telsarel.paipai.layers;

import android.view.MotionEvent;

import org.cocos2d.protocols.CCTouchDelegateProtocol;

class BackToMenuTouchHandler implements CCTouchDelegateProtocol {

    public boolean ccTouchesBegan(MotionEvent event) {
        return false;
    }

    public boolean ccTouchesCancelled(MotionEvent event) {
        return false;
    }

    public boolean ccTouchesEnded(MotionEvent event) {
        layer.backToMenu(null);
        return true;
    }

    public boolean ccTouchesMoved(MotionEvent event) {
        return false;
    }

    final PaiPaiLayer layer;

    BackToMenuTouchHandler(PaiPaiLayer layer) {
        this.layer = layer;
    }
}
