package cn.telsarel.paipai.weibo.utils;

/**
 * 应用在腾讯微博和新浪微博的 consumer key/secret（占位值，不是真实的key）
 */
public class PaipaiKey
{
    public static final String QQ_APP_KEY = "paipai_qq_consumer_key";

    public static final String QQ_APP_SECRET = "paipai_qq_consumer_secret";

    /**
     * SINA_APP_KEY is what SinaShareThread and SinaSyncThread pass with each post.
     */
    public static final String SINA_APP_KEY = "paipai_sina_consumer_key";

    public static final String SINA_APP_SECRET = "paipai_sina_consumer_secret";
}
