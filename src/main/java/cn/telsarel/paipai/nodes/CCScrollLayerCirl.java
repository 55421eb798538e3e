/*
 * Implements a horizontally looping carousel of items, clipped to a frame rectangle; a vertical
 * list mode is the default until initItems switches it off. initItems puts the items into an inner
 * layer with tag 1. setPosition stores the frame origin and calls layoutItems, which centers the
 * item at startIndex and spreads the rest around it. Dragging moves the inner layer, and on
 * release a fling runs, then moveFix snaps to a whole item. moveEnd then calls scrollBy, which
 * recycles items from one end of the ring to the other and updates selectedIndex. The
 * MusicListItem at selectedIndex is highlighted whenever motion settles.
 */
package cn.telsarel.paipai.nodes;

import android.util.Log;
import android.view.MotionEvent;

import cn.telsarel.paipai.layers.SceneManager;

import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import org.cocos2d.actions.ease.CCEaseExponentialOut;
import org.cocos2d.actions.instant.CCCallFuncN;
import org.cocos2d.actions.interval.CCMoveBy;
import org.cocos2d.actions.interval.CCScaleTo;
import org.cocos2d.actions.interval.CCSequence;
import org.cocos2d.layers.CCLayer;
import org.cocos2d.nodes.ButtonSprite;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGRect;
import org.cocos2d.types.CGSize;

public class CCScrollLayerCirl extends CCLayer
{
    public static final String className = CCScrollLayerCirl.class.getSimpleName();

    /**
     * Inner container with tag 1; every getChild(1) here refers to it, and dragging moves it
     * rather than this layer.
     */
    private CCLayer itemLayer;
    /**
     * Container position when the current touch began; drag offsets and moveFix distances are
     * measured from here.
     */
    private CGPoint containerStartPos = CGPoint.zero();
    /**
     * In horizontal mode totalWidth is the sum of all item widths, so moving an item by totalWidth
     * carries it from one end of the ring to the other; totalHeight bounds the vertical scroll
     * range.
     */
    private int totalHeight, totalWidth;
    /**
     * Last drag speed along the scrolling axis, in touch units per millisecond of event time.
     */
    double velocity;
    long lastTouchTime;
    CGPoint lastTouchPoint, touchDownPoint;

    boolean vertical = true;
    boolean allowTouches = true;
    /**
     * Product of this layer's scale and every ancestor's scale; dividing a screen-space drag by it
     * gives the container displacement.
     */
    float scaleFactorX = 0, scaleFactorY = 0;
    private float itemSize = 0;
    /**
     * Index of the rightmost item in the ring; the item after it, wrapping, is the leftmost.
     */
    private int frontIndex = 0;
    private boolean ready = true;
    /**
     * True while a fling or snap animation runs; only moveEnd clears it.
     */
    private boolean isMoving = false;//是否开始动画
    /**
     * Index of the item at the center, the one that gets highlighted.
     */
    private int selectedIndex = 0;
    private int itemCount = 0;
    private int paddingX;// 补偿
    private int paddingY;// 补偿
    /**
     * Fraction of an item left over from interrupted animations, added into the next moveFix
     * distance.
     */
    private float pendingOffset = 0;// 挂起的偏移量
    /**
     * Distance handed from moveFix to moveEnd, which recycles that many whole items.
     */
    private float lastMoveDistance = 0;
    private int startIndex = 0;//开始的位置

    /**
     * Ratio of display height to window height, used to scale the vertical scissor values in
     * visit.
     */
    float heightRatio =  CCDirector.sharedDirector().displaySize().height / CCDirector.sharedDirector().winSizeRef().height;

    float screenScale = SceneManager.screenScale;

    /**
     * Visible area: the origin comes from setPosition and the size from initItems; touches outside
     * it are ignored and drawing is clipped to it.
     */
    private CGRect frame;
    public static CCScrollLayerCirl create(){
        return new CCScrollLayerCirl();
    }

    public CCScrollLayerCirl()
    {
        super();
        frame = new CGRect(CGPoint.zero(), CGSize.zero());
    }
  
    private void unhighlightCurrent() {
		// The vertical list (CCScrollLayer) has no current item to highlight.
		if (vertical) return;
		((MusicListItem) itemLayer.getChild(selectedIndex)).normal();
		((MusicListItem) itemLayer.getChild(selectedIndex)).setSelected(false);
		((MusicListItem) itemLayer.getChild(selectedIndex))
				.runAction(CCScaleTo.action(0.3f, 1.0f));		
	}

