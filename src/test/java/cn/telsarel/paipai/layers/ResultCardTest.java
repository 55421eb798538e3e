/*
 * Drives a classic round with no hits to its end, then checks the result card that the end
 * screen's card button opens. The card's texture follows the player's achievement tier, and it
 * carries the song label, a land label and the round's score. The back button removes the card.
 * The album button saves the card as a PNG only when external storage is mounted. Robolectric's
 * ShadowEnvironment switches the storage state between the two album taps, and ShadowToast reads
 * the refusal message.
 */
package cn.telsarel.paipai.layers;

import static org.junit.Assert.*;
import static cn.telsarel.paipai.layers.RoundResultsTest.shows;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import android.os.Environment;

import org.cocos2d.nodes.CCLabelAtlas;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.nodes.CCTextureCache;
import org.cocos2d.types.CGRect;
import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.telsarel.paipai.engine.achievement.AchievementManager;
import cn.telsarel.paipaiadb.AppTestBase;

/** The result card after a round (issue 6, job 6): shown, hidden, saved to the album. */
public class ResultCardTest extends AppTestBase {

	/**
	 * Taps the centre of the node's on-screen box, then runs 300 ms so the tap's effect has
	 * happened before the next assertion.
	 */
	void tapOn(CCNode n) {
		CGRect r = n.getScreenBoundingBox();
		tap(r.origin.x + r.size.width / 2, r.origin.y + r.size.height / 2);
		advance(300);
	}

	@Test
	public void cardShowsHidesAndSavesToAlbumWhenStorageIsThere() throws IOException {
		startApp();
		PaiPaiLayer g = openClassicSong();
		if (db().isFirstBoot(false))
			tap(100, 550);
		advance(40000); // a round without a hit
		// The card button is tapped only after it accepts touches, which happens some time after
		// the round's last note.
		runUntil(() -> g.paipaiButton != null && g.paipaiButton.getIsTouchable());

		tapOn(g.paipaiButton);
		assertNotNull(g.cardSprite);
		assertSame(g, g.cardSprite.getParent());
		// The card image name is built from the first element of levelOf for the stored
		// achievement points, so tier 2 expects card2.png.
		int tier = AchievementManager.levelOf(db().getAchievePoint())[0];
		// addImage returns the already cached texture for a name, so assertSame compares the
		// sprite's texture by identity.
		assertSame(CCTextureCache.sharedTextureCache().addImage("card" + tier + ".png"), g.cardSprite.getTexture());
		assertTrue(shows(g.cardSprite, "musiclabel.png"));
		assertTrue(shows(g.cardSprite, "label_land/1.png"));
		boolean scoreShown = false;
		for (CCNode n : g.cardSprite.getChildren())
			scoreShown |= n instanceof CCLabelAtlas && String.valueOf(g.score).equals(field(n, "string"));
		assertTrue(scoreShown);

		tapOn(g.backButton);
		assertNull(g.cardSprite);
		tapOn(g.paipaiButton);
		assertNotNull(g.cardSprite);

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		tapOn(g.albumButton);
		assertEquals("请插入存储卡", ShadowToast.getTextOfLatestToast());
		// With no storage the save is refused with a toast, and the button stays touchable so the
		// player can try again.
		assertTrue(g.albumButton.getIsTouchable());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		tapOn(g.albumButton);
		File png = new File(g.cardPath);
		// The saved file must sit in the PaiPaiCard folder of external storage, and its first four
		// bytes must be the PNG signature.
		assertEquals(new File(Environment.getExternalStorageDirectory(), "PaiPaiCard"), png.getParentFile());
		byte[] head = new byte[4];
		try (FileInputStream in = new FileInputStream(png)) {
			assertEquals(4, in.read(head));
		}
		assertArrayEquals(new byte[] { (byte) 0x89, 'P', 'N', 'G' }, head);
		// After a successful save the button is disabled and shows the album_done image as its
		// disabled sprite.
		assertFalse(g.albumButton.getIsTouchable());
		assertSame(CCTextureCache.sharedTextureCache().addImage("album_done.png"), ((CCSprite) field(g.albumButton, "disableSprite")).getTexture());
	}
}
