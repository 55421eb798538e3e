// Stand-in for the cocos2d engine (org.cocos2d): plain replacement, not the engine itself.
package org.cocos2d.nodes;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import android.util.Log;

import org.cocos2d.opengl.CCTexture2D;

public class CCTextureCache {
	private static final CCTextureCache instance = new CCTextureCache();
	private final HashMap<String, CCTexture2D> textures = new HashMap<String, CCTexture2D>();

	public static CCTextureCache sharedTextureCache() {
		return instance;
	}

	/** Reads the PNG header of the asset for its pixel size; null when the asset cannot be read. */
	public synchronized CCTexture2D addImage(String path) {
		CCTexture2D tex = textures.get(path);
		if (tex != null)
			return tex;
		byte[] head = new byte[24];
		try {
			InputStream in = CCDirector.theApp.getAssets().open(path);
			try {
				new DataInputStream(in).readFully(head);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			Log.w("CCTextureCache", "cannot read image " + path + ": " + e);
			return null;
		}
		if (head[1] != 'P' || head[2] != 'N' || head[3] != 'G') {
			Log.w("CCTextureCache", "not a PNG image: " + path);
			return null;
		}
		// Only the size is kept; cocos2d decodes and uploads the whole image.
		tex = new CCTexture2D(be32(head, 16), be32(head, 20));
		textures.put(path, tex);
		return tex;
	}

	private static int be32(byte[] b, int off) {
		return (b[off] & 0xff) << 24 | (b[off + 1] & 0xff) << 16 | (b[off + 2] & 0xff) << 8 | (b[off + 3] & 0xff);
	}
}
