// Stand-in for the cocos2d engine (org.cocos2d): plain replacement, not the engine itself.
package org.cocos2d.actions.instant;

import org.cocos2d.actions.base.CCFiniteTimeAction;

/** Calls the public method target.selector(Object node, Object data). */
public class CCCallFuncND extends CCFiniteTimeAction {
	private final Object callee;
	private final String selector;
	private final Object data;

	private CCCallFuncND(Object callee, String selector, Object data) {
		super(0);
		this.callee = callee;
		this.selector = selector;
		this.data = data;
	}

	public static CCCallFuncND action(Object target, String selector, Object data) {
		return new CCCallFuncND(target, selector, data);
	}

	public void update(float t) {
		CCCallFuncN.call(callee, selector, target, data);
	}
}
