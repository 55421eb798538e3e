package cn.telsarel.paipai.weibo;

import cn.telsarel.paipai.weibo.utils.PaipaiKey;

/**
 * 发一条带成绩卡图片的新浪微博（结果由 WeiboManager.onComplete/onError 提示）
 */
class SinaShareThread extends Thread
{
    final WeiboManager manager;

    final String content;

    SinaShareThread(WeiboManager manager, String content)
    {
        this.manager = manager;
        this.content = content;
    }

    @Override
    public void run()
    {
        // picPath is read when the thread runs, not when it is created; content is fixed at
        // construction.
        manager.uploadSinaPicture(manager.sinaWeibo, PaipaiKey.SINA_APP_KEY,
                manager.picPath, content, "", "");
    }
}
