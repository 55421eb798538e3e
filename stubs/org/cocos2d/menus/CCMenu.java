// Stand-in for the cocos2d engine (org.cocos2d): plain replacement, not the engine itself.
package org.cocos2d.menus;

import android.view.MotionEvent;

import org.cocos2d.layers.CCLayer;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGRect;

/**
 * Sits at (0,0) of its parent, so the items keep the parent's coordinates. CCTouchDispatcher
 * offers it touches: the item under the finger shows its selected image and fires on release.
 */
public class CCMenu extends CCLayer {
	private CCMenuItemImage selectedItem;

	private CCMenu(CCMenuItemImage[] items) {
		// cocos2d places a menu's origin at the window centre; this one keeps it at the parent's
		// (0,0).
		setAnchorPoint(0, 0);
		for (CCMenuItemImage item : items)
			addChild(item);
	}

	public static CCMenu menu(CCMenuItemImage... items) {
		return new CCMenu(items);
	}

	private CCMenuItemImage itemAt(MotionEvent event) {
		CGPoint p = CCDirector.sharedDirector().convertToGL(CGPoint.ccp(event.getX(), event.getY()));
		p = convertToNodeSpace(p);
		for (CCNode n : getChildren())
			if (n instanceof CCMenuItemImage && n.getVisible() && CGRect.containsPoint(n.getBoundingBox(), p))
				return (CCMenuItemImage) n;
		return null;
	}

	/** Returns true on touch-down when an item is hit, and when a tracked touch ends. */
	public boolean touch(MotionEvent event, int action) {
		CCMenuItemImage item = itemAt(event);
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			selectedItem = item;
			if (item == null)
				return false;
			item.selected(true);
			return true;
		case MotionEvent.ACTION_MOVE:
			if (selectedItem != null)
				selectedItem.selected(item == selectedItem);
			return false;
		default:
			CCMenuItemImage chosen = selectedItem;
			selectedItem = null;
			if (chosen != null) {
				chosen.selected(false);
				if (action == MotionEvent.ACTION_UP && item == chosen)
					chosen.activate();
			}
			return true;
		}
	}
}
