/*
 * Posts to the QQ microblog open API through a synchronized, lazily created singleton. Each
 * request becomes a list of QParameter pairs. The OAuth token parameters are appended to that
 * list, OAuthClient builds the query string from the URL, method, consumer secret, token secret
 * and parameters, and QHttpClient sends it. When picPath names an existing local file, the post
 * goes out as a multipart upload with that file as pic; otherwise picPath is sent as a pic_url
 * form field. addFriends builds a follow request from names or open ids and uses the OAuth held by
 * WeiboManager.
 */
package cn.telsarel.paipai.weibo;

import cn.telsarel.paipai.weibo.bean.OAuth;
import cn.telsarel.paipai.weibo.bean.QParameter;
import cn.telsarel.paipai.weibo.utils.OAuthClient;
import cn.telsarel.paipai.weibo.utils.QHttpClient;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 腾讯微博API，包括发表微博、添加关注
 */
public class QQWeibo
{
    private static Log log = LogFactory.getLog(QQWeibo.class);

    private String pendingToken = "";

    private String pendingSecret = "";

    QHttpClient httpClient = new QHttpClient();

    private static QQWeibo instance = null;

    public static synchronized QQWeibo getInstance()
    {
        if (instance == null)
        {
            instance = new QQWeibo();
        }
        return instance;
    }

    /**
     * 发表一条微博
     * 
     * @param oauth oauth信息
     * @param format 返回格式
     * @param content 微博内容
     * @param clientip 用户ip
     * @param picPath 上传图片的地址或者连接
     */
    public String postMicroblog(OAuth oauth, String format, String content,
            String clientip, String picPath)
    {
        // Passes empty longitude and latitude, so the jing and wei fields are still sent, just
        // with empty values.
        return postMicroblogWithLocation(oauth, format, content, clientip, "",
                "", picPath);
    }

    public String postMicroblogWithLocation(OAuth oauth, String format,
            String content, String clientip, String longitude, String latitude,
            String picPath)
    {

        List params = new ArrayList();
        params.add(new QParameter("format", format));
        params.add(new QParameter("content", content));
        params.add(new QParameter("clientip", clientip));
        params.add(new QParameter("jing", longitude));
        params.add(new QParameter("wei", latitude));

        String result = null;

        // A picPath that does not name an existing file, such as a remote address, is sent as
        // pic_url instead of being uploaded.
        File file = new File(picPath);
        // 判断图片是否存在
        if (file.exists())
        {// 上传图片
            List files = new ArrayList();
            files.add(new QParameter("pic", picPath));
            result =
                    postMultipart("http://open.t.qq.com/api/t/add_pic", params,
                            files, oauth);
        }
        else
        { // 图片连接
            params.add(new QParameter("pic_url", picPath));
            result =
                    postForm("http://open.t.qq.com/api/t/add_pic_url",
                            params, oauth);
        }
        return result;
    }

    public String postForm(String url, List params, OAuth oauth)
    {

        // Adds the token parameters into the caller's own list, so the list passed in is changed
        // and should not be reused for a second request.
        params.addAll(oauth.getTokenParams());
        OAuthClient oauthClient = new OAuthClient();
        String queryString =
                oauthClient.buildQueryString(url, "POST", oauth.getConsumerSecret(), oauth
                        .getOauthTokenSecret(), params);
        log.info("RequestAPI postContent url = " + url);
        return httpClient.postContent(url, queryString);

    }

    public String postMultipart(String url, List params, List files,
            OAuth oauth)
    {

        params.addAll(oauth.getTokenParams());
        OAuthClient oauthClient = new OAuthClient();
        String queryString =
                oauthClient.buildQueryString(url, "POST", oauth.getConsumerSecret(), oauth
                        .getOauthTokenSecret(), params);
        // The files list is handed to postFile separately from the query string built from params.
        return httpClient.postFile(url, queryString, files);
    }

    /**
     * 添加关注
     */
    public String addFriends(String[] names, String[] openids)
    {
        String result = null;
        try
        {
            List params = new ArrayList();
            params.add(new QParameter("format", "json"));

            StringBuffer nameSb = new StringBuffer();
            StringBuffer openSb = new StringBuffer();
            // Names take priority: when names is non-null, openids is ignored, and when both are
            // null the request carries only format. Names are joined with commas and open ids with
            // underscores, so {"a","b"} gives "a,b" and {"x","y"} gives "x_y".
            if (names != null)
            {
                for (int i = 0; i < names.length; i++)
                {
                    nameSb.append(names[i]);
                    if (i < names.length - 1)
                    {
                        nameSb.append(",");
                    }
                }
                params.add(new QParameter("name", nameSb.toString()));
            }
            else if (openids != null)
            {
                for (int i = 0; i < openids.length; i++)
                {
                    openSb.append(openids[i]);
                    if (i < openids.length - 1)
                    {
                        openSb.append("_");
                    }
                }
                params.add(new QParameter("fopenids",
                        openSb.toString()));
            }
            WeiboManager manager = WeiboManager.getInstance();
            // Uses the OAuth currently held by WeiboManager, not one passed in by the caller.
            OAuth oauth = manager.oauth;
            result =
                    postForm("http://open.t.qq.com/api/friends/add",
                            params, oauth);

        }
        catch (Exception e)
        {
            // Any failure is printed and the method returns null.
            e.printStackTrace();
        }
        return result;
    }

}
