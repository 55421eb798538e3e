/*
 * Touch delegate bound to one big star in the VS layer, turning the first valid touch into score
 * and animations. The side is picked by comparing the star's x with half the screen width. That
 * side gets 500 pending points and loses the star from its list. If the other side still holds big
 * stars, its first star is stolen: a lightning flash is drawn to it, it is disabled, it flies to
 * the same score label, and it adds a further 500. The touched star then shrinks, flies to the
 * label, triggers playAddScoreEffect, fades out and is passed to removeBigStar.
 */
package cn.telsarel.paipai.layers;

import android.util.Log;
import android.view.MotionEvent;

import org.cocos2d.actions.ease.CCEaseExponentialIn;
import org.cocos2d.actions.instant.CCCallFuncN;
import org.cocos2d.actions.instant.CCCallFuncND;
import org.cocos2d.actions.interval.CCFadeOut;
import org.cocos2d.actions.interval.CCMoveTo;
import org.cocos2d.actions.interval.CCScaleTo;
import org.cocos2d.actions.interval.CCSequence;
import org.cocos2d.actions.interval.CCSpawn;
import org.cocos2d.nodes.ButtonSprite;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.protocols.CCTouchDelegateProtocol;

class StarCollectTouchHandler implements CCTouchDelegateProtocol {
    final VSLayer layer;
    final ButtonSprite sprite;
    /**
     * Set on the first accepted touch and never reset here, so each handler collects its star only
     * once.
     */
    boolean consumed;

