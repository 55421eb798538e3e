/*
 * Caches achievement and award rows in two lists on one shared instance, mirrored from two SQLite
 * tables that are created on first class load if missing. init() must run first: it reads both
 * tables and seeds an empty one from Achievement.plist. getAchieve and getAward search the lists,
 * else query one row by ID and append it; updateAchieve and updateAward refresh the cached entry,
 * then rewrite the row by ID. The static levelOf and nextThreshold map a fame score onto one
 * threshold table, and insertDefaults adds plist achievements whose IDs a given database lacks.
 */
package cn.telsarel.paipai.engine.achievement;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.telsarel.paipai.db.CustomDbHelper;

import java.util.ArrayList;
import java.util.Map;

import org.cocos2d.utils.PlistParser;

/**
 * 管理当前的成就
 */
public class AchievementManager {

	public static final String TAG = AchievementManager.class.getSimpleName();
	/**
	 * Raw list of AchieveBean; null until init(), so any lookup before then throws
	 * NullPointerException.
	 */
	private ArrayList achieves; 
	
	private ArrayList awards;

	/**
	 * Created on the first getInstance call; AwardBean reaches the manager through it.
	 */
	private static AchievementManager instance = null;
	
	/**
	 * Positions 0 to 5 are used by index when reading and writing, so this order must stay in step
	 * with loadAwards, loadAward, updateAward and AwardBean.save.
	 */
	public static final String[] AWARD_COLUMNS = new String[] { 
		"ID", 
		"CloseDescription", "Open", "OpenDescription", "Say", "Use"
	};
	public static String awardTable = "award";
	
	private static final String CREATE_AWARD_TABLE = "create table " + awardTable
		+ " (ID integer primary key, CloseDescription TEXT DEFAULT '',Open BOOLEAN default false,OpenDescription TEXT DEFAULT '',Say TEXT DEFAULT '',Use BOOLEAN default false);";

	/**
	 * Index 5 repeats Point and is never read or written; Progress, Requirement and Type sit at 6,
	 * 7 and 8, so removing the duplicate would shift every use of those indexes.
	 */
	public static final String[] ACHIEVE_COLUMNS = new String[] {
		"ID", 
		"CompleteDate", "MaxValue", "Name", "Point", "Point",
		"Progress", "Requirement", "Type"
	};
	public static String achieveTable = "achievement";
	
	private static final String CREATE_ACHIEVE_TABLE = "create table " + achieveTable
		+ " (ID integer primary key, CompleteDate TEXT DEFAULT '',MaxValue INTEGER default 1,Name TEXT DEFAULT '',Point INTEGER default 0,Progress INTEGER default 0,Requirement TEXT DEFAULT '',Type INTEGER default 0);";

	/**
	 * Static initializers run in textual order, so this must stay above the static block that uses
	 * dbHelper.
	 */
	private static CustomDbHelper dbHelper = CustomDbHelper.getInstance();
	static {
		// Runs once at class initialization, so both tables exist before any query; an existing
		// table is kept as is, so edits to the CREATE strings don't reach a database created
		// earlier.
		if (!dbHelper.tableExists(achieveTable))
			dbHelper.execSql(CREATE_ACHIEVE_TABLE);

		if (!dbHelper.tableExists(awardTable))
			dbHelper.execSql(CREATE_AWARD_TABLE);
	}

	/**
	 * Twenty-one ascending bounds; each tier spans five steps, with tiers starting at indexes 0,
	 * 5, 10 and 15 (0, 300, 910, 2000). The last entry, Integer.MAX_VALUE, ends the search in
	 * nextThreshold.
	 */
	static int[] levelThresholds = {
			0, 30, 80, 140, 200, 300, 400, 520, 640, 760, 910,
			1070, 1250, 1450, 1650, 2000, 2150, 2320, 2500,
			2700, Integer.MAX_VALUE
	};

	public static AchievementManager getInstance(){
		if(instance == null){
			instance = new AchievementManager();
		}
		return instance;
	}
	
	public ArrayList getAchieves() {
		return achieves;
	}

