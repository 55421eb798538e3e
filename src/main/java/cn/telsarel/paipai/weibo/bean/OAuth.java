package cn.telsarel.paipai.weibo.bean;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * OAuth 1.0 信息：consumer、token、verifier 和回调地址
 */
public class OAuth
{
    private String consumerKey;

    private String consumerSecret;

    private String oauthToken;

    private String oauthTokenSecret;

    private String oauthVerifier;

    private String callback;

    // 0: 成功 1: 获取Request Token失败 2: 获取Access Token失败
    private int status;

    private static final Random random = new Random();

    /**
     * Keys, token and verifier start null; encode turns a null value into an empty string when
     * signing.
     */
    public OAuth(String callback)
    {
        this.callback = callback;
    }

    /**
     * 每次请求都要的参数，时间戳和随机串每次新取
     */
    public List<QParameter> getParams()
    {
        // A new list on each call, so callers can append their own parameters without affecting
        // later requests.
        List<QParameter> params = new ArrayList<QParameter>();
        params.add(new QParameter("oauth_consumer_key", consumerKey));
        params.add(new QParameter("oauth_signature_method", "HMAC-SHA1"));
        // Seconds, not milliseconds.
        params.add(new QParameter("oauth_timestamp",
                String.valueOf(System.currentTimeMillis() / 1000)));
        params.add(new QParameter("oauth_nonce",
                String.valueOf(random.nextInt(9876599) + 123400)));
        params.add(new QParameter("oauth_version", "1.0"));
        return params;
    }

    /**
     * 带上oauth_token的请求参数
     */
    public List<QParameter> getTokenParams()
    {
        // Adds to the fresh list from getParams. The token is whatever fetchRequestToken stored.
        List<QParameter> params = getParams();
        params.add(new QParameter("oauth_token", oauthToken));
        return params;
    }

    public String getCallback()
    {
        return callback;
    }

    public void setConsumerKey(String consumerKey)
    {
        this.consumerKey = consumerKey;
    }

    public String getConsumerSecret()
    {
        return consumerSecret;
    }

    public void setConsumerSecret(String consumerSecret)
    {
        this.consumerSecret = consumerSecret;
    }

    public String getOauthToken()
    {
        return oauthToken;
    }

    public void setOauthToken(String oauthToken)
    {
        this.oauthToken = oauthToken;
    }

    public String getOauthTokenSecret()
    {
        return oauthTokenSecret;
    }

    public void setOauthTokenSecret(String oauthTokenSecret)
    {
        this.oauthTokenSecret = oauthTokenSecret;
    }

    public String getOauthVerifier()
    {
        return oauthVerifier;
    }

    public void setOauthVerifier(String oauthVerifier)
    {
        this.oauthVerifier = oauthVerifier;
    }

    public int getStatus()
    {
        return status;
    }

    public void setStatus(int status)
    {
        this.status = status;
    }
}
