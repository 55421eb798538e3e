/*
 * Touch delegate for the right beat button in the VS layer. A touch start plays a beat hit with
 * the flag false. A touch end sets rightBeatButton back to scale 0.8 and hides rightBeatEffect.
 * Moves are only logged.
 */
package cn.telsarel.paipai.layers;

import android.view.MotionEvent;

import cn.telsarel.paipai.utils.Logger;

import org.cocos2d.protocols.CCTouchDelegateProtocol;

class VSLayerPressTwoTouchHandler implements CCTouchDelegateProtocol {

    final VSLayer layer;

    VSLayerPressTwoTouchHandler(final VSLayer layer) {
        this.layer = layer;
    }

    @Override
    public boolean ccTouchesBegan(MotionEvent event) {
        // Passing false is what marks this hit as the right button's, in contrast to the left
        // handler's true. The touch is claimed at once.
        layer.playBeatHit(false);
        return true;
    }

    @Override
    public boolean ccTouchesCancelled(MotionEvent event) {
        return false;
    }

    @Override
    public boolean ccTouchesEnded(MotionEvent event) {
        // The scale is restored to 0.8 and the effect hidden on every touch end, whatever happened
        // when the touch began.
        layer.rightBeatButton.setScale(0.8f);
        layer.rightBeatEffect.setVisible(false);
        Logger.log("beatdebug", "test");
        return true;
    }

    @Override
    public boolean ccTouchesMoved(MotionEvent event) {
        // Coordinates are logged and the move is declined with false.
        Logger.log("test", "beat.TouchMoved x:" + event.getX() + " ,y:" + event.getY());
        return false;
    }
}
