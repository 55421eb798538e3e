/*
 * Runs once in the background, about one second after start, to update login achievements and then
 * report any level change to the main layer. The level threshold is worked out from the point
 * total before any award is made. Achievement 4001 is completed at most once, and only in that
 * case is 3010 advanced by one and checkBeatAchievement called. Achievements 3012 and 3013 are
 * daily streak counters keyed on the stored completion date. At the end the point total is read
 * again, and showLevelUp gets the new total together with the old threshold.
 */
package cn.telsarel.paipai.layers;

import cn.telsarel.paipai.db.CustomDbHelper;
import cn.telsarel.paipai.engine.AppEngine;
import cn.telsarel.paipai.engine.achievement.AchieveBean;
import cn.telsarel.paipai.engine.achievement.AchievementManager;
import cn.telsarel.paipai.engine.achievement.AwardBean;
import cn.telsarel.paipai.utils.Logger;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

class AchievementCheckThread extends Thread {
    final MainLayer layer;

    AchievementCheckThread(MainLayer layer) {
        this.layer = layer;
    }

    @Override
    public void run() {
        try {
            // The pause is not essential. If it is interrupted, the trace is printed and the
            // checks still run straight away.
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        //检查是否升级
        int currentScore = CustomDbHelper.getInstance().getAchievePoint();
        AchievementManager.getInstance();
        // The threshold must come from the score before this run's awards. Otherwise showLevelUp
        // could not tell that a level was crossed.
        int levelLimit = AchievementManager.nextThreshold(currentScore);
        AchieveBean achieveBean = AchievementManager.getInstance().getAchieve(4001);
        // Once 4001 is marked completed, this whole branch is skipped on later runs, so 3010 is
        // only advanced on the run that completes 4001.
        if (!achieveBean.isCompleted()) {
            achieveBean.fillProgress();
            achieveBean.markCompletedOn(new Date());
            achieveBean.update();
            int achiFinished = CustomDbHelper.getInstance().getAchieveFinished();
            layer.recordAchievement(achieveBean);
            CustomDbHelper.getInstance().saveAchieveFinished(achiFinished);
            achieveBean = AchievementManager.getInstance().getAchieve(3010);
            if (!achieveBean.isCompleted()) {
                // Progress grows by one per qualifying run. Completion is checked only after
                // update(), so the bean's own rules decide when the count is reached.
                achieveBean.setProgress(achieveBean.getTodayProgress() + 1);
                achieveBean.markCompletedOn(new Date());
                achieveBean.update();
                if (achieveBean.isCompleted()) {
                    layer.recordAchievement(achieveBean);
                }
            }
            layer.checkBeatAchievement();
        }
        achieveBean = AchievementManager.getInstance().getAchieve(3012);
        if (!achieveBean.isCompleted()) {
            // Example of the streak rules: last date yesterday with progress 2 gives 3; last date
            // today leaves progress and date unchanged with no update; any older date resets
            // progress to 1. A progress of 0 skips the date check and becomes 1.
            if (achieveBean.getTodayProgress() > 0) {
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                Date completeDate = null;
                try {
                    // If the stored date cannot be parsed, completeDate stays null and is passed
                    // as null to isYesterday and isToday.
                    completeDate = dateFormat.parse(achieveBean.getCompleteDate());
                } catch (ParseException e) {
                    Logger.log(MainLayer.TAG, e.toString());
                }
                if (AppEngine.isYesterday(completeDate)) {
                    achieveBean.setProgress(achieveBean.getTodayProgress() + 1);
                    achieveBean.markCompletedOn(new Date());
                    achieveBean.update();
                } else if (AppEngine.isToday(completeDate)) {
                    //今天登陆多次
                } else {
                    achieveBean.setProgress(1);
                    achieveBean.markCompletedOn(new Date());
                    achieveBean.update();
                }
            } else {
                achieveBean.setProgress(achieveBean.getTodayProgress() + 1);
                achieveBean.markCompletedOn(new Date());
                achieveBean.update();
            }
            // Completing this streak also opens award 3 and saves it.
            if (achieveBean.isCompleted()) {
                layer.recordAchievement(achieveBean);
                //添加活动奖牌
                AwardBean award = AchievementManager.getInstance().getAward(3);
                award.setOpen(true);
                award.update();
            }
        }
//		连续登陆成就
        achieveBean = AchievementManager.getInstance().getAchieve(3013);
        // Follows the same yesterday, today or older rules as 3012, but opens no award.
        if (!achieveBean.isCompleted()) {
            if (achieveBean.getTodayProgress() > 0) {
                SimpleDateFormat dateFormat1 = new SimpleDateFormat("yyyy-MM-dd");
                Date completeDate = null;
                try {
                    completeDate = dateFormat1.parse(achieveBean.getCompleteDate());
                } catch (Exception e) {
                    Logger.log(MainLayer.TAG, e.toString());
                }
                if (AppEngine.isYesterday(completeDate)) {
                    achieveBean.setProgress(achieveBean.getTodayProgress() + 1);
                    achieveBean.markCompletedOn(new Date());
                    achieveBean.update();
                } else if (AppEngine.isToday(completeDate)) {
                    //今天登陆多次
                } else {
                    achieveBean.setProgress(1);
                    achieveBean.markCompletedOn(new Date());
                    achieveBean.update();
                }
            } else {
                achieveBean.setProgress(achieveBean.getTodayProgress() + 1);
                achieveBean.markCompletedOn(new Date());
                achieveBean.update();
            }
            if (achieveBean.isCompleted()) {
                layer.recordAchievement(achieveBean);
            }
            achieveBean.update();
        }
        // The total is read again because recordAchievement calls above may have added points
        // since the first read.
        currentScore = CustomDbHelper.getInstance().getAchievePoint();
        layer.showLevelUp(currentScore, levelLimit);
    }

}
