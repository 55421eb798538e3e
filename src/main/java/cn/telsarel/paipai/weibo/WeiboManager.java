/*
 * Coordinates QQ and Sina sharing from a lazily created singleton that keeps the context, the QQ
 * OAuth, the picture path and the share text between calls. shareWithAuth builds the text, then
 * either opens ShareActivity with stored QQ tokens or fetches a request token and posts message 0
 * to the UI handler. shareToSina configures SinaWeibo and posts message 8 instead. Sends run on
 * worker threads, and Sina results arrive through onComplete or onError, which close the progress
 * dialog, show a toast and delete the picture. setContext must first be given an Activity, because
 * showToast casts the context to one.
 */
package cn.telsarel.paipai.weibo;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.FrameLayout;
import android.widget.Toast;

import cn.telsarel.paipai.db.CustomDbHelper;
import cn.telsarel.paipai.weibo.bean.OAuth;
import cn.telsarel.paipai.weibo.utils.AsyncWeiboRunner;
import cn.telsarel.paipai.weibo.utils.OAuthClient;
import cn.telsarel.paipai.weibo.utils.PaipaiKey;
import cn.telsarel.paipai.weibo.utils.SinaWeibo;
import cn.telsarel.paipai.weibo.utils.SinaWeiboParameters;
import cn.telsarel.paipai.weibo.utils.WeiboDialog;
import cn.telsarel.paipai.weibo.utils.WeiboException;
import cn.telsarel.paipaiadb.MainActivity;
import cn.telsarel.paipaiadb.R;

import java.io.File;

public class WeiboManager implements AsyncWeiboRunner.RequestListener
{
    /**
     * Set by shareWithAuth to the authorize address that carries the request token.
     */
    String authorizeUrl;

    ProgressDialog loadingDialog;

    private OAuthClient oauthClient;

    // ---------------------Sina----------------------
    SinaWeibo sinaWeibo;

