/*
 * Edits a share and sends it through WeiboManager, either as a QQ share (weibo_type 101) or a Sina
 * share (102). onCreate reads the picture path, text and tokens from the launching intent. For
 * Sina it installs the access token on SinaWeibo; for QQ it writes either a stored token and
 * secret, or a new oauth_token and oauth_verifier, into the manager's shared OAuth. For a QQ share
 * without a secret, onResume disables send and starts AccessTokenThread, and fetchAccessToken
 * saves a successful exchange and re-enables send. Sending hands the text to the manager's worker
 * threads and closes the screen at once.
 */
package cn.telsarel.paipai.weibo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.telsarel.paipai.db.CustomDbHelper;
import cn.telsarel.paipai.weibo.bean.OAuth;
import cn.telsarel.paipai.weibo.utils.AccessToken;
import cn.telsarel.paipai.weibo.utils.OAuthClient;
import cn.telsarel.paipai.weibo.utils.SinaWeibo;
import cn.telsarel.paipaiadb.R;

import java.io.File;

public class ShareActivity extends Activity implements View.OnClickListener
{
    Button sendButton;

    private Button revokeButton;

    private FrameLayout picContainer;

    private LinearLayout syncLayout;

    private CheckBox syncCheckBox;

    /**
     * For QQ, true once a token secret is known or the exchange has been started, so onResume
     * starts the exchange at most once.
     */
    private boolean hasTokenSecret;

    private String accessToken = "";

    private String tokenSecret = "";

    /**
     * Request token and verifier from the intent, for a QQ share that still needs the exchange.
     */
    String oauthToken;

    String oauthVerifier;

    // QQ
    private OAuth oauth;

    /**
     * Picture path from the intent; this activity deletes that file on cancel or back.
     */
    private String picPath = "";

    private String content = "";

    // 101: 腾讯微博 102: 新浪微博
    private int shareType;

    TextView infoView;

    /**
     * Fetched from WeiboManager in fetchAccessToken; the manager creates it during the
     * request-token step of shareWithAuth.
     */
    private OAuthClient oauthClient;

    EditText contentEdit;

    /**
     * Deletes the picture file if it exists and skips a null path. WeiboManager keeps its own copy
     * of the path and deletes that file in its onComplete and onError.
     */
    final void deletePicFile()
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

    /**
     * Puts the verifier and request token on the manager's OAuth, then replaces the local oauth
     * with the result from the manager's OAuthClient. A status of 2 marks failure and skips
     * saving; any other status saves the OAuth to the database. Send is re-enabled through
     * runOnUiThread either way, so the method can run on a worker thread.
     */
    public void fetchAccessToken(String verifier, String token)
    {
        WeiboManager manager = WeiboManager.getInstance();
        oauth = manager.getOAuth();
        oauthClient = manager.getOAuthClient();

        oauth.setOauthVerifier(verifier);
        oauth.setOauthToken(token);

        try
        {
            // If this throws, the exchange counts as failed (status 2) and nothing is stored.
            oauth = oauthClient.fetchAccessToken(oauth, this);

        }
        catch (Exception e)
        {
            e.printStackTrace();
            oauth.setStatus(2);
        }

        if (oauth.getStatus() == 2)
        {
            System.out.println("Get Access Token failed!");
        }
        else
        {
            CustomDbHelper.getInstance().saveOAuth(oauth);
        }
        runOnUiThread(new Runnable()
        {

            public void run()
            {
                sendButton.setEnabled(true);
            }
        });
    }

    @Override
    public void onBackPressed()
    {
        deletePicFile();

        super.onBackPressed();
    }

    /**
     * The left button deletes the picture and closes. The right button sends the edited text, to
     * startShare with this activity's oauth when the type is 101 and to startSinaShare for any
     * other type, then closes at once. Revoke asks for confirmation, with a separate listener for
     * each service.
     */
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.weibo_btn_left:
                deletePicFile();
                finish();
                break;
            case R.id.weibo_btn_right:
            {
                content = contentEdit.getText().toString();
                if (shareType == 101)
                {
                    WeiboManager.getInstance().startShare(oauth, content);
                    finish();
                }
                else
                {
                    WeiboManager.getInstance().startSinaShare(content);
                    finish();
                }
            }
                break;
            case R.id.weibo_btn_revoke:
                // A type other than 101 or 102 shows no dialog.
                if (shareType == 101)
                {
                    new AlertDialog.Builder(this).setTitle(R.string.revoke)
                            .setMessage(R.string.revokeinfo).setPositiveButton(
                                    R.string.revoke,
                                    new TencentRevokeListener(
                                            this)).setNegativeButton(
                                    R.string.cancel, null).create().show();
                }
                else if (shareType == 102)
                {
                    new AlertDialog.Builder(this).setTitle(R.string.revoke)
                            .setMessage(R.string.revokeinfo).setPositiveButton(
                                    R.string.revoke,
                                    new SinaRevokeListener(
                                            this)).setNegativeButton(
                                    R.string.cancel, null).create().show();
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.share_window);

