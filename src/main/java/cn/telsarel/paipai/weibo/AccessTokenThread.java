package cn.telsarel.paipai.weibo;

/**
 * 在界面线程之外用回调带回的token和verifier换腾讯的Access Token
 */
class AccessTokenThread extends Thread
{
    final ShareActivity activity;

    AccessTokenThread(ShareActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void run()
    {
        // Runs off the UI thread. The verifier is passed before the token.
        activity.fetchAccessToken(activity.oauthVerifier, activity.oauthToken);
    }
}
