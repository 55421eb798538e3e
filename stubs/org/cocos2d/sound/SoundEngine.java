// Stand-in for the cocos2d engine (org.cocos2d): plain replacement, not the engine itself.
package org.cocos2d.sound;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.HashSet;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

/**
 * Plays no audio. The current music has a clock: its position advances with
 * SystemClock.uptimeMillis() while it plays, wraps when looping and stops at the end otherwise;
 * its duration is the length of the raw PCM WAV resource.
 */
public class SoundEngine {
	private static final SoundEngine instance = new SoundEngine();

	private static class Music {
		int duration;
		boolean loop, playing;
		long position, since;

		int position() {
			long p = position + (playing ? SystemClock.uptimeMillis() - since : 0);
			if (duration <= 0)
				return 0;
			return (int) (loop ? p % duration : Math.min(p, duration));
		}

		void pause() {
			position = position();
			playing = false;
		}
	}

	private final HashMap<Integer, Music> sounds = new HashMap<Integer, Music>();
	private final HashSet<Integer> effects = new HashSet<Integer>();
	private int current = -1;
	private boolean muted;

	public static SoundEngine sharedEngine() {
		return instance;
	}

	/** Makes resId the current music; a paused one goes on from where it stopped. */
	public synchronized void playSound(Context ctx, int resId, boolean loop) {
		Music old = sounds.get(current);
		if (old != null && current != resId && old.playing)
			old.pause();
		Music m = sounds.get(resId);
		if (m == null) {
			m = new Music();
			// The duration is read from the WAV header, so a resource in another format gives 0,
			// unlike the engine, whose media player reports the length of any format it can play.
			m.duration = wavDuration(ctx, resId);
			sounds.put(resId, m);
		}
		if (!m.loop && m.position() >= m.duration)
			m.position = 0;
		current = resId;
		m.loop = loop;
		if (!m.playing) {
			m.playing = true;
			m.since = SystemClock.uptimeMillis();
		}
	}

	public synchronized int getCurrentSoundDuration() {
		Music m = sounds.get(current);
		return m == null ? 0 : m.duration;
	}

	public synchronized int getCurrentSoundPosition() {
		Music m = sounds.get(current);
		return m == null ? 0 : m.position();
	}

	public synchronized void pauseSound() {
		Music m = sounds.get(current);
		if (m != null && m.playing)
			m.pause();
	}

	public synchronized void resumeSound() {
		Music m = sounds.get(current);
		if (m != null && !m.playing) {
			m.playing = true;
			m.since = SystemClock.uptimeMillis();
		}
	}

	public synchronized void realesSound(int resId) {
		sounds.remove(resId);
	}

	public synchronized void realesAllSounds() {
		sounds.clear();
	}

	public synchronized void preloadEffect(Context ctx, int resId) {
		if (!effects.contains(resId)) {
			try {
				ctx.getResources().openRawResource(resId).close();
				effects.add(resId);
			} catch (Exception e) {
				Log.e("SoundEngine", "cannot load effect " + resId + ": " + e);
			}
		}
	}

	/**
	 * Plays nothing: the resource is only opened once and recorded, unlike the engine, which plays
	 * the effect.
	 */
	public void playEffect(Context ctx, int resId) {
		preloadEffect(ctx, resId);
	}

	/**
	 * Only sets a flag that nothing reads, unlike the engine, where muting silences playback.
	 */
	public synchronized void mute() {
		muted = true;
	}

	public synchronized void unmute() {
		muted = false;
	}

	/** Length in ms of a PCM WAV (RIFF) resource: data chunk size * 1000 / byte rate. */
	private static int wavDuration(Context ctx, int resId) {
		try {
			InputStream raw = ctx.getResources().openRawResource(resId);
			try {
				DataInputStream in = new DataInputStream(raw);
				byte[] id = new byte[4];
				in.readFully(id);
				if (!"RIFF".equals(new String(id, "US-ASCII")))
					throw new IOException("not a RIFF file");
				in.readFully(new byte[8]);
				long byteRate = 0;
				while (true) {
					in.readFully(id);
					long size = Integer.reverseBytes(in.readInt()) & 0xffffffffL;
					String chunk = new String(id, "US-ASCII");
					if (chunk.equals("fmt ")) {
						byte[] fmt = new byte[(int) size];
						in.readFully(fmt);
						byteRate = (fmt[8] & 0xff) | (fmt[9] & 0xff) << 8 | (fmt[10] & 0xff) << 16 | (long) (fmt[11] & 0xff) << 24;
					} else if (chunk.equals("data")) {
						if (byteRate == 0)
							throw new IOException("no fmt chunk before data");
						return (int) (size * 1000 / byteRate);
					} else {
						in.readFully(new byte[(int) size]);
					}
					if ((size & 1) != 0)
						in.readByte();
				}
			} finally {
				raw.close();
			}
		} catch (Exception e) {
			Log.e("SoundEngine", "cannot read sound " + resId + ": " + e);
			return 0;
		}
	}
}
