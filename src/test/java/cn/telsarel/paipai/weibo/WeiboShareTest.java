/*
 * Drives a played round to its result card and then through the Tencent and Sina share flows, with
 * a WeiboServer started before each test answering both services. Most tests start with
 * playToResultCard, tap a share button with tapWeibo, approve the login page with authorise when
 * no token is stored, and build ShareActivity from the intent the game started; awaitPost then
 * waits for the server to record the upload. Tencent tokens are put in the app database and Sina
 * ones in the WeiboManager and SinaWeibo singletons, and each pair is also registered in the
 * server's accessTokens map. The signing and error-code tests call OAuthClient and WeiboManager
 * directly instead.
 */
package cn.telsarel.paipai.weibo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.cocos2d.nodes.CCNode;
import org.cocos2d.types.CGPoint;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.telsarel.paipai.layers.PaiPaiLayer;
import cn.telsarel.paipai.weibo.bean.OAuth;
import cn.telsarel.paipai.weibo.bean.QParameter;
import cn.telsarel.paipai.weibo.utils.AccessToken;
import cn.telsarel.paipai.weibo.utils.OAuthClient;
import cn.telsarel.paipai.weibo.utils.PaipaiKey;
import cn.telsarel.paipai.weibo.utils.SinaWeibo;
import cn.telsarel.paipai.weibo.utils.WeiboDialog;
import cn.telsarel.paipaiadb.AppTestBase;
import cn.telsarel.paipaiadb.R;
import standin.WeiboServer;

/** Sharing the result card of a finished round to Tencent and Sina Weibo (stand-in reached as the HTTP proxy). */
public class WeiboShareTest extends AppTestBase {
	/**
	 * Created before each test and stopped after it; tests seed its accessTokens map and read its
	 * posts and rejected collections.
	 */
	WeiboServer weibo;
	/**
	 * The game layer of the current round, set by playToResultCard; field(String) reads from it
	 * and so throws until a round has been opened.
	 */
	PaiPaiLayer game;

	@Before
	public void startWeibo() throws Exception {
		ShadowEnvironment.setExternalStorageState("mounted");
		// The server gets the same Tencent and Sina key and secret pairs that the app reads from
		// PaipaiKey.
		weibo = new WeiboServer(PaipaiKey.QQ_APP_KEY, PaipaiKey.QQ_APP_SECRET, PaipaiKey.SINA_APP_KEY, PaipaiKey.SINA_APP_SECRET);
		weibo.start();
		// as in a fresh process: no Sina authorisation (the singletons outlive app starts within this class)
		WeiboManager.getInstance().loginKey = null;
		WeiboManager.getInstance().loginSecret = null;
		SinaWeibo.getInstance().setAccessToken(null);
	}

	@After
	public void stopWeibo() {
		weibo.stop();
	}

