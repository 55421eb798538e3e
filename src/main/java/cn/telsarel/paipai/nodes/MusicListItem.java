/*
 * Song cell for the selection list: a button sprite showing the difficulty and song artwork, an
 * optional rank number, and a high-score panel. The panel appears only while the cell is selected
 * and the score is nonzero. Selecting the cell plays the song's sound. A touch that ends on a
 * selected cell near the screen centre starts the versus or normal game through SceneManager,
 * using the level chosen in AppEngine.
 */
package cn.telsarel.paipai.nodes;

import android.view.MotionEvent;

import cn.telsarel.paipai.engine.AppEngine;
import cn.telsarel.paipai.engine.musicmanager.MusicInfo;
import cn.telsarel.paipai.layers.ListLayer;
import cn.telsarel.paipai.layers.SceneManager;

import java.io.File;

import org.cocos2d.nodes.ButtonSprite;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCLabel;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.sound.SoundEngine;
import org.cocos2d.types.ccColor3B;

public class MusicListItem extends ButtonSprite{

	private boolean selected = false;
	/**
	 * Indexed by musicId - 1, so only ids 1 to 37 have an image here.
	 */
	private String[] itemImages = new String[]{
			"item1.png",
			"item2.png",
			"item3.png",
			"item4.png",
			"item5.png",
			"item6.png",
			"item7.png",
			"item8.png",
			"item9.png",
			"item10.png",
			"item11.png",
			"item12.png",
			"item13.png",
			"item14.png",
			"item15.png",
			"item16.png",
			"item17.png",
			"item18.png",
			"item19.png",
			"item20.png",
			"item21.png",
			"item22.png",
			"item23.png",
			"item24.png",
			"item25.png",
			"item26.png",
			"item27.png",
			"item28.png",
			"item29.png",
			"item30.png",
			"item31.png",
			"item32.png",
			"item33.png",
			"item34.png",
			"item35.png",
			"item36.png",
			"item37.png",
	};
	private float width;
	private float height;
	private CCLabel indexLabel;
	private float touchDownX;
	private float touchUpX;
	private MusicInfo musicInfo;
	private CCSprite highscoreSprite;
	private CCLabel scoreLabel;
	
	public MusicListItem(MusicInfo musicInfo) {
		super("list_bg.png","list_bg_sel.png");
		this.musicInfo = musicInfo;
		width = getContentSizeRef().width;
		height = getContentSizeRef().height;
		// The difficulty image is anchored top-right and the song art top-left; they sit 5 px
		// either side of the centre, 160 px below the top.
		CCSprite difficultySprite = CCSprite.sprite(
				"listimages"+File.separator+getDifficultyImage(musicInfo.difficulty));
		difficultySprite.setAnchorPoint(1, 1);
		difficultySprite.setPosition(width/2-5,height-160);
		CCSprite musicSprite = CCSprite.sprite(
				"listimages"+File.separator+itemImages[musicInfo.musicId-1]);
		
		musicSprite.setAnchorPoint(0, 1);
		musicSprite.setPosition(width/2+5,height-160);
		// Hidden until setSelected(true). It holds the caption, the score text and, for all-combo
		// songs, a perfect badge in its top-right corner.
		highscoreSprite = CCSprite.sprite("listimages"+File.separator+"highscore_bg.png");
		highscoreSprite.setPosition(width/2, height-360);
		highscoreSprite.setVisible(false);
		CCSprite textSprite = CCSprite.sprite("listimages"+File.separator+"highscore.png");
		textSprite.setPosition(highscoreSprite.getContentSize().width/3, 2*highscoreSprite.getContentSize().height/3-5);
		highscoreSprite.addChild(textSprite);
		// The score text is set once here, so later changes to highScore do not appear on the
		// panel.
		scoreLabel = CCLabel.makeLabel(""+musicInfo.highScore, "DroidSans", 20);
		scoreLabel.setColor(ccColor3B.ccBLACK);
		scoreLabel.setPosition(highscoreSprite.getContentSize().width/2, highscoreSprite.getContentSize().height/3-5);
		highscoreSprite.addChild(scoreLabel);
		if(musicInfo.isAllCombo()){
			CCSprite allcomboSprite = CCSprite.sprite("listimages"+File.separator+"perfect.png");
			allcomboSprite.setAnchorPoint(1, 1);
			allcomboSprite.setPosition(highscoreSprite.getContentSize().width,highscoreSprite.getContentSize().height);
			highscoreSprite.addChild(allcomboSprite);
		}
		addChild(difficultySprite);
		addChild(musicSprite);
		addChild(highscoreSprite);
	}

