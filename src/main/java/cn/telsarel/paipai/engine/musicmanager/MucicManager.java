/*
 * Keeps per-song score records for two modes, a classic table "musicinfo" and a rainbow table
 * "musicinfo_rainbow", in SQLite through CustomDbHelper, with song lists seeded from plist files.
 * The static block creates both tables when they are missing. migrateOldTables rebuilds existing
 * tables to the current schema, and seedDefaultRows inserts plist songs that have no row yet.
 * loadAllMusic fills the two in-memory lists of this singleton. When a list stays empty,
 * importFromPlist runs, and its call to refreshMusicData reloads the list. getMusicInfo,
 * loadMusicInfo and saveMusicInfo look in those cached lists before the database, so the cached
 * objects and the rows are kept in step.
 */
package cn.telsarel.paipai.engine.musicmanager;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import cn.telsarel.paipai.db.CustomDbHelper;
import cn.telsarel.paipai.utils.Logger;

import java.util.ArrayList;
import java.util.Map;
import java.util.Objects;

import org.cocos2d.utils.PlistParser;

public class MucicManager {
    /**
     * Tag passed to Logger for every message written by this class.
     */
    private static final String TAG = MucicManager.class.getSimpleName();

	/**
	 * Cached MusicInfo objects for the rainbow table. The list is a raw ArrayList, so readers cast
	 * each element. The 30 is only the initial capacity; the list grows past it.
	 */
	private ArrayList rainbowMusicList = new ArrayList(30);
	/**
	 * Cached MusicInfo objects for the classic table, filled and searched the same way as the
	 * rainbow list.
	 */
	private ArrayList musicList = new ArrayList(30);
	

	/**
	 * Column list used to read rows through queryColumns and queryWhereInt, and in migration as
	 * the set of columns that may be carried from an old table into the rebuilt one. Any new
	 * column must be added here and to all four create statements.
	 */
	private static final String[] columnNames =  {"_id",
								   "AllCombo",
								   "Difficulty",
								   "HighScore",
								   "achieve",
								   "achievescore",
								   "HighAccuracy",
								   "MusicName",
								   "CompleteDate"
								  };
	/**
	 * Declared before the static block, so it is already assigned when that block runs, because
	 * static initializers run in textual order.
	 */
	private static CustomDbHelper dbHelper = CustomDbHelper.getInstance();
	private static MucicManager instance;
	
	static {
        // Runs once, when the class is loaded. It only creates a missing table and never alters an
        // existing one; schema changes to existing tables go through migrateOldTables.
        if (!dbHelper.tableExists("musicinfo")) {
            String qry = "create table musicinfo ("
                            + "_id integer primary key autoincrement, "
                            + "AllCombo BOOLEAN default false, "
                            + "Difficulty INTEGER default 0, "
                            + "HighScore INTEGER default 0, "
                            + "achieve BOOLEAN default false, "
                            + "achievescore  INTEGER default 0,"
                            + "HighAccuracy INTEGER default 0,"
                            + "MusicName TEXT default ''," 
                            + "CompleteDate TEXT default ''" + ");";
            dbHelper.execSql(qry);
        }
        
        if (!dbHelper.tableExists("musicinfo_rainbow")) {
            String qry = "create table musicinfo_rainbow ("
                            + "_id integer primary key autoincrement, "
                            + "AllCombo BOOLEAN default false, "
                            + "Difficulty INTEGER default 0, "
                            + "HighScore INTEGER default 0, "
                            + "achieve BOOLEAN default false, "
                            + "achievescore  INTEGER default 0,"
                            + "HighAccuracy INTEGER default 0,"
                            + "MusicName TEXT default ''," 
                            + "CompleteDate TEXT default ''" + ");";
            dbHelper.execSql(qry);
        }
    }
    
    /**
     * Private so that instances come only from getInstance.
     */
    private MucicManager() {
    }
    
    /**
     * Creates the instance on the first call and returns that same object on every later call, so
     * both lists are shared by all callers.
     */
    public static MucicManager getInstance() {
        if (instance == null) {
            instance = new MucicManager();
        }
        return instance;
    }
    
