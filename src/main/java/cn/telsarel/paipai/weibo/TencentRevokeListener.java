package cn.telsarel.paipai.weibo;

import android.content.DialogInterface;

import cn.telsarel.paipai.db.CustomDbHelper;

/**
 * 取消腾讯微博授权：忘掉保存的token，下次分享重新授权
 */
class TencentRevokeListener implements DialogInterface.OnClickListener
{
    final ShareActivity activity;

    TencentRevokeListener(ShareActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        // The stored token is cleared first, then the card is deleted, then the activity closes.
        CustomDbHelper.getInstance().clearOAuth();
        activity.deletePicFile();
        activity.finish();
    }
}
