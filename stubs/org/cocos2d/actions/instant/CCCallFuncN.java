// Stand-in for the cocos2d engine (org.cocos2d): plain replacement, not the engine itself.
package org.cocos2d.actions.instant;

import java.lang.reflect.InvocationTargetException;

import org.cocos2d.actions.base.CCFiniteTimeAction;

/** Calls the public method target.selector(Object node) with the node that runs the action. */
public class CCCallFuncN extends CCFiniteTimeAction {
	private final Object callee;
	private final String selector;

	private CCCallFuncN(Object callee, String selector) {
		super(0);
		this.callee = callee;
		this.selector = selector;
	}

	public static CCCallFuncN action(Object target, String selector) {
		return new CCCallFuncN(target, selector);
	}

	public void update(float t) {
		call(callee, selector, target);
	}

	static void call(Object callee, String selector, Object... args) {
		Class<?>[] types = new Class<?>[args.length];
		java.util.Arrays.fill(types, Object.class);
		try {
			callee.getClass().getMethod(selector, types).invoke(callee, args);
		} catch (InvocationTargetException e) {
			Throwable c = e.getCause();
			throw c instanceof RuntimeException ? (RuntimeException) c : new RuntimeException(c);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException("no public " + selector + " with " + args.length + " Object argument(s) in "
					+ callee.getClass().getName(), e);
		}
	}
}
