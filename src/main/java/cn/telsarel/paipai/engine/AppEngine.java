/*
 * Singleton engine that loads a level's beat sheet from an asset plist and hands its entries out
 * in order. loadBeats parses the file with the shared PlistHandler into a list of Dict entries and
 * also reads the duration, adjustment and high start/end times. nextDict then returns one entry
 * per call until isFinished, and reset rewinds the list. setActivity must be called before
 * loadBeats or readChannel, because both open assets through the stored activity. Static helpers
 * supply random numbers and same-day date checks.
 */
package cn.telsarel.paipai.engine;

import android.app.Activity;
import android.util.Log;

import cn.telsarel.paipai.R;
import cn.telsarel.paipai.beans.Dict;
import cn.telsarel.paipai.utils.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;
import java.util.Properties;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class AppEngine {

	public static final String TAG = AppEngine.class.getSimpleName();
	/**
	 * Created eagerly, and the constructor is private, so every caller shares this one engine and
	 * its loaded beats.
	 */
	private static AppEngine INSTANCE = new AppEngine();
	private Activity activity;
	private float duration;
	private float adjustment;

	private PlistHandler plistHandler = new PlistHandler();
	/**
	 * Stays -1 until a load parses both high values; if parsing fails, the earlier values are
	 * kept.
	 */
	private float highStart = -1f;
	private float highEnd = -1f;
	/**
	 * Ordered Dict entries for the loaded level; currentIndex marks the next one nextDict returns.
	 */
	private ArrayList beats = new ArrayList();
	private int currentIndex = 0;
	private int selectedLevel = 0;
	/**
	 * Counts only plain "beat" entries, so it can be smaller than beats.size() when rainbow
	 * entries are present.
	 */
	private int beatCount = 0;
	public static boolean versusEnabled = false;
	public static float screenWidth = 0.0f;
	public static float screenHeight = 0.0f;

	private AppEngine() {
		super();
	}

	public static float randomFloat(float max) {
		return (float) (Math.random() * max);
	}

	public static int randomInt(int min, int max) {
		// The result lies in [min, max). For example, randomInt(2, 5) truncates Math.random()*3 to
		// 0..2 and adds 2, giving 2, 3 or 4.
		return (int) (Math.random() * (max - min)) + min;
	}

	public static boolean isYesterday(Date date) {
		if (date == null)
			return false;
		else {
			Calendar c = Calendar.getInstance();
			// Calendar rolls day 0 back into the previous month, so on the 1st this gives the last
			// day of the month before.
			c.set(Calendar.DATE, c.get(Calendar.DATE) - 1);
			Date yesterday = c.getTime();
			// Only year, month and day of month are compared, in local time, so the time of day
			// has no effect.
			return yesterday.getYear() == date.getYear() && yesterday.getMonth() == date.getMonth()
					&& yesterday.getDate() == date.getDate();
		}
	}

	public static int randomBelow(int max) {
		return (int) (Math.random() * max);
	}

	public static boolean rollChance(float rate) {
		// Math.random() is in [0, 1), so a rate of 0 or below is never true and a rate of 1 or
		// above is always true.
		return (Math.random() < rate);
	}

	public static boolean isToday(Date date) {
		if (date == null) {
			return false;
		} else {
			Calendar c = Calendar.getInstance();
			Date today = c.getTime();
			return today.getYear() == date.getYear() && today.getMonth() == date.getMonth()
					&& today.getDate() == date.getDate();
		}
	}

	public static AppEngine getInstance() {
		return INSTANCE;
	}

	public float getHighStart() {
		return highStart;
	}

	public void setSelectedLevel(int selectLevel) {
		this.selectedLevel = selectLevel;
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Reuses the single plistHandler, so loads must not overlap.
	 */
	public void loadBeats(String file) throws IOException, ParserConfigurationException, SAXException {
		beatCount = 0;
		InputStream input = activity.getAssets().open(file);
		SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setValidating(false);
		factory.setNamespaceAware(true);
		SAXParser parser = factory.newSAXParser();
		XMLReader reader = parser.getXMLReader();
		reader.setContentHandler(plistHandler);
		try {
			reader.parse(new InputSource(input));
		} finally {
			input.close();
		}
		// The root must be a dict holding "beats", "duration", "adjustment" and "high". The
		// handler stores text as strings, which is why each value is parsed with Float.valueOf.
		Map result = (Map) plistHandler.getResult();
		beats.clear();
		currentIndex = 0;
		ArrayList beatList = (ArrayList) result.get("beats");
		// Keys are tested in the order beat, rainbow_1, rainbow_2, rainbow_3. An entry with
		// several keys takes the first match, and an entry with none is skipped.
		for (int n = 0; n < beatList.size(); n++) {
			Map dict = (Map) beatList.get(n);
			if (dict.containsKey("beat")) {
				final String beat = (String) dict.get("beat");
				beats.add(Dict.newType0(Float.valueOf(beat)));
				beatCount++;
			} else if (dict.containsKey("rainbow_1")) {
				final String rainbow = (String) dict.get("rainbow_1");
				beats.add(Dict.newType1(Float.valueOf(rainbow)));
			} else if (dict.containsKey("rainbow_2")) {
				final String rainbow = (String) dict.get("rainbow_2");
				beats.add(Dict.newType2(Float.valueOf(rainbow)));
			} else if (dict.containsKey("rainbow_3")) {
				final String rainbow = (String) dict.get("rainbow_3");
				beats.add(Dict.newType3(Float.valueOf(rainbow)));
			}
		}
		// Clears the handler for the next parse; the local result map is still read below.
		plistHandler.reset();
		String temp = (String) result.get("duration");
		duration = Float.valueOf(temp);
		temp = (String) result.get("adjustment");
		adjustment = Float.valueOf(temp);
		ArrayList highArray = (ArrayList) result.get("high");
		// The first element of "high" must hold HighStart and the second HighEnd.
		final String start = (String) ((Map) highArray.get(0)).get("HighStart");
		final String end = (String) ((Map) highArray.get(1)).get("HighEnd");
		// If start parses but end does not, highStart takes the new value while highEnd keeps the
		// old one.
		try {
			highStart = Float.valueOf(start);
			highEnd = Float.valueOf(end);
		} catch (NumberFormatException e) {
			Logger.log(TAG, e.toString());
		}

	}

	public float getHighEnd() {
		return highEnd;
	}

	/**
	 * Reads the CHANNEL property from an asset properties file. A missing file, a missing key or a
	 * non-integer value is logged, and 0 is returned.
	 */
	public int readChannel(String assetFileName) {
		int channelValue = 0;
		InputStream input = null;

		try {
			input = activity.getAssets().open(assetFileName);
			if (input != null) {
				Properties properties = new Properties();
				properties.load(input);
				String channel = properties.getProperty("CHANNEL");
				input.close();
				channelValue = Integer.valueOf(channel);
			}
		} catch (Exception e) {
			Log.d("kal", e.toString());
		}

		return channelValue;
	}

	public int getSelectedLevel() {
		return selectedLevel;
	}

	// Resource id for the given level; level 1's resource is the default
	public int getResourceId(int level) {
		int resId = R.raw.song_01;
		// Levels outside 2 to 37, including 0 and negative values, also return song_01.
		switch (level) {
		case 2:
			resId = R.raw.song_02;
			break;
		case 3:
			resId = R.raw.song_03;
			break;
		case 4:
			resId = R.raw.song_04;
			break;
		case 5:
			resId = R.raw.song_05;
			break;
		case 6:
			resId = R.raw.song_06;
			break;
		case 7:
			resId = R.raw.song_07;
			break;
		case 8:
			resId = R.raw.song_08;
			break;
		case 9:
			resId = R.raw.song_09;
			break;
		case 10:
			resId = R.raw.song_10;
			break;
		case 11:
			resId = R.raw.song_11;
			break;
		case 12:
			resId = R.raw.song_12;
			break;
		case 13:
			resId = R.raw.song_13;
			break;
		case 14:
			resId = R.raw.song_14;
			break;
		case 15:
			resId = R.raw.song_15;
			break;
		case 16:
			resId = R.raw.song_16;
			break;
		case 17:
			resId = R.raw.song_17;
			break;
		case 18:
			resId = R.raw.song_18;
			break;
		case 19:
			resId = R.raw.song_19;
			break;
		case 20:
			resId = R.raw.song_20;
			break;
		case 21:
			resId = R.raw.song_21;
			break;
		case 22:
			resId = R.raw.song_22;
			break;
		case 23:
			resId = R.raw.song_23;
			break;
		case 24:
			resId = R.raw.song_24;
			break;
		case 25:
			resId = R.raw.song_25;
			break;
		case 26:
			resId = R.raw.song_26;
			break;
		case 27:
			resId = R.raw.song_27;
			break;
		case 28:
			resId = R.raw.song_28;
			break;
		case 29:
			resId = R.raw.song_29;
			break;
		case 30:
			resId = R.raw.song_30;
			break;
		case 31:
			resId = R.raw.song_31;
			break;
		case 32:
			resId = R.raw.song_32;
			break;
		case 33:
			resId = R.raw.song_33;
			break;
		case 34:
			resId = R.raw.song_34;
			break;
		case 35:
			resId = R.raw.song_35;
			break;
		case 36:
			resId = R.raw.song_36;
			break;
		case 37:
			resId = R.raw.song_37;
			break;
		}

		return resId;
	}

	public Activity getActivity() {
		return activity;
	}

	/**
	 * Returns the entry at currentIndex and advances it. Once every entry has been returned it
	 * gives null, and it logs the index on each call.
	 */
	public Dict nextDict() {
		Logger.log(TAG, "currentIndex:" + String.valueOf(currentIndex));
		if (currentIndex < beats.size() && currentIndex >= 0) {
			return (Dict) beats.get(currentIndex++);
		} else
			return null;
	}

	public boolean isFinished() {
		// True only after every loaded entry has been returned; reset rewinds the list without
		// reloading it.
		return beats.size() == currentIndex;
	}

	public void reset() {
		currentIndex = 0;
	}

	public float getTotalDuration() {

		// The adjustment is added to the duration, for example 120.5 + (-0.5) = 120.0.
		return duration + adjustment;
	}

	public int getBeatCount() {

		return beatCount;
	}

}