	@Test
	public void firstTencentShareAuthorisesAndPostsCardWithEditedText() throws Exception {
		playToResultCard();
		// Clearing the stored OAuth rows makes the Tencent button open the login dialog instead of
		// the share window.
		db().clearOAuth();
		// The returned bytes are the card as saved at the tap, kept for comparison with the
		// uploaded picture after the file is gone.
		byte[] card = tapWeibo(1);
		authorise();
		Intent i = shadowOf(activity).getNextStartedActivity();
		// The Tencent share window is expected to get type 101; the Sina test below expects 102.
		assertEquals(101, i.getIntExtra("weibo_type", 0));
		// The controller is kept, not just the activity, so the test can drive the window's
		// lifecycle below.
		ActivityController<ShareActivity> window = Robolectric.buildActivity(ShareActivity.class, i).setup();
		ShareActivity share = window.get();
		// The verifier from the approved page is exchanged in the background, so the test waits
		// until a token appears in the database.
		runUntil(() -> db().getOAuthTokens()[0] != null);
		// the user leaves the window and comes back: the used verifier is not exchanged again
		window.pause().stop().restart().start().resume();
		runUntil(() -> share.sendButton.isEnabled());
		// The stored secret is looked up in the server's token map, so token and secret must come
		// from the same exchange.
		assertEquals(weibo.accessTokens.get(db().getOAuthTokens()[0]), db().getOAuthTokens()[1]);
		EditText edit = share.findViewById(R.id.weibo_edit);
		assertTrue(edit.getText().toString().contains(musicName()));
		String text = "拍拍 edited & sent";
		edit.setText(text);
		// The hint shows the characters left out of 140, counted as String.length does; this
		// 16-character text must leave 124.
		assertEquals(String.valueOf(140 - text.length()), ((TextView) share.findViewById(R.id.weibo_hint)).getText().toString());
		share.findViewById(R.id.weibo_btn_right).performClick();
		WeiboServer.Post post = awaitPost("tencent");
		assertEquals("/api/t/add_pic", post.path);
		assertEquals(text, post.text);
		assertArrayEquals(card, post.picture);
		// Deleting the card file and showing the success toast both happen asynchronously, so each
		// is awaited rather than asserted at once.
		runUntil(() -> !new File((String) field("cardPath")).exists());
		runUntil(() -> activity.getString(R.string.share_success).equals(ShadowToast.getTextOfLatestToast()));
		// The server refused no request during the whole flow.
		assertTrue(weibo.rejected.isEmpty());
	}

	@Test
	public void secondTencentShareReusesStoredToken() throws Exception {
		playToResultCard();
		// With a token already stored, the tap must open the share window at once, with no login
		// dialog and with oauth_have_token_secret set true.
		storeTencentToken("at-stored", "ats-stored");
		byte[] card = tapWeibo(1);
		Intent i = shadowOf(activity).getNextStartedActivity();
		assertFalse(ShadowDialog.getLatestDialog() instanceof WeiboDialog);
		assertTrue(i.getBooleanExtra("oauth_have_token_secret", false));
		Robolectric.buildActivity(ShareActivity.class, i).setup().get().findViewById(R.id.weibo_btn_right).performClick();
		WeiboServer.Post post = awaitPost("tencent");
		// The upload carries the stored token, and the database still holds that token afterwards.
		assertEquals("at-stored", post.params.get("oauth_token"));
		assertArrayEquals(card, post.picture);
		assertEquals("at-stored", db().getOAuthTokens()[0]);
	}

