package cn.telsarel.paipai.weibo;

import cn.telsarel.paipai.weibo.utils.PaipaiKey;
import cn.telsarel.paipai.weibo.utils.SinaWeibo;

/**
 * 同步到新浪微博：用已有的新浪授权发分享文字（结果由 WeiboManager.onComplete/onError 提示）
 */
class SinaSyncThread extends Thread
{
    final WeiboManager manager;

    SinaSyncThread(WeiboManager manager)
    {
        this.manager = manager;
    }

    @Override
    public void run()
    {
        SinaWeibo sina = SinaWeibo.getInstance();
        // 没有授权过新浪微博（没有Access Token）就不同步
        if (sina.getAccessToken() != null)
        {
            // shareContent is read from the manager when the thread runs, so edits made before
            // then are included.
            manager.postSinaStatus(sina, PaipaiKey.SINA_APP_KEY,
                    manager.shareContent, "", "");
        }
    }
}