    static final FrameLayout.LayoutParams fullScreenParams =
            new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.FILL_PARENT,
                    FrameLayout.LayoutParams.FILL_PARENT);

    ProgressDialog progressDialog;

    WeiboDialog dialog;

    String loginKey;

    String loginSecret;

    String picPath = "";

    String shareContent = "a";

    private static WeiboManager instance;

    String localHost = "127.0.0.1";

    /**
     * Creates the singleton on first call; the private constructor loads the QQ consumer key and
     * secret into oauth.
     */
    public static WeiboManager getInstance()
    {
        if (instance == null)
        {
            instance = new WeiboManager();
        }
        return instance;
    }

    /**
     * Sends a text-only status through AsyncWeiboRunner with this manager as the listener, so the
     * result reaches onComplete or onError. Null or empty lon and lat are left out rather than
     * sent blank.
     */
    final void postSinaStatus(SinaWeibo sina, String source, String content,
            String lon, String lat)
    {
        SinaWeiboParameters params = new SinaWeiboParameters();
        params.add("source", source);
        params.add("status", content);
        if (!TextUtils.isEmpty(lon))
        {
            params.add("lon", lon);
        }
        if (!TextUtils.isEmpty(lat))
        {
            params.add("lat", lat);
        }
        String url = SinaWeibo.SERVER + "statuses/update.json";

        AsyncWeiboRunner sinaRunner = new AsyncWeiboRunner(sina);
        sinaRunner.request(context, url,
                params, "POST", this);
    }

    /**
     * Works like postSinaStatus, but also adds the picture path as pic and posts to the upload
     * endpoint.
     */
    @SuppressWarnings("deprecation")
    final void uploadSinaPicture(SinaWeibo sina, String source, String file,
            String content, String lon, String lat)
    {
        SinaWeiboParameters params = new SinaWeiboParameters();
        params.add("source", source);
        params.add("pic", file);
        params.add("status", content);
        if (!TextUtils.isEmpty(lon))
        {
            params.add("lon", lon);
        }
        if (!TextUtils.isEmpty(lat))
        {
            params.add("lat", lat);
        }
        String url = SinaWeibo.SERVER + "statuses/upload.json";

        AsyncWeiboRunner sinaRunner = new AsyncWeiboRunner(sina);
        sinaRunner.request(context, url,
                params, "POST", this);
    }

    /**
     * Authorizes with the consumer key and secret already set on SinaWeibo, so the consumer must
     * be configured first, as shareToSina does.
     */
    final void loginSina(String key, String secret) throws WeiboException
    {
        SinaWeibo sinaWeibo = SinaWeibo.getInstance();
        sinaWeibo.authorize(context, sinaWeibo.getConsumer().getKey(),
                sinaWeibo.getConsumer().getSecret(), key, secret);
    }

    /*
     * Handle error response: error codes 1 to 4 are thrown as exceptions,
     * code 3 also clears the stored OAuth data.
     */
    final void handleErrorResponse(String response)
    {
        try
        {
            String afterRet;
            int errcode;
            // Takes the text after "ret": up to the next comma or closing brace. Example: in
            // {"ret":3,"msg":"x"} this leaves "3".
            afterRet = response.substring(response.indexOf("\"ret\":") + 6);
            String retText = afterRet.split("[,}]")[0].trim();
            // A value that does not decode as an integer throws NumberFormatException, and the
            // catch below rethrows it just like the coded errors.
            errcode = Integer.decode(retText);
            // Codes other than 1 to 4, including 0, return normally.
            switch (errcode)
            {
                case 1:
                    throw new Exception(context
                            .getResources()
                            .getString(R.string.wb_error_code_1));
                case 2:
                    throw new Exception(context
                            .getResources()
                            .getString(R.string.wb_error_code_2));
                case 3:
                    CustomDbHelper.getInstance().clearOAuth();
                    throw new Exception(context
                            .getResources()
                            .getString(R.string.wb_error_code_3));
                case 4:
                    throw new Exception(context
                            .getResources()
                            .getString(R.string.wb_error_code_4));
                default:
                    break;
            }
        }
        catch (Throwable t)
        {
            // Callers receive the original Throwable, not a wrapper.
            throw sneakyThrow(t);
        }
    }

    /**
     * Synchronized on the manager. It deletes the file at whatever picPath the most recent share
     * set, and is called from onComplete, onError and a failed request-token fetch.
     */
    final synchronized void deletePicFile()
    {
        if (picPath != null)
        {
            File file = new File(picPath);
            if (file.exists())
            {
                file.delete();
            }

        }
    }

    Context context;

    public void setContext(Context context)
    {
        this.context = context;
    }

    /**
     * Starts the QQ send on its own thread and, while sinaEnabled is true, a separate Sina sync
     * thread as well; the method returns at once.
     */
    public void startShare(OAuth oauth, String content)
    {
        new TencentShareThread(this, oauth, content).start();
        if (sinaEnabled)
        {
            new SinaSyncThread(this).start();
        }

    }

    /**
     * Dismisses the progress dialog only if it exists and is showing, then shows a toast with the
     * localized prefix, a colon and the exception message.
     */
    @Override
    public void onError(WeiboException e)
    {
        if (progressDialog!=null&&progressDialog.isShowing())
        {
            progressDialog.dismiss();
        }
        showToast(String.format(context
                .getString(R.string.share_error_weibo)
                + ":%s", e
                .getMessage()));
        deletePicFile();
    }

    /**
     * Shared QQ OAuth: ShareActivity writes tokens into it through getOAuth, QQWeibo.addFriends
     * uses it, and shareWithAuth replaces it with the request-token result.
     */
    public OAuth oauth = new OAuth("weiboconnect://ShareActivity");

    private WeiboManager()
    {
        oauth.setConsumerKey(PaipaiKey.QQ_APP_KEY);
        oauth.setConsumerSecret(PaipaiKey.QQ_APP_SECRET);
    }

    /**
     * Created during construction, so the handler binds to the Looper of the thread that first
     * calls getInstance.
     */
    Handler uiHandler = new WeiboHandler(this);

    /**
     * Read by startShare to decide whether to also run the Sina sync.
     */
    public boolean sinaEnabled = true;

    @Override
    public void onComplete(String response)
    {
        if (progressDialog != null&&progressDialog.isShowing())
        {
            progressDialog.dismiss();
        }
        showToast(context.getString(R.string.share_success));
        deletePicFile();
    }

    /**
     * Wraps the nickname in angle brackets for the format, so a nickname X becomes <X>. The
     * piggy-bank text is used only for one exact nickname while MainActivity.appFlag is non-zero.
     * When both stored tokens exist, the method opens ShareActivity as a QQ share that carries
     * them. Otherwise it fetches a request token here, on the calling thread, between UI messages
     * 2 and 3.
     */
    public void shareWithAuth(String nickname, String picPath)
    {
        if (MainActivity.appFlag!=0
                && "亲亲猪猪宝贝".equals(nickname))
        {
            this.shareContent =
                    String.format(context.getResources().getString(
                            R.string.share_piggy_bank_desc), "<" + nickname + ">");
        }
        else
        {
            this.shareContent =
                    String.format(context.getResources().getString(
                            R.string.share_desc), "<" + nickname + ">");
        }
        this.picPath = picPath;
        final String[] tokens = CustomDbHelper.getInstance().getOAuthTokens();
        final String accessToken = tokens[0];
        final String tokenSecret = tokens[1];
        // If either token is missing, authorization runs, even when the other one is stored.
        if (tokenSecret == null || accessToken == null)
        {
            uiHandler.obtainMessage(2).sendToTarget();
            // 如果token或secret为空，进行验证并获取
            oauthClient = new OAuthClient();
            try
            {
                oauth = oauthClient.fetchRequestToken(oauth, context);
                uiHandler.obtainMessage(3).sendToTarget();
            }
            catch (Exception e)
            {
                // Message 3 follows message 2 on both the success path and the failure path.
                uiHandler.obtainMessage(3).sendToTarget();
                showToast(context.getResources().getString(
                        R.string.weibo_token_error));
                deletePicFile();
                return;
            }
            // Status 1 from fetchRequestToken marks failure: the method only shows a toast, builds
            // no authorize address and sends no message 0.
            if (oauth.getStatus() == 1)
            {
                showToast("Get Request Token failed!");
            }
            else
            {
                authorizeUrl =
                        "http://open.t.qq.com/cgi-bin/authorize?oauth_token="
                                + oauth.getOauthToken();
                uiHandler.obtainMessage(0).sendToTarget();
            }

        }
        else
        {
            // These extras keys must match what ShareActivity.onCreate reads for type 101.
            Intent i = new Intent(context, ShareActivity.class);
            i.putExtra("weibo_type",101);
            i.putExtra("oauth_have_token_secret", true);
            i.putExtra("com.weibo.android.accesstoken", accessToken);
            i.putExtra("com.weibo.android.token.secret", tokenSecret);
            i.putExtra("com.weibo.android.pic.uri", picPath);
            i.putExtra("com.weibo.android.content", shareContent);
            context.startActivity(i);
        }

    }

    public OAuth getOAuth()
    {
        return oauth;
    }

    /**
     * Sends message 7 to the UI handler before starting the Sina send thread.
     */
    public void startSinaShare(String content)
    {
        uiHandler.sendEmptyMessage(7);
        new SinaShareThread(this,
                content).start();
    }

    /**
     * Always uses the plain share text, unlike shareWithAuth. It sets the SinaWeibo singleton's
     * consumer and redirect address, then posts message 8 to the UI handler.
     */
    public void shareToSina(String nickname, String picPath)
    {
        shareContent =
                String.format(context.getResources().getString(
                        R.string.share_desc), "<" + nickname + ">");
        this.picPath = picPath;
        sinaWeibo = SinaWeibo.getInstance();
        sinaWeibo.setConsumer(PaipaiKey.SINA_APP_KEY,
                PaipaiKey.SINA_APP_SECRET);
        sinaWeibo.setRedirectUrl("http://weiboconnect://success.jsp");
        uiHandler.sendEmptyMessage(8);
    }

    public String getPicPath()
    {
        return picPath;
    }

    public OAuthClient getOAuthClient()
    {
        return oauthClient;
    }

    /**
     * Posts the toast to the UI thread through the context cast to Activity, so worker threads can
     * call it once setContext has been given an Activity.
     */
    public void showToast(final String str)
    {
        ((Activity) context).runOnUiThread(new Runnable()
        {

            public void run()
            {
                Toast.makeText(context, str, Toast.LENGTH_SHORT).show();
            }
        });
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
        throw (T) thrown;
    }
}