        Intent intent = getIntent();
        // content must not be null, because its length places the cursor below.
        picPath = intent.getStringExtra("com.weibo.android.pic.uri");
        content = intent.getStringExtra("com.weibo.android.content");
        // Defaults to 0 when the extra is missing, which matches neither branch, so no tokens are
        // loaded.
        shareType = intent.getIntExtra("weibo_type", 0);

        if (shareType == 102)
        {
            picPath = intent.getStringExtra("com.weibo.android.pic.uri");
            content = intent.getStringExtra("com.weibo.android.content");

            accessToken =
                    intent.getStringExtra("com.weibo.android.accesstoken");
            tokenSecret =
                    intent
                            .getStringExtra("com.weibo.android.token.secret");

            // The Sina token pair is stored on the SinaWeibo singleton rather than on this
            // activity.
            AccessToken token = new AccessToken(accessToken, tokenSecret);
            SinaWeibo.getInstance().setAccessToken(token);
        }
        else if (shareType == 101)
        {
            hasTokenSecret =
                    intent.getBooleanExtra(
                            "oauth_have_token_secret", false);

            // With a saved token and secret, the OAuth is ready to post. Otherwise only the
            // request token and verifier are set, and onResume starts the exchange.
            if (hasTokenSecret)
            {
                tokenSecret =
                        intent
                                .getStringExtra("com.weibo.android.token.secret");
                accessToken =
                        intent
                                .getStringExtra("com.weibo.android.accesstoken");

                // Writes into WeiboManager's shared OAuth object, so the manager sees the same
                // token values.
                oauth = WeiboManager.getInstance().getOAuth();
                oauth.setOauthTokenSecret(tokenSecret);
                oauth.setOauthToken(accessToken);
            }
            else
            {
                oauthToken = intent.getStringExtra("oauth_token");
                oauthVerifier = intent.getStringExtra("oauth_verifier");
                oauth = WeiboManager.getInstance().getOAuth();
                oauth.setOauthToken(oauthToken);
                oauth.setOauthVerifier(oauthVerifier);
            }
        }

        ((Button) findViewById(R.id.weibo_btn_left)).setOnClickListener(this);
        sendButton = (Button) findViewById(R.id.weibo_btn_right);
        sendButton.setOnClickListener(this);
        revokeButton = (Button) findViewById(R.id.weibo_btn_revoke);
        revokeButton.setOnClickListener(this);

        ((LinearLayout) findViewById(R.id.share_window_background))
                .setOnClickListener(this);

        infoView = (TextView) findViewById(R.id.weibo_hint);
        contentEdit = (EditText) findViewById(R.id.weibo_edit);
        // Attached before setText, so the watcher also receives the prefilled content.
        contentEdit.addTextChangedListener(new ContentTextWatcher(this));

        contentEdit.setText(content);
        contentEdit.setSelection(content.length());

        picContainer = (FrameLayout) findViewById(R.id.weibo_frame_pic);
        // The preview shows only for a non-empty path that names an existing file.
        if (TextUtils.isEmpty(picPath))
        {
            picContainer.setVisibility(View.GONE);
        }
        else
        {
            picContainer.setVisibility(View.VISIBLE);
            File picFile = new File(picPath);

            if (picFile.exists())
            {
                Bitmap bmp = BitmapFactory.decodeFile(picPath);
                ImageView importImg = (ImageView) findViewById(R.id.weibo_img);
                importImg.setImageBitmap(bmp);
            }
            else
            {
                picContainer.setVisibility(View.GONE);
            }

        }

        syncLayout = (LinearLayout) findViewById(R.id.weibo_syn_layout);
        // Only QQ shares show the sync option. The box is checked after its listener is attached,
        // so the listener is notified if the box was unchecked.
        if (shareType == 101)
        {
            syncLayout.setVisibility(View.VISIBLE);
            syncCheckBox =
                    (CheckBox) findViewById(R.id.weibo_sync_checkbox);
            syncCheckBox
                    .setOnCheckedChangeListener(new SyncCheckedChangeListener(this));
            syncCheckBox.setChecked(true);
        }
        else
        {
            syncLayout.setVisibility(View.GONE);
        }

    }

    @Override
    public void onResume()
    {
        super.onResume();

        if (shareType == 101)
        {
            if (!hasTokenSecret)
            {
                // Exchanges the single-use verifier for an access token off the UI thread, on the
                // first resume only; send waits for the exchange to finish.
                hasTokenSecret = true;
                sendButton.setEnabled(false);
                new AccessTokenThread(this).start();
            }
        }
        else if (shareType == 102)
        {
        }
    }
}
