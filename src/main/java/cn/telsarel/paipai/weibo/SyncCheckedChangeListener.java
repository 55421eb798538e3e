package cn.telsarel.paipai.weibo;

import android.widget.CompoundButton;

/**
 * “同步到新浪微博”勾选框
 */
class SyncCheckedChangeListener implements CompoundButton.OnCheckedChangeListener
{
    final ShareActivity activity;

    SyncCheckedChangeListener(ShareActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
        // The choice is kept on the WeiboManager singleton, so it outlives this activity.
        WeiboManager.getInstance().sinaEnabled = isChecked;
    }
}
