package cn.telsarel.paipai.weibo;

import android.content.DialogInterface;

import cn.telsarel.paipai.weibo.utils.SinaWeibo;

/**
 * 取消新浪微博授权：忘掉得到的Access Token，下次分享重新授权
 */
class SinaRevokeListener implements DialogInterface.OnClickListener
{
    final ShareActivity activity;

    SinaRevokeListener(ShareActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        WeiboManager manager = WeiboManager.getInstance();
        manager.loginKey = null;
        manager.loginSecret = null;
        // With the token null, SinaSyncThread skips syncing until Sina is authorized again.
        SinaWeibo.getInstance().setAccessToken(null);
        // The card is deleted before the activity closes.
        activity.deletePicFile();
        activity.finish();
    }
}
