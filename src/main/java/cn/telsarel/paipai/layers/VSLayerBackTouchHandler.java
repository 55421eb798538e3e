/*
 * Touch delegate that returns to the menu through VSLayer.backToMenu(null) when a touch ends. The
 * other touch phases return false.
 */
package cn.telsarel.paipai.layers;

import android.view.MotionEvent;

import org.cocos2d.protocols.CCTouchDelegateProtocol;

class VSLayerBackTouchHandler implements CCTouchDelegateProtocol {
    final VSLayer layer;
    VSLayerBackTouchHandler(VSLayer layer) {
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
        // No position check is made, so any ended touch delivered here leaves the VS screen.
        layer.backToMenu(null);
        return true;
    }

    @Override
    public boolean ccTouchesMoved(MotionEvent event) {
        return false;
    }
}