    /**
     * For each table that exists and has at least one row: rename it to "<name>_tmp", create it
     * again with the current schema, copy the columns both versions share, then drop the temporary
     * table. Returns false when a table shares no known column or any step throws. Returns true
     * otherwise, including when a table is missing or empty. Table existence is checked through
     * CustomDbHelper, while all SQL runs on the db argument.
     */
    public static boolean migrateOldTables(SQLiteDatabase db) {
        if (CustomDbHelper.getInstance().tableExists("musicinfo")) {
			String statement = "SELECT * FROM "
							+ "musicinfo" + " LIMIT 1;";
			// One row is fetched only so the cursor exposes the old table's column names; an empty
			// table skips migration entirely.
			Cursor c = db.rawQuery(statement, null);
			if (c != null) {
				try {
					if (c.moveToNext()) {
						StringBuilder buffer = new StringBuilder();
						for (String column : columnNames) {
							// getColumnIndex gives -1 for an absent column. Example: an old table
							// with _id, HighScore and MusicName builds ",_id,HighScore,MusicName",
							// and the leading comma is deleted below.
							if (c.getColumnIndex(column) > -1) {
								buffer.append(",").append(column);
							}
						}
						// Leaving at this point means nothing has been renamed yet. The rainbow
						// table is then not examined either.
						if (buffer.length() <= 0) {
							return false;
						} else {
							buffer.delete(0, 1);
						}
                        // Rename, create, copy and drop commit together; if endTransaction runs
                        // without setTransactionSuccessful, all four steps are rolled back.
                        db.beginTransaction();
                        try {
                            Logger.log(TAG, "Import old data - begin");
                            String tmpName =  "musicinfo" + "_tmp";
							// 旧表改为临时表
							statement = "ALTER TABLE "
										+ "musicinfo" + " RENAME TO "
										+ tmpName + ";";
							// The rename must come first so the new table can take the original
							// name.
							db.execSQL(statement);
							// 创建新表
							statement = "create table "
										+ "musicinfo" + " ("
										+ "_id integer primary key autoincrement, "
										+ "AllCombo BOOLEAN default false, "
										+ "Difficulty INTEGER default 0, "
										+ "HighScore INTEGER default 0, "
										+ "achieve BOOLEAN default false, "
                                        + "achievescore  INTEGER default 0,"
										+ "HighAccuracy INTEGER default 0,"
										+ "MusicName TEXT default ''," 
										+ "CompleteDate TEXT default ''" + ");";
							db.execSQL(statement);
							// 共有字段数据导入
							String backup = "INSERT INTO "
										+ "musicinfo" + " ("
										+ buffer.toString() + ") SELECT "
										+ buffer.toString() + " FROM " + tmpName + ";";
							// The same column list is used on both sides, so values line up by
							// position. Columns absent from the old table take their
							// create-statement defaults, and copying _id keeps song ids unchanged.
							db.execSQL(backup);
							// 删除临时表
							statement = "DROP TABLE " + tmpName + ";";
							db.execSQL(statement);
							
							Logger.log(TAG, "Import old data - done ");
							db.setTransactionSuccessful();
						} catch (SQLException ex) {
							Logger.log(TAG, "Error occurs while upgrading - " + ex);
							// Returning here still runs endTransaction, which rolls back, and the
							// outer finally closes the cursor. The rainbow table is not migrated
							// after a failure on the classic one.
							return false;
						} finally {
							db.endTransaction();
						}
					} else {
						// 旧表存在但没有数据时不进行升级
					}
				} catch (Exception e) {
					Logger.log(TAG, e.toString());
					return false;
				} finally {
					if (c != null) {
						c.close();
					}
				}
			}
		}
        
        // Same steps as above, applied to the rainbow table.
        if (CustomDbHelper.getInstance().tableExists("musicinfo_rainbow")) {
			String statement = "SELECT * FROM "
							+ "musicinfo_rainbow" + " LIMIT 1;";
			Cursor c = db.rawQuery(statement, null);
			if (c != null) {
				try {
					if (c.moveToNext()) {
						StringBuilder buffer = new StringBuilder();
						for (String column : columnNames) {
							if (c.getColumnIndex(column) > -1) {
								buffer.append(",").append(column);
							}
						}
						if (buffer.length() <= 0) {
							return false;
						} else {
							buffer.delete(0, 1);
						}
                        db.beginTransaction();
                        try {
                            Logger.log(TAG, "Import old data - begin");
                            String tmpName =  "musicinfo_rainbow" + "_tmp";
							// 旧表改为临时表
							statement = "ALTER TABLE "
										+ "musicinfo_rainbow" + " RENAME TO "
										+ tmpName + ";";
							db.execSQL(statement);
							// 创建新表
							statement = "create table "
										+ "musicinfo_rainbow" + " ("
										+ "_id integer primary key autoincrement, "
										+ "AllCombo BOOLEAN default false, "
										+ "Difficulty INTEGER default 0, "
										+ "HighScore INTEGER default 0, "
										+ "achieve BOOLEAN default false, "
                                        + "achievescore  INTEGER default 0,"
										+ "HighAccuracy INTEGER default 0,"
										+ "MusicName TEXT default ''," 
										+ "CompleteDate TEXT default ''" + ");";
							db.execSQL(statement);
							// 共有字段数据导入
							String backup = "INSERT INTO "
										+ "musicinfo_rainbow" + " ("
										+ buffer.toString() + ") SELECT "
										+ buffer.toString() + " FROM " + tmpName + ";";
							db.execSQL(backup);
							// 删除临时表
							statement = "DROP TABLE " + tmpName + ";";
							db.execSQL(statement);
							
							Logger.log(TAG, "Import old data - done ");
							db.setTransactionSuccessful();
						} catch (SQLException ex) {
							Logger.log(TAG, "Error occurs while upgrading - " + ex);
							return false;
						} finally {
							db.endTransaction();
						}
					} else {
						// 旧表存在但没有数据时不进行升级
					}
				} catch (Exception e) {
					Logger.log(TAG, e.toString());
					return false;
				} finally {
					if (c != null) {
						c.close();
					}
				}
			}
		}
		// Reached when neither table needed work or every migration committed.
		return true;
    }
    
