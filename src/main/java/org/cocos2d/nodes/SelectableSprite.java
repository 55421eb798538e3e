/*
 * A toggle node: draw shows the selected sprite when isSelected is true and that sprite exists,
 * else the normal one, and each touch that ends inside the bounds flips isSelected. Like
 * ButtonSprite, it registers with its nearest CCLayer ancestor on enter and deregisters on exit.
 * Touches inside the bounds go to an optional callback, and the handler returns its result.
 * Content size, width and height come from the normal sprite, while the opacity and texture
 * getters follow whichever sprite is drawn.
 */
package org.cocos2d.nodes;

import android.view.MotionEvent;

import cn.telsarel.paipai.utils.Logger;

import javax.microedition.khronos.opengles.GL10;

import org.cocos2d.layers.CCLayer;
import org.cocos2d.opengl.CCTexture2D;
import org.cocos2d.protocols.CCTouchDelegateProtocol;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGRect;

/**
 * 标准选择按钮类：两状态。按下由普通状态->选择状态，再一次按下直接返回普通状态。
 * 
 * 在节点类的基础上，重写了 onEnter，onExit，draw 方法。调用onEnter()自动添加handler，
 * onExit()自动移除handler。当前节点不需增加或移除handler。
 * 
 */
public class SelectableSprite extends CCNode implements CCTouchDelegateProtocol {
	private static final String TAG = "TouchableSprite";
	private CCTouchDelegateProtocol callback;
	private CCSprite normalSprite;
	private CCSprite selectedSprite;
	private boolean isSelected = false;

	/**
	 * 标准选择按钮
	 * 
	 * @param normal
	 *            普通状态下的图片文件路径
	 * @param selected
	 *            选择状态下的图片文件路径
	 */
	protected SelectableSprite(String normal, String selected) {
		if (normal == null) {
			throw new NullPointerException("normal cann't be null.");
		}
		// The node's content size is copied from the normal image, so hit tests use that size even
		// when the selected image differs.
		normalSprite = CCSprite.sprite(normal);
		if (selected != null && !selected.equals("")) {
			selectedSprite = CCSprite.sprite(selected);
		}
		setContentSize(normalSprite.getContentSize().width,
				normalSprite.getContentSize().height);
		setIsSelected(false);
	}

	/**
	 * 标准按钮
	 * 
	 * @param normal
	 *            普通状态下的图片文件路径
	 * @param selected
	 *            选择状态下的图片文件路径（再一次取消返回普通状态）
	 * @return
	 */
	public static SelectableSprite createInstance(String normal, String selected) {
		return new SelectableSprite(normal, selected);
	}

	/**
	 * 判断触摸点是否在范围内
	 * 
	 * @param event
	 * @return boolean
	 */
	private boolean isInMyBounds(MotionEvent event) {
		// The touch goes from screen to GL space and then into this node's local space, so the box
		// is moved to origin (0,0) and keeps only its size. A 100x40 node, for example, tests
		// against the rectangle from (0,0) to (100,40). Only the event's first pointer is read.
		CGPoint point = new CGPoint();
		CCDirector.sharedDirector().convertToGL(event.getX(), event.getY(),
				point);
		CGPoint nodePoint = convertToNodeSpace(point.x, point.y);
		CGRect box = this.getBoundingBox();
		box.origin = CGPoint.zero();
		return CGRect.containsPoint(box, nodePoint);
	}

	@Override
	public boolean ccTouchesBegan(MotionEvent event) {
		boolean rt = false;
		if (isInMyBounds(event)) {
			Logger.log(TAG, TAG + " -> ccTouchesBegan");
			if (this.callback != null) {
				rt = this.callback.ccTouchesBegan(event);
			}
		}
		return rt;
	}

	@Override
	public boolean ccTouchesCancelled(MotionEvent event) {
		boolean rt = false;
		if (isInMyBounds(event)) {
			Logger.log(TAG, TAG + " -> ccTouchesCancelled");
			if (this.callback != null) {
				rt = this.callback.ccTouchesCancelled(event);
			}
		}
		return rt;
	}

