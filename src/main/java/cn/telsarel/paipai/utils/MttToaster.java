/*
 * Shows toasts through a single shared Toast that is reused for every request. The static show
 * methods pack each request into a ToastHandler message, and the handler calls displayStringRes,
 * displayText or displayView on the thread whose Looper it was built on. init must run first;
 * until then the static methods only log an error and return. Text and resource toasts restore the
 * bottom gravity and the original toast view, because showView swaps a custom view and gravity
 * into the same Toast.
 */
package cn.telsarel.paipai.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

public class MttToaster
{
    private static Toast toast;

    private static View toastView;

    private static MttToaster instance;

    public ToastHandler handler;

    private Context context;

    @SuppressLint("ShowToast")
    public MttToaster(Context context)
    {
        this.context = context;
        // The handler binds to the constructing thread's Looper, so call init from the UI thread.
        this.handler = new ToastHandler(this);
        toast = Toast.makeText(this.context, "", Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.BOTTOM, 0, 55);
        toastView = toast.getView();
    }

    private static void resetPosition()
    {
        toast.setGravity(Gravity.BOTTOM, 0, 55);
        toast.setView(toastView);
    }

    public static void showStringRes(int resId, int duration)
    {
        if (instance == null)
        {
            Logger.log("MyToaster", "init() must be invoked first!");
            return;
        }
        // Message codes 1, 2 and 3 select the resource, text and view cases in ToastHandler, and
        // arg2 carries the duration in all three.
        Message msg = instance.handler.obtainMessage(1);
        msg.arg1 = resId;
        msg.arg2 = duration;
        msg.sendToTarget();
    }

    public static void showText(String text, int duration)
    {
        if (instance == null)
        {
            Logger.log("MyToaster", "init() must be invoked first!");
            return;
        }
        Message msg = instance.handler.obtainMessage(2);
        msg.obj = text;
        msg.arg2 = duration;
        msg.sendToTarget();
    }

    public static void showView(View view, int duration, int gravity,
            int xOffset, int yOffset)
    {
        if (instance == null)
        {
            Logger.log("MyToaster", "init() must be invoked first!");
            return;
        }
        // Gravity is applied here on the caller's thread, directly to the shared toast, instead of
        // being carried in the message.
        toast.setGravity(gravity, xOffset, yOffset);
        Message msg = instance.handler.obtainMessage(3);
        msg.obj = view;
        msg.arg2 = duration;
        msg.sendToTarget();
    }

    public static void init(Context context)
    {
        instance = new MttToaster(context);
    }

    void displayStringRes(int resId, int duration)
    {
        resetPosition();
        toast.setText(resId);
        toast.setDuration(duration);
        toast.show();
    }

    void displayText(String text, int duration)
    {
        resetPosition();
        toast.setText(text);
        toast.setDuration(duration);
        toast.show();
    }

    void displayView(View view, int duration)
    {
        toast.setView(view);
        toast.setDuration(duration);
        toast.show();
    }
}
