package cn.telsarel.paipai.layers;

import android.view.MotionEvent;

import cn.telsarel.paipai.nodes.MusicAchieveItem;

import org.cocos2d.protocols.CCTouchDelegateProtocol;

/**
 * Tapping a cell of 3006 or 3009-3013 flips it between its title and its details (today's
 * progress, or the five songs of 3006).
 */
class MusicItemCallback implements CCTouchDelegateProtocol {

    public boolean ccTouchesBegan(MotionEvent event) {
        return false;
    }

    public boolean ccTouchesCancelled(MotionEvent event) {
        return false;
    }

    /**
     * refresh flips the cell and can change its height, so the list then needs
     * CCScrollLayer.layoutChildren to restack. Only a finished touch flips it.
     */
    public boolean ccTouchesEnded(MotionEvent event) {
        item.refresh();
        return true;
    }

    public boolean ccTouchesMoved(MotionEvent event) {
        return false;
    }

    final AchieveLayer layer;
    final MusicAchieveItem item;

    MusicItemCallback(AchieveLayer layer, MusicAchieveItem item) {
        this.layer = layer;
        this.item = item;
    }
}
