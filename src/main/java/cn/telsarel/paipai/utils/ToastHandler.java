/*
 * Dispatches MttToaster requests on its Looper thread. Code 1 shows the string resource in arg1, 2
 * shows the String in obj, and 3 shows the View in obj, each using arg2 as the duration. Other
 * codes are ignored.
 */
package cn.telsarel.paipai.utils;

import android.os.Handler;
import android.os.Message;
import android.view.View;

class ToastHandler extends Handler
{
    /**
     * Back-reference that receives every display call.
     */
    final MttToaster toaster;

    ToastHandler(MttToaster toaster)
    {
        this.toaster = toaster;
    }

    @Override
    public void handleMessage(Message msg)
    {
        switch (msg.what)
        {
            case 1:
            {
                int resId = msg.arg1;
                int duration = msg.arg2;
                toaster.displayStringRes(resId, duration);
            }
                break;
            case 2:
            {
                String text = (String) msg.obj;
                int duration = msg.arg2;
                toaster.displayText(text, duration);
            }
                break;
            case 3:
            {
                View view = (View) msg.obj;
                int duration = msg.arg2;
                toaster.displayView(view, duration);
            }
                break;
        }
    }
}
