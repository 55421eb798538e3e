/*
 * Holds one achievement's fields and saves or updates them as a row through AchievementManager. An
 * id of -1 marks an unset record. For such a record isCompleted, save and update all return false.
 * Type 1 achievements are daily: their progress counts only when completeDate equals today's
 * yyyy-MM-dd date. Completion means progress exactly equals maxValue.
 */
package cn.telsarel.paipai.engine.achievement;

import android.content.ContentValues;

import java.text.SimpleDateFormat;
import java.util.Date;

public class AchieveBean implements IAchieve {

	int id = -1, point, progress, maxValue;
	String name, completeDate;
	int type = 0;
	String requirement;


	public AchieveBean() {
		super();
		maxValue = 1;
		progress = 0;
	}

	/**
	 * Copies every field, including id; the string fields are shared by reference.
	 */
	public static void copyAchieve(AchieveBean source, AchieveBean target) {
		target.id = source.id;
		target.type = source.type;
		target.point = source.point;
		target.progress = source.progress;
		target.maxValue = source.maxValue;
		target.completeDate = source.completeDate;
		target.name = source.name;
		target.requirement = source.requirement;
	}

	public AchieveBean(int id) {
		super();
		this.id = id;
		type = 0;
		maxValue = 1;
		progress = 0;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setCompleteDate(String completeDate) {
		this.completeDate = completeDate;
	}

	public void markCompletedOn(Date date) {
		// Uses the same yyyy-MM-dd form that isCompleted and getTodayProgress compare against
		// today's date.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		completeDate = dateFormat.format(date);
	}

	@Override
	public boolean isCompleted() {
		if (id == -1)
			return false;
		if (type == 1) {
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
			String today = dateFormat.format(new Date());
			if (today.equals(completeDate)) {
				return maxValue == progress;
			} else {
				return false;
			}
		} else {
			// Exact equality is required: with maxValue 3, progress 3 is complete but progress 4
			// is not.
			return maxValue == progress;
		}
	}

	@Override
	public String getDescription() {
		return name;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public int getPoint() {
		// The progress count is read through getTodayProgress.
		return point;
	}

	public void setMaxValue(int max) {
		maxValue = max;
	}

	public boolean update() {
		if (id == -1) {
			return false;
		} else {
			// True unless the manager reports -1.
			return -1 != AchievementManager.getInstance().updateAchieve(this);
		}
	}

	public void setPoint(int points) {
		point = points;
	}

	public boolean save() {
		if (id == -1) {
			return false;
		} else {
			// Keys are the column names passed to insertRow for achieveTable.
			ContentValues values = new ContentValues();
			values.put("ID", id);
			values.put("CompleteDate", completeDate);
			values.put("MaxValue", maxValue);
			values.put("Name", name);
			values.put("Point", point);
			values.put("Progress", progress);
			values.put("Requirement", requirement);
			values.put("Type", type);
			return -1 != AchievementManager.getInstance().insertRow(AchievementManager.achieveTable, values);
		}
	}

	public void setProgress(int achievedValue) {

		this.progress = achievedValue;

	}

	public int getType() {
		return type;
	}

	public String getCompleteDate() {
		return completeDate;
	}

	public int getId() {
		return id;
	}

	public int getMaxValue() {
		return maxValue;
	}

	public String getTitle() {
		return name;
	}

	public int getTodayProgress() {
		if (type == 1) {
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
			String today = dateFormat.format(new Date());
			// A daily achievement last completed on an earlier date reads as 0 today, while the
			// stored progress is left unchanged.
			if (today.equals(completeDate)) {
				return progress;
			} else {
				return 0;
			}
		} else {
			return progress;
		}
	}

	public String getRequirement() {
		return requirement;
	}

	public void fillProgress() {
		// Makes a non-daily achievement complete; a daily one also needs completeDate set to
		// today.
		this.progress = maxValue;
	}

	public void setRequirement(String requirement) {
		this.requirement = requirement;
	}

}