	@Test
	public void sinaShareAuthorisesAndUploadsCardThenSyncsTencentShare() throws Exception {
		playToResultCard();
		// Button 0 is Sina; @Before has cleared the Sina authorisation, so the login page shows
		// first.
		byte[] card = tapWeibo(0);
		authorise();
		Intent i = shadowOf(activity).getNextStartedActivity();
		assertEquals(102, i.getIntExtra("weibo_type", 0));
		ShareActivity share = Robolectric.buildActivity(ShareActivity.class, i).setup().get();
		((EditText) share.findViewById(R.id.weibo_edit)).setText("sina text");
		share.findViewById(R.id.weibo_btn_right).performClick();
		WeiboServer.Post post = awaitPost("sina");
		assertEquals("/statuses/upload.json", post.path);
		assertEquals("sina text", post.text);
		assertArrayEquals(card, post.picture);
		runUntil(() -> !new File((String) field("cardPath")).exists());
		runUntil(() -> activity.getString(R.string.share_success).equals(ShadowToast.getTextOfLatestToast()));

		// a Tencent share with "sync to Sina" ticked also posts the text to the authorised Sina account
		storeTencentToken("at-sync", "ats-sync");
		tapWeibo(1);
		share = Robolectric.buildActivity(ShareActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
		// Sina is still authorised from the first half, and the Tencent window is expected to open
		// with sync ticked.
		assertTrue(((CheckBox) share.findViewById(R.id.weibo_sync_checkbox)).isChecked());
		share.findViewById(R.id.weibo_btn_right).performClick();
		awaitPost("tencent");
		// The sync reaches Sina as a text status update, not as a picture upload, so it is found
		// by its path.
		runUntil(() -> weibo.posts.stream().anyMatch(p -> p.path.equals("/statuses/update.json")));
		assertTrue(weibo.rejected.isEmpty());
	}

	@Test
	public void syncBoxTickedAsEachWindowOpensSyncsWhatItShows() throws Exception {
		playToResultCard();
		storeTencentToken("at-box", "ats-box");
		// Sina is authorised straight through the server map and the SinaWeibo singleton, without
		// its login page.
		weibo.accessTokens.put("sina-at", "sina-ats");
		SinaWeibo.getInstance().setAccessToken(new AccessToken("sina-at", "sina-ats"));
		long[] sina = { 1, 1, 2 }; // Sina posts after each of three shares; the second is unticked
		for (int k = 0; k < 3; k++) {
			tapWeibo(1);
			ShareActivity share = Robolectric.buildActivity(ShareActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
			CheckBox box = share.findViewById(R.id.weibo_sync_checkbox);
			assertTrue(box.isChecked());
			// Only the second round is unticked, so its share must add no Sina post; the expected
			// counts run 1, 1, 2.
			if (k == 1)
				box.performClick();
			String text = "share " + k;
			((EditText) share.findViewById(R.id.weibo_edit)).setText(text);
			share.findViewById(R.id.weibo_btn_right).performClick();
			// Each round waits for its own Tencent post by text, since posts from earlier rounds
			// stay in the list.
			runUntil(() -> weibo.posts.stream().anyMatch(p -> p.service.equals("tencent") && p.text.equals(text)));
			// Waiting for at least n Sina posts and then sleeping lets an unwanted extra sync
			// arrive, so the equality check can catch it.
			long n = sina[k];
			runUntil(() -> sinaPosts() >= n);
			Thread.sleep(300); // a sync started beside the Tencent post has arrived by now
			assertEquals(n, sinaPosts());
		}
	}

	@Test
	public void failedTokenExchangeStoresNoToken() throws Exception {
		playToResultCard();
		db().clearOAuth();
		tapWeibo(1);
		authorise();
		// Port 0 picks a free port, and closing the socket at the end of the try leaves nothing
		// listening there, so the proxy points at a dead port.
		try (ServerSocket closed = new ServerSocket(0)) {
			System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort())); // the exchange cannot connect
		}
		ShareActivity share = Robolectric.buildActivity(ShareActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
		// The window still becomes usable after the failed exchange, yet no token may be written.
		runUntil(() -> share.sendButton.isEnabled());
		assertNull(db().getOAuthTokens()[0]);
	}

	/**
	 * The server keeps every post since it started, so this count only grows across the rounds of
	 * a test.
	 */
	long sinaPosts() {
		return weibo.posts.stream().filter(p -> p.service.equals("sina")).count();
	}

	@Test
	public void revokeForgetsAuthorisationSoNextShareAsksAgain() throws Exception {
		playToResultCard();
		storeTencentToken("at-revoke", "ats-revoke");
		tapWeibo(1);
		ShareActivity share = Robolectric.buildActivity(ShareActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
		revoke(share);
		// Revoking Tencent must empty both stored columns and close the share window.
		assertNull(db().getOAuthTokens()[0]);
		assertNull(db().getOAuthTokens()[1]);
		assertTrue(share.isFinishing());
		tapWeibo(1);
		// With nothing stored, the next Tencent tap shows the login dialog again.
		assertTrue(ShadowDialog.getLatestDialog() instanceof WeiboDialog);

		// Sina: while authorised the share window opens directly; after revoking the page asks again
		ShadowDialog.getLatestDialog().dismiss();
		weibo.accessTokens.put("sina-at", "sina-ats");
		// Sina counts as authorised here through the loginKey and loginSecret fields of
		// WeiboManager, matched by the entry just added to the server map.
		WeiboManager.getInstance().loginKey = "sina-at";
		WeiboManager.getInstance().loginSecret = "sina-ats";
		tapWeibo(0);
		Intent i = shadowOf(activity).getNextStartedActivity();
		assertEquals(102, i.getIntExtra("weibo_type", 0));
		revoke(Robolectric.buildActivity(ShareActivity.class, i).setup().get());
		assertNull(SinaWeibo.getInstance().getAccessToken());
		tapWeibo(0);
		// After revoking, the Sina tap starts no activity and shows the login dialog instead.
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertTrue(ShadowDialog.getLatestDialog() instanceof WeiboDialog);
	}

	@Test
	public void signatureFollowsOAuth10HmacSha1() {
		// the worked example of the OAuth 1.0 specification (appendix A.5)
		List<QParameter> params = new ArrayList<>(Arrays.asList(new QParameter("size", "original"),
				new QParameter("oauth_version", "1.0"), new QParameter("oauth_token", "nnpp935s01sl7vtp"),
				new QParameter("oauth_timestamp", "1191242096"), new QParameter("oauth_signature_method", "HMAC-SHA1"),
				new QParameter("oauth_nonce", "kllo9940pd9333jh"), new QParameter("oauth_consumer_key", "dpf43f3p2l4k3l03"),
				new QParameter("file", "vacation.jpg")));
		// The parameters are given unsorted and the method in lower case; the query comes back
		// sorted by name, with oauth_signature appended last.
		String query = new OAuthClient().buildQueryString("http://photos.example.net/photos", "get",
				"kd94hf93k423kf44", "pfkkdhi9sl3r4s00", params);
		assertEquals("file=vacation.jpg&oauth_consumer_key=dpf43f3p2l4k3l03&oauth_nonce=kllo9940pd9333jh"
				+ "&oauth_signature_method=HMAC-SHA1&oauth_timestamp=1191242096&oauth_token=nnpp935s01sl7vtp"
				+ "&oauth_version=1.0&size=original&oauth_signature=tR3%2BTy81lMeYAr%2FFid0kMTYa%2FWM%3D", query);

		// text is percent-encoded per RFC 3986 (space %20, * %2A, ~ kept) before signing
		params = new ArrayList<>(Arrays.asList(new QParameter("content", "拍 a*b~")));
		// Consumer secret "c s" with an empty token secret gives the signing key c%20s&: each
		// secret encoded, then joined with &.
		query = new OAuthClient().buildQueryString("http://open.t.qq.com/api/t/add_pic", "POST", "c s", "", params);
		// The base string encodes the already encoded parameter once more, so %E6 becomes %25E6
		// and %20 becomes %2520.
		String base = "POST&http%3A%2F%2Fopen.t.qq.com%2Fapi%2Ft%2Fadd_pic&content%3D%25E6%258B%258D%2520a%252Ab~";
		// The expected signature comes from the server's own sign and enc helpers, so app and
		// server must sign the same way.
		assertEquals("content=%E6%8B%8D%20a%2Ab~&oauth_signature=" + WeiboServer.enc(WeiboServer.sign(base, "c%20s&")), query);
	}

	@Test
	public void errorResponseCodesThrowAndCode3ClearsToken() {
		startApp();
		WeiboManager manager = WeiboManager.getInstance();
		// Indexed by ret code: code 0 must throw nothing, and codes 1 to 4 must throw their
		// matching error strings.
		String[] messages = {null, activity.getString(R.string.wb_error_code_1), activity.getString(R.string.wb_error_code_2),
				activity.getString(R.string.wb_error_code_3), activity.getString(R.string.wb_error_code_4)};
		// "ret" last, or followed by other fields
		for (String form : new String[] { "{\"data\":null,\"errcode\":0,\"msg\":\"x\",\"ret\":%d}", "{\"ret\":%d,\"msg\":\"x\",\"seqid\":57}" })
			for (int code = 0; code <= 4; code++) {
				// Each pair of form and code starts from a freshly stored token, so a clear by one
				// code cannot carry over to the next.
				storeTencentToken("at-kept", "ats-kept");
				String thrown = null;
				try {
					manager.handleErrorResponse(String.format(form, code));
				} catch (Exception e) {
					thrown = e.getMessage();
				}
				// The form with the code appended labels a failing pair; only code 3 may clear the
				// stored token.
				assertEquals(form + code, messages[code], thrown);
				assertEquals(form + code, code == 3 ? null : "at-kept", db().getOAuthTokens()[0]);
			}
	}

	/** From the main menu: classic list, first song, play it to the end, open the result card. */
	void playToResultCard() {
		startApp();
		game = openClassicSong();
		// The tap is sent only while the database reports a first boot.
		if (db().isFirstBoot(false))
			tap(512, 300);
		// Waits up to 60 simulated seconds, one at a time, and stops early once paipaiButton is
		// set.
		for (int s = 0; s < 60 && field("paipaiButton") == null; s++)
			advance(1000);
		advance(2500);
		tapNode((CCNode) field("paipaiButton"));
		advance(500);
	}

	/** Taps a Weibo button on the result card (0 Sina, 1 Tencent), returns the saved card's bytes. */
	byte[] tapWeibo(int button) throws Exception {
		tapNode(((CCNode) field("weiboBg")).getChildren().get(button));
		// The card is read at once, before advance lets an upload finish and delete the file.
		byte[] card = Files.readAllBytes(new File((String) field("cardPath")).toPath());
		advance(100);
		return card;
	}

	/** The user taps "authorise" on the page shown in the Weibo dialog. */
	void authorise() throws Exception {
		WebView web = findWebView((ViewGroup) ShadowDialog.getLatestDialog().getWindow().getDecorView());
		// The server approves the request in the last loaded URL and returns the callback URL; the
		// WebViewClient must claim it by returning true.
		String callback = weibo.approve(shadowOf(web).getLastLoadedUrl());
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, callback));
		advance(100);
	}

