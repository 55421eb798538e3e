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

/**
 * Handles the one-time tap on a big star: awards points, animates it toward the score and updates
 * round achievements.
 */
class StarTouchHandler implements CCTouchDelegateProtocol {
    final ButtonSprite sprite;
    boolean touched;
    final RhythmTouchDelegate owner;

    StarTouchHandler(RhythmTouchDelegate rhythmtouchdelegate, ButtonSprite buttonsprite) {
        owner = rhythmtouchdelegate;
        sprite = buttonsprite;
        touched = false;
    }

    public boolean ccTouchesBegan(MotionEvent motionevent) {
        // The touched flag makes a star score only once; taps while the menu is shown or the game
        // is paused are consumed without effect.
        if (touched || (owner.layer.menuShown || owner.layer.paused)) {
            ;
        } else {
            touched = true;
            sprite.stopAllActions();
            owner.layer.pendingScore = 2200 + owner.layer.pendingScore;
            // Move and shrink run together for 0.5 s, heading to the score label.
            CCSpawn ccspawn = CCSpawn.actions(CCEaseExponentialIn.action(CCMoveTo.action(0.5F, owner.layer.scoreLabel.getPosition())), CCScaleTo.action(0.5F, 0.5F));
            // The order matters: a short shrink, flight, score effect, fade, then removal of the
            // star.
            CCSequence ccsequence = CCSequence.actions(CCScaleTo.action(0.2F, sprite.getScale() - 0.1F), ccspawn, CCCallFuncN.action(owner.layer, "playAddScoreEffect"), CCFadeOut.action(0.2F), CCCallFuncN.action(owner.layer, "removeBigStar"));
            sprite.runAction(ccsequence);
            // The threshold is read before any achievement is stored, so showLevelUp can compare
            // the old next threshold with the new point total.
            int i = AchievementManager.nextThreshold(CustomDbHelper.getInstance().getAchievePoint());
            RhythmTouchDelegate rhythmtouchdelegate = owner;
            int j = rhythmtouchdelegate.layer.starsCollected;
            rhythmtouchdelegate.layer.starsCollected = j + 1;
            // j holds the count before the increment, so this is the first star; the else branch
            // fires when the count reaches 5, i.e. on the fifth star.
            if (j == 0) {
                AchieveBean achievebean = AchievementManager.getInstance().getAchieve(3007);
                // The completed check keeps each achievement from being inserted or shown twice.
                if (!achievebean.isCompleted()) {
                    achievebean.fillProgress();
                    achievebean.markCompletedOn(new Date());
                    achievebean.insert();
                    owner.layer.addAchievement(achievebean);
                }
            } else if (owner.layer.starsCollected == 5) {
                AchieveBean achievebean1 = AchievementManager.getInstance().getAchieve(3008);
                if (!achievebean1.isCompleted()) {
                    achievebean1.fillProgress();
                    achievebean1.markCompletedOn(new Date());
                    achievebean1.insert();
                    owner.layer.addAchievement(achievebean1);
                    AwardBean awardbean = AchievementManager.getInstance().getAward(2);
                    awardbean.setOpen(true);
                    awardbean.update();
                }
            }
            // Points are re-read after the inserts so a level change from the new achievement is
            // shown.
            j = CustomDbHelper.getInstance().getAchievePoint();
            owner.layer.showLevelUp(j, i);
        }
        return true;
    }

    public boolean ccTouchesCancelled(MotionEvent motionevent) {
        return false;
    }

    public boolean ccTouchesEnded(MotionEvent motionevent) {
        return false;
    }

    public boolean ccTouchesMoved(MotionEvent motionevent) {
        return false;
    }
}
