/*
 * Each tick adds one to GameTimeUtils.elapsedSeconds and reposts itself on the shared handler
 * after 1000 ms.
 */
package cn.telsarel.paipai.utils;

import android.os.Handler;
import android.os.Message;

final class TimerHandler extends Handler
{

    @Override
    public void handleMessage(Message msg)
    {
        ++GameTimeUtils.elapsedSeconds;
        GameTimeUtils.timerHandler.sendEmptyMessageDelayed(1, 1000);
        super.handleMessage(msg);
    }
}
