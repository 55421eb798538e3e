// Stand-in for the cocos2d engine (org.cocos2d): plain replacement, not the engine itself.
package org.cocos2d.menus;

import java.lang.reflect.InvocationTargetException;

import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCSprite;

/** Shows the normal image, the selected one while pressed, and calls target.selector(this) on a tap. */
public class CCMenuItemImage extends CCNode {
	private final CCSprite normalImage, selectedImage;
	private final Object target;
	private final String selector;

	private CCMenuItemImage(String normalImg, String selectedImg, Object target, String selector) {
		this.target = target;
		this.selector = selector;
		normalImage = CCSprite.sprite(normalImg);
		selectedImage = CCSprite.sprite(selectedImg);
		for (CCSprite s : new CCSprite[] { normalImage, selectedImage }) {
			s.setAnchorPoint(0, 0);
			addChild(s);
		}
		selectedImage.setVisible(false);
		setContentSize(normalImage.getContentSize());
		setAnchorPoint(0.5f, 0.5f);
	}

	public static CCMenuItemImage item(String normalImg, String selectedImg, Object target, String selector) {
		return new CCMenuItemImage(normalImg, selectedImg, target, selector);
	}

	void selected(boolean on) {
		normalImage.setVisible(!on);
		selectedImage.setVisible(on);
	}

	/**
	 * Fires with no enabled check, as this stub has no enabled state, unlike the engine's menu
	 * items, which do nothing while disabled.
	 */
	void activate() {
		try {
			target.getClass().getMethod(selector, Object.class).invoke(target, this);
		} catch (InvocationTargetException e) {
			Throwable c = e.getCause();
			throw c instanceof RuntimeException ? (RuntimeException) c : new RuntimeException(c);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException("menu selector " + selector + " on " + target.getClass().getName(), e);
		}
	}
}
