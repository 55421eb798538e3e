/*
 * Handles a tap on a bonus star. The first begin while the layer is neither paused nor showing its
 * menu adds 2200 to pendingScore, flies the star to the score label, removes it through layer
 * callbacks and counts it in starsCollected. The first and fifth stars complete achievements 3007
 * and 3008, the latter also opening award 2, and showLevelUp then gets the old next threshold and
 * the new point total.
 */
package cn.telsarel.paipai.layers;

import android.view.MotionEvent;

import cn.telsarel.paipai.db.CustomDbHelper;
import cn.telsarel.paipai.engine.achievement.AchieveBean;
import cn.telsarel.paipai.engine.achievement.AchievementManager;
import cn.telsarel.paipai.engine.achievement.AwardBean;

import java.util.Date;

import org.cocos2d.actions.ease.CCEaseExponentialIn;
import org.cocos2d.actions.instant.CCCallFuncN;
import org.cocos2d.actions.interval.CCFadeOut;
import org.cocos2d.actions.interval.CCMoveTo;
import org.cocos2d.actions.interval.CCScaleTo;
import org.cocos2d.actions.interval.CCSequence;
import org.cocos2d.actions.interval.CCSpawn;
import org.cocos2d.nodes.ButtonSprite;
import org.cocos2d.protocols.CCTouchDelegateProtocol;

class StarTouchHandler implements CCTouchDelegateProtocol {
    final ButtonSprite sprite;
    /**
     * Set on the first accepted touch so a star scores only once; later touches still return true
     * but change nothing.
     */
    boolean touched;
    final RhythmTouchDelegate owner;

    StarTouchHandler(RhythmTouchDelegate owner, ButtonSprite sprite) {
        this.owner = owner;
        this.sprite = sprite;
        touched = false;
    }

    public boolean ccTouchesBegan(MotionEvent event) {
        if (touched || (owner.layer.menuShown || owner.layer.paused)) {
            ;
        } else {
            touched = true;
            sprite.stopAllActions();
            owner.layer.pendingScore = 2200 + owner.layer.pendingScore;
            CCSpawn flight = CCSpawn.actions(CCEaseExponentialIn.action(CCMoveTo.action(0.5F, owner.layer.scoreLabel.getPosition())), CCScaleTo.action(0.5F, 0.5F));
            // Shrinks the scale by 0.1 over 0.2 s, moves to the score label while scaling to 0.5
            // over 0.5 s, calls playAddScoreEffect, fades over 0.2 s, then calls removeBigStar on
            // the layer.
            CCSequence sequence = CCSequence.actions(CCScaleTo.action(0.2F, sprite.getScale() - 0.1F), flight, CCCallFuncN.action(owner.layer, "playAddScoreEffect"), CCFadeOut.action(0.2F), CCCallFuncN.action(owner.layer, "removeBigStar"));
            sprite.runAction(sequence);
            // Read before the achievement updates below, while the getAchievePoint call after them
            // gives the total that is compared with this threshold.
            int nextThreshold = AchievementManager.nextThreshold(CustomDbHelper.getInstance().getAchievePoint());
            int collected = owner.layer.starsCollected;
            owner.layer.starsCollected = collected + 1;
            // collected holds the count before the increment, so this is the first star; the else
            // branch fires when the count reaches 5, i.e. on the fifth star.
            if (collected == 0) {
                AchieveBean achieve = AchievementManager.getInstance().getAchieve(3007);
                // The isCompleted check keeps an achievement from being filled, dated and
                // announced to the layer again.
                if (!achieve.isCompleted()) {
                    achieve.fillProgress();
                    achieve.markCompletedOn(new Date());
                    achieve.update();
                    owner.layer.addAchievement(achieve);
                }
            } else if (owner.layer.starsCollected == 5) {
                AchieveBean achieve = AchievementManager.getInstance().getAchieve(3008);
                if (!achieve.isCompleted()) {
                    achieve.fillProgress();
                    achieve.markCompletedOn(new Date());
                    achieve.update();
                    owner.layer.addAchievement(achieve);
                    // Award 2 opens only together with the first completion of achievement 3008.
                    AwardBean award = AchievementManager.getInstance().getAward(2);
                    award.setOpen(true);
                    award.update();
                }
            }
            int points = CustomDbHelper.getInstance().getAchievePoint();
            owner.layer.showLevelUp(points, nextThreshold);
        }
        return true;
    }

    public boolean ccTouchesCancelled(MotionEvent event) {
        return false;
    }

    public boolean ccTouchesEnded(MotionEvent event) {
        return false;
    }

    public boolean ccTouchesMoved(MotionEvent event) {
        return false;
    }
}
