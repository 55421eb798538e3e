/*
 * Covers the start-up check-in and the update it can offer, against the GameServer created for
 * each test. The server is set up before startApp, so its first reply already carries an update
 * offer, a new address or a failing ret. The tests then follow the dialog, download and install
 * intent, or check that nothing changed. One test drives DownLoadFile directly, and
 * forcedUpdateNotNowExits uses assertExits to catch the exit.
 */
package cn.telsarel.paipaiadb;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.json.simple.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import cn.telsarel.paipai.update.DownLoadFile;
import cn.telsarel.paipai.utils.FileUtils;
import standin.GameServer;

public class CheckInTest extends AppTestBase {

	/** The update dialog with the offered change log as its title, once it shows. */
	private AlertDialog updateDialog(String msg) {
		// Alerts with other titles are passed over until one titled with the change log shows.
		runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& msg.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
		AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dlg.isShowing());
		return dlg;
	}

	/** Gives the check-in thread time to handle the reply and the delayed dialog time to show. */
	private void settle() throws InterruptedException {
		// 30 rounds of 200 ms game time and 50 ms real sleep: 6 s of game time and at least 1.5 s
		// of wall time.
		for (int i = 0; i < 30; i++) {
			advance(200);
			Thread.sleep(50);
		}
	}

	@Test
	public void checkInSendsDeviceInfoAndOfferedUpdateIsDownloadedAndInstalled() throws Exception {
		byte[] apk = new byte[100_000];
		// A varied byte pattern rather than zeros, so the final comparison can notice misplaced or
		// missing data.
		for (int i = 0; i < apk.length; i++)
			apk[i] = (byte) (i * 31 + i / 977);
		// Offered before startApp, so the first check-in reply already carries the update.
		server.offerUpdate(1, apk, "new songs");
		startApp();
		runUntil(() -> !server.checkIns.isEmpty());
		JSONObject checkIn = server.checkIns.get(0);
		assertEquals("checkin", checkIn.get("request_name"));
		// json-simple parses whole numbers as Long, hence 1L, 1024L and 600L.
		assertEquals(1L, checkIn.get("channel"));
		JSONObject device = (JSONObject) ((JSONObject) checkIn.get("request_info")).get("device_info");
		assertEquals("ADR", device.get("system_name"));
		// The size reported must match the 1024x600 configuration of the test base.
		assertEquals(1024L, device.get("screen_width"));
		assertEquals(600L, device.get("screen_height"));

		AlertDialog dlg = updateDialog("new songs");
		dlg.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		runUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent install = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The install intent must point at update.apk in the download directory and hold exactly
		// the served bytes.
		File file = new File(install.getData().getPath());
		assertEquals(new File(FileUtils.getDownloadDir(), "update.apk"), file);
		assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
	}

	@Test
	public void segmentedDownloadOverSlowLinkKeepsEveryByte() throws Exception {
		byte[] apk = new byte[10_000];
		for (int i = 0; i < apk.length; i++)
			apk[i] = (byte) (i * 31 + i / 977 + 1);
		server.updateFile = apk;
		// The 10 000 bytes are served in pieces of 1000.
		server.piece = 1000;
		String path = Files.createTempDirectory("update").resolve("update.apk").toString();
		CompletableFuture<String> done = new CompletableFuture<String>();
		DownLoadFile download = new DownLoadFile(server.updateUrl(), path, 2);
		// Success completes the future with the path and failure with null, so a failed download
		// shows as a mismatch rather than a timeout.
		download.setListener(new DownLoadFile.DownLoadListener() {
			public void onDownloadComplete(String filePath) { done.complete(filePath); }
			public void onDownloadFailed() { done.complete(null); }
		});
		download.start();
		// A download that neither completes nor fails within 20 seconds ends the test with a
		// TimeoutException.
		assertEquals(path, done.get(20, TimeUnit.SECONDS));
		assertArrayEquals(apk, Files.readAllBytes(new File(path).toPath()));
	}

	@Test
	public void replyMovingTheServerIsStoredAndUsedNextStart() throws Exception {
		GameServer moved = GameServer.start();
		try {
			// The first reply names the second server as the new address.
			server.movedIp = moved.address();
			startApp();
			runUntil(() -> moved.address().equals(db().getCurrentIp()));
			controller.pause().stop().destroy();
			startApp();
			runUntil(() -> !moved.checkIns.isEmpty());
			// After the restart only the moved server gets check-ins; the original keeps its
			// single one from the first start.
			assertEquals(1, server.checkIns.size());
		} finally {
			// The base class stops only its own server, so this one is stopped here even when an
			// assertion fails.
			moved.stop();
		}
	}

	@Test
	public void replyWithFailedRetChangesNothing() throws Exception {
		// A failing ret means neither the new address nor the forced update in the same reply may
		// take effect.
		server.ret = "101";
		server.movedIp = "127.0.0.1:9";
		server.offerUpdate(2, new byte[10], "forced");
		startApp();
		runUntil(() -> !server.checkIns.isEmpty());
		// Nothing is expected to change, so there is no event to wait for; settle gives the reply
		// time to be handled.
		settle();
		assertEquals(server.address(), db().getCurrentIp());
		AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
		// Either no alert has shown or the latest one is not the forced update.
		assertTrue(dlg == null || !"forced".equals(String.valueOf(shadowOf(dlg).getTitle())));
	}

	@Test
	public void failedDownloadShowsToast() {
		server.offerUpdate(1, new byte[10], "missing");
		startApp();
		AlertDialog dlg = updateDialog("missing");
		// Renaming the file after the dialog shows makes the download started by OK fail.
		server.updateName = "gone.apk";
		dlg.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		String failed = activity.getString(R.string.download_failed);
		runUntil(() -> failed.equals(ShadowToast.getTextOfLatestToast()));
		// No install activity may start after the failure.
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void forcedUpdateNotNowExits() {
		server.offerUpdate(2, new byte[10], "forced");
		startApp();
		AlertDialog dlg = updateDialog("forced");
		// Declining a forced update must exit with code 0; idle() runs the main looper so that a
		// posted exit also happens inside assertExits.
		assertExits(() -> {
			dlg.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
		});
	}
}
