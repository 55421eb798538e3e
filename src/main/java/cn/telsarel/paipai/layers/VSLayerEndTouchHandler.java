/*
 * Touch delegate that calls VSLayer.resetLayer when a touch ends and returns false for the begin,
 * move and cancel phases.
 */
package cn.telsarel.paipai.layers;

import android.view.MotionEvent;

import org.cocos2d.protocols.CCTouchDelegateProtocol;

class VSLayerEndTouchHandler implements CCTouchDelegateProtocol {
    final VSLayer layer;
    VSLayerEndTouchHandler(final VSLayer layer) {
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
        // Every ended touch delivered to this delegate resets the layer and is claimed with true.
        layer.resetLayer();
        return true;
    }

    @Override
    public boolean ccTouchesMoved(MotionEvent event) {
        return false;
    }
}
