/*
 * Exercises the main menu's side panels, the feedback form, the text edit box, the play-time clock
 * and back-key navigation. Nodes are found through reflection on MainLayer fields and tapped
 * through tapNode, which runs 0.4 s after each tap so the 0.3 s slides finish before positions are
 * read. Robolectric's main looper supplies idle time, and its shadow activity records the intents
 * started.
 */
package cn.telsarel.paipai.layers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.EditText;

import java.time.Duration;
import java.util.List;

import org.cocos2d.nodes.CCNode;
import org.cocos2d.types.CGRect;
import org.json.simple.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import cn.telsarel.paipai.R;
import cn.telsarel.paipai.nodes.CCEditBox;
import cn.telsarel.paipai.utils.GameTimeUtils;
import cn.telsarel.paipaiadb.AppTestBase;

public class MainMenuTest extends AppTestBase {

	/** Taps the centre of a node as it shows on screen and lets its 0.3 s move finish. */
	void tapNode(CCNode n) {
		CGRect r = n.getScreenBoundingBox();
		tap(r.origin.x + r.size.width / 2, r.origin.y + r.size.height / 2);
		advance(400);
	}

	void idle(long seconds) {
		// Advances the main looper's clock, so per-second ticks run without real waiting.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	static String browsed(Intent i) {
		// A link must target the stock browser package; the data string is the address it opens.
		assertEquals("com.android.browser", i.getComponent().getPackageName());
		return i.getDataString();
	}

	@Test
	public void morePanelOpensLinksToBothMarketsAndCloses() throws Exception {
		startApp();
		MainLayer m = (MainLayer) layer();
		CCNode panel = (CCNode) field(m, "morePanel");
		float restX = panel.getPosition().x;
		tapNode((CCNode) field(m, "moreButton"));
		assertTrue(m.moreShown);
		// A shown panel slides to x 512, and restX is where it sits while hidden.
		assertEquals(512, panel.getPosition().x, 1);
		List<CCNode> items = panel.getChildren(); // draw icon, paint icon, more button, back
		tapNode(items.get(0));
		assertEquals("https://market.android.com/details?id=com.example.babydraw_1024x600",
				browsed(shadowOf(activity).getNextStartedActivity()));
		tapNode(items.get(1));
		assertEquals("https://market.android.com/details?id=com.example.babypaint",
				browsed(shadowOf(activity).getNextStartedActivity()));
		// Exactly two intents were started, one for each tap.
		assertNull(shadowOf(activity).getNextStartedActivity());
		// Without the stock browser the links open nothing and the game goes on.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		tapNode(items.get(0));
		tapNode(items.get(1));
		assertNull(shadowOf(activity).getNextStartedActivity());
		// Item 3 is the panel's back button.
		tapNode(items.get(3));
		assertFalse(m.moreShown);
		assertEquals(restX, panel.getPosition().x, 1);

		// Only one panel at a time: "about" does not open over "more"; the untaken touch closes "more".
		tapNode((CCNode) field(m, "moreButton"));
		tapNode((CCNode) field(m, "aboutButton"));
		assertFalse(m.aboutShown);
		assertFalse(m.moreShown);
		assertEquals(restX, panel.getPosition().x, 1);
	}

	@Test
	public void aboutPanelOpensAndClosesByItsBackOrAnUntakenTouch() throws Exception {
		startApp();
		MainLayer m = (MainLayer) layer();
		CCNode panel = (CCNode) field(m, "aboutPanel");
		float restX = panel.getPosition().x;
		CCNode about = (CCNode) field(m, "aboutButton");
		tapNode(about);
		assertTrue(m.aboutShown);
		assertEquals(512, panel.getPosition().x, 1);
		tapNode(panel.getChildren().get(1));
		assertFalse(m.aboutShown);
		assertEquals(restX, panel.getPosition().x, 1);

		tapNode(about);
		// A tap at (512, 560) that no panel item takes closes the about panel.
		tap(512, 560);
		advance(400);
		assertFalse(m.aboutShown);
		assertEquals(restX, panel.getPosition().x, 1);
	}

	/** Taps the box, types into the Android dialog and presses the given button. */
	static AlertDialog type(MainMenuTest t, CCNode box, String text, int button) {
		t.tapNode(box);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(d.isShowing());
		((EditText) d.findViewById(R.id.MyEditText)).setText(text);
		// Button 0 leaves the dialog open so the caller can inspect it first.
		if (button != 0) {
			d.getButton(button).performClick();
			t.advance(50);
		}
		return d;
	}

