/*
 * Makes a sprite act as a touch button with two looks. isHoldOn is set by disable() when a touch
 * begins inside the bounds and cleared by normal(); while it is set, draw shows disableSprite in
 * place of the base image, if one exists. onEnter registers the button as a touch delegate with
 * its nearest CCLayer ancestor and onExit removes it, so touches arrive only while it is on stage.
 * Began, Cancelled and Ended inside the bounds forward to an optional callback and return its
 * result, while dragging out while held only resets the look.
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
 * 标准按钮类：
 * 		主图 正常显示；
 * 		disable()后显示disableSprite。（若没有指定disableSprite，则显示不变）
 * 		恢复到正常状态调用normal()。
 * 
 * 		点击事件被拦截，按住后拖动到BoundingBox外时恢复普通状态。
 * 		注意:当调用了disable()后一定要调用normal()进行恢复状态，否则此图永远disable状态出现。
 *
 */
public class ButtonSprite extends CCSprite implements CCTouchDelegateProtocol {
	private final static String TAG = "TouchableSprite";
	/**
	 * Optional listener; with none set, every touch handler returns false.
	 */
	private CCTouchDelegateProtocol callback;
	protected CCSprite disableSprite;
	private boolean isHoldOn = false;// 是否处于摁住状态
	/**
	 * When false, all four touch handlers return false at once and isHoldOn is left untouched.
	 */
	private boolean isTouchable = true;// 是否可以触摸

	/**
	 * 只显示图片的标准按钮
	 * 
	 * @param normal
	 *            图片的文件路径
	 */
	protected ButtonSprite(String normal) {
		super(normal);
		normal();
	}

	/**
	 * 标准按钮
	 * 
	 * @param normal
	 *            普通状态下的图片文件路径
	 * @param disable
	 *            摁住状态下的图片文件路径
	 */
	protected ButtonSprite(String normal, String disable) {
		super(normal);
		// The check runs after super(normal) has already received the path, because the super call
		// must be the constructor's first statement.
		if (normal == null) {
			throw new NullPointerException("normal cann't be null.");
		}
		// A null or empty disable path leaves disableSprite null, so the button keeps its normal
		// image while held.
		if (disable != null && !disable.equals("")) {
			disableSprite = CCSprite.sprite(disable);
		}

		normal();
	}

	/**
	 * 只显示图片的标准按钮
	 * 
	 * @param normal
	 *            图片的精灵帧
	 */
	protected ButtonSprite(CCSpriteFrame normal) {
		super(normal);
		normal();
	}

	/**
	 * 标准按钮
	 * 
	 * @param normal
	 *            普通状态下的精灵帧
	 * @param disable
	 *            摁住状态下的精灵帧
	 */
	protected ButtonSprite(CCSpriteFrame normal, CCSpriteFrame disable) {
		super(normal);
		if (normal == null) {
			throw new NullPointerException("normal cann't be null.");
		}
		// A null frame leaves disableSprite null, so the held state draws the normal image.
		if (disable != null && !disable.equals("")) {
			disableSprite = CCSprite.sprite(disable);
		}

		normal();
	}

	/**
	 * 建立按钮
	 * 
	 * @param texture
	 */
	protected ButtonSprite(CCTexture2D texture) {
		super(texture);
		normal();
	}

	/**
	 * 建立按钮
	 * 
	 * @param normal
	 *            普通状态下的图片文件路径
	 * @param disable
	 *            摁住状态下的图片文件路径
	 * @return
	 */
	public static ButtonSprite createInstance(String normal, String disable) {
		return new ButtonSprite(normal, disable);
	}

	/**
	 * 建立按钮
	 * 
	 * @param normal
	 *            普通状态下的精灵帧
	 * @param disable
	 *            摁住状态下的精灵帧
	 * @return
	 */
	public static ButtonSprite createInstance(CCSpriteFrame normal, CCSpriteFrame disable) {
		return new ButtonSprite(normal, disable);
	}

	@Override
	public boolean ccTouchesBegan(MotionEvent event) {
		if (!isTouchable) {
			return false;
		}
		boolean rt = false;
		if (isInMyBounds(event)) {
			Logger.log(TAG, TAG + " -> ccTouchesBegan");
			disable();
			if (this.callback != null) {
				rt = this.callback.ccTouchesBegan(event);
			}
		}
		return rt;
	}