    /**
     * For one mode, when its table exists: updates MusicName for each plist song whose MusicID
     * matches an _id row, then resets achievescore by difficulty band, then reloads that mode's
     * in-memory list. Returns true only when the band updates finish without an exception; it
     * returns false for a missing table, an empty table or any error.
     */
    public static boolean refreshMusicData(boolean isRainbow) {
        if (isRainbow) {
			if (CustomDbHelper.getInstance().tableExists("musicinfo_rainbow")) {
				Map rootDict = PlistParser.parse("MusicListRainbow.plist");
				ArrayList musicInfoArray = (ArrayList) (rootDict.get("MusicInfo"));
	     		// 刷新所有彩虹模式歌曲的歌曲名称
	     		for (int i = 0; i < musicInfoArray.size(); i++) {
	     			String musicId = (String) ((Map) musicInfoArray.get(i)).get("MusicID");
	     			// Rows are matched by _id against the plist MusicID; songs without a row are
	     			// skipped here and are not inserted.
	     			Cursor cMusic = CustomDbHelper.getInstance().queryWhereString("musicinfo_rainbow", "_id", musicId);
	     			if (cMusic.moveToFirst()) {
						// 歌曲已经存在
						String musicName = (String) ((Map) musicInfoArray.get(i)).get("MusicName");
						// Set music info
						ContentValues values = new ContentValues();
						values.put("MusicName", musicName);
						// Where clause is concatenated text, for example "_id=12" for MusicID
						// "12".
						dbHelper.updateRow("musicinfo_rainbow", "_id" + "=" + musicId, values);
					}
					// Each per-song cursor is closed inside the loop, so cursors do not accumulate
					// over the song list.
					cMusic.close();
	     		}
	     		
				String selectString = "SELECT * FROM "
							+ "musicinfo_rainbow" + " LIMIT 1;";
				Cursor c = dbHelper.rawQuery(selectString);
				if (c != null) {
					try {
						if (c.moveToNext()) {
				            // 写入新加字段的初期化数据
							long result = 0;
							ContentValues values = new ContentValues();
							// Bands: Difficulty 1–2 gives 10, 3–4 gives 20, 5 gives 30, 6–9 gives
							// 40 and 10 gives 50. Rows with any other difficulty, such as 0 or 11,
							// keep their stored achievescore. The same ContentValues object is
							// reused, and each put replaces the previous value.
							values.put("achievescore", 10);
							result += dbHelper.updateRow("musicinfo_rainbow", "Difficulty=1 or Difficulty=2", values);
							// result is a running total of updated rows, so each log line is
							// cumulative. Example: 4 rows at difficulty 1–2 and 3 rows at 3–4 log
							// 4, then 7.
							Logger.log(TAG, "update columns:" + result);
	                
							values.put("achievescore", 20);
							result += dbHelper.updateRow("musicinfo_rainbow", "Difficulty=3 or Difficulty=4", values);
							Logger.log(TAG, "update columns:" + result);
							
							values.put("achievescore", 30);
							result += dbHelper.updateRow("musicinfo_rainbow", "Difficulty=5", values);
							Logger.log(TAG, "update columns:" + result);
							
							values.put("achievescore", 40);
							result += dbHelper.updateRow("musicinfo_rainbow", "Difficulty=6 or Difficulty=7 or Difficulty=8 or Difficulty=9", values);
							Logger.log(TAG, "update columns:" + result);
							
							values.put("achievescore", 50);
							result += dbHelper.updateRow("musicinfo_rainbow", "Difficulty=10", values);
							Logger.log(TAG, "update columns:" + result);
							return true;
						} else {
							// 非法情况, 旧表存在但没有数据是不进行升级
							return false;
						}
					} catch (Exception e) {
						Logger.log(TAG, e.toString());
						return false;
					} finally {
						// The reload sits in finally, so it also runs on the return-true,
						// return-false and exception paths, and the list reflects the updated
						// names and scores.
						getInstance().loadMusicList(isRainbow);
						if (c != null) {
							c.close();
						}
					}
				} else {
					// A null cursor still triggers the reload, but the method then falls through
					// and returns false.
					getInstance().loadMusicList(isRainbow);
				}
			}
		} else {
            // Classic branch; the steps match the rainbow branch but use "musicinfo" and
            // "MusicList.plist".
            if (CustomDbHelper.getInstance().tableExists("musicinfo")) {
				Map rootDict = PlistParser.parse("MusicList.plist");
				ArrayList<Map<String, Object>> musicInfoArray = (ArrayList) (rootDict.get("MusicInfo"));
	     		// 刷新所有歌曲的歌曲名称
	     		for (int i = 0; i < musicInfoArray.size(); i++) {
	     			String musicId = (String) ((Map) musicInfoArray.get(i)).get("MusicID");
	     			Cursor cMusic = CustomDbHelper.getInstance().queryWhereString("musicinfo", "_id", musicId);
	     			if (cMusic.moveToFirst()) {
						// 歌曲已经存在
						String musicName = (String) ((Map) musicInfoArray.get(i)).get("MusicName");
						// Set music info
						ContentValues values = new ContentValues();
						values.put("MusicName", musicName);
						dbHelper.updateRow("musicinfo", "_id" + "=" + musicId, values);
					}
					cMusic.close();
	     		}
	     	
				String selectString = "SELECT * FROM "
							+ "musicinfo" + " LIMIT 1;";
				Cursor c = dbHelper.rawQuery(selectString);
				if (c != null) {
					try {
						if (c.moveToNext()) {
				            // 写入新加字段的初期化数据
							long result = 0;
							ContentValues values = new ContentValues();
							values.put("achievescore", 10);
							result += dbHelper.updateRow("musicinfo", "Difficulty=1 or Difficulty=2", values);
							Logger.log(TAG, "update columns:" + result);
	                
							values.put("achievescore", 20);
							result += dbHelper.updateRow("musicinfo", "Difficulty=3 or Difficulty=4", values);
							Logger.log(TAG, "update columns:" + result);
							
							values.put("achievescore", 30);
							result += dbHelper.updateRow("musicinfo", "Difficulty=5", values);
							Logger.log(TAG, "update columns:" + result);
							
							values.put("achievescore", 40);
							result += dbHelper.updateRow("musicinfo", "Difficulty=6 or Difficulty=7 or Difficulty=8 or Difficulty=9", values);
							Logger.log(TAG, "update columns:" + result);
							
							values.put("achievescore", 50);
							result += dbHelper.updateRow("musicinfo", "Difficulty=10", values);
							Logger.log(TAG, "update columns:" + result);
							return true;
						} else {
							// 非法情况, 旧表存在但没有数据是不进行升级
							return false;
						}
					} catch (Exception e) {
						Logger.log(TAG, e.toString());
						return false;
					} finally {
						getInstance().loadMusicList(isRainbow);
						if (c != null) {
							c.close();
						}
					}
				} else {
					getInstance().loadMusicList(isRainbow);
				}
			}
		}
		// Reached when the table does not exist or the select cursor was null.
		return false; 
    }
    
