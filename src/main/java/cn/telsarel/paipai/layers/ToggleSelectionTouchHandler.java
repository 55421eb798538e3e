/*
 * On touch begin, if the current CustomSelectableSprite is selected, flips its marked flag and
 * stores the same new value as its award's use flag, then saves the award with update. Returns
 * true whether or not anything changed.
 */
package cn.telsarel.paipai.layers;

import android.view.MotionEvent;

import cn.telsarel.paipai.nodes.CustomSelectableSprite;

import org.cocos2d.protocols.CCTouchDelegateProtocol;

class ToggleSelectionTouchHandler implements CCTouchDelegateProtocol {

    public boolean ccTouchesBegan(MotionEvent event) {
        // A current sprite must exist here, since getCurrent() is used without a null check.
        if (CustomSelectableSprite.getCurrent().isSelected()) {
            boolean marked = CustomSelectableSprite.getCurrent().isMarked();
            // Both writes take !marked, so the sprite's mark and the award's use flag stay equal.
            CustomSelectableSprite.getCurrent().setMarked(!marked);
            CustomSelectableSprite.getCurrent().getAward().setUse(!marked);
            CustomSelectableSprite.getCurrent().getAward().update();
        }
        return true;
    }

    public boolean ccTouchesCancelled(MotionEvent event) {
        return false;
    }

    public boolean ccTouchesEnded(MotionEvent event) {
        return false;
    }

    public boolean ccTouchesMoved(MotionEvent event) {
        return false;
    }

    final AchieveLayer layer;

    ToggleSelectionTouchHandler(AchieveLayer layer) {
        this.layer = layer;
    }
}
