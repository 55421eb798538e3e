/*
 * Touch delegate that switches to the achievement scene through the SceneManager singleton when a
 * touch ends. The begin, move and cancel phases all return false.
 */
package cn.telsarel.paipai.layers;

import android.view.MotionEvent;

import org.cocos2d.protocols.CCTouchDelegateProtocol;

class MainLayerExitTouchHandler implements CCTouchDelegateProtocol {
    final MainLayer layer;

    MainLayerExitTouchHandler(MainLayer layer) {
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
        // Any ended touch delivered here triggers the switch, because the event position is never
        // checked.
        SceneManager.getInstance().switchToAchieve();
        return true;
    }

    @Override
    public boolean ccTouchesMoved(MotionEvent event) {
        return false;
    }
}