    /**
     * Inserts a row for each plist song whose MusicID has no matching _id, in the classic table
     * first and then the rainbow table. Existing rows are left unchanged, so calling this again
     * adds only new songs. A SQLiteException stops the remaining inserts and is only printed.
     * Other exceptions, such as NumberFormatException from a non-numeric field, propagate to the
     * caller.
     */
    public static void seedDefaultRows(SQLiteDatabase db) {
        if (db != null) {
			try {
				Map rootDict = PlistParser.parse("MusicList.plist");
				ArrayList<Map<String, Object>> musicInfoArray = (ArrayList)(rootDict.get("MusicInfo"));
		     	
	     		// 设置乐曲参数
				for (int i = 0; i < musicInfoArray.size(); i++) {
					String musicId = (String)((Map)musicInfoArray.get(i)).get("MusicID");
		        	// 歌曲ID
					Cursor cMusic = db.query(true, "musicinfo", new String[] {"_id"}, "_id" + "=?", new String[] { musicId }, null, null, null, null);
		        	if (cMusic.moveToFirst()) {
						// 歌曲已经存在, 暂时不动
					} else {
						// 歌曲不存在
    					// 全连
    					String allCombo = "false";
    					// 难度
						String difficulty = (String)((Map)musicInfoArray.get(i)).get("Difficulty");
						// 分数
						String score = (String)((Map)musicInfoArray.get(i)).get("HighScore");
						// Hitrate
						String hitrate = (String)((Map)musicInfoArray.get(i)).get("HighAccuracy");
						// 歌曲名
						String musicName = (String)((Map)musicInfoArray.get(i)).get("MusicName");
						// 歌曲成就
						String achieve = "false";
						String achieveScore = (String)((Map)musicInfoArray.get(i)).get("achievescore");
						// Set music info
						ContentValues values = new ContentValues();
						// _id is set from MusicID instead of left to autoincrement, so that later
						// lookups by song id find this row.
						values.put("_id", Integer.valueOf(musicId));
						// Boolean.valueOf("false") gives false. Android binds a Boolean value as 0
						// or 1, which is why loaders test getInt(...) == 1.
						values.put("AllCombo", Boolean.valueOf(allCombo));
						// An entry with no Difficulty, or an empty one, is stored as 3. An empty
						// or missing score, accuracy or achievescore is stored as 0.
						if (difficulty == null || "".equals(difficulty)) {
							difficulty = "3";
						}
						values.put("Difficulty", Integer.valueOf(difficulty));
						if (score == null || "".equals(score)) {
							score = "0";
						}
						values.put("HighScore", Integer.valueOf(score));
						if (hitrate == null || "".equals(hitrate)) {
							hitrate = "0";
						}
						values.put("HighAccuracy", Integer.valueOf(hitrate));
						values.put("MusicName", musicName);
						values.put("achieve", Boolean.valueOf(achieve));
						if (achieveScore == null || "".equals(achieveScore)) {
							achieveScore = "0";
						}
						values.put("achievescore", Integer.valueOf(achieveScore));
		
		        		// 歌曲不存在, 插入数据库
						db.insert("musicinfo", null, values);
					}
					cMusic.close();
				}
				
				rootDict = PlistParser.parse("MusicListRainbow.plist");
				musicInfoArray = (ArrayList)(rootDict.get("MusicInfo"));
		     	
	     		// 设置乐曲参数
				for (int i = 0; i < musicInfoArray.size(); i++) {
					String musicId = (String)((Map)musicInfoArray.get(i)).get("MusicID");
		        	// 歌曲ID
					Cursor cMusic = db.query(true, "musicinfo_rainbow", new String[] {"_id"}, "_id" + "=?", new String[] { musicId }, null, null, null, null);
		        	if (cMusic.moveToFirst()) {
						// 歌曲已经存在, 暂时不动
					} else {
						// 歌曲不存在
    					// 全连
    					String allCombo = "false";
    					// 难度
						String difficulty = Objects.toString(((Map)musicInfoArray.get(i)).get("Difficulty"), null);
						// 分数
						String score = Objects.toString(((Map)musicInfoArray.get(i)).get("HighScore"), null);
						// Hitrate
						String hitrate = (String)((Map)musicInfoArray.get(i)).get("HighAccuracy");
						// 歌曲名
						String musicName = (String)((Map)musicInfoArray.get(i)).get("MusicName");
						// 歌曲成就
						String achieve = "false";
						String achieveScore = (String)((Map)musicInfoArray.get(i)).get("achievescore");
						// Set music info
						ContentValues values = new ContentValues();
						values.put("_id", Integer.valueOf(musicId));
						values.put("AllCombo", Boolean.valueOf(allCombo));
						if (difficulty == null || "".equals(difficulty)) {
							difficulty = "3";
						}
						values.put("Difficulty", Integer.valueOf(difficulty));
						if (score == null || "".equals(score)) {
							score = "0";
						}
						values.put("HighScore", Integer.valueOf(score));
						if (hitrate == null || "".equals(hitrate)) {
							hitrate = "0";
						}
						values.put("HighAccuracy", Integer.valueOf(hitrate));
						values.put("MusicName", musicName);
						values.put("achieve", Boolean.valueOf(achieve));
						if (achieveScore == null || "".equals(achieveScore)) {
							achieveScore = "0";
						}
						values.put("achievescore", Integer.valueOf(achieveScore));
		
		        		// 歌曲不存在, 插入数据库
						db.insert("musicinfo_rainbow", null, values);
					}
					cMusic.close();
				}
			} catch (SQLiteException ex) {
				// Only the stack trace is printed; the caller gets no signal that seeding stopped
				// part-way.
				ex.printStackTrace();
			}
		}
    }
    