	/**
	 * Maps difficulty 1 to 10 to the matching diff image; any other value falls back to diff1.png.
	 */
	private String getDifficultyImage(int difficulty) {
		String imageName;
		switch (difficulty){
		case 1:
			imageName = "diff1.png";
			break;
		case 2:
			imageName = "diff2.png";
			break;
		case 3:
			imageName = "diff3.png";
			break;
		case 4:
			imageName = "diff4.png";
			break;
		case 5:
			imageName = "diff5.png";
			break;
		case 6:
			imageName = "diff6.png";
			break;
		case 7:
			imageName = "diff7.png";
			break;
		case 8:
			imageName = "diff8.png";
			break;
		case 9:
			imageName = "diff9.png";
			break;
		case 10:
			imageName = "diff10.png";
			break;
		default:
			imageName = "diff1.png";
			break;
		}
		return imageName;
	}

	/**
	 * Each call adds a new label, and the field keeps only the latest one.
	 */
	public void setRankLabel(int index){
		indexLabel = CCLabel.makeLabel(""+index, "DroidSans", 35);
		indexLabel.setColor(ccColor3B.ccBLACK);
		indexLabel.setPosition(width/2, height-40);
		addChild(indexLabel);
	}

	/**
	 * Selecting releases all loaded sounds, then plays this song's resource without looping. The
	 * panel is shown only when highScore is nonzero; deselecting hides it.
	 */
	public void setSelected(boolean selected) {
		this.selected = selected;
		if(this.selected){
			SoundEngine.sharedEngine().realesAllSounds();
			SoundEngine.sharedEngine().playSound(CCDirector.theApp, AppEngine.getInstance().getResourceId(musicInfo.musicId), false);
			if(musicInfo.highScore!=0)
				highscoreSprite.setVisible(true);
		}else{
			highscoreSprite.setVisible(false);
		}
	}

	@Override
	public boolean ccTouchesBegan(MotionEvent event) {
		touchDownX = event.getX();
		// The touch goes to ButtonSprite only for a selected cell, in bounds and within half its
		// width of the screen's horizontal centre. Every other touch returns true without that
		// handling.
		if(isInMyBounds(event) && selected && Math.abs(event.getX() - SceneManager.screenWidth/2)<getContentSizeRef().width/2){
			return super.ccTouchesBegan(event);
		}else{
			return true;
		}
	}

	@Override
	public boolean ccTouchesEnded(MotionEvent event) {
		touchUpX = event.getX();
		// disable() runs on every touch end of a selected cell, whether or not the game then
		// starts.
		if(selected){
			disable();
		}
		// The end point must lie within half the cell's width and half its height of the screen
		// centre. Example: screen 800 wide, cell 300 wide, so x must fall strictly between 250 and
		// 550.
		if(selected && Math.abs(event.getX() - SceneManager.screenWidth/2)<getContentSizeRef().width/2
				&& Math.abs(event.getY() - SceneManager.screenHeight/2)<getContentSizeRef().height/2)
		{	
			if(ListLayer.versusMode){
		    	SceneManager.getInstance().switchToVS(musicInfo.musicId,AppEngine.getInstance().getSelectedLevel());
			}else{
		    	SceneManager.getInstance().switchToPaiPai(musicInfo.musicId,AppEngine.getInstance().getSelectedLevel());
			}
	    	return true;
		}else{
			return super.ccTouchesEnded(event);
		}
	}
}
