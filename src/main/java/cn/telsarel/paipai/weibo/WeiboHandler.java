package cn.telsarel.paipai.weibo;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cn.telsarel.paipai.weibo.utils.WeiboDialog;
import cn.telsarel.paipai.weibo.utils.WeiboException;

/**
 * WeiboManager 的界面消息：0 打开腾讯授权页，2/3 取Request Token时的等待框，7 新浪发送中，8 新浪授权
 */
class WeiboHandler extends Handler implements WeiboDialog.DialogListener
{
    final WeiboManager manager;

    WeiboHandler(WeiboManager manager)
    {
        // Bound to the main looper, so dialogs are created on the UI thread whichever thread sends
        // the message.
        super(Looper.getMainLooper());
        this.manager = manager;
    }

    @Override
    public void handleMessage(Message msg)
    {
        switch (msg.what)
        {
            case 0:
                manager.dialog = new WeiboDialog(manager.context, manager.authorizeUrl,
                        manager.oauth.getCallback(), this);
                manager.dialog.show();
                break;
            case 2:
                manager.loadingDialog = ProgressDialog.show(manager.context, "", "");
                break;
            case 3:
                // A 3 that arrives before any 2, or after the box has closed, does nothing.
                if (manager.loadingDialog != null && manager.loadingDialog.isShowing())
                {
                    manager.loadingDialog.dismiss();
                }
                break;
            case 7:
                manager.progressDialog = ProgressDialog.show(manager.context, "", "");
                break;
            case 8:
                try
                {
                    // This handler is also the Sina dialog listener, so a Sina login also ends in
                    // onComplete.
                    manager.sinaWeibo.setDialogListener(this);
                    manager.loginSina(manager.loginKey, manager.loginSecret);
                }
                catch (WeiboException e)
                {
                    manager.onError(e);
                }
                break;
        }
    }

    /**
     * 授权完成：腾讯是回调地址里的 oauth_token、oauth_verifier，新浪（102）是换好的Access Token。打开分享窗口
     */
    @Override
    public void onComplete(Bundle values)
    {
        // A missing weibo_type counts as 101. Only 102 stores the Sina key and secret on the
        // manager.
        int type = values.getInt("weibo_type", 101);
        if (type == 102)
        {
            manager.loginKey = values.getString("com.weibo.android.accesstoken");
            manager.loginSecret = values.getString("com.weibo.android.token.secret");
        }
        Intent i = new Intent(manager.context, ShareActivity.class);
        i.putExtras(values);
        // Written after putExtras so that ShareActivity always gets a type, 101 when the bundle
        // had none.
        i.putExtra("weibo_type", type);
        i.putExtra("com.weibo.android.pic.uri", manager.picPath);
        i.putExtra("com.weibo.android.content", manager.shareContent);
        manager.context.startActivity(i);
    }
}
