/*
 * Achievement list cell: a button sprite with a left icon (child tag 0) and a right badge (child
 * tag 1). The cell is filled with title text, an optional completion date and stamp, and a score,
 * taken from either an achievement record or a song record. Both fill methods look up the badge
 * with getChild(1) and the stamp target with getChild(0), so addIcons must run before them.
 * rebuild and refresh redraw a cell in place. refresh acts only while the grandparent scroll layer
 * is visible, then asks that layer to lay its children out again.
 */
package cn.telsarel.paipai.nodes;

import cn.telsarel.paipai.engine.achievement.AchieveBean;
import cn.telsarel.paipai.engine.musicmanager.MucicManager;
import cn.telsarel.paipai.engine.musicmanager.MusicInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.cocos2d.nodes.ButtonSprite;
import org.cocos2d.nodes.CCLabel;
import org.cocos2d.nodes.CCLabelAtlas;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.nodes.CCTextureCache;
import org.cocos2d.opengl.CCTexture2D;
import org.cocos2d.types.CGRect;
import org.cocos2d.types.CGSize;
import org.cocos2d.types.ccColor3B;

public class MusicAchieveItem extends ButtonSprite{

	/**
	 * Flipped at the end of each rebuild. It selects the background texture pair and decides
	 * whether the progress line is drawn.
	 */
	private boolean alternate = false;
	MusicInfo musicInfo;
	AchieveBean achieveBean;
	/**
	 * Set when a record reports completion; nothing in this class sets it back to false.
	 */
	private boolean completed = false;
	
	public boolean isCompleted() {
		return completed;
	}

	private MusicAchieveItem(String back,String unsel,String leftIcon,String rightIcon) {
		super(back,unsel);
		addIcons(leftIcon,rightIcon);
	}

	public static MusicAchieveItem create(String back,String unsel,String leftIcon,String rightIcon){
		return new MusicAchieveItem(back,unsel,leftIcon,rightIcon);
	}
	
	private void addIcons(String leftIcon,String rightIcon){
		CCSprite leftSprite = CCSprite.sprite(leftIcon);
		leftSprite.setAnchorPoint(0, 0.5f);
		// Left icon is anchored at its left edge, 10 px in; right icon is anchored at its right
		// edge, 10 px from the cell's right side. Both sit near the top.
		leftSprite.setPosition(10, getContentSizeRef().height-55);
		addChild(leftSprite,0,0);
		CCSprite rightSprite = CCSprite.sprite(rightIcon);
		rightSprite.setAnchorPoint(1, 0.5f);
		rightSprite.setPosition(getContentSizeRef().width-10, getContentSizeRef().height-52);
		addChild(rightSprite,0,1);
	}
	
	/**
	 * When the back image loads, it becomes the texture with a rect covering the whole image. The
	 * unsel sprite becomes the disabled sprite whether or not back loaded.
	 */
	public void setTextures(String back,String unsel){
		CCTexture2D tex = CCTextureCache.sharedTextureCache().addImage(back);
		if( tex != null ) {
			CGRect rect = CGRect.make(0, 0, 0, 0);
			rect.size = tex.getContentSize();
			
			setTexture(tex);
			setTextureRect(rect);
		}
		
		setDisableSprite(CCSprite.sprite(unsel));
	}
	
	public AchieveBean getAchieveBean() {
		return achieveBean;
	}

