/*
 * Counts play time in seconds with a self-reposting Handler. start adds the stored game time to
 * elapsedSeconds and begins ticking, stop removes the pending tick, resume posts a tick again, and
 * consumeElapsed returns the count and resets it to zero. Only start creates timerHandler, so it
 * must run before stop or resume.
 */
package cn.telsarel.paipai.utils;

import android.os.Handler;
import android.util.Log;

import cn.telsarel.paipai.db.CustomDbHelper;

/**
 * 计算游戏中的时间
 */
public class GameTimeUtils
{

    static Handler timerHandler;

    public static void start()
    {
        elapsedSeconds += CustomDbHelper.getInstance().getGameTime();
        Log.i("spooner", "starttime");
        timerHandler = new TimerHandler();
        timerHandler.sendEmptyMessage(1);
    }

    public static void stop()
    {
        timerHandler.removeMessages(1);

    }

    public static void resume()
    {
        timerHandler.sendEmptyMessage(1);
    }

    public static long elapsedSeconds = 0;

    /**
     * 获取自上次调用该方法之后的时间，单位秒
     */
    public static long consumeElapsed()
    {
        long elapsed = elapsedSeconds;
        elapsedSeconds = 0;
        return elapsed;
    }
}