    /**
     * Reads every row of one table into that mode's list. The list is cleared and rebuilt only
     * when the table has at least one row; if the table is empty or the cursor is null, the list
     * is left as it was. loadAllMusic relies on that when it checks for an empty list.
     */
    private void loadMusicList(boolean isRainbow) {
        // rainbow module
		if (isRainbow) {
			Cursor c = dbHelper.queryColumns("musicinfo_rainbow", columnNames);
			if (c != null) {
				if (c.moveToFirst()) {
					rainbowMusicList.clear();
					do {
						MusicInfo musicInfo = new MusicInfo();
						// _id is read as a string and parsed; a non-numeric value would throw
						// NumberFormatException here.
						musicInfo.musicId = Integer.valueOf(c.getString(c.getColumnIndex("_id")));
						// Booleans are stored as integers: 1 reads as true and any other value
						// reads as false.
						musicInfo.allCombo = c.getInt(c.getColumnIndex("AllCombo")) == 1;
						musicInfo.difficulty = c.getInt(c.getColumnIndex("Difficulty"));
						musicInfo.highScore = c.getInt(c.getColumnIndex("HighScore"));
						musicInfo.achieve = c.getInt(c.getColumnIndex("achieve")) == 1;
						musicInfo.achieveScore = c.getInt(c.getColumnIndex("achievescore"));
						musicInfo.highAccuracy = c.getInt(c.getColumnIndex("HighAccuracy"));
						musicInfo.musicName = c.getString(c.getColumnIndex("MusicName"));
						musicInfo.completeDate = c.getString(c.getColumnIndex("CompleteDate"));
						// Marks which table the object belongs to.
						musicInfo.setRainbow(isRainbow);
						// Add
						rainbowMusicList.add(musicInfo);
					} while(c.moveToNext());
					 // End get music list from db
				}
				c.close();
			}
		} else {
		// classic module
			Cursor c = dbHelper.queryColumns("musicinfo", columnNames);
			if (c != null) {
				if (c.moveToFirst()) {
					musicList.clear();
					do {
						MusicInfo musicInfo = new MusicInfo();
						musicInfo.musicId = Integer.valueOf(c.getString(c.getColumnIndex("_id")));
						musicInfo.allCombo = c.getInt(c.getColumnIndex("AllCombo")) == 1;
						musicInfo.difficulty = c.getInt(c.getColumnIndex("Difficulty"));
						musicInfo.highScore = c.getInt(c.getColumnIndex("HighScore"));
						musicInfo.achieve = c.getInt(c.getColumnIndex("achieve")) == 1;
						musicInfo.achieveScore = c.getInt(c.getColumnIndex("achievescore"));
						musicInfo.highAccuracy = c.getInt(c.getColumnIndex("HighAccuracy"));
						musicInfo.musicName = c.getString(c.getColumnIndex("MusicName"));
						musicInfo.completeDate = c.getString(c.getColumnIndex("CompleteDate"));
						musicInfo.setRainbow(isRainbow);
						// Add
						musicList.add(musicInfo);
					} while(c.moveToNext());
					// End get music list from db
				}
				c.close();
			}
		}
    }
    