	@Test
	public void feedbackPanelSendsTypedTextToTheServerAndBackSendsNothing() throws Exception {
		startApp();
		MainLayer m = (MainLayer) layer();
		CCNode panel = (CCNode) field(m, "feedbackLayer");
		CCNode face = (CCNode) field(m, "feedbackFaceButton");
		tapNode(face);
		// The feedback panel opens by scaling to 1 and pauses the menu while it is shown.
		assertEquals(1, panel.getScale(), 0.01);
		assertTrue((Boolean) field(m, "feedbackPaused"));
		List<CCNode> items = panel.getChildren(); // content, contact, back, submit
		type(this, items.get(0), "  more songs  ", DialogInterface.BUTTON_POSITIVE);
		// Back closes the panel without sending the typed content.
		tapNode(items.get(2));
		assertEquals(0, panel.getScale(), 0.01);
		assertFalse((Boolean) field(m, "feedbackPaused"));

		tapNode(face);
		type(this, items.get(1), "qq 12345", DialogInterface.BUTTON_POSITIVE);
		tapNode(items.get(3));
		assertEquals(0, panel.getScale(), 0.01);
		assertFalse((Boolean) field(m, "feedbackPaused"));
		// Waits for the sent request, then 300 ms more, to make sure only one arrives, so the
		// earlier back tap sent nothing.
		runUntil(() -> !server.feedbacks.isEmpty());
		Thread.sleep(300);
		assertEquals(1, server.feedbacks.size());
		JSONObject sent = server.feedbacks.get(0);
		assertEquals("user_feedback", sent.get("request_name"));
		JSONObject info = (JSONObject) sent.get("request_info");
		// The content was trimmed before sending: the two spaces on each side are gone.
		assertEquals("more songs", info.get("feedback"));
		assertEquals("qq 12345", info.get("email"));
		// The sent text is cleared, so the next opening starts from the default text.
		assertEquals("", ((CCEditBox) items.get(0)).getText());
	}

	@Test
	public void editBoxTrimsRestoresDefaultOnBlankKeepsOldOnCancelAndLimitsLength() {
		startApp();
		MainLayer m = (MainLayer) layer();
		// The box holds at most 5 characters, with def as its default text and name as its dialog
		// title.
		CCEditBox box = CCEditBox.create2("mail_edit_bg.png", "mail_edit_bg.png", 5, 1, "def", "name");
		box.setPosition(512, 420);
		m.addChild(box, 3);
		AlertDialog d = type(this, box, " ab ", DialogInterface.BUTTON_POSITIVE);
		assertEquals("name", String.valueOf(shadowOf(d).getTitle()));
		assertEquals("ab", box.getText());
		// Cancel keeps the earlier value, ab.
		type(this, box, "xyz", DialogInterface.BUTTON_NEGATIVE);
		assertEquals("ab", box.getText());
		// With no button pressed yet, the field already holds only 5 of the 9 digits.
		d = type(this, box, "123456789", 0);
		assertEquals("12345", ((EditText) d.findViewById(R.id.MyEditText)).getText().toString());
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		advance(50);
		assertEquals("12345", box.getText());
		// Input that is blank after trimming restores the default, def.
		type(this, box, "   ", DialogInterface.BUTTON_POSITIVE);
		assertEquals("def", box.getText());
	}

	@Test
	public void playTimeCountsInFrontStopsOnPauseAndIsStoredEncryptedForTheNextStart() {
		startApp();
		long t0 = GameTimeUtils.elapsedSeconds;
		idle(5);
		// 5 idle seconds in front add 5; the 4 paused seconds add nothing; resuming counts 1 at
		// once plus 2 more, giving t0 + 8.
		assertEquals(t0 + 5, GameTimeUtils.elapsedSeconds);
		controller.pause();
		idle(4);
		assertEquals(t0 + 5, GameTimeUtils.elapsedSeconds);
		controller.resume();
		idle(2);
		long total = t0 + 8; // resuming, like starting, counts its first second at once
		assertEquals(total, GameTimeUtils.elapsedSeconds);
		controller.pause().stop().destroy();
		assertEquals(total, db().getGameTime());
		String stored = activity.getSharedPreferences("cn.telsarel.paipai.k.a", 0).getString("_key_game_time", "");
		// The stored string must not contain the plain decimal total.
		assertFalse(stored.contains(String.valueOf(total)));

		long before = SystemClock.uptimeMillis();
		startApp();
		// One tick for each whole second of startup, plus the one counted at start, bounds how far
		// the restored clock can have run.
		long ticks = (SystemClock.uptimeMillis() - before) / 1000 + 1;
		assertTrue(GameTimeUtils.elapsedSeconds >= total && GameTimeUtils.elapsedSeconds <= total + ticks);
	}

	@Test
	public void backReturnsFromListAndAchievementsAndOnTheMenuSavesPlayTimeAndExits() throws Exception {
		startApp();
		tapNode(((MainLayer) layer()).beatButtonLeft);
		// These waits pair state 1 with the list, 3 with the achievement screen and 0 with the
		// main menu.
		runUntil(() -> SceneManager.getInstance().getState() == 1 && layer() instanceof ListLayer);
		activity.onBackPressed();
		runUntil(() -> SceneManager.getInstance().getState() == 0 && layer() instanceof MainLayer);
		tapNode((CCNode) field(layer(), "achievementButton"));
		runUntil(() -> SceneManager.getInstance().getState() == 3 && layer() instanceof AchieveLayer);
		activity.onBackPressed();
		runUntil(() -> SceneManager.getInstance().getState() == 0 && layer() instanceof MainLayer);

		long played = GameTimeUtils.elapsedSeconds;
		assertTrue(played > 0);
		// Back on the menu must exit, saving exactly the time the clock showed just before.
		assertExits(() -> activity.onBackPressed());
		assertEquals(played, db().getGameTime());
		assertTrue(activity.isFinishing());
	}
}