	/**
	 * Returns {tier, step}, each counted from 1. For fame 450, 300 <= 450 < 910 gives tier 2, and
	 * 400 <= 450 < 520 gives step 2, so {2, 2}.
	 */
	public static int[] levelOf(int fame) {
		int[] level = new int[] { 0, 0 };

		if (fame >= levelThresholds[0] && fame < levelThresholds[5]) {
			level[0] = 1;

			if (fame < levelThresholds[1])
				level[1] = 1;
			else if (fame < levelThresholds[2])
				level[1] = 2;
			else if (fame < levelThresholds[3])
				level[1] = 3;
			else if (fame < levelThresholds[4])
				level[1] = 4;
			else
				level[1] = 5;
		} else if (fame >= levelThresholds[5] && fame < levelThresholds[10]) {
			level[0] = 2;

			if (fame < levelThresholds[6])
				level[1] = 1;
			else if (fame < levelThresholds[7])
				level[1] = 2;
			else if (fame < levelThresholds[8])
				level[1] = 3;
			else if (fame < levelThresholds[9])
				level[1] = 4;
			else
				level[1] = 5;
		} else if (fame >= levelThresholds[10] && fame < levelThresholds[15]) {
			level[0] = 3;

			if (fame < levelThresholds[11])
				level[1] = 1;
			else if (fame < levelThresholds[12])
				level[1] = 2;
			else if (fame < levelThresholds[13])
				level[1] = 3;
			else if (fame < levelThresholds[14])
				level[1] = 4;
			else
				level[1] = 5;
		} else {
			// Reached by fame of 2000 or more and also by negative fame, since every earlier range
			// starts at 0 or above; -5 yields {4, 1} and 2700 or more yields {4, 5}.
			level[0] = 4;
			if (fame < levelThresholds[16])
				level[1] = 1;
			else if (fame < levelThresholds[17])
				level[1] = 2;
			else if (fame < levelThresholds[18])
				level[1] = 3;
			else if (fame < levelThresholds[19])
				level[1] = 4;
			else
				level[1] = 5;
		}
		
		return level;
	}
	
	/*
	 * 获取玩家目前级别的升级门槛值
	 */
	public static int nextThreshold(int fame) {
		// Returns the first bound strictly above fame: fame 30 returns 80, not 30, and any
		// negative fame returns 0.
		for (int i = 0; i < levelThresholds.length; i++) {
			if (fame < levelThresholds[i])
				return levelThresholds[i];
		}
		
		// Only fame equal to Integer.MAX_VALUE gets here.
		return levelThresholds[levelThresholds.length -1];
	}
	

	/**
	 * The list is cleared only when the table has at least one row, so an empty table leaves the
	 * list unchanged.
	 */
	private void loadAchieves() {
		Cursor cursor = dbHelper.queryColumns(achieveTable, ACHIEVE_COLUMNS);
		if (cursor != null && cursor.moveToFirst()) {
			achieves.clear();
			do {
				AchieveBean achieve = new AchieveBean();
				achieve.id = cursor.getInt(cursor.getColumnIndex(ACHIEVE_COLUMNS[0]));
				achieve.completeDate= cursor.getString(cursor.getColumnIndex(ACHIEVE_COLUMNS[1]));
				achieve.maxValue    = cursor.getInt(cursor.getColumnIndex(ACHIEVE_COLUMNS[2]));
				achieve.name        = cursor.getString(cursor.getColumnIndex(ACHIEVE_COLUMNS[3]));
				achieve.point       = cursor.getInt(cursor.getColumnIndex(ACHIEVE_COLUMNS[4]));
				achieve.progress    = cursor.getInt(cursor.getColumnIndex(ACHIEVE_COLUMNS[6]));
				achieve.requirement = cursor.getString(cursor.getColumnIndex(ACHIEVE_COLUMNS[7]));
				achieve.type        = cursor.getInt(cursor.getColumnIndex(ACHIEVE_COLUMNS[8]));
				achieves.add(achieve);
			} while (cursor.moveToNext());
		}
		if (cursor != null) {
			cursor.close();
		}
	}

	private void loadAwards() {
		Cursor cursor = dbHelper.queryColumns(awardTable, AWARD_COLUMNS);
		if (cursor != null && cursor.moveToFirst()) {
			awards.clear();
			do {
				AwardBean award = new AwardBean();
				award.id                  = cursor.getInt(cursor.getColumnIndex(AWARD_COLUMNS[0]));
				award.closeDescription    = cursor.getString(cursor.getColumnIndex(AWARD_COLUMNS[1]));
				// Booleans are stored as integers, so only 1 becomes true.
				award.open                = cursor.getInt(cursor.getColumnIndex(AWARD_COLUMNS[2]))==1;
				award.openDescription     = cursor.getString(cursor.getColumnIndex(AWARD_COLUMNS[3]));
				award.say                 = cursor.getString(cursor.getColumnIndex(AWARD_COLUMNS[4]));
				award.use                 = cursor.getInt(cursor.getColumnIndex(AWARD_COLUMNS[5]))==1;
				awards.add(award);
			} while (cursor.moveToNext());
		}
		if (cursor != null) {
			cursor.close();
		}
	}
	
