package cn.telsarel.paipai.weibo.utils;

/**
 * 新浪微博的Access Token和它的secret
 */
public class AccessToken
{
    private String token;

    private String secret;

    /**
     * Both parts are fixed at construction; there are no setters.
     */
    public AccessToken(String token, String secret)
    {
        this.token = token;
        this.secret = secret;
    }

    public String getToken()
    {
        return token;
    }

    public String getSecret()
    {
        return secret;
    }
}