    /**
     * Shifts the recycled ring by whole items only: offset / itemSize is truncated, so a drag of 2.7
     * items moves 2 items and the remainder is left to the caller. Positive offset moves the item at
     * frontIndex left by totalWidth and steps selectedIndex back; negative offset does the reverse.
     */
    public void scrollBy(float offset) {
		List<CCNode> children = getChild(1).getChildren();
		if (offset > 0) {
			// Example: itemSize 100 and offset 250 give 2 steps, each moving the rightmost item to
			// the far left.
			int steps = new Float(offset / itemSize).intValue();
			for (int i = 0; i < steps; i++) {
				CCNode item = children.get(frontIndex);
				item.setPosition(item.getPosition().x - totalWidth,
						item.getPosition().y);
				// Wraps below zero to the last child, keeping frontIndex on the ring.
				frontIndex--;
				if (frontIndex < 0) {
					frontIndex = children.size() - 1;
				}
				// 选中的选项游标自减
				if (selectedIndex != 0) {
					selectedIndex--;
				} else {
					selectedIndex = itemCount - 1;
				}
				Log.i("che", "C:" + selectedIndex + "-- R:" + frontIndex);
			}
		} else {
			int steps = new Float(-offset / itemSize).intValue();
			for (int i = 0; i < steps; i++) {
				// Wrapping before the increment makes frontIndex + 1 point at child 0 when the
				// rightmost item is the last child.
				if (frontIndex == itemCount - 1) {
					frontIndex = -1;
				}
				// The item after frontIndex is the leftmost one; it jumps to the right end.
				CCNode item = children.get(frontIndex + 1);
				item.setPosition(item.getPosition().x + totalWidth,
						item.getPosition().y);
				frontIndex++;
				if (frontIndex > children.size() - 1) {
					frontIndex = itemCount - 1;
				}
				if (selectedIndex != itemCount - 1) {
					selectedIndex++;
				} else {
					selectedIndex = 0;
				}
				Log.i("che", "C:" + selectedIndex + "-- R:" + frontIndex);
			}
		}
	}
	/**
	 * Switches the layer to horizontal ring mode. It must run before setPosition, since
	 * layoutItems reads the inner layer created here. Negative paddings are clamped to 0, and each
	 * item gets its list index as its tag, which is how selectedIndex finds it.
	 */
	public void initItems(int paddingX, int paddingY, float width, float height, List<?> items, int startIndex){
    	setIsTouchEnabled(true);
    	this.startIndex = startIndex;
    	frame.size.set(width, height);
    	this.paddingY= paddingY;
    	this.paddingX = paddingX;
    	this.vertical = false;
    	if (this.paddingX<0) {
			this.paddingX = 0;
		}
    	if (this.paddingY<0) {
			this.paddingY = 0;
		}

        itemLayer = CCLayer.node();
        itemLayer.setIsTouchEnabled(true);
        
        // Tag 1 is what getChild(1) looks up everywhere else.
        addChild(itemLayer,0,1);
        
        for(int i=0;i<items.size();i++){
        	CCNode node = (CCNode) items.get(i);
        	node.setAnchorPoint(.5f, .5f);
        	itemLayer.addChild(node,0,i);
        }

    }
    
    /**
     * Marks the centered item as selected, calls disable on it and grows it to 1.02 over 0.3 s;
     * unhighlightCurrent undoes all three.
     */
    public void highlightCurrent() {
		if (vertical) return;
		((MusicListItem) itemLayer.getChild(selectedIndex)).disable();
		((MusicListItem) itemLayer.getChild(selectedIndex)).setSelected(true);
		((MusicListItem) itemLayer.getChild(selectedIndex)).runAction(CCScaleTo.action(0.3f, 1.02f));
	}

