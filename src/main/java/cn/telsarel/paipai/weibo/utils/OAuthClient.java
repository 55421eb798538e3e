package cn.telsarel.paipai.weibo.utils;

import android.content.Context;
import android.util.Base64;

import cn.telsarel.paipai.weibo.bean.OAuth;
import cn.telsarel.paipai.weibo.bean.QParameter;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * 腾讯微博 OAuth 1.0：Request Token、Access Token 和 HMAC-SHA1 签名
 */
public class OAuthClient
{
    /**
     * These exact strings are both the request target and part of the signed base string, so the
     * two must match.
     */
    static final String REQUEST_TOKEN_URL = "http://open.t.qq.com/cgi-bin/request_token";

    static final String ACCESS_TOKEN_URL = "http://open.t.qq.com/cgi-bin/access_token";

    private QHttpClient httpClient = new QHttpClient();

    /**
     * 取未授权的Request Token，失败时status为1
     */
    public OAuth fetchRequestToken(OAuth oauth, Context context) throws Exception
    {
        List<QParameter> params = oauth.getParams();
        // oauth_callback is signed with the rest. No token secret exists yet, so the key ends in
        // '&'.
        params.add(new QParameter("oauth_callback", oauth.getCallback()));
        String queryString = buildQueryString(REQUEST_TOKEN_URL, "POST",
                oauth.getConsumerSecret(), "", params);
        return readToken(oauth,
                httpClient.postContent(REQUEST_TOKEN_URL, queryString), 1);
    }

    /**
     * 用授权后的Request Token和verifier换Access Token，失败时status为2
     */
    public OAuth fetchAccessToken(OAuth oauth, Context context) throws Exception
    {
        List<QParameter> params = oauth.getTokenParams();
        params.add(new QParameter("oauth_verifier", oauth.getOauthVerifier()));
        // Signed with the request token's secret, which fetchRequestToken stored on oauth.
        String queryString = buildQueryString(ACCESS_TOKEN_URL, "POST",
                oauth.getConsumerSecret(), oauth.getOauthTokenSecret(), params);
        return readToken(oauth,
                httpClient.postContent(ACCESS_TOKEN_URL, queryString), 2);
    }

    private static OAuth readToken(OAuth oauth, String reply, int failStatus)
    {
        Map<String, String> values = parseReply(reply);
        String token = values.get("oauth_token");
        String secret = values.get("oauth_token_secret");
        // Both values must be present. On failure the earlier token stays and only the status
        // changes; the same oauth object is returned either way.
        if (token == null || secret == null)
        {
            oauth.setStatus(failStatus);
        }
        else
        {
            oauth.setOauthToken(token);
            oauth.setOauthTokenSecret(secret);
            oauth.setStatus(0);
        }
        return oauth;
    }

    /**
     * 应答形如 oauth_token=...&oauth_token_secret=...
     */
    static Map<String, String> parseReply(String reply)
    {
        Map<String, String> values = new HashMap<String, String>();
        for (String pair : reply.split("&"))
        {
            int eq = pair.indexOf('=');
            // Skips pieces with no '=' or an empty name; a repeated name keeps its last value.
            if (eq > 0)
            {
                values.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
            }
        }
        return values;
    }

    /**
     * 参数排序、编码，按 METHOD&url&参数 的基串用 consumerSecret&tokenSecret 做HMAC-SHA1，
     * 返回带oauth_signature的查询串
     */
    public String buildQueryString(String url, String method,
            String consumerSecret, String tokenSecret, List<QParameter> params)
    {
        // Sorts the caller's list in place, because the base string needs the parameters in sorted
        // order.
        Collections.sort(params);
        StringBuilder query = new StringBuilder();
        for (QParameter p : params)
        {
            if (query.length() > 0)
            {
                query.append('&');
            }
            query.append(encode(p.getName())).append('=').append(encode(p.getValue()));
        }
        // The joined query is encoded again, so its '=' and '&' become %3D and %26 in the base
        // string.
        String base = method.toUpperCase() + "&" + encode(url) + "&"
                + encode(query.toString());
        String key = encode(consumerSecret) + "&" + encode(tokenSecret);
        try
        {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(key.getBytes("UTF-8"), "HmacSHA1"));
            // NO_WRAP keeps newlines out of the signature.
            String signature = Base64.encodeToString(
                    mac.doFinal(base.getBytes("UTF-8")), Base64.NO_WRAP);
            // The signature is encoded because Base64 output may contain '+', '/' and '='.
            return query + "&oauth_signature=" + encode(signature);
        }
        catch (Exception e)
        {
            throw new RuntimeException(e);
        }
    }

    /**
     * RFC 3986 编码，空值为空串
     */
    static String encode(String s)
    {
        if (s == null)
        {
            return "";
        }
        try
        {
            // URLEncoder writes form encoding, and these swaps turn it into RFC 3986, e.g. "a b*~"
            // becomes "a%20b%2A~". A '+' in the input is already %2B, so only spaces are touched.
            return URLEncoder.encode(s, "UTF-8").replace("+", "%20")
                    .replace("*", "%2A").replace("%7E", "~");
        }
        catch (UnsupportedEncodingException e)
        {
            throw new RuntimeException(e);
        }
    }

    static String decode(String s)
    {
        try
        {
            return URLDecoder.decode(s, "UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
            throw new RuntimeException(e);
        }
    }
}
