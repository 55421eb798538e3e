package cn.telsarel.paipai.weibo;

import cn.telsarel.paipai.weibo.bean.OAuth;
import cn.telsarel.paipaiadb.R;

/**
 * 发一条带成绩卡图片的腾讯微博，提示结果，删掉图片
 */
class TencentShareThread extends Thread
{
    final WeiboManager manager;

    final OAuth oauth;

    final String content;

    TencentShareThread(WeiboManager manager, OAuth oauth, String content)
    {
        this.manager = manager;
        this.oauth = oauth;
        this.content = content;
    }

    @Override
    public void run()
    {
        // The lock keeps the card until this post has read it: a Sina sync that answers first
        // deletes it through deletePicFile, which takes the same lock.
        synchronized (manager)
        {
            try
            {
                String response = QQWeibo.getInstance().postMicroblog(oauth, "json",
                        content, manager.localHost, manager.picPath);
                // Anything thrown by the post or by handleErrorResponse skips the success toast
                // and shows the error toast instead.
                manager.handleErrorResponse(response);
                manager.showToast(manager.context.getString(R.string.share_success));
            }
            catch (Exception e)
            {
                // A null exception message formats as "null".
                manager.showToast(String.format(manager.context
                        .getString(R.string.share_error_weibo)
                        + ":%s", e.getMessage()));
            }
            // Runs after success or failure, still inside the lock.
            manager.deletePicFile();
        }
    }
}
