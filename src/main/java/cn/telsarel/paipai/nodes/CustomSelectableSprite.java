/*
 * A touchable image tile that stacks up to six images in one node and shows them according to
 * three flags. highlighted chooses between the highlight image and the plain and dim images,
 * selected chooses between selected and normal, and marked shows a badge only while highlighted.
 * setAward sets the flags from an AwardBean. The static current field holds the last touched tile,
 * so touching another one deselects the previous one. On enter the tile registers with its nearest
 * CCLayer ancestor, and touch events that hit it are passed to the touch delegate.
 */
package cn.telsarel.paipai.nodes;

import android.view.MotionEvent;

import cn.telsarel.paipai.engine.achievement.AwardBean;
import cn.telsarel.paipai.utils.Logger;

import org.cocos2d.layers.CCLayer;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.protocols.CCTouchDelegateProtocol;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGRect;

public class CustomSelectableSprite extends CCNode implements
		CCTouchDelegateProtocol {

	static CustomSelectableSprite current = null;

	private CCSprite normalSprite;
	private CCSprite selectedSprite;
	private CCSprite highlightSprite;
	private CCSprite plainSprite;
	private CCSprite badgeSprite;
	private CCSprite dimSprite;

	boolean selected = false;
	boolean highlighted = false;
	boolean marked = false;
	AwardBean award;

	private CCTouchDelegateProtocol touchDelegate;

	public static CustomSelectableSprite create(String normal, String selected,
			String plain, String highlight, String badge, String dim) {
		return new CustomSelectableSprite(normal, selected, plain, highlight,
				badge, dim);
	}

	protected CustomSelectableSprite(String normal, String selected,
			String plain, String highlight, String badge, String dim) {
		super();

		// plain and highlight must both be given; any of the four null throws. An empty string
		// skips that image.
		if (normal == null || selected == null
				|| (highlight == null | plain == null) || badge == null)
			throw new NullPointerException("normal cann't be null.");

		// Normal is loaded first because it sets the content size; the other images are centered
		// on that size, or sit at the origin if normal is "".
		if (!normal.equals("")) {
			this.normalSprite = CCSprite.sprite(normal);
			this.normalSprite.setPosition(
					normalSprite.getContentSize().width / 2f,
					normalSprite.getContentSize().height / 2f);
			addChild(normalSprite);
			setContentSize(this.normalSprite.getContentSize().width,
					this.normalSprite.getContentSize().height);
		}

		if (!selected.equals("")) {
			this.selectedSprite = CCSprite.sprite(selected);
			this.selectedSprite.setPosition(this.getContentSize().width / 2f,
					this.getContentSize().height / 2f);
			addChild(this.selectedSprite);
		}

		if (!highlight.equals("")) {
			this.highlightSprite = CCSprite.sprite(highlight);
			this.highlightSprite.setPosition(this.getContentSize().width / 2f,
					this.getContentSize().height / 2f);
			addChild(this.highlightSprite);
		}

		if (!plain.equals("")) {
			this.plainSprite = CCSprite.sprite(plain);
			this.plainSprite.setPosition(this.getContentSize().width / 2f,
					this.getContentSize().height / 2f);
			addChild(this.plainSprite);
		}

		if (!badge.equals("")) {
			this.badgeSprite = CCSprite.sprite(badge);
			// The badge's bottom-right corner sits on the tile's bottom-right corner.
			this.badgeSprite.setAnchorPoint(1f, 0f);
			this.badgeSprite
					.setPosition(this.getContentSize().width, 0f);
			addChild(this.badgeSprite);
		}

		if (!dim.equals("")) {
			this.dimSprite = CCSprite.sprite(dim);
			this.dimSprite.setPosition(this.getContentSize().width / 2f,
					this.getContentSize().height / 2f);
			addChild(this.dimSprite);
		}
		// Applies the initial visibility: with both flags false, plain, dim and normal show.
		setHighlighted(false);
	}

	public static void setCurrent(CustomSelectableSprite current) {
		CustomSelectableSprite.current = current;
	}

	private boolean hitTest(MotionEvent event) {

		CGPoint touch = new CGPoint();
		// The touch is converted to node space and tested against a rectangle at the local origin
		// with the bounding box's size.
		CCDirector.sharedDirector().convertToGL(event.getX(), event.getY(), touch);
		touch = convertToNodeSpace(touch.x, touch.y);
		CGRect rect = getBoundingBox();
		rect.origin = CGPoint.zero();
		return CGRect.containsPoint(rect, touch);
	}

	public static CustomSelectableSprite getCurrent() {
		return current;
	}

	/**
	 * An image given as "" is not loaded, so its sprite stays null and is skipped.
	 */
	private static void show(CCNode sprite, boolean visible) {
		if (sprite != null)
			sprite.setVisible(visible);
	}

	private void updateSprites() {

		if (this.highlighted) {
			show(this.highlightSprite, true);
			show(this.plainSprite, false);
			show(this.dimSprite, false);
		} else {
			show(this.highlightSprite, false);
			show(this.plainSprite, true);
			show(this.dimSprite, true);
			// Clearing marked here means a badge can only show on a highlighted tile.
			this.marked = false;
		}

		if (this.selected) {
			show(this.selectedSprite, true);
			show(this.normalSprite, false);
		} else {
			show(this.selectedSprite, false);
			show(this.normalSprite, true);
		}

		if (this.marked) {
			show(this.badgeSprite, true);
		} else {
			show(this.badgeSprite, false);
		}
	}

	public AwardBean getAward() {
		return award;
	}

	public void setAward(AwardBean award) {
		// A null award is ignored. Highlighted is set before marked, so when isOpen is false,
		// updateSprites clears the later setMarked again.
		if (award != null) {
			this.award = award;
			setHighlighted(this.award.isOpen());
			setMarked(this.award.isUse());
		}
	}

	public void setTouchDelegate(CCTouchDelegateProtocol touchDelegate) {
		this.touchDelegate = touchDelegate;
	}

	public void setHighlighted(boolean highlighted) {
		this.highlighted = highlighted;
		updateSprites();
	}

	public void setSelected(boolean selected){
		this.selected = selected;
		updateSprites();
	}
	
	public boolean isSelected() {
		return highlighted;
	}

	public void setMarked(boolean marked) {
		this.marked = marked;
		updateSprites();
	}

	public boolean isMarked() {
		return marked;
	}

	@Override
	public boolean ccTouchesBegan(MotionEvent event) {
		if (hitTest(event)) {
			// Selection moves to this tile on touch-down even without a delegate; touching the
			// current tile again changes nothing.
			if (current != this) {
				if (current != null)
					current.setSelected(false);
				setSelected(true);
				current = this;
			}
		} else {
			return false;
		}
		Logger.log("TouchableSprite", "TouchableSprite -> ccTouchesBegan");
		if (touchDelegate != null)
			return touchDelegate.ccTouchesBegan(event);
		return false;
	}

	@Override
	public boolean ccTouchesCancelled(MotionEvent event) {
		if (hitTest(event)) {
			Logger.log("TouchableSprite",
					"TouchableSprite -> ccTouchesCancelled");
			if (touchDelegate != null)
				return touchDelegate.ccTouchesCancelled(event);
		}
		return false;
	}

	@Override
	public boolean ccTouchesEnded(MotionEvent event) {
		// Releases are passed on only while the tile is highlighted.
		if (hitTest(event) && highlighted) {
			Logger.log("TouchableSprite", "TouchableSprite -> ccTouchesEnded");
			if (touchDelegate != null)
				return touchDelegate.ccTouchesEnded(event);
		}
		return false;
	}

	@Override
	public boolean ccTouchesMoved(MotionEvent event) {
		if (hitTest(event)) {
			Logger.log("TouchableSprite", "TouchableSprite -> ccTouchesMoved");
			if (touchDelegate != null)
				return touchDelegate.ccTouchesMoved(event);
		}
		return false;
	}

	/**
	 * Registers with priority 0 on the first CCLayer ancestor, and only if that layer has touch
	 * enabled at enter time.
	 */
	protected void registerTouchDelegate() {
		CCNode parent = parent_;
		while (parent != null && !(parent instanceof CCLayer))
			parent = parent.getParent();
		if (parent != null && (((CCLayer) parent).isTouchEnabled()))
			((CCLayer) parent).addDelegate(this, 0);
	}

	protected void unregisterTouchDelegate() {
		CCNode parent = parent_;
		while (parent != null && !(parent instanceof CCLayer))
			parent = parent.getParent();
		if (parent != null)
			((CCLayer) parent).removeDelegate(this);
	}

	@Override
	public void onEnter() {
		// Registration happens before super.onEnter, and onExit removes it before super.onExit.
		registerTouchDelegate();
		super.onEnter();
	}

	@Override
	public void onExit() {
		unregisterTouchDelegate();
		super.onExit();
	}

}