    /**
     * Builds a MusicInfo for each plist entry, passes it to MusicInfo.save with the mode flag, and
     * appends it to the cached list. If the table then has rows, the refreshMusicData call below
     * reloads the list through loadMusicList, and the objects appended here are replaced by
     * freshly read ones.
     */
    private void importFromPlist(boolean isRainbow) {
        // 从plist文件中导入游戏状态信息
        if (isRainbow) {
            
            Map rootDict = PlistParser.parse("MusicListRainbow.plist");
            ArrayList<Map> musicInfoArray = (ArrayList)(rootDict.get("MusicInfo"));
            
            
            for (int i = 0; i < musicInfoArray.size(); i++) {
                
                MusicInfo musicInfo = new MusicInfo();
                musicInfo.setMusicId(Integer.valueOf((String)musicInfoArray.get(i).get("MusicID")));
                // The rainbow plist is read with AllCombo cast to Boolean, and Difficulty and
                // HighScore cast to Integer. A value of another type throws ClassCastException,
                // and the classic branch below expects strings for those two keys instead.
                musicInfo.setAllCombo((Boolean)musicInfoArray.get(i).get("AllCombo"));
                musicInfo.setDifficulty((Integer)musicInfoArray.get(i).get("Difficulty"));
                musicInfo.setHighScore((Integer)musicInfoArray.get(i).get("HighScore"));
                String hitrate = (String)musicInfoArray.get(i).get("HighAccuracy");
                if (hitrate == null || "".equals(hitrate)) {
                    hitrate = "0";
                }
                musicInfo.setHighAccuracy(Integer.valueOf(hitrate));
                musicInfo.setMusicName((String)musicInfoArray.get(i).get("MusicName"));
                musicInfo.setRainbow(isRainbow);
                // Imported songs start with an empty completion date, which matches the column
                // default.
                musicInfo.setCompleteDate("");
                musicInfo.save(true);
                // 最终加入
                rainbowMusicList.add(musicInfo);
            }
            // Skipped for an empty plist list, so no refresh and no reload happen then.
            if (musicInfoArray.size() > 0) {
                refreshMusicData(isRainbow);
            }
        } else {
            
            Map rootDict = PlistParser.parse("MusicList.plist");
            ArrayList<Map> musicInfoArray = (ArrayList)(rootDict.get("MusicInfo"));
            
            
            for (int i = 0; i < musicInfoArray.size(); i++) {
                
                MusicInfo musicInfo = new MusicInfo();
                musicInfo.setMusicId(Integer.valueOf((String)musicInfoArray.get(i).get("MusicID")));
                musicInfo.setAllCombo((Boolean)musicInfoArray.get(i).get("AllCombo"));
                
                // Same defaults as seedDefaultRows: a missing or empty difficulty becomes 3, and a
                // missing or empty score or accuracy becomes 0.
                String difficulty = (String)musicInfoArray.get(i).get("Difficulty");
                if (difficulty == null || "".equals(difficulty)) {
                    difficulty = "3";
                }
                musicInfo.setDifficulty(Integer.valueOf(difficulty));
                String score = (String)musicInfoArray.get(i).get("HighScore");
                if (score == null || "".equals(score)) {
                    score = "0";
                }
                musicInfo.setHighScore(Integer.valueOf(score));
                String hitrate = (String)musicInfoArray.get(i).get("HighAccuracy");
                if (hitrate == null || "".equals(hitrate)) {
                    hitrate = "0";
                }
                musicInfo.setHighAccuracy(Integer.valueOf(hitrate));
                musicInfo.setMusicName((String)musicInfoArray.get(i).get("MusicName"));
                musicInfo.setRainbow(isRainbow);
                musicInfo.setCompleteDate("");
                musicInfo.save(false);
                // 最终加入
                musicList.add(musicInfo);
            }
            if (musicInfoArray.size() > 0) {
                refreshMusicData(isRainbow);
            }
        }
    }
    