	@Override
	public boolean ccTouchesCancelled(MotionEvent event) {
		if (!isTouchable) {
			return false;
		}
		boolean rt = false;
		if (isInMyBounds(event)) {
			Logger.log(TAG, TAG + " -> ccTouchesCancelled");
			normal();
			if (this.callback != null) {
				rt = this.callback.ccTouchesCancelled(event);
			}
		}
		return rt;
	}

	@Override
	public boolean ccTouchesEnded(MotionEvent event) {
		if (!isTouchable) {
			return false;
		}
		boolean rt = false;
		// Ended counts only if the press is still held and lifts inside the bounds; after a drag
		// out, Moved has already cleared isHoldOn, so the release does nothing.
		if (isHoldOn) {
			if (isInMyBounds(event)) {
				Logger.log(TAG, TAG + " -> ccTouchesEnded");
				normal();
				if (this.callback != null) {
					rt = this.callback.ccTouchesEnded(event);
				}
			}
		}
		return rt;
	}

	@Override
	public boolean ccTouchesMoved(MotionEvent event) {
		if (!isTouchable) {
			return false;
		}
		boolean rt = false;
		// Moved never forwards to the callback and always returns false; it only restores the
		// normal look once a held touch leaves the bounds.
		if (isHoldOn) {
			if (!isInMyBounds(event)) {
				Logger.log(TAG, TAG + " -> ccTouchesMoved");
				normal();
			}
		}
		return rt;
	}

	/**
	 * disable状态
	 */
	public void disable() {
		isHoldOn = true;
	}

	@Override
	public void draw(GL10 gl) {
		// Without a disableSprite, the held state draws exactly like the normal one.
		if (isHoldOn && disableSprite != null) {
			disableSprite.draw(gl);
		} else {
			super.draw(gl);
		}
	}

	/**
	 * 获得高度
	 */
	public float getHeight() {
		return this.getContentSize().height;
	}

	/**
	 * 是否为可触摸模式
	 */
	public boolean getIsTouchable() {
		return isTouchable;
	}

	/**
	 * 获得宽度
	 */
	public float getWidth() {
		return this.getContentSize().width;
	}

	/**
	 * 是否处于所属范围内
	 * 
	 * @param event
	 * @return
	 */
	public boolean isInMyBounds(MotionEvent event) {
		int action = event.getAction();
		int ptIndexId = 0;

		// With multi-touch on the parent, the pointer index comes from the action's pointer bits;
		// e.g. a second-finger pointer-down action of 0x0105 shifted right by 8 gives index 1.
		// Otherwise pointer 0 is used.
		if (this.parent_.isMutiTouchEnabled_) {
			ptIndexId = action >> MotionEvent.ACTION_POINTER_ID_SHIFT;
		}

		CGPoint point = new CGPoint();

		// The touch point is converted to GL coordinates, with y flipped to a bottom-left origin,
		// before it is tested against the on-screen bounding box.
		CCDirector.sharedDirector().convertToGL(event.getX(ptIndexId),
				event.getY(ptIndexId), point);

		return CGRect.containsPoint(this.getScreenBoundingBox(), point);
	}

	/**
	 * 普通状态
	 */
	public void normal() {
		isHoldOn = false;
	}

	@Override
	public void onEnter() {
		this.registerTouchListener(this.getZOrder());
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

	protected void registerTouchListener(int zOrder) {
		CCNode parent = this.parent_;
		// Walks up the parents to the first CCLayer and registers with it using the given z-order;
		// with no layer ancestor, the button gets no touches.
		while (parent != null) {
			if (parent instanceof CCLayer) {
				((CCLayer) parent).addDelegate(this, zOrder);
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
	 * 设置摁住状态图片
	 * 
	 * @param sprite
	 */
	public void setDisableSprite(CCSprite sprite) {
		disableSprite = sprite;
	}

	/**
	 * 设置是否可触摸
	 */
	public void setIsTouchable(boolean isTouchable) {
		this.isTouchable = isTouchable;
	}

	protected void unregisterTouchListener() {
		CCNode parent = this.parent_;
		// Uses the same walk as registerTouchListener, so the delegate is removed from the layer
		// it was added to as long as the parent chain is unchanged.
		while (parent != null) {
			if (parent instanceof CCLayer) {
				((CCLayer) parent).removeDelegate(this);
				break;
			}
			parent = parent.getParent();
		}
	}
}
