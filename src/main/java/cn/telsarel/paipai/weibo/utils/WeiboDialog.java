/*
 * Shows an authorization page in a full-window WebView and catches the redirect to the callback
 * address. When a navigation starts with redirectUrl, its query parameters are copied into a
 * Bundle, the dialog closes and the listener gets the Bundle. Any other address loads normally.
 */
package cn.telsarel.paipai.weibo.utils;

import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 显示授权页的对话框；页面跳到回调地址时截下来，把地址里的参数（oauth_token、oauth_verifier）交给listener
 */
public class WeiboDialog extends Dialog
{
    private String url;

    private String redirectUrl;

    private DialogListener listener;

    public WeiboDialog(Context context, String url, String redirectUrl,
            DialogListener listener)
    {
        super(context);
        this.url = url;
        this.redirectUrl = redirectUrl;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android rejects window features requested after
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        WebView webView = new WebView(getContext());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient()
        {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                // A prefix match, so the callback address with any query string counts; returning
                // true keeps the WebView from loading it.
                if (url.startsWith(redirectUrl))
                {
                    Uri uri = Uri.parse(url);
                    Bundle values = new Bundle();
                    // A repeated name keeps only its first value, since getQueryParameter returns
                    // the first match.
                    for (String name : uri.getQueryParameterNames())
                    {
                        values.putString(name, uri.getQueryParameter(name));
                    }
                    dismiss();
                    listener.onComplete(values);
                    return true;
                }
                return false;
            }
        });
        setContentView(webView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        webView.loadUrl(url);
    }

    public static interface DialogListener
    {
        public void onComplete(Bundle values);
    }
}