	@Override
	public boolean ccTouchesEnded(MotionEvent event) {
		boolean rt = false;
		if (isInMyBounds(event)) {
			// The state flips before the callback runs, so the callback already sees the new
			// value; a release outside the bounds leaves it unchanged.
			setIsSelected(!getIsSelected());
			Logger.log(TAG, TAG + " -> ccTouchesEnded");
			if (this.callback != null) {
				rt = this.callback.ccTouchesEnded(event);
			}
		}
		return rt;
	}

	@Override
	public boolean ccTouchesMoved(MotionEvent event) {
		boolean rt = false;
		// Unlike in ButtonSprite, Moved is forwarded to the callback for points inside the bounds.
		if (isInMyBounds(event)) {
			Logger.log(TAG, TAG + " -> ccTouchesMoved");
			if (this.callback != null) {
				rt = this.callback.ccTouchesMoved(event);
			}
		}
		return rt;
	}

	@Override
	public void draw(GL10 gl) {
		if (isSelected && selectedSprite != null) {
			selectedSprite.draw(gl);
		} else {
			normalSprite.draw(gl);
		}
	}

	/**
	 * 获得高度
	 */
	public float getHeight() {
		return normalSprite.getContentSize().height;
	}

	/**
	 * 获得是否被选中
	 * 
	 * @return boolean
	 */
	public boolean getIsSelected() {
		return isSelected;
	}

	/**
	 * 获取当前Sprite的opacity
	 */
	public int getOpacity() {
		// Stays 0 only when no sprite is available to read.
		int opacity = 0;
		if (isSelected && selectedSprite != null) {
			opacity = selectedSprite.getOpacity();
		} else {
			if (normalSprite != null) {
				opacity = normalSprite.getOpacity();
			}
		}
		return opacity;
	}

	/**
	 * 获得当前图片
	 * 
	 * @return
	 */
	public CCTexture2D getTexture() {
		CCTexture2D texture2d = null;
		if (isSelected && selectedSprite != null) {
			texture2d = selectedSprite.getTexture();
		} else {
			if (normalSprite != null) {
				texture2d = normalSprite.getTexture();
			}
		}
		return texture2d;
	}

	/**
	 * 获得宽度
	 */
	public float getWidth() {
		return normalSprite.getContentSize().width;
	}

	@Override
	public void onEnter() {
		registerTouchListener();
		super.onEnter();
	}

	@Override
	public void onExit() {
		this.unregisterTouchListener();
		super.onExit();
	}

	/**
	 * 注册回调
	 * 
	 * @param callback
	 */
	public void registerCallBack(CCTouchDelegateProtocol callback) {
		this.callback = callback;
	}

	protected void registerTouchListener() {
		CCNode parent = this.parent_;
		// Registers with the first CCLayer found up the parent chain, using this node's z-order;
		// without such an ancestor, no touches arrive.
		while (parent != null) {
			if (parent instanceof CCLayer) {
				((CCLayer) parent).addDelegate(this,
						getZOrder());
				break;
			}
			parent = parent.getParent();
		}
	}

	/**
	 * 取消回调
	 */
	public void removeCallBack() {
		this.callback = null;
	}

	/**
	 * 设置是否选中状态
	 * 
	 * @param selected
	 *            是否选中
	 */
	public void setIsSelected(boolean selected) {
		isSelected = selected;
	}

	/**
	 * 设置当前Sprite的opacity
	 */
	public void setOpacity(int opacity) {
		// Both sprites get the same opacity, so a toggle does not change the visible fade.
		normalSprite.setOpacity(opacity);
		if (selectedSprite != null) {
			selectedSprite.setOpacity(opacity);
		}
	}

	/**
	 * 设置普通状态图片
	 * 
	 * @param texture
	 *            图片纹理
	 */
	public void setTexture(CCTexture2D texture) {
		// Only the normal sprite takes the texture, and the node's content size follows the
		// texture's dimensions; the selected sprite is left as it was.
		normalSprite.setTexture(texture);
		this.setContentSize(texture.getWidth(), texture.getHeight());
	}

	protected void unregisterTouchListener() {
		CCNode parent = this.parent_;
		// Uses the same walk as registerTouchListener, so the node leaves the layer it joined as
		// long as the parent chain is unchanged.
		while (parent != null) {
			if (parent instanceof CCLayer) {
				((CCLayer) parent).removeDelegate(this);
				break;
			}
			parent = parent.getParent();
		}
	}
}