    public long insertMusic(boolean isRainbow, ContentValues values) {
        // Returns whatever insertRow returns. The cached list is not updated, so the new row
        // appears in memory only after a reload or a loadMusicInfo miss.
        return dbHelper.insertRow(isRainbow ? "musicinfo_rainbow" : "musicinfo", values);
    }
    
    //in-memory instance is preferred
    public MusicInfo getMusicInfo(boolean isRainbow, int musicId) {
        // Linear search by id. The cached object itself is returned, so changes the caller makes
        // are visible to every other user of the list.
        if (isRainbow) {
            for (int i = 0; i < rainbowMusicList.size(); i++) {
                MusicInfo musicInfo = (MusicInfo)rainbowMusicList.get(i);
                if (musicInfo.musicId == musicId) {
                    return musicInfo;
                }
            }
        } else {
            for (int i = 0; i < musicList.size(); i++) {
                MusicInfo musicInfo = (MusicInfo)musicList.get(i);
                if (musicInfo.musicId == musicId) {
                    return musicInfo;
                }
            }
        }
        // got nothing
        MusicInfo musicInfo = new MusicInfo();
        musicInfo.setMusicId(musicId);
        loadMusicInfo(isRainbow, musicInfo);
        return musicInfo;
    }
    
    /**
     * Fills the caller's object, taking the cache first and the database second. A cache hit
     * copies the cached values into musicInfo and returns true. A database hit fills musicInfo,
     * appends that same object to the list and returns true, so later lookups return it. It
     * returns false when neither source has the id.
     */
    public boolean loadMusicInfo(boolean isRainbow, MusicInfo musicInfo) {
        // update instance data
        if (isRainbow) {
            for (int i = 0; i < rainbowMusicList.size(); i++) {
                MusicInfo cached = (MusicInfo)rainbowMusicList.get(i);
                if (cached.musicId == musicInfo.musicId) {
                    MusicInfo.copy(cached, musicInfo);
                    return true;
                }
            }
        } else {
            for (int i = 0; i < musicList.size(); i++) {
                MusicInfo cached = (MusicInfo)musicList.get(i);
                if (cached.musicId == musicInfo.musicId) {
                    MusicInfo.copy(cached, musicInfo);
                    return true;
                }
            }
        }
        
        // not found, reload
        Cursor c = queryMusicCursor(isRainbow, musicInfo.musicId);
        if (c != null && c.moveToFirst()) {
            // _id is read back into musicId, which is the same value that was used for the query.
            musicInfo.musicId = c.getInt(c.getColumnIndex("_id"));
            musicInfo.allCombo = c.getInt(c.getColumnIndex("AllCombo")) == 1;
            musicInfo.difficulty = c.getInt(c.getColumnIndex("Difficulty"));
            musicInfo.highScore = c.getInt(c.getColumnIndex("HighScore"));
            musicInfo.achieve = c.getInt(c.getColumnIndex("achieve")) == 1;
            musicInfo.achieveScore = c.getInt(c.getColumnIndex("achievescore"));
            musicInfo.highAccuracy = c.getInt(c.getColumnIndex("HighAccuracy"));
            musicInfo.musicName = c.getString(c.getColumnIndex("MusicName"));
            musicInfo.completeDate = c.getString(c.getColumnIndex("CompleteDate"));
            musicInfo.setRainbow(isRainbow);
            // The cursor is closed before the object is cached; the false path closes it further
            // down.
            c.close();
            
            if (isRainbow) {
                rainbowMusicList.add(musicInfo);
            } else {
                musicList.add(musicInfo);
            }
            
            return true;
        }
        if (c != null) {
            c.close();
        }
        return false;
    }
    
