/*
 * Two-image node that draws its normal or selected sprite and passes touches to an optional
 * delegate. Touches are forwarded only when they fall inside the node's own rectangle and the node
 * is not selected. A touch ending there selects the node, after which it ignores touches until
 * setSelected(false) is called. onEnter registers the node with its nearest CCLayer ancestor, and
 * onExit removes it.
 */
package cn.telsarel.paipai.nodes;

import android.view.MotionEvent;

import cn.telsarel.paipai.utils.Logger;

import javax.microedition.khronos.opengles.GL10;

import org.cocos2d.layers.CCLayer;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.protocols.CCTouchDelegateProtocol;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGRect;

public class MySelectableSprite extends CCNode implements
		CCTouchDelegateProtocol {

	protected MySelectableSprite(String normalImage, String selectedImage) {
		if(normalImage==null)
			throw new NullPointerException("normal cann't be null.");
		// A null normal image is rejected above, because both content size and drawing rely on
		// normalSprite.
		normalSprite = CCSprite.sprite(normalImage);
		// A null or empty selected image means the normal image is drawn while selected.
		if(selectedImage!=null && !selectedImage.equals(""))
			selectedSprite = CCSprite.sprite(selectedImage);
		
		// Content size comes from the normal image, so hit testing uses that size even when the
		// selected image differs.
		setContentSize(normalSprite.getContentSize().width,normalSprite.getContentSize().height);
		setSelected(false);
	}

	public static MySelectableSprite create(String normalImage, String selectedImage){
		return new MySelectableSprite(normalImage,selectedImage);
	}
	
	private CCTouchDelegateProtocol touchDelegate;
	private boolean selected = false;
	private CCSprite normalSprite;
	private CCSprite selectedSprite;

	/**
	 * Converts the screen point to GL and then node coordinates, and tests it against the bounding
	 * box moved to the origin, which is the node's local rectangle.
	 */
	private boolean isTouchInside(MotionEvent event) {
		CGPoint touch = new CGPoint();
		CCDirector.sharedDirector().convertToGL(event.getX(), event.getY(), touch);
		touch = convertToNodeSpace(touch.x, touch.y);
		CGRect rect = getBoundingBox();
		rect.origin = CGPoint.zero();
		return CGRect.containsPoint(rect, touch);
	}

	public void setTouchDelegate(
			CCTouchDelegateProtocol touchDelegate) {
		this.touchDelegate = touchDelegate;
	}
	
	public void setSelected(boolean selected) {
		this.selected=selected;
	}

	public boolean isSelected() {
		return selected;
	}
	
	/**
	 * Walks up from the parent to the first CCLayer ancestor; when there is none, nothing is
	 * removed.
	 */
	protected void unregisterDelegate(){
		CCNode parent = parent_;
		while(parent!=null){
			if(parent instanceof CCLayer){
				((CCLayer)parent).removeDelegate(this);
				break;
			}
			parent = parent.getParent();
		}
	}
	
	/**
	 * Registers with the nearest CCLayer ancestor, passing this node's z-order; without such an
	 * ancestor the node receives no touches.
	 */
	protected void registerDelegate(){
		CCNode parent = parent_;
		while(parent!=null){
			if(parent instanceof CCLayer){
				((CCLayer)parent).addDelegate(this,getZOrder());
				break;
			}
			parent = parent.getParent();
		}
	}
	
	@Override
	public boolean ccTouchesBegan(MotionEvent event) {
		// Returns false when the touch is outside, the node is selected, or no delegate is set;
		// otherwise it returns the delegate's result.
		if (isTouchInside(event) && !isSelected()) {
			Logger.log("TouchableSprite", "TouchableSprite -> ccTouchesBegan");
			if (touchDelegate != null)
				return touchDelegate.ccTouchesBegan(event);
		}
		return false;
	}

	@Override
	public boolean ccTouchesCancelled(MotionEvent event) {
		if (isTouchInside(event) && !isSelected()) {
			Logger.log("TouchableSprite", "TouchableSprite -> ccTouchesCancelled");
			if (touchDelegate != null)
				return touchDelegate.ccTouchesCancelled(event);
		}
		return false;
	}

	@Override
	public boolean ccTouchesEnded(MotionEvent event) {
		if (isTouchInside(event) && !isSelected()) {
			// The guard admits only an unselected node, so this toggle always sets selected to
			// true.
			setSelected(!isSelected());
			Logger.log("TouchableSprite", "TouchableSprite -> ccTouchesEnded");
			if (touchDelegate != null)
				return touchDelegate.ccTouchesEnded(event);
		}
		return false;
	}

	@Override
	public boolean ccTouchesMoved(MotionEvent event) {
		if (isTouchInside(event) && !isSelected()) {
			Logger.log("TouchableSprite", "TouchableSprite -> ccTouchesMoved");
			if (touchDelegate != null)
				return touchDelegate.ccTouchesMoved(event);
		}
		return false;
	}

	public CCTouchDelegateProtocol getTouchDelegate() {
		return touchDelegate;
	}

	/**
	 * If no selected image exists, the normal one stays visible while selected.
	 */
	@Override
	public void draw(GL10 gl) {
		if(selected && selectedSprite!=null){
			selectedSprite.draw(gl);
		}else{
			normalSprite.draw(gl);
		}
	}	
	
	@Override
	public void onEnter() {
		// Registration needs parent_ to find the layer, so it runs on entering, and unregistering
		// runs on exit.
		registerDelegate();
		super.onEnter();
	}
	
	@Override
	public void onExit() {
		unregisterDelegate();
		super.onExit();
	}
	
}
