/*
 * Switches to the main scene through the SceneManager singleton when a touch ends, returning true;
 * the begin, move and cancel phases return false and do nothing.
 */
package cn.telsarel.paipai.layers;

import android.view.MotionEvent;

import org.cocos2d.protocols.CCTouchDelegateProtocol;

class BackToSceneHandler implements CCTouchDelegateProtocol {

    public boolean ccTouchesBegan(MotionEvent event) {
        return false;
    }

    public boolean ccTouchesCancelled(MotionEvent event) {
        return false;
    }

    public boolean ccTouchesEnded(MotionEvent event) {
        SceneManager.getInstance().switchToMain();
        return true;
    }

    public boolean ccTouchesMoved(MotionEvent event) {
        return false;
    }

    final AchieveLayer layer;

    BackToSceneHandler(AchieveLayer layer) {
        this.layer = layer;
    }
}