    /**
     * Recomputes positions and totals from scratch on each setPosition. In horizontal mode,
     * startIndex goes at the screen center, the next itemCount/2 - 1 items go to its right, and
     * the remaining items go to its left, with indices wrapping.
     */
    public void layoutItems(){

        totalWidth = 0;
        totalHeight = 0;

        List<CCNode> children = getChild(1).getChildren();
        
        if(children==null){
            return;
        }
        
        
        if (vertical) {
        	for(CCNode child:children){
        		// In vertical mode, items stack downward from the frame's top edge, lined up
        		// against the frame's left side.
        		itemSize = child.getContentSize().width*child.getScaleX() + paddingX;
        		float itemHeight = child.getContentSize().height*child.getScaleY() + paddingY;
        		child.setPosition(frame.origin.x+itemSize/2, frame.origin.y+frame.size.height-itemHeight/2-totalHeight);
        		totalWidth=Math.max(totalWidth,(int)itemSize);
        		totalHeight=(int)(totalHeight+itemHeight);
        	}
		}else{
			itemCount = children.size();
			int num = itemCount/2;
			//按顺序向右排列前一半子项
			selectedIndex =startIndex;//选中的选项，游标
			// Index of the last item placed on the right. Example: with 5 items and startIndex 0,
			// num is 2, items 0 and 1 go right and frontIndex is 1.
			frontIndex = (selectedIndex+num-1)%itemCount;
			Log.i("che", "C:"+selectedIndex+"-- R:"+frontIndex);	
			float itemHeight = 0;
			// Screen width from SceneManager divided by its scale, then halved; items are centered
			// on the screen, not on the frame.
			float centerPosX = SceneManager.screenWidth/SceneManager.screenScale/2;
			float marginPosX = centerPosX;
			for (int i = startIndex; i < startIndex+num; i++) {
				CCNode child = children.get(i%itemCount);
				itemSize = child.getContentSize().width*child.getScaleX() + paddingX;
        		itemHeight = child.getContentSize().height*child.getScaleY() + paddingY;        		
        		child.setPosition(frame.origin.x+marginPosX, frame.origin.y + frame.size.height-itemHeight/2);
        		totalHeight = Math.max(totalHeight, (int)itemHeight);
        		
        		marginPosX = marginPosX+itemSize;
        		totalWidth=(int)(totalWidth+itemSize);
			}			
			//向左排列
			int j=startIndex;
			// Runs itemCount - num times; in the 5-item example j takes 4, 3 and 2, each one item
			// width further left of center.
			for (int i = itemCount; i > num; i--) {
				j--;
				if (j<0) {
					j = itemCount-1;
				}
				CCNode child = children.get(j);
				float leftItemSize = child.getContentSize().width*child.getScaleX() + paddingX;
        		itemHeight = child.getContentSize().height*child.getScaleY() + paddingY;
        		centerPosX = centerPosX-leftItemSize;
        		child.setPosition(frame.origin.x + centerPosX, frame.origin.y+frame.size.height-itemHeight/2);
        		totalHeight = Math.max(totalHeight, (int)itemHeight);
        		totalWidth=(int)(totalWidth+leftItemSize);
			}
		}
    }

	@Override
	public boolean ccTouchesBegan(MotionEvent event) {

		// Extra fingers are consumed and ignored.
		if (event.getPointerCount()>1) {
			return true;
		}
		Log.i("che", "--------------------------------begin-------------------------------------");	
		if (!visible_ || !isTouchEnabled_) {

			return false;
		}

		// Computed only while zero; setScale, setScaleX and setScaleY reset it.
		if (scaleFactorX == 0) { // 初始化缩放因子
			scaleFactorX = scaleX_;//获取本节点的缩放比例
			scaleFactorY = scaleY_;
			for (CCNode node = getParent(); node != null; node = node
					.getParent()) {
				scaleFactorX *= node.getScaleX();
				scaleFactorY *= node.getScaleY();
			}

		}

		CGPoint touchLocation = CGPoint.ccp(event.getX(0), event.getY(0));
		touchLocation = CCDirector.sharedDirector()
				.convertToGL(touchLocation);
		// 转换到node空间上
		CGPoint nodeLocation = convertToNodeSpace(touchLocation);
		Log.d("CCScrollLayer",
				"ccTouchesBegan--touchpoint:" +nodeLocation + " m_frame:"+frame);
		
		if (allowTouches
				&& CGRect.containsPoint(frame, nodeLocation)) {


			stopAllActions();

			CCLayer child = (CCLayer) getChild(1);// 获取中间容器
			child.stopAllActions();// 停止动画
			if (!vertical) {
				// A touch during an animation stops it part way. The distance moved so far is
				// turned into whole-item recycling now, and the fractional part builds up in
				// pendingOffset. Java's float % keeps the sign, so -250 % 100 is -50.
				if (isMoving) {
					Log.i("che",
							"begin1:" + child.getPosition().x + "  2:"
									+ containerStartPos.x);
					float moveDistance = (child.getPositionRef().x) - containerStartPos.x;
					scrollBy(moveDistance);
					pendingOffset += moveDistance%itemSize;
					Log.i("che", "moveDistance:" + pendingOffset);
					// Recycles once more if the built-up fractions now reach a full item, then
					// keeps only the remainder.
					scrollBy(pendingOffset);
					pendingOffset = pendingOffset%itemSize;					
				}				
			}

			touchDownPoint = touchLocation;// 记录点击事件坐标值
			lastTouchTime = event.getEventTime();
			lastTouchPoint = touchLocation;
			// New reference point for this drag.
			containerStartPos = child.getPosition();// 记录中间子容器的坐标值
			velocity = 0;// 速度清零

			return true;				
		}
		
		return false;
	}

