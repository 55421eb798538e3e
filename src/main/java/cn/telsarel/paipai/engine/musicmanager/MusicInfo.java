/*
 * Holds one song's play record (high score, accuracy, difficulty, completion date, all-combo and
 * achievement flags) and exposes it through IAchieve so it can be shown as an achievement. save,
 * update and load hand the record to the MucicManager singleton along with a flag that picks the
 * rainbow or the normal list. Each of them first requires musicId to be set, and each stores that
 * flag in rainbow, which getDescription later reads. copy duplicates a whole record field by
 * field.
 */
package cn.telsarel.paipai.engine.musicmanager;

import android.content.ContentValues;

import cn.telsarel.paipai.engine.achievement.IAchieve;

import java.text.SimpleDateFormat;
import java.util.Date;

public class MusicInfo implements IAchieve {
	/**
	 * -1 means not yet bound to a stored song; save, update and load all return false while it
	 * stays -1.
	 */
	public int musicId = -1;

	/**
	 * The song list treats a value of 0 or less as no score yet and leaves the score label empty.
	 */
	public int highScore;

	public int highAccuracy;

	public String musicName;

	public int difficulty;

	public String completeDate;

	public boolean allCombo = false;

	/**
	 * Returned by isCompleted as the achievement's completion state.
	 */
	public boolean achieve = false;

	/**
	 * Records which list this record was last saved to, updated in, or loaded from; getDescription
	 * picks its suffix from it.
	 */
	private boolean rainbow = false;

	/**
	 * Returned both by getPoint and by getAchieveScore.
	 */
	public int achieveScore;

	/**
	 * Copies every field, including the private rainbow flag; both strings are rebuilt with the
	 * String constructor, so from.musicName and from.completeDate must be non-null.
	 */
	public static void copy(MusicInfo from, MusicInfo to) {
		to.musicId = from.musicId;
		to.achieve = from.achieve;
		to.achieveScore = from.achieveScore;
		to.allCombo = from.allCombo;
		to.difficulty = from.difficulty;
		to.highAccuracy = from.highAccuracy;
		to.highScore = from.highScore;
		to.musicName = new String(from.musicName);
		to.rainbow = from.rainbow;
		to.completeDate = new String(from.completeDate);
	}

	public void setMusicId(int musicId) {
		this.musicId = musicId;
	}

	public void setMusicName(String name) {
		this.musicName = name;
	}

	/**
	 * Stores the date as text with a four-digit year, two-digit month and two-digit day joined by
	 * hyphens, formatted in the default time zone.
	 */
	public void setCompleteDate(Date date) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		this.completeDate = format.format(date);
	}

	@Override
	public boolean isCompleted() {
		return this.achieve;
	}

	/**
	 * Builds a row whose keys are column names and inserts it through the manager; the rainbow
	 * flag is not a column but selects which list receives the row.
	 */
	public boolean save(boolean isRainbow) {
		boolean result = false;
		if (this.musicId == -1) {
			result = false;
		} else {
			// The flag is recorded before the insert, so it stays changed even when the insert
			// fails.
			this.rainbow = isRainbow;
			ContentValues values = new ContentValues();
			values.put("_id", this.musicId);
			values.put("AllCombo", this.allCombo);
			values.put("Difficulty", this.difficulty);
			values.put("HighScore", this.highScore);
			values.put("achieve", this.achieve);
			values.put("achievescore", achieveScore);
			values.put("HighAccuracy", this.highAccuracy);
			values.put("MusicName", this.musicName);
			values.put("CompleteDate", this.completeDate);
			long insertId = MucicManager.getInstance().insertMusic(isRainbow,
					values);
			// An insert id of -1 is the only value treated as failure.
			if (insertId != -1) {
				result = true;
			}
		}
		return result;
	}
	
	/**
	 * The suffix depends on whichever list was used last by save, update, load or setRainbow.
	 */
	@Override
	public String getDescription() {
		if (this.rainbow) {
			return this.musicName + "-七彩的完美";
		} else {
			return this.musicName + "-完美";
		}
	}

	public void setDifficulty(int difficulty) {
		this.difficulty = difficulty;
	}

	public void setCompleteDate(String completeDate) {
		this.completeDate = completeDate;
	}

	public boolean update(boolean isRainbow) {
		boolean result = false;
		if (this.musicId == -1) {
			result = false;
		} else {
			this.rainbow = isRainbow;
			// Unlike save, this passes the whole object rather than a prepared row; a count of -1
			// means failure.
			long updateCount = MucicManager.getInstance().saveMusicInfo(
					isRainbow, this);
			if (updateCount != -1) {
				result = true;
			}
		}
		return result;
	}

	@Override
	public int getPoint() {
		return achieveScore;
	}

	public void setHighScore(int highScore) {
		this.highScore = highScore;
	}

	/**
	 * Hands this record to the music manager.
	 * @param rainbow whether the rainbow list is meant
	 * @return success or not
	 */
	public boolean load(boolean rainbow) {
		boolean result = false;
		if (this.musicId == -1) {
			result = false;
		} else {
			// Set before the manager call, so the flag changes even if loading fails.
			this.rainbow = rainbow;
			// The result comes straight from the manager, which is given this object to fill in.
			result = MucicManager.getInstance().loadMusicInfo(rainbow, this);
		}
		return result;
	}

	public void setHighAccuracy(int highAccuracy) {
		this.highAccuracy = highAccuracy;
	}

	public void setAchieve(boolean achieve) {
		this.achieve = achieve;
	}
	
	public boolean isAllCombo() {
		return allCombo;
	}

	public void setAllCombo(boolean allCombo) {
		this.allCombo = allCombo;
	}

	public int getDifficulty() {
		return difficulty;
	}

	public void setRainbow(boolean rainbow) {
		this.rainbow = rainbow;
	}
	
	public int getAchieveScore() {
		return achieveScore;
	}
	
	public String getMusicName() {
		return musicName;
	}
	
	public boolean isRainbow() {
		return this.rainbow;
	}

	public String getCompleteDate() {
		return this.completeDate;
	}

	/**
	 * Covers only id, all-combo, difficulty and high score.
	 */
	@Override
	public String toString() {
		return "_id:" + this.musicId + ", allcombo:" + this.allCombo
				+ " ,diffiulty:" + this.difficulty + " ,highscore:"
				+ this.highScore;

	}
}
