/*
 * A lazily created singleton in front of the app's SQLite database and one private
 * SharedPreferences file. init(Context) must run first, since it supplies both the context used to
 * build DbOpenHelper and the preferences. getDatabase opens the database on first use and reopens
 * it if closed. Game counters are stored as DES-encrypted hex text through DESPlus, and their
 * getters return 0 when decryption fails. The first-boot flags are cached in fields and reloaded
 * from preferences after a save changes them.
 */
package cn.telsarel.paipai.db;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import cn.telsarel.paipai.utils.Logger;
import cn.telsarel.paipai.weibo.bean.OAuth;

public class CustomDbHelper {
    private Context context;

    /**
     * Set by the first getInstance call and kept in a static field for as long as the process
     * lives.
     */
    private static CustomDbHelper instance;

    public static final String TAG = CustomDbHelper.class.getSimpleName();

    /**
     * Stays null until init runs, so every preference method throws NullPointerException if called
     * before it.
     */
    private SharedPreferences prefs;

    /**
     * Package-private so DbOpenHelper can store the handle it receives in onCreate and onUpgrade.
     */
    SQLiteDatabase database;
    private DbOpenHelper openHelper;

    /**
     * Cached flag values, trusted only while the matching stale flag is false.
     */
    private boolean firstBootNormal = true;
    private boolean firstBootRainbow = true;

    // When set, the cached first-boot flag is re-read from preferences
    private boolean normalFlagStale = true;
    private boolean rainbowFlagStale = true;

    private CustomDbHelper() {
    }

    public static CustomDbHelper getInstance() {
        if (instance == null) {
            instance = new CustomDbHelper();
        }
        return instance;
    }

    /**
     * Returns the cached handle while it is open; otherwise it opens a writable database, which
     * can trigger DbOpenHelper's onCreate or onUpgrade. It returns null if opening throws
     * SQLiteException, so the insert, update and query methods then throw NullPointerException,
     * execSql only logs the error, and rawQuery returns null.
     */
    private SQLiteDatabase getDatabase() {
        SQLiteDatabase db = null;
        if (null == this.database || false == this.database.isOpen()) {
            if (openHelper == null) {
                Logger.log(TAG, "getDBHelper...");
                openHelper = new DbOpenHelper(this, context);
            }
            try {
                db = openHelper.getWritableDatabase();
                this.database = db;
            } catch (SQLiteException e) {
                Logger.log(TAG, "SQLiteException =" + e);
                return null;
            }
        } else {
            Logger.log(TAG, "get db...");
            db = this.database;
        }

        return db;
    }

    public long insertRow(String table, ContentValues values) {
        return getDatabase().insert(table, null, values);
    }

    /**
     * key is used as the whole WHERE clause with no bound arguments, for example "id=3"; the
     * method returns the number of rows changed.
     */
    public long updateRow(String table, String key, ContentValues values) {
        return getDatabase().update(table, values, key, null);
    }

    /**
     * Builds the clause by joining the two values, so key "level" and val 5 give "level=5", and
     * runs a DISTINCT query. The cursor is moved to the first row before it is returned; on an
     * empty result it is not on any row. The caller must close it.
     */
    public Cursor queryWhereInt(String table, String key, int val,
            String[] columns) {
        Cursor c = getDatabase().query(true, table, columns, key + "=" + val,
                null, null, null, null, null);
        if (null != c) {
            c.moveToFirst();
        }
        return c;
    }

    /**
     * val is bound as a parameter, and only the key column is returned, so the cursor shows
     * whether that value exists.
     */
    public Cursor queryWhereString(String table, String key, String val) {
        return getDatabase().query(true, table, new String[] { key }, key + "=?",
                new String[] { val }, null, null, null, null);
    }

    public Cursor queryColumns(String table, String[] columns) {
        return getDatabase().query(table, columns, null, null, null, null, null);
    }

    /**
     * Every counter is saved this way: the decimal string is encrypted and stored as hex. If
     * anything throws, the error is logged and nothing is written.
     */
    public void saveAchievePoint(int point) {
        DESPlus des;
        try {
            des = new DESPlus();
            String str = des.encryptString(String.valueOf(point));
            prefs.edit().putString("_key_achieve_point", str).commit();
        } catch (Exception e) {
            Logger.log(TAG, e.toString());
        }
    }

    public void saveTotalScores(long scores) {
        DESPlus des;
        try {
            des = new DESPlus();
            String str = des.encryptString(String.valueOf(scores));
            prefs.edit().putString("_key_total_scores", str).commit();
        } catch (Exception e) {
            Logger.log(TAG, e.toString());
        }
    }

    public void init(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences("cn.telsarel.paipai.k.a",
                Context.MODE_PRIVATE);
    }

    public void saveOAuth(OAuth oauth) {
        prefs.edit().putString("oauth_token", oauth.getOauthToken()).commit();
        prefs.edit().putString("oauth_token_secret", oauth.getOauthTokenSecret()).commit();
    }

    public void execSql(String sql) {
        try {
            getDatabase().execSQL(sql);
        } catch (Exception e) {
            Logger.log(TAG, e.toString());
            e.printStackTrace();
        }
    }

    public void saveShowVersionInfo(boolean isShowVersionInfo) {
        prefs.edit().putBoolean("_key_is_show_version_info", isShowVersionInfo)
                .commit();
    }