    @Override
	public boolean ccTouchesMoved(MotionEvent event) {
		if (event.getPointerCount() > 1) {
			// A second finger cancels the highlight and is otherwise ignored.
			unhighlightCurrent();
			return true;
		}
		if (!visible_ || !isTouchEnabled_) {

			return false;
		}
		
		// More than 5 pixels of horizontal travel counts as a drag, so the centered item loses its
		// highlight.
		if (touchDownPoint != null
				&& Math.abs(event.getX() - touchDownPoint.x) > 5) {
			unhighlightCurrent();
		}

		CGPoint touchLocation = CGPoint.ccp(event.getX(0), event.getY(0));
		touchLocation = CCDirector.sharedDirector().convertToGL(touchLocation);
		if (allowTouches && lastTouchPoint!=null) {
			//容器跟随移动
	        CCLayer child = (CCLayer) getChild(1);// 获取当前子容器
			long t = event.getEventTime() - lastTouchTime;// 时间差
	        // With zero elapsed time the division is skipped and the previous velocity is kept.
	        if (t > 0){//set velocity
                if(vertical){
                    velocity = (touchLocation.y - lastTouchPoint.y) / t;//点击移动速度
                }else{
                    velocity = (touchLocation.x - lastTouchPoint.x) / t;
                }
            }
	        lastTouchTime = event.getEventTime();
	        lastTouchPoint = touchLocation;

	        CGPoint pos = child.getPosition();//获取当前中间容器坐标值

	        //update offsets
	        if(vertical){
	            // The container follows the total finger travel since touch-down, not the last
	            // step, so small errors do not add up.
	            pos.y = containerStartPos.y + (touchLocation.y - touchDownPoint.y)/scaleFactorY;
	        }else{
	            pos.x = containerStartPos.x + (touchLocation.x - touchDownPoint.x)/scaleFactorX;
	        }

	        child.setPosition(pos);// 本次容器移动后的坐标值
	        
	        // 拖动超过20时取消子按钮的点击
	        if (Math.abs(touchLocation.y - touchDownPoint.y) > 20||
	        		Math.abs(touchLocation.x - touchDownPoint.x) > 20) {
			

				// Lets buttons in the container drop their pressed state once the gesture is
				// clearly a drag.
				for(CCNode node: child.getChildren()){
					if (node instanceof ButtonSprite) {
						((ButtonSprite) node).ccTouchesCancelled(event);
					}
				}		    	              	
	        }
	        
			return true;
		}
		return false;	
	}
    
