/*
 * Runs the three-step OAuth 1.0 login and then signs API calls with the token it gets. authorize
 * fetches a request token and opens a WeiboDialog on the authorize page. That dialog calls back
 * onComplete, which trades the verifier for an access token and hands it, as a Bundle, to the
 * listener set by setDialogListener. request signs each later call with that token. Every HTTP
 * call goes through post, which signs with the consumer secret plus the current token secret.
 * setConsumer, setRedirectUrl and setDialogListener must run before authorize.
 */
package cn.telsarel.paipai.weibo.utils;

import android.content.Context;
import android.os.Bundle;

import cn.telsarel.paipai.weibo.WeiboManager;
import cn.telsarel.paipai.weibo.bean.OAuth;
import cn.telsarel.paipai.weibo.bean.QParameter;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

/**
 * 新浪微博（OAuth 1.0）：授权和签名后的API请求
 */
public class SinaWeibo implements WeiboDialog.DialogListener
{
    /**
     * Base address that authorize and onComplete put in front of each OAuth endpoint path; request
     * takes full URLs instead.
     */
    public static String SERVER = "http://api.t.sina.com.cn/";

    private static SinaWeibo instance;

    private Consumer consumer;

    private String redirectUrl;

    /**
     * Null until authorization finishes or setAccessToken is called; while null, request signs
     * with the consumer alone.
     */
    private AccessToken accessToken;

    // 授权中的Request Token
    private AccessToken requestToken;

    private WeiboDialog.DialogListener listener;

    /**
     * One client, shared by every post call of the singleton.
     */
    private QHttpClient httpClient = new QHttpClient();

    /**
     * Creates the single instance lazily; synchronized so that two threads cannot each create one.
     */
    public static synchronized SinaWeibo getInstance()
    {
        if (instance == null)
        {
            instance = new SinaWeibo();
        }
        return instance;
    }

    public void setConsumer(String key, String secret)
    {
        consumer = new Consumer(key, secret);
    }

    public Consumer getConsumer()
    {
        return consumer;
    }

    public void setRedirectUrl(String redirectUrl)
    {
        this.redirectUrl = redirectUrl;
    }

    public AccessToken getAccessToken()
    {
        return accessToken;
    }

    public void setAccessToken(AccessToken accessToken)
    {
        this.accessToken = accessToken;
    }

    /**
     * 授权完成后，Access Token（weibo_type 102）交给这个listener
     */
    public void setDialogListener(WeiboDialog.DialogListener listener)
    {
        this.listener = listener;
    }

    /**
     * key/secret 是已得到的Access Token，有就直接用；否则取Request Token，打开授权页
     */
    public void authorize(Context context, String consumerKey,
            String consumerSecret, String key, String secret) throws WeiboException
    {
        // Both parts of a stored token are needed to skip the web flow; the listener then gets the
        // same Bundle shape that onComplete sends.
        if (key != null && secret != null)
        {
            listener.onComplete(tokenValues(key, secret));
            return;
        }
        // No token exists yet, so the request-token call below is signed with an empty token
        // secret.
        List<QParameter> params = oauth(null).getParams();
        params.add(new QParameter("oauth_callback", redirectUrl));
        requestToken = token(post(SERVER + "oauth/request_token", "POST", params,
                consumerSecret, "", null));
        // Token and callback are URL-encoded into the query; the dialog watches for redirectUrl
        // and reports back to this object's onComplete.
        new WeiboDialog(context, SERVER + "oauth/authorize?oauth_token="
                + OAuthClient.encode(requestToken.getToken()) + "&oauth_callback="
                + OAuthClient.encode(redirectUrl), redirectUrl, this).show();
    }

    /**
     * 授权页回调：用verifier换Access Token
     */
    @Override
    public void onComplete(Bundle values)
    {
        // Needs the requestToken stored by authorize; its secret joins the consumer secret to sign
        // the exchange.
        try
        {
            List<QParameter> params = oauth(requestToken.getToken()).getTokenParams();
            params.add(new QParameter("oauth_verifier", values.getString("oauth_verifier")));
            accessToken = token(post(SERVER + "oauth/access_token", "POST", params,
                    consumer.getSecret(), requestToken.getSecret(), null));
            listener.onComplete(tokenValues(accessToken.getToken(), accessToken.getSecret()));
        }
        catch (WeiboException e)
        {
            // onComplete cannot throw the checked WeiboException through the listener interface,
            // so failures go to WeiboManager.
            WeiboManager.getInstance().onError(e);
        }
    }