	void revoke(ShareActivity share) {
		share.findViewById(R.id.weibo_btn_revoke).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		advance(100);
	}

	void storeTencentToken(String token, String secret) {
		weibo.accessTokens.put(token, secret);
		OAuth oauth = new OAuth("");
		oauth.setOauthToken(token);
		oauth.setOauthTokenSecret(secret);
		// saveOAuth stores the pair where getOAuthTokens reads it back as token at index 0 and
		// secret at index 1.
		db().saveOAuth(oauth);
	}

	WeiboServer.Post awaitPost(String service) {
		runUntil(() -> weibo.posts.stream().anyMatch(p -> p.service.equals(service)));
		// Returns the first recorded post for the service, the earliest when several have arrived.
		return weibo.posts.stream().filter(p -> p.service.equals(service)).findFirst().get();
	}

	String musicName() {
		return cn.telsarel.paipai.engine.musicmanager.MucicManager.getInstance().getMusicInfo((Boolean) field("isAdvanced"), (Integer) field("levelIndex")).musicName;
	}

	static WebView findWebView(ViewGroup g) {
		for (int i = 0; i < g.getChildCount(); i++) {
			View v = g.getChildAt(i);
			// Depth-first search: a WebView is returned at once, a ViewGroup is searched, any
			// other view is skipped.
			View w = v instanceof WebView ? v : v instanceof ViewGroup ? findWebView((ViewGroup) v) : null;
			if (w != null)
				return (WebView) w;
		}
		// Reached when the tree holds no WebView.
		return null;
	}

	Object field(String name) {
		return field(game, name);
	}

	void tapNode(CCNode n) {
		// The node's centre is converted to world space, the GL space with origin lower left that
		// tap expects.
		CGPoint p = n.convertToWorldSpace(n.getContentSize().width / 2, n.getContentSize().height / 2);
		tap(p.x, p.y);
	}
}