    @Override
	public boolean ccTouchesEnded(MotionEvent event) {

		if (event.getPointerCount() > 1) {
			return true;
		}
		Log.i("che", "--------------------------------end-------------------------------------");		
		CCMoveBy fling = null;
		if (!visible_ || !isTouchEnabled_) {

			return false;
		}

		CCLayer child = (CCLayer) getChild(1);// 获取当前子容器

		CGPoint touchLocation = CGPoint.ccp(event.getX(0), event.getY(0));
		touchLocation = CCDirector.sharedDirector().convertToGL(touchLocation);
		// 点击中间项以外的子项时，滚动到该项
		if (!vertical&&!isMoving&&touchDownPoint != null
				&& Math.abs(touchLocation.x - SceneManager.screenWidth / 2) > itemSize * SceneManager.screenScale / 2
				&& Math.abs(touchLocation.x - touchDownPoint.x) < 5) {
			// Adding half an item before truncating rounds to the nearest item. Example with item
			// width 100, scale 1 and center 400: a tap at 620 gives -270, so steps is -2; a tap at
			// 680 gives -330, so steps is -3.
			float offset = SceneManager.screenWidth / 2 - touchLocation.x;
			if (offset > 0) {
				offset = offset + itemSize * SceneManager.screenScale / 2;
			} else {
				offset = offset - itemSize * SceneManager.screenScale / 2;
			}
			int steps = new Float(offset / (itemSize * SceneManager.screenScale)).intValue();
			if (steps != 0) {
				unhighlightCurrent();
				// Touch stays off until the 0.3 s move ends and setTouchable turns it back on.
				setIsTouchEnabled(false);
				// Recycling first puts items at the end the container is about to reveal.
				scrollBy(itemSize * steps);
				CCMoveBy moveBy = CCMoveBy
						.action(0.3f, CGPoint.ccp(steps * itemSize, 0));
				
				child.runAction(CCSequence.actions(moveBy,
						CCCallFuncN.action(this, "setTouchable")));				
			}
		}

		Log.d("CCScrollLayer", "ccTouchesEnded--" + touchLocation
				+ " ,m_allowTouches:" + allowTouches+" ,m_lastPosition"+lastTouchPoint);

		if (allowTouches && lastTouchPoint != null) {

			long t = event.getEventTime() - lastTouchTime;
			// A release with no move event gets its velocity from the final segment.
			if (velocity == 0 && t > 0) {
				if (vertical) {
					velocity = (touchLocation.y - lastTouchPoint.y) / t;
				} else {
					velocity = (touchLocation.x - lastTouchPoint.x) / t;
				}
			}

			CGPoint position;

			lastTouchPoint = null;

			position = child.getPosition();

			if (vertical) {
				float diff = touchLocation.y - touchDownPoint.y;
				position.y = containerStartPos.y + diff
						/ scaleFactorY;
			} else {
				float diff = touchLocation.x - touchDownPoint.x;
				position.x = containerStartPos.x + diff
						/ scaleFactorX;
			}
			child.setPosition(position);

			float flingFactor;
			
			// 根据速度决定惯性滑动的倍数
			if (Math.abs(velocity) > 2.82) {
				if (Math.abs(velocity) > 4.18) {
					flingFactor = 75;
				} else {
					flingFactor = 50;
				}
			} else {
				flingFactor = 25;
			}

			double distance;
			// set rubber/bounds effect
			if (vertical) {
				// Vertical mode clamps the container to the range 0 to totalHeight minus the frame
				// height, springing back if it was dragged past either end.
				if (child.getPosition().y < 0) {
					distance = -child.getPosition().y;
				} else if (child.getPosition().y > totalHeight
						- frame.size.height) {
					distance = Math.max(totalHeight,
							frame.size.height)
							- frame.size.height - child.getPosition().y;
				} else {
					distance = velocity * 1f * flingFactor;

					if (child.getPosition().y + distance < 0) {// 向下惯性
						distance = -child.getPosition().y;
					} else if (child.getPosition().y + distance >
							totalHeight - frame.size.height) {// 向上惯性
						distance = Math.max(totalHeight,
								frame.size.height)
								- frame.size.height - child.getPosition().y;
					}
				}
				fling = null;
				if(Math.abs(distance)>30){
					fling = CCMoveBy.action(1f, CGPoint.ccp(0,(float) distance));
				}			
			} else {			
				// The ring has no ends, so the horizontal fling is not clamped.
				distance = velocity * 1f * flingFactor;
				fling = null;
				// Distances of 30 or less skip the fling and snap at once through moveFix.
				if (Math.abs(distance)>30) {
					fling = CCMoveBy.action(1f, CGPoint.ccp((float) distance,0));	
				}	
			}
			//执行
			if (fling!=null) {
				isMoving = true;

				// moveFix runs after the eased 1 s fling to snap to a whole item.
				child.runAction(CCSequence.actions(CCEaseExponentialOut.action(fling), CCCallFuncN.action(this,"moveFix")));
			}else {
				moveFix(null);
			}

			Log.d("CCScrollLayer", "distance:" + distance + " , move:"+fling );	
			
			return true;		
		} else {
			// Releases this layer is not tracking only restore the highlight.
			highlightCurrent();
			return false;
		}
	}
    
    
    @Override
	public void setPosition(float pX, float pY) {
		// The layer itself stays at the origin; the requested point becomes the frame origin and
		// the items are laid out again.
		super.setPosition(0, 0);
		frame.origin.set(pX, pY);
		layoutItems();
	}

