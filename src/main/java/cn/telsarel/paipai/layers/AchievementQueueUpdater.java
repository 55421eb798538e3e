/*
 * Works as a scheduled callback that takes pending achievements off the main layer one per tick
 * and shows each as an animated banner near the top of the screen. Each banner has two progress
 * timers that sweep in, a label that fades in after them, and an icon that depends on completion.
 * The banner stays for two seconds and is then handed to the layer's removeObject. Once the queue
 * is empty, the callback clears layer.achievementScheduled and unschedules
 * layer.achievementUpdater. For example, three queued items take three ticks, and a fourth tick
 * stops the schedule.
 */
package cn.telsarel.paipai.layers;

import cn.telsarel.paipai.engine.achievement.IAchieve;

import java.io.File;

import org.cocos2d.actions.CCProgressTimer;
import org.cocos2d.actions.UpdateCallback;
import org.cocos2d.actions.instant.CCCallFuncN;
import org.cocos2d.actions.interval.CCDelayTime;
import org.cocos2d.actions.interval.CCFadeIn;
import org.cocos2d.actions.interval.CCProgressFromTo;
import org.cocos2d.actions.interval.CCSequence;
import org.cocos2d.nodes.CCLabel;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.types.ccColor3B;

class AchievementQueueUpdater implements UpdateCallback {
    final MainLayer layer;

    AchievementQueueUpdater(MainLayer layer) {
        this.layer = layer;
    }

    @Override
    public void update(float d) {
        if (layer.pendingAchievements.size() > 0) {
            // Removing index 0 shows achievements in the order they were queued.
            IAchieve achieve = (IAchieve) layer.pendingAchievements.remove(0);
            CCProgressTimer timer1 = CCProgressTimer.progress("AchiTint1.png");
            timer1.setType(3);
            timer1.setPercentage(0);
            timer1.setAnchorPoint(1, 0.5f);
            // The anchor (1, 0.5) puts timer1's right edge at the horizontal centre in scaled
            // units. Example: width 960 and scale 1.5 give x = 320, and the y position sits 50
            // units below the scaled top.
            timer1.setPosition(SceneManager.screenWidth / SceneManager.screenScale / 2,
                    SceneManager.screenHeight / SceneManager.screenScale - 50);
            CCProgressTimer timer2 = CCProgressTimer.progress("AchiTint2.png");
            timer2.setType(2);
            timer2.setPercentage(0);
            timer2.setAnchorPoint(0, 0);
            // timer2 is pinned to timer1's right edge, so the two halves meet at the screen
            // centre.
            timer2.setPosition(timer1.getContentSize().width, 0);
            timer1.addChild(timer2);
            CCLabel achievementLabel = CCLabel.makeLabel(achieve.getDescription(), "DroidSans", 24);
            // The label starts fully transparent. The sequence below waits 0.5 s, the same length
            // as the timer fill, before fading it in.
            achievementLabel.setOpacity(0);
            achievementLabel.setColor(ccColor3B.ccBLACK);
            achievementLabel.setPosition(timer1.getContentSize().width, timer1.getContentSize()
                    .height / 2);
            timer1.addChild(achievementLabel);
            // Completed achievements get the Reach icon. All others get the LevelUp icon, placed
            // at the same spot on timer1's right edge.
            if (achieve.isCompleted()) {
                CCSprite rewardSprite = CCSprite.sprite("achieveimages" + File.separator
                        + "Reach.png");
                rewardSprite.setPosition(timer1.getContentSizeRef().width,
                        timer1.getContentSizeRef().height * 1 / 6);
                timer1.addChild(rewardSprite);
            } else {
                CCSprite rewardSprite = CCSprite.sprite("achieveimages" + File.separator
                        + "LevelUp.png");
                rewardSprite.setPosition(timer1.getContentSizeRef().width,
                        timer1.getContentSizeRef().height * 1 / 6);
                timer1.addChild(rewardSprite);
            }
            layer.addChild(timer1, 2);
            timer2.runAction(CCProgressFromTo.action(0.5f, 0, 100));
            achievementLabel.runAction(CCSequence.actions(CCDelayTime.action(0.5f),
                    CCFadeIn.action(0.3f)));
            // The fill takes 0.5 s and the hold 2 s, so each banner is passed to removeObject
            // about 2.5 s after it appears.
            timer1.runAction(CCSequence.actions(CCProgressFromTo.action(0.5f, 0, 100),
                    CCDelayTime.action(2),
                    CCCallFuncN.action(layer, "removeObject")));
        } else {
            layer.achievementScheduled = false;
            layer.unschedule(layer.achievementUpdater);
        }
    }
}