    /**
     * 带Access Token签名的API请求；参数 pic 是要上传的图片路径。应答里有error时抛出
     */
    public String request(Context context, String url, SinaWeiboParameters params,
            String httpMethod) throws WeiboException
    {
        // Without an access token the call is signed with the consumer only, and post gets an
        // empty token secret.
        List<QParameter> list = accessToken == null ? oauth(null).getParams()
                : oauth(accessToken.getToken()).getTokenParams();
        String pic = null;
        // Other parameters keep their order; a pic entry is taken out as the file to upload, and
        // if several are given the last one wins.
        for (QParameter p : params.params)
        {
            if ("pic".equals(p.getName()))
            {
                pic = p.getValue();
            }
            else
            {
                list.add(p);
            }
        }
        String reply = post(url, httpMethod, list, consumer.getSecret(),
                accessToken == null ? "" : accessToken.getSecret(), pic);
        // Only a JSON object with a non-null error member fails: {"error":"x"} throws
        // WeiboException("x"), while an array or an object without error is returned unchanged.
        Object json = JSONValue.parse(reply);
        if (json instanceof JSONObject && ((JSONObject) json).get("error") != null)
        {
            throw new WeiboException(String.valueOf(((JSONObject) json).get("error")));
        }
        return reply;
    }

    /**
     * Builds the OAuth parameter set; token is null for calls made before any token exists, and
     * callers append their own entries to the list it yields.
     */
    private OAuth oauth(String token)
    {
        OAuth oauth = new OAuth(redirectUrl);
        oauth.setConsumerKey(consumer.getKey());
        oauth.setOauthToken(token);
        return oauth;
    }

    private String post(String url, String httpMethod, List<QParameter> params,
            String consumerSecret, String tokenSecret, String pic) throws WeiboException
    {
        // The query string carries the OAuth signature, computed from both secrets over url,
        // method and params.
        String queryString = new OAuthClient().buildQueryString(url, httpMethod,
                consumerSecret, tokenSecret, params);
        // With a file, the request goes out as an upload with one pic part; otherwise it is a
        // plain content post.
        String reply = pic == null ? httpClient.postContent(url, queryString)
                : httpClient.postFile(url, queryString,
                        Collections.singletonList(new QParameter("pic", pic)));
        // A null reply becomes an exception, so token and request never parse null.
        if (reply == null)
        {
            throw new WeiboException("no reply from " + url);
        }
        return reply;
    }

    // 应答形如 oauth_token=...&oauth_token_secret=...
    private static AccessToken token(String reply) throws WeiboException
    {
        // Both values must be present; otherwise the whole reply becomes the exception message.
        // For example, a reply with oauth_token but no oauth_token_secret throws.
        Map<String, String> values = OAuthClient.parseReply(reply);
        if (values.get("oauth_token") == null || values.get("oauth_token_secret") == null)
        {
            throw new WeiboException(reply);
        }
        return new AccessToken(values.get("oauth_token"), values.get("oauth_token_secret"));
    }

    /**
     * Bundle shape the dialog listener receives for an access token, used by both authorize paths.
     */
    private static Bundle tokenValues(String token, String secret)
    {
        Bundle values = new Bundle();
        values.putInt("weibo_type", 102);
        values.putString("com.weibo.android.accesstoken", token);
        values.putString("com.weibo.android.token.secret", secret);
        return values;
    }

    /**
     * Consumer key and secret; the constructor is package-private, so code outside the package
     * gets one through setConsumer.
     */
    public static class Consumer
    {
        private String key;

        private String secret;

        Consumer(String key, String secret)
        {
            this.key = key;
            this.secret = secret;
        }

        public String getKey()
        {
            return key;
        }

        public String getSecret()
        {
            return secret;
        }
    }
}