	/**
	 * Must run before any lookup, because achieves and awards are null until here. If either table
	 * is empty, it and its cache are filled from the plist; a table that already had rows is kept.
	 */
	public void init(){
		// Fresh lists replace any earlier ones, so calling init() again rebuilds the cache from
		// the tables and drops objects handed out before.
		achieves = new ArrayList(20);
		awards  = new ArrayList(10);
		this.loadAchieves();
		this.loadAwards();
		
		// Either empty list triggers the plist load; loadFromPlist then fills only the empty side.
		if((achieves.size() < 1) || (awards.size() < 1)){
			loadFromPlist("Achievement.plist");
		}
	}
	
	/**
	 * "Everyday" entries get type 1 and "Special" entries get type 0. Award ids come from list
	 * position (1, 2, 3 ...), not from the plist. Each bean is written to the database through
	 * save() and also appended to the cache. Only the achievements or awards whose cache is empty
	 * are loaded.
	 */
	private void loadFromPlist(String filePath){
		// Both flags are taken before any loop adds entries; testing achieves.size() in the
		// Special loop instead would see the Everyday entries just added and skip Special.
		boolean newAchieves = achieves.size() < 1, newAwards = awards.size() < 1;
		Map root = PlistParser.parse(filePath);
		// If a key is missing, data is null and size() throws, unless the matching flag is false,
		// because && then skips the call.
		ArrayList data = (ArrayList)root.get("Everyday");
		for(int i=0; newAchieves && i<data.size(); ++i){
			AchieveBean achieve   = new AchieveBean();
			achieve.setType(1);
			achieve.setCompleteDate((String)(((Map)data.get(i)).get("CompleteDate")));
			achieve.setId((Integer)(((Map)data.get(i)).get("ID")));
			achieve.setMaxValue((Integer)(((Map)data.get(i)).get("MaxValue")));
			achieve.setName((String)(((Map)data.get(i)).get("Name")));
			achieve.setPoint((Integer)(((Map)data.get(i)).get("Point")));
			achieve.setProgress((Integer)(((Map)data.get(i)).get("Progress")));
			achieve.setRequirement((String)(((Map)data.get(i)).get("Requirement")));
			achieve.save();
			achieves.add(achieve);
		}
		data = (ArrayList)root.get("Special");
		for(int i=0; newAchieves && i<data.size(); ++i){
			AchieveBean achieve   = new AchieveBean();
			achieve.setType(0);
			achieve.setCompleteDate((String)(((Map)data.get(i)).get("CompleteDate")));
			achieve.setId((Integer)(((Map)data.get(i)).get("ID")));
			achieve.setMaxValue((Integer)(((Map)data.get(i)).get("MaxValue")));
			achieve.setName((String)(((Map)data.get(i)).get("Name")));
			achieve.setPoint((Integer)(((Map)data.get(i)).get("Point")));
			achieve.setProgress((Integer)(((Map)data.get(i)).get("Progress")));
			achieve.setRequirement((String)(((Map)data.get(i)).get("Requirement")));
			achieve.save();
			achieves.add(achieve);
		}
		data = (ArrayList)root.get("AwardInfo");
		for(int i=0; newAwards && i<data.size(); ++i){
			AwardBean award        = new AwardBean();
			award.setId(i+1);
			award.setCloseDescription((String)(((Map)data.get(i)).get("CloseDescription")));
			// setOpen and setUse take boolean, so a missing Open or Use key unboxes null and
			// throws NullPointerException.
			award.setOpen((Boolean)(((Map)data.get(i)).get("Open")));
			award.setOpenDescription((String)(((Map)data.get(i)).get("OpenDescription")));
			award.setSay((String)(((Map)data.get(i)).get("Say")));
			award.setUse((Boolean)(((Map)data.get(i)).get("Use")));
			award.save();
			awards.add(award);
		}
	}
	
