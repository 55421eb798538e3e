/*
 * Checked exception with a message, thrown by failed OAuth or API calls in this package.
 */
package cn.telsarel.paipai.weibo.utils;

public class WeiboException extends Exception
{
    private static final long serialVersionUID = 1L;

    public WeiboException(String message)
    {
        super(message);
    }
}
