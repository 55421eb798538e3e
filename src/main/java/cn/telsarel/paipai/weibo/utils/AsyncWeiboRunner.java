package cn.telsarel.paipai.weibo.utils;

import android.content.Context;

/**
 * 在新线程里发新浪微博请求，结果交给RequestListener
 */
public class AsyncWeiboRunner
{
    private SinaWeibo weibo;

    public AsyncWeiboRunner(SinaWeibo weibo)
    {
        this.weibo = weibo;
    }

    /**
     * Returns at once. The listener is called on the new thread, not the UI thread.
     */
    public void request(final Context context, final String url,
            final SinaWeiboParameters params, final String httpMethod,
            final RequestListener listener)
    {
        new Thread()
        {
            @Override
            public void run()
            {
                try
                {
                    listener.onComplete(weibo.request(context, url, params, httpMethod));
                }
                catch (WeiboException e)
                {
                    // Only WeiboException reaches onError; any other exception ends the thread
                    // without calling the listener.
                    listener.onError(e);
                }
            }
        }.start();
    }

    public static interface RequestListener
    {
        public void onComplete(String response);

        public void onError(WeiboException e);
    }
}
