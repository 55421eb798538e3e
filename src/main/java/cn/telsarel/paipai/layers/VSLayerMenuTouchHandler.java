/*
 * Touch delegate that calls VSLayer.backToMenu(null) when a touch ends and returns false for every
 * other touch phase.
 */
package cn.telsarel.paipai.layers;

import android.view.MotionEvent;

import org.cocos2d.protocols.CCTouchDelegateProtocol;

class VSLayerMenuTouchHandler implements CCTouchDelegateProtocol {
    final VSLayer layer;
    VSLayerMenuTouchHandler(VSLayer layer) {
        this.layer = layer;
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
        // The event is ignored, so any ended touch delivered here goes back to the menu.
        layer.backToMenu(null);
        return true;
    }

    @Override
    public boolean ccTouchesMoved(MotionEvent event) {
        return false;
    }
}
