/*
 * A SQLiteOpenHelper for "data.db" at schema version 1 that hands every database it receives to
 * CustomDbHelper.database. onCreate only records it and logs. onUpgrade also seeds and migrates
 * the music tables, refreshes music data, inserts default achievements, and then resets both
 * first-boot flags to true.
 */
package cn.telsarel.paipai.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.telsarel.paipai.engine.achievement.AchievementManager;
import cn.telsarel.paipai.engine.musicmanager.MucicManager;
import cn.telsarel.paipai.utils.Logger;

class DbOpenHelper extends SQLiteOpenHelper {

	final CustomDbHelper dbHelper;

	DbOpenHelper(CustomDbHelper dbHelper, Context context) {
		super(context, "data.db", null, 1);
		this.dbHelper = dbHelper;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		dbHelper.database = db;
		Logger.log(CustomDbHelper.TAG, "onCreate DB");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		dbHelper.database = db;
		MucicManager.seedDefaultRows(db);
		MucicManager.migrateOldTables(db);
		MucicManager.refreshMusicData(true);
		MucicManager.refreshMusicData(false);
		AchievementManager.insertDefaults(db);
		// These saves go through the preferences set by init, and they make both modes report a
		// first boot after an upgrade.
		dbHelper.saveFirstBootNormal(true);
		dbHelper.saveFirstBootRainbow(true);
		Logger.log(CustomDbHelper.TAG, "onUpdate");
	}
}