	/**
	 * A cached match is passed to copyAchieve with the given bean and true returned without a
	 * query; otherwise one row is queried, and on a hit the given bean itself joins the cache.
	 * Returns false when no row matches, leaving the bean's other fields as they were.
	 */
	public boolean loadAchieve(AchieveBean achieve){
		boolean isSuccess = false;
		for(int i=0; i<achieves.size(); ++i){
			if(((AchieveBean)achieves.get(i)).id == achieve.id){
				AchieveBean.copyAchieve((AchieveBean)achieves.get(i), achieve);
				return true;
			}
		}
		Cursor cursor = dbHelper.queryWhereInt(
				achieveTable, ACHIEVE_COLUMNS[0],
				achieve.id, ACHIEVE_COLUMNS);
		if(cursor != null && cursor.moveToFirst()){
			achieve.id = cursor.getInt(cursor.getColumnIndex(ACHIEVE_COLUMNS[0]));
			achieve.completeDate= cursor.getString(cursor.getColumnIndex(ACHIEVE_COLUMNS[1]));
			achieve.maxValue    = cursor.getInt(cursor.getColumnIndex(ACHIEVE_COLUMNS[2]));
			achieve.name        = cursor.getString(cursor.getColumnIndex(ACHIEVE_COLUMNS[3]));
			achieve.point       = cursor.getInt(cursor.getColumnIndex(ACHIEVE_COLUMNS[4]));
			achieve.progress    = cursor.getInt(cursor.getColumnIndex(ACHIEVE_COLUMNS[6]));
			achieve.requirement = cursor.getString(cursor.getColumnIndex(ACHIEVE_COLUMNS[7]));
			achieve.type        = cursor.getInt(cursor.getColumnIndex(ACHIEVE_COLUMNS[8]));
			achieves.add(achieve);
			isSuccess = true;
		}
		if (cursor != null) {
			cursor.close();
		}
		return isSuccess;
	}
	
	/**
	 * Refreshes the cached entry that both equals() the given bean and shares its id, then writes
	 * every column except index 5 to the matching row. Only updateRow is called, never insertRow.
	 */
	public long updateAchieve(AchieveBean achieve){
		for(int i=0; i<achieves.size(); ++i){
			AchieveBean cached = ((AchieveBean)achieves.get(i));
			if(cached.equals(achieve)){
				if(cached.id == achieve.id){
					AchieveBean.copyAchieve(achieve, cached);
					break;
				}
			}
		}
		ContentValues item = new ContentValues();
		item.put(ACHIEVE_COLUMNS[0], achieve.id);
		item.put(ACHIEVE_COLUMNS[1], achieve.completeDate);
		item.put(ACHIEVE_COLUMNS[2], achieve.maxValue);
		item.put(ACHIEVE_COLUMNS[3], achieve.name);
		item.put(ACHIEVE_COLUMNS[4], achieve.point);
		item.put(ACHIEVE_COLUMNS[6], achieve.progress);
		item.put(ACHIEVE_COLUMNS[7], achieve.requirement);
		item.put(ACHIEVE_COLUMNS[8], achieve.type);
		return dbHelper.updateRow(achieveTable, "ID=" + achieve.id, item);
	}
	
	/**
	 * Same lookup as loadAchieve: a cached match is copied into the given bean through
	 * AwardBean.copy; otherwise a table hit appends the given bean to the cache.
	 */
	public boolean loadAward(AwardBean award){
		boolean isSuccess = false;
		for(int i=0; i<awards.size(); ++i){
			if(((AwardBean)awards.get(i)).id == award.id){
				AwardBean.copy((AwardBean)awards.get(i), award);
				return true;
			}
		}
		Cursor cursor = dbHelper.queryWhereInt(
				awardTable, AWARD_COLUMNS[0],
				award.id, AWARD_COLUMNS);
		if(cursor != null && cursor.moveToFirst()){
			award.id               = cursor.getInt(cursor.getColumnIndex(AWARD_COLUMNS[0]));
			award.closeDescription = cursor.getString(cursor.getColumnIndex(AWARD_COLUMNS[1]));
			award.open             = cursor.getInt(cursor.getColumnIndex(AWARD_COLUMNS[2])) == 1;
			award.openDescription  = cursor.getString(cursor.getColumnIndex(AWARD_COLUMNS[3]));
			award.say              = cursor.getString(cursor.getColumnIndex(AWARD_COLUMNS[4]));
			award.use              = cursor.getInt(cursor.getColumnIndex(AWARD_COLUMNS[5])) == 1;
			awards.add(award);
			isSuccess = true;
		}
		if (cursor != null) {
			cursor.close();
		}
		return isSuccess;
	}
	
