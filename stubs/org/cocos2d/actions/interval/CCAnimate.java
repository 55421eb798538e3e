// Stand-in for the cocos2d engine (org.cocos2d): plain replacement, not the engine itself.
package org.cocos2d.actions.interval;

import java.util.List;

import org.cocos2d.actions.base.CCFiniteTimeAction;
import org.cocos2d.nodes.CCAnimation;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.opengl.CCTexture2D;
import org.cocos2d.types.CGRect;

/** Shows the animation frames on a CCSprite once, then restores the original image. */
public class CCAnimate extends CCFiniteTimeAction {
	private final List<CCTexture2D> frames;
	private CCTexture2D origTexture;
	private CGRect origRect;

	private CCAnimate(CCAnimation anim) {
		super(anim.getFrames().size() * anim.getDelay());
		frames = anim.getFrames();
	}

	public static CCAnimate action(CCAnimation anim) {
		return new CCAnimate(anim);
	}

	public void start(CCNode aTarget) {
		super.start(aTarget);
		origTexture = ((CCSprite) aTarget).getTexture();
		origRect = ((CCSprite) aTarget).getTextureRect();
	}

	public void update(float t) {
		if (frames.isEmpty())
			return;
		CCTexture2D tex = frames.get(Math.min(frames.size() - 1, (int) (t * frames.size())));
		// The engine's shows sprite frames through setDisplayFrame; this stub swaps whole textures
		// and resets the rect to each texture's full size.
		if (tex != null && tex != ((CCSprite) target).getTexture()) {
			((CCSprite) target).setTexture(tex);
			((CCSprite) target).setTextureRect(CGRect.make(0, 0, tex.getWidth(), tex.getHeight()));
		}
	}

	public void stop() {
		((CCSprite) target).setTexture(origTexture);
		((CCSprite) target).setTextureRect(origRect);
	}
}
