/*
 * Touch delegate for the left beat button in the VS layer. A touch start plays a beat hit with the
 * flag true. A touch end sets leftBeatButton back to scale 0.8 and hides leftBeatEffect. Moves are
 * only logged.
 */
package cn.telsarel.paipai.layers;

import android.view.MotionEvent;

import cn.telsarel.paipai.utils.Logger;

import org.cocos2d.protocols.CCTouchDelegateProtocol;

class VSLayerPressOneTouchHandler implements CCTouchDelegateProtocol {

    final VSLayer layer;

    VSLayerPressOneTouchHandler(final VSLayer layer) {
        this.layer = layer;
    }

    @Override
    public boolean ccTouchesBegan(MotionEvent event) {
        // Returning true claims the touch as soon as it begins.
        layer.playBeatHit(true);
        return true;
    }

    @Override
    public boolean ccTouchesCancelled(MotionEvent event) {
        return false;
    }

    @Override
    public boolean ccTouchesEnded(MotionEvent event) {
        // The end handler always restores scale 0.8 and hides the effect, whatever playBeatHit
        // changed when the touch began.
        layer.leftBeatButton.setScale(0.8f);
        layer.leftBeatEffect.setVisible(false);
        Logger.log("beatdebug", "test");
        return true;
    }

    @Override
    public boolean ccTouchesMoved(MotionEvent event) {
        // Movement is logged with its coordinates and declined with false. The beat state is left
        // untouched.
        Logger.log("test", "beat.TouchMoved x:" + event.getX() + " ,y:" + event.getY());
        return false;
    }
}
