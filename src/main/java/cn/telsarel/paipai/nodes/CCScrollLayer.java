package cn.telsarel.paipai.nodes;

import java.util.List;

/**
 * Vertical list of the achievement screen: the vertical mode of CCScrollLayerCirl. Items are
 * stacked from the top of the frame in the inner layer (tag 1), dragging scrolls them within the
 * frame and a fling stops at the first or last item.
 */
public class CCScrollLayer extends CCScrollLayerCirl
{
    /**
     * Takes no arguments; the list gets its frame and items from initItems.
     */
    public static CCScrollLayer create(){
        return new CCScrollLayer();
    }

    public void initItems(int paddingX, int paddingY, float width, float height, List<?> items){
    	// The last argument is fixed at 0 for every vertical list.
    	super.initItems(paddingX, paddingY, width, height, items, 0);
    	// initItems of the carousel selects the horizontal mode.
    	this.vertical = true;
    }

    /**
     * Stacks the items again, e.g. after a cell changed its height (MusicAchieveItem.refresh).
     */
    public void layoutChildren(){
    	layoutItems();
    }
}
