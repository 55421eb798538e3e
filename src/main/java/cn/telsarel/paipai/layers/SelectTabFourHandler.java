/*
 * When a touch ends, deselects the previous tab, stores the given sprite as the layer's
 * selectedTab, and shows child 4 of the layer while hiding children 1 to 3; the begin, move and
 * cancel phases return false.
 */
package cn.telsarel.paipai.layers;

import android.view.MotionEvent;

import cn.telsarel.paipai.nodes.MySelectableSprite;

import org.cocos2d.protocols.CCTouchDelegateProtocol;

class SelectTabFourHandler implements CCTouchDelegateProtocol {

    public boolean ccTouchesBegan(MotionEvent event) {
        return false;
    }

    public boolean ccTouchesCancelled(MotionEvent event) {
        return false;
    }

    public boolean ccTouchesEnded(MotionEvent event) {
        // selectedTab is null before any tab was chosen, so there is nothing to deselect then.
        if (layer.selectedTab != null) {
            layer.selectedTab.setSelected(false);
        }
        // The new tab is only recorded here; the next tab handler to fire is what deselects it.
        layer.selectedTab = sprite;
        // Exactly one of children 1 to 4 is left visible, the one matching this handler.
        layer.getChild(1).setVisible(false);
        layer.getChild(2).setVisible(false);
        layer.getChild(3).setVisible(false);
        layer.getChild(4).setVisible(true);
        return true;
    }

    public boolean ccTouchesMoved(MotionEvent event) {
        return false;
    }

    final AchieveLayer layer;
    /**
     * The tab sprite this handler makes current, fixed at construction.
     */
    final MySelectableSprite sprite;

    SelectTabFourHandler(AchieveLayer layer, MySelectableSprite sprite) {
        this.layer = layer;
        this.sprite = sprite;
    }
}