	public long updateAward(AwardBean award){
		for(int i=0; i<awards.size(); ++i){
			if(((AwardBean)awards.get(i)).id == award.id){
				// Keeps the cache equal to the row written below; if the caller passed the cached
				// object itself, this copies it onto itself.
				AwardBean.copy(award, (AwardBean)awards.get(i));
				break;
			}
		}
		ContentValues item = new ContentValues();
		item.put(AWARD_COLUMNS[0], award.id);
		item.put(AWARD_COLUMNS[1], award.closeDescription);
		item.put(AWARD_COLUMNS[2], award.open);
		item.put(AWARD_COLUMNS[3], award.openDescription);
		item.put(AWARD_COLUMNS[4], award.say);
		item.put(AWARD_COLUMNS[5], award.use);
		return dbHelper.updateRow(awardTable, "ID=" + award.id, item);
	}
	
	/**
	 * Used by AwardBean.save, which compares this result with -1.
	 */
	public long insertRow(String tableName,ContentValues item) {
		return dbHelper.insertRow(tableName, item);
	}
	
	/**
	 * Returns the cached object itself, so edits to it are seen by every holder. On a miss the new
	 * bean is returned even when no row exists, with only its id set.
	 */
	public AchieveBean getAchieve(int id){
		for(int i=0; i<achieves.size(); ++i){
			if(((AchieveBean)achieves.get(i)).id == id){
				return (AchieveBean)achieves.get(i);
			}
		}
		AchieveBean achieve = new AchieveBean(id);
		this.loadAchieve(achieve);
		return achieve;
	}
	
	/**
	 * An unknown id yields an AwardBean whose strings are null and flags false.
	 */
	public AwardBean getAward(int id){
		for(int i=0; i<awards.size(); ++i){
			if(((AwardBean)awards.get(i)).id == id){
				return (AwardBean)awards.get(i);
			}
		}
		AwardBean award = new AwardBean(id);
		this.loadAward(award);
		return award;
	}

	/**
	 * Takes the database directly and doesn't touch the cached lists. For each Everyday (type 1)
	 * and Special (type 0) entry it asks db whether that ID exists and calls save() on a new bean
	 * only when it doesn't; awards are not seeded here.
	 */
	public static void insertDefaults(SQLiteDatabase db) {
		Map root = PlistParser.parse("Achievement.plist");
		ArrayList data = (ArrayList)root.get("Everyday");
		for(int i=0; i<data.size(); ++i){
			Integer id = (Integer)(((Map)data.get(i)).get("ID"));
			Cursor cursor = db.query(true, achieveTable, new String[]{"ID"},
					"ID="+id, null, null, null, null, null);
			if(!cursor.moveToFirst()){
				AchieveBean achieve     = new AchieveBean();
				achieve.setType(1);
				achieve.setCompleteDate((String)(((Map)data.get(i)).get("CompleteDate")));
				achieve.setId((Integer)(((Map)data.get(i)).get("ID")));
				achieve.setMaxValue((Integer)(((Map)data.get(i)).get("MaxValue")));
				achieve.setName((String)(((Map)data.get(i)).get("Name")));
				achieve.setPoint((Integer)(((Map)data.get(i)).get("Point")));
				achieve.setProgress((Integer)(((Map)data.get(i)).get("Progress")));
				achieve.setRequirement((String)(((Map)data.get(i)).get("Requirement")));
				achieve.save();
			}
			cursor.close();
		}
		data = (ArrayList)root.get("Special");
		for(int i=0; i<data.size(); ++i){
			Integer id = (Integer)(((Map)data.get(i)).get("ID"));
			Cursor cursor = db.query(true, achieveTable, new String[]{"ID"},
					"ID="+id, null, null, null, null, null);
			if(!cursor.moveToFirst()){
				AchieveBean achieve   = new AchieveBean();
				achieve.setType(0);
				achieve.setCompleteDate((String)(((Map)data.get(i)).get("CompleteDate")));
				achieve.setId((Integer)(((Map)data.get(i)).get("ID")));
				achieve.setMaxValue((Integer)(((Map)data.get(i)).get("MaxValue")));
				achieve.setName((String)(((Map)data.get(i)).get("Name")));
				achieve.setPoint((Integer)(((Map)data.get(i)).get("Point")));
				achieve.setProgress((Integer)(((Map)data.get(i)).get("Progress")));
				achieve.setRequirement((String)(((Map)data.get(i)).get("Requirement")));
				achieve.save();
			}
			cursor.close();
		}
	}
}