    @Override
    public void onExit() {
        super.onExit();
    }
    
	/**
	 * Callback at the end of the tap-to-center move.
	 */
	public void setTouchable(Object sender) {

		highlightCurrent();
		setIsTouchEnabled(true);
	}
  
    @Override
    public List getChildren(){
        return getChild(1).getChildren();
    }
  
    @Override
	public void setVisible(boolean show) {
		super.setVisible(show);
		// CCScrollLayer is hidden before initItems adds the inner layer.
		if (getChild(1) != null) getChild(1).setVisible(show);
	}
    
    @Override
    public void setScale(float s)
    {
        super.setScale(s);
        // Clears the cached factor, so ccTouchesBegan computes it again with the new scale.
        scaleFactorX = scaleFactorY = 0;
    }
    
    @Override
	public void setScaleX(float newX) {
		super.setScaleX(newX);
		scaleFactorX = scaleFactorY = 0;
	}
    
    @Override
	public void setScaleY(float newY) {
		super.setScaleY(newY);
        scaleFactorX = scaleFactorY = 0;
	}

	@Override
	public void visit(GL10 gl) {

		// 只绘制frame范围内的内容
		int scissorX = (int) (frame.origin.x * screenScale);
		// Only the y values are multiplied by heightRatio.
		int scissorY = (int) (frame.origin.y * heightRatio * screenScale);
		int scissorWidth = (int) (frame.size.width * screenScale);
		int scissorHeight = (int) (frame.size.height * heightRatio * screenScale);
		// Scissoring is enabled only around super.visit, so only this layer and its children are
		// clipped.
		gl.glEnable(gl.GL_SCISSOR_TEST);
		gl.glScissor(scissorX, scissorY, scissorWidth, scissorHeight);
		super.visit(gl);
		gl.glDisable(gl.GL_SCISSOR_TEST);
	}
	/**
	 * Final step of each snap: clears pendingOffset and isMoving, recycles the whole items covered
	 * by lastMoveDistance and highlights the new center.
	 */
	public void moveEnd(Object sender){
		
		Log.i("che", "清零-------------------------");
		pendingOffset = 0;
		isMoving = false;
		scrollBy(lastMoveDistance);
		Log.i("che", "isMoving set false");
		highlightCurrent();
		
	}
	/**
	 * Snaps the container back to the last whole item. Example: a move of 250 with itemSize 100
	 * gives num 2 and remainder 50, so the container eases 50 back over 0.1 s to a net 200;
	 * moveEnd then calls scrollBy(250), which recycles 2 items.
	 */
	public synchronized void moveFix(Object sender){

		CCLayer child = (CCLayer) getChild(1);// 获取当前子容器
		float moveDistance;
		
		Log.i("che","moveF1:" + child.getPosition().x + "  2:"+ containerStartPos.x);
		Log.i("che", "------------"+pendingOffset);
		// pendingOffset adds the fraction left by earlier interrupted animations.
		moveDistance = (child.getPosition().x) - containerStartPos.x + pendingOffset;// 容器移动的距离+挂起的距离
		lastMoveDistance = moveDistance;
		int num = Math.abs(new Float(moveDistance / itemSize).intValue());//移动了的完整子项个数
		Log.i("che", "tmpMoveDistance:" + moveDistance + "//Width:"+itemSize + "//num" + num);
		
		if (moveDistance>0) {
			float remainder = Math.abs(moveDistance) - num * itemSize;
		isMoving = true;
		CCMoveBy moveBy = CCMoveBy.action(0.1f, CGPoint.ccp(-remainder, 0));
			child.runAction(CCSequence.actions(CCEaseExponentialOut.action(moveBy),CCCallFuncN.action(this, "moveEnd")));
		} else {
			float remainder = Math.abs(moveDistance) - num * itemSize;
		isMoving = true;
		// For a negative distance the remainder is moved forward, which is also back toward the
		// last whole item.
		CCMoveBy moveBy = CCMoveBy.action(0.1f, CGPoint.ccp(remainder, 0));
		child.runAction(CCSequence.actions(CCEaseExponentialOut.action(moveBy),
				CCCallFuncN.action(this, "moveEnd")));
		}

		
	}
	
	
	
}
