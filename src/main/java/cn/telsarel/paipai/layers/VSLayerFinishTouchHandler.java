/*
 * Touch delegate whose only action is VSLayer.resetLayer when a touch ends. Begin, move and cancel
 * return false.
 */
package cn.telsarel.paipai.layers;

import android.view.MotionEvent;

import org.cocos2d.protocols.CCTouchDelegateProtocol;

class VSLayerFinishTouchHandler implements CCTouchDelegateProtocol {
    final VSLayer layer;
    VSLayerFinishTouchHandler(final VSLayer layer) {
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
                // Any ended touch resets the layer, because the event's position is never read.
                layer.resetLayer();
                return true;
            }

    @Override
    public boolean ccTouchesMoved(MotionEvent event) {
                return false;
            }

}