    /**
     * Copies musicInfo onto the first cached object with the same id, if there is one, then writes
     * every column to the row whose _id matches and returns updateRow's result. When the caller
     * passes the cached object itself, the copy simply overwrites it with its own values.
     */
    public long saveMusicInfo(boolean isRainbow, MusicInfo musicInfo) {
        // Update instance data.
        if (isRainbow) {
            for (int i = 0; i < rainbowMusicList.size(); i++) {
                MusicInfo cached = (MusicInfo)rainbowMusicList.get(i);
                if (cached.musicId == musicInfo.musicId) {
                    // The argument order is the reverse of loadMusicInfo, since here the
                    // caller's object is the source.
                    MusicInfo.copy(musicInfo, cached);
                    break;
                }
            }
        } else {
            for (int i = 0; i < musicList.size(); i++) {
                MusicInfo cached = (MusicInfo)musicList.get(i);
                if (cached.musicId == musicInfo.musicId) {
                    MusicInfo.copy(musicInfo, cached);
                    break;
                }
            }
        }
        
        // Update persistent data.
        ContentValues values = new ContentValues();
        // _id is also in the values; it is the same id the where clause matches, so the key does
        // not change.
        values.put("_id", musicInfo.musicId);
        values.put("AllCombo", musicInfo.allCombo);
        values.put("Difficulty", musicInfo.difficulty);
        values.put("HighScore", musicInfo.highScore);
        values.put("achieve", musicInfo.achieve);
        values.put("achievescore", musicInfo.achieveScore);
        values.put("HighAccuracy", musicInfo.highAccuracy);
        values.put("MusicName", musicInfo.musicName);
        values.put("CompleteDate", musicInfo.completeDate);
        // Example: musicId 7 in rainbow mode updates "musicinfo_rainbow" where "_id=7".
        return dbHelper.updateRow(isRainbow ? "musicinfo_rainbow" : "musicinfo", "_id" + "=" + musicInfo.musicId, values);
    }
    
    public Cursor queryMusicCursor(boolean isRainbow, int musicId) {
        // Returns an open cursor over the standard columns; the caller must close it, as
        // loadMusicInfo does.
        return dbHelper.queryWhereInt(isRainbow ? "musicinfo_rainbow" : "musicinfo", "_id", musicId, columnNames);
    } 
    
    // use together with getMusicList() which caches the memory data
    public void loadAllMusic() {
        // Each mode is loaded first, and the plist is imported only when its list is still empty
        // after the load. The rainbow mode is handled before the classic one.
        loadMusicList(true);
        if (rainbowMusicList.size() < 1) {
            importFromPlist(true);
        }
        
        loadMusicList(false);
        if (musicList.size() < 1) {
            importFromPlist(false);
        }
    }
    
    /**
     * Returns the live cached list, not a copy; callers share it with this manager and with
     * getMusicInfo results.
     */
    public ArrayList getRainbowMusicList() {
        return rainbowMusicList;
    }
    
    /**
     * Live classic list, filled by loadAllMusic and refreshMusicData and extended by loadMusicInfo
     * on a database hit.
     */
    public ArrayList getMusicList() {
        return musicList;
    }
    
}