    StarCollectTouchHandler(VSLayer layer, ButtonSprite sprite) {
        this.layer = layer;
        this.sprite = sprite;
        consumed = false;
    }
    @Override
    public boolean ccTouchesBegan(MotionEvent event) {
        // Repeat touches, or touches while the menu is open or play is paused, are claimed with
        // true but do nothing.
        if (consumed || layer.menuOpen || layer.paused) {
            return true;
        }
        consumed = true;
        // Running actions are stopped so they cannot fight with the collection animation started
        // below.
        sprite.stopAllActions();
        boolean left = false;
        // An x greater than half the screen width sets left to true and credits pendingLeftScore.
        // Everything else credits the right side.
        if (sprite.getPosition().x > layer.screenWidth / 2f) {
            left = true;
			/* 加分 */
            layer.pendingLeftScore += 500;
			/* 闪电 */
            layer.leftBigStars.remove(sprite);
            // Both the right count and the right list must be non-zero before a star is stolen.
            if (layer.rightBigStarCount > 0 && layer.rightBigStars.size() > 0) {// 左边手
                // firstElement takes the star at the head of the right list.
                ButtonSprite stolenStar = (ButtonSprite) layer.rightBigStars.firstElement();
                stolenStar.setDisableSprite(CCSprite.sprite("big_star.png"));
                stolenStar.stopAllActions();
                // The flash is stretched along x by distance / 169. Example: stars 338 units apart
                // give scale 2.0.
                float angle = VSLayer.angleBetween(sprite.getPosition(),
                        stolenStar.getPosition());
                float scale = VSLayer.distanceBetween(
                        sprite.getPosition(), stolenStar.getPosition()) / 169f;
                CCSprite flash = CCSprite.sprite("flash_blue.png");
                flash.setScaleX(scale);
                // The rotation sign follows the relative height of the two stars. It is mirrored
                // against the other branch, because there the flash is anchored on its opposite
                // end.
                if (sprite.getPosition().y > stolenStar.getPosition().y) {
                    flash.setRotation(-angle);
                } else {
                    flash.setRotation(angle);
                }
                // The anchor (1, 0.5) puts the flash's right end on the touched star, so it
                // reaches leftward toward the stolen star.
                flash.setAnchorPoint(1, 0.5f);
                flash.setPosition(sprite.getPosition().x,
                        sprite.getPosition().y);
                layer.addChild(flash);
                flash.runAction(CCSequence.actions(
                        CCFadeOut.action(0.7f),
                        CCCallFuncN.action(layer, "removeObject")));
                // disable() runs after the disable sprite is set just above, so the stolen star
                // shows the blue big-star image while it flies.
                stolenStar.disable();
                Log.i("stardebug", "有一个大星星");
                CCSpawn spawn = CCSpawn.actions(CCEaseExponentialIn.action(CCMoveTo
                        .action(0.5f, layer.leftScoreLabel
                                .getPosition())), CCScaleTo.action(0.5f,
                        0.5f));
                // The stolen star shrinks by 0.1 in 0.2 s. It then moves to the left score label
                // with exponential ease-in while scaling to 0.5 over 0.5 s, plays the score
                // effect, fades for 0.2 s and goes to removeBigStar.
                final CCSequence seq1 = CCSequence.actions(
                        CCScaleTo.action(0.2f,
                                sprite.getScale()
                                        - 0.1f),
                        spawn, CCCallFuncN.action(layer, "playAddScoreEffect"),
                        CCFadeOut.action(0.2f),
                        CCCallFuncND.action(layer, "removeBigStar", Boolean.valueOf(false)));
                stolenStar.runAction(seq1);
                // With a steal, one touch adds 1000 in total to pendingLeftScore.
                layer.pendingLeftScore += 500;
                left = true;
            }
        } else {
            left = false;
			/* 加分 */
            layer.pendingRightScore += 500;
			/* 闪电 */
            layer.rightBigStars.remove(sprite);
            // Mirrors the branch above: stealing takes the first left star only when both
            // leftBigStarCount and leftBigStars are non-zero.
            if (layer.leftBigStarCount > 0 && layer.leftBigStars.size() > 0) {
                ButtonSprite stolenStar = (ButtonSprite) layer.leftBigStars.firstElement();
                stolenStar.setDisableSprite(CCSprite.sprite("big_star_pink.png"));
                stolenStar.stopAllActions();
                float angle = VSLayer.angleBetween(sprite.getPosition(),
                        stolenStar.getPosition());
                float scale = VSLayer.distanceBetween(
                        sprite.getPosition(), stolenStar.getPosition()) / 169f;
                CCSprite flash = CCSprite.sprite("flash_yellow.png");
                flash.setScaleX(scale);
                if (sprite.getPosition().y > stolenStar.getPosition().y) {
                    flash.setRotation(angle);
                } else {
                    flash.setRotation(-angle);
                }
                // The anchor (0, 0.5) puts the flash's left end on the touched star, so it reaches
                // rightward.
                flash.setAnchorPoint(0, 0.5f);
                flash.setPosition(sprite.getPosition().x,
                        sprite.getPosition().y);
                layer.addChild(flash);
                flash.runAction(CCSequence.actions(
                        CCFadeOut.action(0.7f),
                        CCCallFuncN.action(layer, "removeObject")));
                stolenStar.disable();
                Log.i("stardebug", "有一个大星星");
                CCSpawn spawn = CCSpawn.actions(CCEaseExponentialIn.action(CCMoveTo
                        .action(0.5f,
                                layer.rightScoreLabel.getPosition())),
                        CCScaleTo.action(0.5f,
                                0.5f));
                CCSequence seq2 = CCSequence.actions(
                        CCScaleTo.action(0.2f,
                                sprite.getScale()
                                        - 0.1f), spawn,
                        CCCallFuncN.action(layer, "playAddScoreEffect"),
                        CCFadeOut.action(0.2f),
                        CCCallFuncND.action(layer, "removeBigStar", Boolean.valueOf(true)));
                stolenStar.runAction(seq2);
                layer.pendingRightScore += 500;
            }
        }
        // The touched star flies to the score label of the side that was credited, and its
        // removeBigStar flag below is that same left value.
        CCSpawn spawn1 = CCSpawn.actions(CCEaseExponentialIn.action(CCMoveTo
                .action(0.5f, left ? layer.leftScoreLabel
                        .getPosition() : layer.rightScoreLabel.getPosition())),
                CCScaleTo.action(0.5f,
                        0.5f));
        CCSequence seq3 = CCSequence.actions(CCScaleTo.action(
                        0.2f,
                        sprite.getScale() - 0.1f), spawn1,
                CCCallFuncN.action(layer, "playAddScoreEffect"),
                CCFadeOut.action(0.2f),
                CCCallFuncND.action(layer, "removeBigStar",
                        Boolean.valueOf(left)));
        sprite.runAction(seq3);
        return true;
    }

    @Override
    public boolean ccTouchesCancelled(MotionEvent event) {
        return false;
    }

    @Override
    public boolean ccTouchesEnded(MotionEvent event) {
        return false;
    }

    @Override
    public boolean ccTouchesMoved(MotionEvent event) {
        return false;
    }
}
