/*
 * On touch begin, fills a detail node of the layer from the award of the current
 * CustomSelectableSprite. The node is reached through child 0, then 3, then 0, and holds two
 * labels and a selectable sprite. An open award shows its description split at '(' and a toggle
 * set from isUse; a closed one shows only its close description. Returns true even when no sprite
 * is current.
 */
package cn.telsarel.paipai.layers;

import android.view.MotionEvent;

import cn.telsarel.paipai.nodes.CustomSelectableSprite;

import org.cocos2d.nodes.CCLabel;
import org.cocos2d.nodes.SelectableSprite;
import org.cocos2d.protocols.CCTouchDelegateProtocol;

class SelectedSpriteTouchHandler implements CCTouchDelegateProtocol {

    public boolean ccTouchesBegan(MotionEvent event) {
        CustomSelectableSprite current = CustomSelectableSprite.getCurrent();
        if (current != null) {
            if (current.getAward().isOpen()) {
                // Text before the first '(' goes to the first label and the rest to the second, so
                // "Win (x3)" gives "Win " and "(x3)"; without a '(' indexOf returns -1 and both
                // calls throw, so open descriptions must contain one.
                String description = current.getAward().getOpenDescription();
                ((CCLabel) layer.getChild(0).getChild(3).getChild(0).getChild(0)).setString(description.subSequence(0, description.indexOf('(')));
                layer.getChild(0).getChild(3).getChild(0).getChild(1).setVisible(true);
                ((CCLabel) layer.getChild(0).getChild(3).getChild(0).getChild(1)).setString(description.substring(description.indexOf('(')));
                // The toggle's selected state mirrors the award's isUse flag.
                layer.getChild(0).getChild(3).getChild(0).getChild(2).setVisible(true);
                ((SelectableSprite) layer.getChild(0).getChild(3).getChild(0).getChild(2)).setIsSelected(current.getAward().isUse());
            } else {
                ((CCLabel) layer.getChild(0).getChild(3).getChild(0).getChild(0)).setString(current.getAward().getCloseDescription());
                // Hiding the second label and the toggle keeps text or state from a previously
                // shown open award off screen.
                layer.getChild(0).getChild(3).getChild(0).getChild(1).setVisible(false);
                layer.getChild(0).getChild(3).getChild(0).getChild(2).setVisible(false);
            }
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

    SelectedSpriteTouchHandler(AchieveLayer layer) {
        this.layer = layer;
    }
}