	/**
	 * Adds labels on top of the existing icons, and each call adds more. Callers therefore clear
	 * the children first, as rebuild and the default branch of refresh do.
	 */
	public void setAchieveBean(AchieveBean achieveBean) {
		this.achieveBean = achieveBean;
		CCLabel title = CCLabel.makeLabel(achieveBean.getTitle(), "DroidSans", 28);
		title.setColor(ccColor3B.ccBLACK);
		title.setPosition(getContentSizeRef().width/2+9, getContentSizeRef().height-30);
		addChild(title);
		
		CGSize dimensions = CGSize.make(450, 50);
		CCLabel subTitle = CCLabel.makeLabel(achieveBean.getRequirement(), dimensions,CCLabel.TextAlignment.CENTER,"DroidSans",20);
		subTitle.setColor(ccColor3B.ccBLACK);
		// The requirement text sits in a centred 450x50 box, 40 px plus the title's height below
		// the top.
		subTitle.setPosition(getContentSizeRef().width/2+9, getContentSizeRef().height-title.getContentSizeRef().height-40);
		addChild(subTitle);
		
		CCSprite rightSprite = (CCSprite) getChild(1);
		if(achieveBean.isCompleted()){
			completed = true;
			CCLabel achieveDate = CCLabel.makeLabel(achieveBean.getCompleteDate(), "DroidSans", 15);
			achieveDate.setColor(ccColor3B.ccBLACK);
			achieveDate.setAnchorPoint(0.5f, 0);
			// Anchored at its bottom centre, so the date's bottom edge lies 13 px below the
			// badge's bottom.
			achieveDate.setPosition(rightSprite.getContentSizeRef().width/2, -13);
			rightSprite.addChild(achieveDate);
			// The stamp is added to the left icon at its lower-left corner.
			CCSprite stampSprite = CCSprite.sprite("achieveimages" +File.separator+ "AchiCompleteIcon.png");
			stampSprite.setAnchorPoint(0, 0);
			stampSprite.setPosition(0, 0);
			getChild(0).addChild(stampSprite);
		}
		// The point value is drawn from the scores.png atlas with 28x30 cells, scaled to 72% and
		// centred 5 px above the badge's middle.
		CCLabelAtlas scoreLabel = CCLabelAtlas.label(String.valueOf(achieveBean.getPoint()), "scores.png", 28, 30, '/');
		scoreLabel.setAnchorPoint(0.5f, 0.5f);
		scoreLabel.setScale(0.72f);
		scoreLabel.setPosition(rightSprite.getContentSizeRef().width/2,rightSprite.getContentSizeRef().height/2+5);
		rightSprite.addChild(scoreLabel);
	}
	
	/**
	 * Uses the same layout as setAchieveBean but for a song record; the title suffix and the
	 * second line change with isRainbow.
	 */
	public void setMusicInfo(MusicInfo musicInfo) {
		this.musicInfo = musicInfo;
		CCLabel title;
		if(musicInfo.isRainbow()){
			title = CCLabel.makeLabel(musicInfo.getMusicName()+"-七彩的完美", "DroidSans", 28);
		}else{
			title = CCLabel.makeLabel(musicInfo.getMusicName()+"-完美", "DroidSans", 28);
		}
		title.setColor(ccColor3B.ccBLACK);
		// The title is centred at two thirds of the cell's height.
		title.setPosition(getContentSizeRef().width/2, getContentSizeRef().height*2/3);
		addChild(title);
		CCLabel subTitle;
		if(musicInfo.isRainbow()){
			subTitle = CCLabel.makeLabel("在彩虹鼓模式下演奏"+musicInfo.getMusicName()+"获得完美", "DroidSans", 20);
		}else{
			subTitle = CCLabel.makeLabel("在拍拍鼓模式下演奏"+musicInfo.getMusicName()+"获得完美", "DroidSans", 20);
		}
		subTitle.setColor(ccColor3B.ccBLACK);
		// Places the second line halfway between the bottom and the title's lower edge.
		subTitle.setPosition(getContentSizeRef().width/2, (getContentSizeRef().height - title.getContentSizeRef().height)/2);
		addChild(subTitle);
		
		CCSprite rightSprite = (CCSprite) getChild(1);
		if(musicInfo.isCompleted()){
			completed = true;
			CCLabel achieveDate = CCLabel.makeLabel(musicInfo.getCompleteDate(), "DroidSans", 15);
			achieveDate.setColor(ccColor3B.ccBLACK);
			achieveDate.setAnchorPoint(0.5f, 0);
			achieveDate.setPosition(rightSprite.getContentSizeRef().width/2, -13);
			rightSprite.addChild(achieveDate);
			CCSprite stampSprite = CCSprite.sprite("achieveimages" +File.separator+ "AchiCompleteIcon.png");
			stampSprite.setAnchorPoint(0, 0);
			stampSprite.setPosition(0, 0);
			getChild(0).addChild(stampSprite);
		}
		CCLabelAtlas scoreLabel = CCLabelAtlas.label(String.valueOf(musicInfo.getAchieveScore()), "scores.png", 28, 30, '/');
		scoreLabel.setAnchorPoint(0.5f, 0.5f);
		scoreLabel.setScale(0.72f);
		scoreLabel.setPosition(rightSprite.getContentSizeRef().width/2,rightSprite.getContentSizeRef().height/2+5);
		rightSprite.addChild(scoreLabel);
	}

