package cn.telsarel.paipaiadb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Field;
import java.security.Permission;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCNode;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import cn.telsarel.paipai.db.CustomDbHelper;
import cn.telsarel.paipai.layers.ListLayer;
import cn.telsarel.paipai.layers.MainLayer;
import cn.telsarel.paipai.layers.PaiPaiLayer;
import cn.telsarel.paipai.layers.SceneManager;
import standin.GameServer;

/** Starts the app as a user does, on a 1024x600 landscape tablet, with the game's server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h600dp-land-mdpi")
public abstract class AppTestBase {
	protected GameServer server;
	protected ActivityController<MainActivity> controller;
	protected MainActivity activity;

	@Before
	public void startServer() throws Exception {
		server = GameServer.start();
		// The app reads the server address from this preferences entry, so it is written before
		// any start to route the check-in here.
		RuntimeEnvironment.getApplication().getSharedPreferences("cn.telsarel.paipai.k.a", 0).edit()
				.putString("_key_current_ip", server.address()).commit();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Launches MainActivity and runs the looper until the main menu shows. */
	protected MainActivity startApp() {
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		runUntil(() -> SceneManager.getInstance().getState() == 0 && layer() instanceof MainLayer);
		return activity;
	}

	/** From the main menu: the left drum opens the classic list, a tap on the centred card starts song 1. */
	protected PaiPaiLayer openClassicSong() {
		tap(256, 180);
		runUntil(() -> layer() instanceof ListLayer);
		advance(500);
		tap(512, 320);
		runUntil(() -> layer() instanceof PaiPaiLayer);
		return (PaiPaiLayer) layer();
	}

	/** Advances the game clock by ms, frame by frame. */
	protected void advance(long ms) {
		// Each step is one 16 ms frame and ms rounds up to whole frames: 100 ms runs 7 frames, 112
		// ms.
		for (long t = 0; t < ms; t += 16)
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
	}

	/** Runs frames until cond holds; background threads (preload, network) get real time. */
	protected void runUntil(BooleanSupplier cond) {
		// The 20 s limit is wall time, not game time, since background threads run on real time.
		long end = System.currentTimeMillis() + 20000;
		while (!cond.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				fail("timed out");
			advance(16);
			try {
				// The short sleep lets those threads progress between frames.
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** A field of o or of its superclasses, whatever its access. */
	protected static Object field(Object o, String name) {
		// Subclasses are searched first, so a field hides a same-named one higher up;
		// NoSuchFieldException just moves on to the superclass.
		for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass())
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(o);
			} catch (NoSuchFieldException e) {
			} catch (IllegalAccessException e) {
				throw new AssertionError(e);
			}
		throw new AssertionError("no field " + name);
	}

	/** The top layer of the running scene. */
	protected static CCNode layer() {
		CCNode scene = (CCNode) field(CCDirector.sharedDirector(), "runningScene");
		// null before any scene runs or while it has no children; only the first child counts as
		// the layer.
		return scene == null || scene.getChildren().isEmpty() ? null : scene.getChildren().get(0);
	}

	/** A finger down and up at (x, y) in the game's GL coordinates (origin lower left). */
	protected void tap(float x, float y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
	}

	protected void touch(int action, float x, float y) {
		// Assumes the GL view is the first child of the content root's first child.
		View root = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		View gl = ((ViewGroup) root).getChildAt(0);
		long now = SystemClock.uptimeMillis();
		// Android y grows downward, so GL y is flipped against the window height: y 180 on a
		// 600-high window becomes 420.
		MotionEvent e = MotionEvent.obtain(now, now, action, x, CCDirector.sharedDirector().winSize().height - y, 0);
		gl.dispatchTouchEvent(e);
		e.recycle();
	}

	protected static CustomDbHelper db() {
		return CustomDbHelper.getInstance();
	}

	/** Runs r, which must end the app with System.exit(0); the exit is stopped so that the test JVM lives on. */
	protected static void assertExits(Runnable r) {
		SecurityManager old = System.getSecurityManager();
		// Every other permission is allowed, so only the exit is stopped.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			r.run();
			// fail throws AssertionError, which this catch does not take, so a missing exit is
			// reported.
			fail("no exit");
		} catch (SecurityException e) {
			assertEquals("exit 0", e.getMessage());
		} finally {
			// Restored even on failure so that later tests run under the previous manager.
			System.setSecurityManager(old);
		}
	}
}
