/*
 * Holds one award row; AchievementManager reads and writes its package-private fields directly.
 * update() hands the bean to updateAward, which refreshes the cached copy and rewrites the row,
 * while save() inserts a new row; both refuse an id of -1.
 */
package cn.telsarel.paipai.engine.achievement;

import android.content.ContentValues;

public class AwardBean{
	int id;
	String closeDescription;
	boolean open;
	String openDescription;
	String say;
	boolean use;
	
	public AwardBean(){
	}
	
	public AwardBean(int id){
		this.id = id;
	}
	
	/**
	 * The three strings go through new String, so a null in any of them in src throws
	 * NullPointerException.
	 */
	public static void copy(AwardBean src,AwardBean target){
		target.id               = src.id;
		target.closeDescription = new String(src.closeDescription);
		target.open             = src.open;
		target.openDescription  = new String(src.openDescription);
		target.say              = new String(src.say);
		target.use              = src.use;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setCloseDescription(String closeDescription) {
		this.closeDescription = closeDescription;
	}

	public String getCloseDescription() {
		return closeDescription;
	}

	public void setOpen(boolean open) {
		this.open = open;
	}

	public boolean isOpen() {
		return open;
	}

	public void setOpenDescription(String openDescription) {
		this.openDescription = openDescription;
	}

	public String getOpenDescription() {
		return openDescription;
	}

	public void setSay(String say) {
		this.say = say;
	}

	public void setUse(boolean use) {
		this.use = use;
	}

	public boolean isUse() {
		return use;
	}
	
    /**
     * False for id -1 or when updateAward returns -1.
     */
    public boolean update(){
    	if(this.id == -1)return false;
    	return -1 != AchievementManager.getInstance().updateAward(this);
    }
	
	/**
	 * Builds the row in AWARD_COLUMNS order; false only for id -1 or an insert result of -1.
	 */
	public boolean save(){
		if(this.id == -1)return false;
		ContentValues item     = new ContentValues();
		item.put(AchievementManager.AWARD_COLUMNS[0], id);
		item.put(AchievementManager.AWARD_COLUMNS[1], closeDescription);
		item.put(AchievementManager.AWARD_COLUMNS[2], open);
		item.put(AchievementManager.AWARD_COLUMNS[3], openDescription);
		item.put(AchievementManager.AWARD_COLUMNS[4], say);
		item.put(AchievementManager.AWARD_COLUMNS[5], use);
		return -1 != AchievementManager.getInstance().insertRow(AchievementManager.awardTable,item);
	}
}