	/**
	 * Picks the textures by alternate, removes every child, and re-adds the icons keyed by the
	 * achievement id. On the pass where alternate is false, it also adds a progress line. It adds
	 * no title labels, so refresh calls setAchieveBean afterwards; achieveBean must already be
	 * set.
	 */
	public void rebuild(){
		if(alternate)
			setTextures("achieveimages" +File.separator+ "AchiCell.png", "achieveimages" +File.separator+ "AchiCell_light.png");
		else
			setTextures("achieveimages" +File.separator + "AchiCellW.png", "achieveimages" +File.separator + "AchiCellW_light.png");
		// Clearing the children first makes getChild(0) and getChild(1) refer to the fresh icons
		// added next.
		removeAllChildren(true);
		addIcons("achieveimages" +File.separator+ "AchiIcon_"+achieveBean.getId()+".png", "achieveimages" +File.separator+ "ScrolSign.png");
		if(!alternate){
			// Achievement 3006 shows five fixed songs in one row: blue for all-combo songs, white
			// otherwise.
			if(achieveBean.getId() == 3006){
				List<MusicInfo> infos = new ArrayList<MusicInfo>();
				infos.add(MucicManager.getInstance().getMusicInfo(false, 2));
				infos.add(MucicManager.getInstance().getMusicInfo(false, 3));
				infos.add(MucicManager.getInstance().getMusicInfo(false, 4));
				infos.add(MucicManager.getInstance().getMusicInfo(false, 7));
				infos.add(MucicManager.getInstance().getMusicInfo(false, 10));
				int size = infos.size();
				List<CCLabel> texts = new ArrayList<CCLabel>();
				float textWidth = 0;
				for(int i=0;i<size;i++){
					CCLabel label;
					MusicInfo info = infos.get(i);
					// Every name except the last gets two trailing spaces as a separator.
					if(i != size-1){
						label = CCLabel.makeLabel(info.getMusicName()+"  ", "DroidSans", 18);
					}else{
						label = CCLabel.makeLabel(info.getMusicName(), "DroidSans", 18);
					}
					texts.add(label);
					label.setAnchorPoint(0f, 0f);
					if(info.isAllCombo()){
						label.setColor(ccColor3B.ccBLUE);
					}else{
						label.setColor(ccColor3B.ccWHITE);
					}
					// Each label after the first becomes a child of the previous one at its right
					// edge, so the whole row moves with the first label. Example: widths 60, 50,
					// 70, 40 and 55 give textWidth 275, so the row starts at (width - 275) / 2.
					if(i != 0){
						label.setPosition(texts.get(i-1).getContentSize().width, 0);
						texts.get(i-1).addChild(label);
					}
					textWidth += label.getContentSize().width;
				}
				// The row is centred horizontally, 132 px below the top.
				texts.get(0).setPosition((getContentSizeRef().width - textWidth)/2, getContentSizeRef().height-132);
				addChild(texts.get(0));
			}else{
				// Other ids show today's progress over the maximum, centred 120 px below the top.
				CCLabel msg = CCLabel.makeLabel("已完成："+achieveBean.getTodayProgress()+"/"+achieveBean.getMaxValue(), "DroidSans", 18);
				msg.setColor(ccColor3B.ccWHITE);
				msg.setPosition(getContentSizeRef().width/2, getContentSizeRef().height-120);
				addChild(msg);
			}
		}
		// The next rebuild uses the other texture pair and the opposite progress-line choice.
		alternate = !alternate;
	}
	
	public void refresh() {
		// Does nothing while the grandparent is hidden. The cell is expected to sit two levels
		// below a CCScrollLayer, which the later cast requires.
		if(getParent().getParent().getVisible()){
			// Ids 3006 and 3009 to 3013 go through rebuild, which toggles the background and
			// progress line. Every other id keeps its texture and only gets fresh icons.
			switch (achieveBean.getId()) {
			case 3006:
				rebuild();
				break;
			case 3009:
			case 3010:
			case 3011:
			case 3012:
			case 3013:
				rebuild();
				break;
			default:
				removeAllChildren(true);
				addIcons("achieveimages" +File.separator+ "AchiIcon_"+achieveBean.getId()+".png", "achieveimages" +File.separator+ "ScrolSign.png");
				break;
			}
			// Re-adds labels after rebuild, or after the default branch cleared the old ones.
			setAchieveBean(achieveBean);
			((CCScrollLayer) getParent().getParent()).layoutChildren();
		}
	}
}