    /**
     * If the key is absent, the stored default "0" is one character long, so hexToBytes reads past
     * the end and throws. That exception is caught and value stays "0", which returns 0.
     * Integer.valueOf sits outside the try, so decrypted text that is not a decimal int throws
     * NumberFormatException to the caller.
     */
    public int getAchievePoint() {
        DESPlus des;
        String value = "0";
        try {
            des = new DESPlus();
            value = des
                    .decryptString(prefs.getString("_key_achieve_point", "0"));
        } catch (Exception e) {
            Logger.log(TAG, e.toString());
        }
        return Integer.valueOf(value);
    }

    public void saveAchieveFinished(int finished) {
        DESPlus des;
        try {
            des = new DESPlus();
            String str = des.encryptString(String.valueOf(finished));
            prefs.edit().putString("_key_achieve_finished", str).commit();
        } catch (Exception e) {
            Logger.log(TAG, e.toString());
        }
    }

    public void saveGameTime(long time) {
        DESPlus des;
        try {
            des = new DESPlus();
            String str = des.encryptString(String.valueOf(time));
            prefs.edit().putString("_key_game_time", str).commit();
        } catch (Exception e) {
            Logger.log(TAG, e.toString());
        }
    }

    /**
     * The table name is placed between quotes inside the SQL text. The method returns true only
     * when sqlite_master lists a table with that name. If the database cannot open, rawQuery
     * returns null and moveToFirst throws NullPointerException.
     */
    public boolean tableExists(String tableName) {
        boolean result = false;
        Cursor cursor = null;
        try {
            StringBuilder sb = new StringBuilder(
                    "select 1 from sqlite_master where type='table' and name='");
            sb.append(tableName).append("';");
            cursor = rawQuery(sb.toString());
            if (cursor.moveToFirst()) {
                result = cursor.getInt(0) == 1;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Reads the preference once per stale period; a missing key defaults to true, so a fresh
     * install reports a first boot.
     */
    public boolean isFirstBoot(boolean rainbow) {
        if (rainbow) {
            if (this.rainbowFlagStale) {
                this.firstBootRainbow = prefs.getBoolean(
                        "_key_is_first_boot_rainbow", true);
                this.rainbowFlagStale = false;
            }
            return this.firstBootRainbow;

        } else {
            if (this.normalFlagStale) {
                this.firstBootNormal = prefs.getBoolean(
                        "_key_is_first_boot_normal", true);
                this.normalFlagStale = false;
            }
            return this.firstBootNormal;
        }
    }

    public int getAchieveFinished() {
        DESPlus des;
        String value = "0";
        try {
            des = new DESPlus();
            value = des.decryptString(prefs.getString("_key_achieve_finished",
                    "0"));
        } catch (Exception e) {
            Logger.log(TAG, e.toString());
        }
        return Integer.valueOf(value);
    }

    public Cursor rawQuery(String sql) {
        SQLiteDatabase database = getDatabase();
        return (database != null) ? database.rawQuery(sql, null) : null;
    }

    public void savePerfectCounter(int counter) {
        DESPlus des;
        try {
            des = new DESPlus();
            String str = des.encryptString(String.valueOf(counter));
            prefs.edit().putString("_key_perfect_counter", str).commit();
        } catch (Exception e) {
            Logger.log(TAG, e.toString());
        }
    }

    /**
     * Writes only when flag differs from the current value (isFirstBoot reloads it if stale). It
     * then marks the cache stale so the next read picks up the stored value.
     */
    public void saveFirstBootRainbow(boolean flag) {
        if (flag != isFirstBoot(true))
        {
            prefs.edit().putBoolean("_key_is_first_boot_rainbow", flag)
                    .commit();
            this.rainbowFlagStale = true;
        }
    }

    public long getTotalScores() {
        DESPlus des;
        String value = "0";
        try {
            des = new DESPlus();
            value = des
                    .decryptString(prefs.getString("_key_total_scores", "0"));
        } catch (Exception e) {
            Logger.log(TAG, e.toString());
        }
        return Long.valueOf(value);
    }

    public void saveCurrentIp(String ip) {
        prefs.edit().putString("_key_current_ip", ip).commit();
    }

    public void saveFirstBootNormal(boolean flag) {
        if (flag != isFirstBoot(false))
        {
            prefs.edit().putBoolean("_key_is_first_boot_normal", flag).commit();
            this.normalFlagStale = true;
        }
    }

    public int getPerfectCounter() {
        DESPlus des;
        String value = "0";
        try {
            des = new DESPlus();
            value = des.decryptString(prefs.getString("_key_perfect_counter",
                    "0"));
        } catch (Exception e) {
            Logger.log(TAG, e.toString());
        }
        return Integer.valueOf(value);
    }

    public long getGameTime() {
        DESPlus des;
        String value = "0";
        try {
            des = new DESPlus();
            value = des.decryptString(prefs.getString("_key_game_time", "0"));
        } catch (Exception e) {
            Logger.log(TAG, e.toString());
        }
        return Long.valueOf(value);
    }

    public String getCurrentIp() {
        return prefs.getString("_key_current_ip", "");
    }

    /**
     * Returns a two-element array of token then secret; either entry is null if never saved or
     * after clearOAuth.
     */
    public String[] getOAuthTokens() {

        return new String[] { prefs.getString("oauth_token", null),
                prefs.getString("oauth_token_secret", null) };
    }

    /**
     * On Android, putString with a null value removes the key, so getOAuthTokens returns nulls
     * afterwards.
     */
    public void clearOAuth() {
        prefs.edit().putString("oauth_token", null).commit();
        prefs.edit().putString("oauth_token_secret", null).commit();
    }

}
