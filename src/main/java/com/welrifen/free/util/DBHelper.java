/*
 * Stores all of the alarm clock's data in one SQLite database: alarms and their per-alarm
 * settings, a default alarm template, skip flags, app flags, single-row records for the countdown
 * timer, egg timer and quick nap, timer presets and stopwatch laps. Every public method goes
 * through db(), which returns the writable database of one shared helper. Pojos are mapped to
 * ContentValues with put, so null fields drop out. Alarm times are saved as DATE_FORMAT text and
 * parsed back into Date. The next-occurrence methods rebuild an alarm's time from its hour, minute
 * and repeat days.
 */
package com.welrifen.free.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.preference.PreferenceManager;

import com.welrifen.free.pojo.AlarmData;
import com.welrifen.free.pojo.AlarmGeneralSettingsData;
import com.welrifen.free.pojo.AlarmSettingsData;

/**
 * Every screen, receiver and service makes its own DBHelper, often on other threads, so all of
 * them use the database opened by the first one made for the application. Null pojo values are
 * not written: inserts get the column default and updates keep the stored value.
 */
public class DBHelper extends SQLiteOpenHelper {

	/**
	 * Alarm times and the quick nap start are written and read with this pattern in Locale.US; a
	 * stored value in any other shape makes readAlarms throw ParseException.
	 */
	private static final String DATE_FORMAT = "MM/dd/yyyy HH:mm:ss";
	/**
	 * Shared column list for alarms and default_alarm, so readAlarms can read either table; the
	 * closing parenthesis ends the CREATE TABLE statement.
	 */
	private static final String ALARM_COLUMNS = "alarmTime TEXT, alarmLabel TEXT DEFAULT '', isRepeat INTEGER, "
			+ "isAlarmStatus INTEGER, isAlarmScheduled INTEGER, snoozeDuration INTEGER DEFAULT 540, "
			+ "snoozeLeft INTEGER, isSnoozed INTEGER)";
	/**
	 * Shared by alarm_settings and default_alarm_settings so readSettings works on both; it also
	 * closes the CREATE TABLE statement.
	 */
	private static final String SETTINGS_COLUMNS = "repeatDays TEXT DEFAULT '', alarmSoundType INTEGER DEFAULT 1, "
			+ "alarmSoundName TEXT DEFAULT '', alarmSoundPath TEXT, isAlarmFromMusic INTEGER, alarmVolume INTEGER, "
			+ "isDisableSnooze INTEGER, isShakeToSnooze INTEGER, isPuzzleToSnooze INTEGER, isShakeToDismiss INTEGER, "
			+ "isPuzzleToDismiss INTEGER, isMaxSnoozeLimit INTEGER, maxSnoozeAmount INTEGER, "
			+ "isShowSnoozePresets INTEGER, isGradualIncrease INTEGER, gradualLengthTime INTEGER, "
			+ "isVibrating INTEGER, isMathToDismiss INTEGER, isMathToSnooze INTEGER, isAlarmInSilentMode INTEGER, "
			+ "mathDifficultyLevel TEXT DEFAULT 'Easy', inCallAlarmBehaviour TEXT DEFAULT 'Silent', "
			+ "noOfCorrectionsMath INTEGER)";

	/**
	 * The helper whose database every instance uses; it is read and swapped only under the
	 * DBHelper class lock in db().
	 */
	private static DBHelper shared;
	private final Context context;

	public DBHelper(Context context) {
		// Opened with the application context, so a helper made by an activity does not hold on to
		// that activity.
		super(context.getApplicationContext(), "alarmclock.db", null, 1);
		this.context = context.getApplicationContext();
	}

	private SQLiteDatabase db() {
		synchronized (DBHelper.class) {
			// Every helper stores the application context, so normally only the first call sets
			// this; later helpers reuse the first one's database.
			if (shared == null || shared.context != context)
				shared = this;
			// Nothing here closes the database, so the handle opened by the shared helper is
			// reused by every later call on any thread.
			return shared.getWritableDatabase();
		}
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// All general settings come from column defaults; the _id 1 row inserted next is the one
		// every settings method reads and updates.
		db.execSQL("CREATE TABLE general_settings (_id INTEGER PRIMARY KEY, backgroundTheme TEXT DEFAULT 'Theme 1', "
				+ "brightnessLevel INTEGER DEFAULT 3, homeBrighnessLevel INTEGER DEFAULT 100, is24hourFormat INTEGER DEFAULT 0, "
				+ "isButtonSounds INTEGER DEFAULT 0, isDoubleTapFlashLignt INTEGER DEFAULT 0, isNightMode INTEGER DEFAULT 0, "
				+ "isNightModeScreen INTEGER DEFAULT 0, isVacationModeOn INTEGER DEFAULT 0, "
				+ "shakeSensitivity TEXT DEFAULT 'Normal', countDownAlarmSoundName TEXT DEFAULT 'Traditional Alarm Clock', "
				+ "countDownAlarmSoundPath TEXT DEFAULT '/data/bell.wav', isCountDownAlarmSoundFromMusic INTEGER DEFAULT 0, "
				+ "quickNapAlarmSoundName TEXT DEFAULT 'Traditional Alarm Clock', "
				+ "quickNapAlarmSoundPath TEXT DEFAULT '/data/chime.wav', isQuickNapAlarmSoundFromMusic INTEGER DEFAULT 0)");
		// Guarantees that getGeneralSettings finds a row to move to.
		db.execSQL("INSERT INTO general_settings (_id) VALUES (1)");
		db.execSQL("CREATE TABLE alarms (_id INTEGER PRIMARY KEY AUTOINCREMENT, " + ALARM_COLUMNS);
		db.execSQL("CREATE TABLE default_alarm (_id INTEGER PRIMARY KEY, " + ALARM_COLUMNS);
		db.execSQL("CREATE TABLE alarm_settings (alarmId INTEGER PRIMARY KEY, " + SETTINGS_COLUMNS);
		db.execSQL("CREATE TABLE default_alarm_settings (alarmId INTEGER PRIMARY KEY, " + SETTINGS_COLUMNS);
		db.execSQL("CREATE TABLE skip_alarms (alarmId INTEGER PRIMARY KEY, isSkipped INTEGER)");
		db.execSQL("CREATE TABLE app_flags (name TEXT PRIMARY KEY, value INTEGER)");
		// Holds at most one row, _id 1, written by insertTimerData.
		db.execSQL("CREATE TABLE timer (_id INTEGER PRIMARY KEY, timerValue TEXT, state INTEGER)");
		db.execSQL("CREATE TABLE timer_presets (_id INTEGER PRIMARY KEY AUTOINCREMENT, presetValue TEXT, label TEXT)");
		db.execSQL("CREATE TABLE egg_timer (_id INTEGER PRIMARY KEY, timerValue TEXT, eggType TEXT, eggSize TEXT)");
		db.execSQL("CREATE TABLE quick_nap (_id INTEGER PRIMARY KEY, napValue TEXT, selectedValue INTEGER, startTime TEXT)");
		db.execSQL("CREATE TABLE laps (_id INTEGER PRIMARY KEY, totalTime TEXT, lapTime TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * A Date becomes DATE_FORMAT text and an Integer stays a number; any other non-null value must
	 * be a String or the cast throws. A null adds no key, so an insert takes the column default.
	 */
	private static void put(ContentValues cv, String key, Object value) {
		if (value instanceof Date)
			cv.put(key, new SimpleDateFormat(DATE_FORMAT, Locale.US).format((Date) value));
		else if (value instanceof Integer)
			cv.put(key, (Integer) value);
		else if (value != null)
			cv.put(key, (String) value);
	}

	/**
	 * Reads by column name, so SELECT * results do not depend on column order; a NULL integer
	 * reads as 0.
	 */
	private static int i(Cursor c, String column) {
		return c.getInt(c.getColumnIndexOrThrow(column));
	}

	private static String s(Cursor c, String column) {
		return c.getString(c.getColumnIndexOrThrow(column));
	}

	/** First column of the first row, or null. */
	private String text(String sql, String... args) {
		Cursor c = db().rawQuery(sql, args);
		try {
			// Values come back as text, so callers parse numbers themselves; the cursor is closed
			// even if reading throws.
			return c.moveToFirst() ? c.getString(0) : null;
		} finally {
			c.close();
		}
	}

	private void replace(String table, ContentValues cv) {
		// CONFLICT_REPLACE deletes the row with the same key and inserts the new one, so columns
		// missing from cv return to their defaults instead of keeping old values.
		db().insertWithOnConflict(table, null, cv, SQLiteDatabase.CONFLICT_REPLACE);
	}

	/**
	 * Goes through put, so a Date or Integer gets the same conversion as every pojo field.
	 */
	private static ContentValues values(String key, Object value) {
		ContentValues cv = new ContentValues();
		put(cv, key, value);
		return cv;
	}

	// ---------------- general settings

	private static ContentValues generalValues(AlarmGeneralSettingsData d) {
		// Only non-null fields go in, so updateGeneralSettingsData changes just the fields the
		// pojo has set.
		ContentValues cv = new ContentValues();
		put(cv, "backgroundTheme", d.getBackgroundTheme());
		put(cv, "brightnessLevel", d.getBrightnessLevel());
		put(cv, "homeBrighnessLevel", d.getHomeBrighnessLevel());
		put(cv, "is24hourFormat", d.getIs24hourFormat());
		put(cv, "isButtonSounds", d.getIsButtonSounds());
		put(cv, "isDoubleTapFlashLignt", d.getIsDoubleTapFlashLignt());
		put(cv, "isNightMode", d.getIsNightMode());
		put(cv, "isNightModeScreen", d.getIsNightModeScreen());
		put(cv, "isVacationModeOn", d.getIsVacationModeOn());
		put(cv, "shakeSensitivity", d.getShakeSensitivity());
		put(cv, "countDownAlarmSoundName", d.getCountDownAlarmSoundName());
		put(cv, "countDownAlarmSoundPath", d.getCountDownAlarmSoundPath());
		put(cv, "isCountDownAlarmSoundFromMusic", d.getIsCountDownAlarmSoundFromMusic());
		put(cv, "quickNapAlarmSoundName", d.getQuickNapAlarmSoundName());
		put(cv, "quickNapAlarmSoundPath", d.getQuickNapAlarmSoundPath());
		put(cv, "isQuickNapAlarmSoundFromMusic", d.getIsQuickNapAlarmSoundFromMusic());
		return cv;
	}

	public AlarmGeneralSettingsData getGeneralSettings() {
		Cursor c = db().rawQuery("SELECT * FROM general_settings WHERE _id=1", null);
		try {
			// The row is created in onCreate, so moveToFirst is expected to succeed; without a row
			// the reads below would throw.
			c.moveToFirst();
			AlarmGeneralSettingsData d = new AlarmGeneralSettingsData();
			d.setBackgroundTheme(s(c, "backgroundTheme"));
			d.setBrightnessLevel(i(c, "brightnessLevel"));
			d.setHomeBrighnessLevel(i(c, "homeBrighnessLevel"));
			d.setIs24hourFormat(i(c, "is24hourFormat"));
			d.setIsButtonSounds(i(c, "isButtonSounds"));
			d.setIsDoubleTapFlashLignt(i(c, "isDoubleTapFlashLignt"));
			d.setIsNightMode(i(c, "isNightMode"));
			d.setIsNightModeScreen(i(c, "isNightModeScreen"));
			d.setIsVacationModeOn(i(c, "isVacationModeOn"));
			d.setShakeSensitivity(s(c, "shakeSensitivity"));
			d.setCountDownAlarmSoundName(s(c, "countDownAlarmSoundName"));
			d.setCountDownAlarmSoundPath(s(c, "countDownAlarmSoundPath"));
			d.setIsCountDownAlarmSoundFromMusic(i(c, "isCountDownAlarmSoundFromMusic"));
			d.setQuickNapAlarmSoundName(s(c, "quickNapAlarmSoundName"));
			d.setQuickNapAlarmSoundPath(s(c, "quickNapAlarmSoundPath"));
			d.setIsQuickNapAlarmSoundFromMusic(i(c, "isQuickNapAlarmSoundFromMusic"));
			return d;
		} finally {
			c.close();
		}
	}

	/** The row is made with the database, so this only inserts when it is missing. */
	public void insertAlarmGeneralSettingsData(AlarmGeneralSettingsData data) {
		ContentValues cv = generalValues(data);
		cv.put("_id", 1);
		// CONFLICT_IGNORE leaves an existing row untouched, so saved settings are never
		// overwritten here; updateGeneralSettingsData changes them.
		db().insertWithOnConflict("general_settings", null, cv, SQLiteDatabase.CONFLICT_IGNORE);
	}

	public void updateGeneralSettingsData(AlarmGeneralSettingsData data) {
		db().update("general_settings", generalValues(data), "_id=1", null);
	}

	// ---------------- alarms

	private static ContentValues alarmValues(AlarmData a) {
		ContentValues cv = new ContentValues();
		put(cv, "alarmTime", a.getAlarmTime());
		put(cv, "alarmLabel", a.getAlarmLabel());
		put(cv, "isRepeat", a.getIsRepeat());
		put(cv, "isAlarmStatus", a.getIsAlarmStatus());
		put(cv, "isAlarmScheduled", a.getIsAlarmScheduled());
		put(cv, "snoozeDuration", a.getSnoozeDuration());
		put(cv, "snoozeLeft", a.getSnoozeLeft());
		put(cv, "isSnoozed", a.getIsSnoozed());
		return cv;
	}

	private List<AlarmData> readAlarms(String sql, String... args) throws ParseException {
		List<AlarmData> alarms = new ArrayList<AlarmData>();
		Cursor c = db().rawQuery(sql, args);
		try {
			while (c.moveToNext()) {
				AlarmData a = new AlarmData();
				a.setId(i(c, "_id"));
				// A NULL alarmTime leaves the pojo's time null instead of failing the parse.
				if (s(c, "alarmTime") != null)
					a.setAlarmTime(new SimpleDateFormat(DATE_FORMAT, Locale.US).parse(s(c, "alarmTime")));
				a.setAlarmLabel(s(c, "alarmLabel"));
				a.setIsRepeat(i(c, "isRepeat"));
				a.setIsAlarmStatus(i(c, "isAlarmStatus"));
				a.setIsAlarmScheduled(i(c, "isAlarmScheduled"));
				a.setSnoozeDuration(i(c, "snoozeDuration"));
				a.setSnoozeLeft(i(c, "snoozeLeft"));
				a.setIsSnoozed(i(c, "isSnoozed"));
				alarms.add(a);
			}
		} finally {
			c.close();
		}
		return alarms;
	}

	/**
	 * A parse failure is treated like a missing row, so callers get null in both cases.
	 */
	private AlarmData firstAlarm(String sql, String... args) {
		try {
			List<AlarmData> alarms = readAlarms(sql, args);
			return alarms.isEmpty() ? null : alarms.get(0);
		} catch (ParseException e) {
			return null;
		}
	}

	public List<AlarmData> getAlarms() throws ParseException {
		return readAlarms("SELECT * FROM alarms ORDER BY _id");
	}

	public AlarmData getAlarmById(int alarmId) {
		return firstAlarm("SELECT * FROM alarms WHERE _id=?", String.valueOf(alarmId));
	}

	/** Keeps the alarm's own id when it is free (restore), else a new id is made. */
	public int insertAlarmData(AlarmData alarm) {
		ContentValues cv = alarmValues(alarm);
		// Example: restoring an alarm with id 5 keeps 5 when no row 5 exists; if 5 is taken or the
		// id is 0 or null, SQLite assigns a new AUTOINCREMENT id.
		if (alarm.getId() != null && alarm.getId() > 0
				&& DatabaseUtils.queryNumEntries(db(), "alarms", "_id=?", new String[] { "" + alarm.getId() }) == 0)
			cv.put("_id", alarm.getId());
		// Returns the new row id, or -1 if the insert failed.
		return (int) db().insert("alarms", null, cv);
	}

	public void updateAlarmData(AlarmData alarm) {
		// Only non-null pojo fields are written; when no row has that id, nothing changes.
		db().update("alarms", alarmValues(alarm), "_id=?", new String[] { "" + alarm.getId() });
	}

	public boolean isActiveAlarm() {
		return DatabaseUtils.queryNumEntries(db(), "alarms", "isAlarmStatus=1", null) > 0;
	}

	/** The enabled alarm that rings next, with its time set to that occurrence; null if none. */
	public AlarmData getLatestAlarm() {
		AlarmData latest = null;
		// readAlarms parses every row before the loop runs, so one unreadable time makes the whole
		// call return null.
		try {
			// Rows without a time are left out, because occurrence needs one.
			for (AlarmData a : readAlarms("SELECT * FROM alarms WHERE isAlarmStatus=1 AND alarmTime IS NOT NULL")) {
				// The returned pojo carries the next occurrence, not the stored value; the stored
				// row is unchanged.
				a.setAlarmTime(a.getIsRepeat() == 1 ? getClosestDate(a) : getClosestDateForSimpleAlarm(a));
				// Strict before keeps the alarm read first when two times are equal.
				if (latest == null || a.getAlarmTime().before(latest.getAlarmTime()))
					latest = a;
			}
		} catch (ParseException e) {
		}
		return latest;
	}

	// ---------------- alarm settings

	private static ContentValues settingsValues(AlarmSettingsData s) {
		ContentValues cv = new ContentValues();
		// alarmId is the key replace matches on; a null id lets SQLite assign a new one.
		put(cv, "alarmId", s.getAlarmId());
		put(cv, "repeatDays", s.getRepeatDays());
		put(cv, "alarmSoundType", s.getAlarmSoundType());
		put(cv, "alarmSoundName", s.getAlarmSoundName());
		put(cv, "alarmSoundPath", s.getAlarmSoundPath());
		put(cv, "isAlarmFromMusic", s.getIsAlarmFromMusic());
		put(cv, "alarmVolume", s.getAlarmVolume());
		put(cv, "isDisableSnooze", s.getIsDisableSnooze());
		put(cv, "isShakeToSnooze", s.getIsShakeToSnooze());
		put(cv, "isPuzzleToSnooze", s.getIsPuzzleToSnooze());
		put(cv, "isShakeToDismiss", s.getIsShakeToDismiss());
		put(cv, "isPuzzleToDismiss", s.getIsPuzzleToDismiss());
		put(cv, "isMaxSnoozeLimit", s.getIsMaxSnoozeLimit());
		put(cv, "maxSnoozeAmount", s.getMaxSnoozeAmount());
		put(cv, "isShowSnoozePresets", s.getIsShowSnoozePresets());
		put(cv, "isGradualIncrease", s.getIsGradualIncrease());
		put(cv, "gradualLengthTime", s.getGradualLengthTime());
		put(cv, "isVibrating", s.getIsVibrating());
		put(cv, "isMathToDismiss", s.getIsMathToDismiss());
		put(cv, "isMathToSnooze", s.getIsMathToSnooze());
		put(cv, "isAlarmInSilentMode", s.getIsAlarmInSilentMode());
		put(cv, "mathDifficultyLevel", s.getMathDifficultyLevel());
		put(cv, "inCallAlarmBehaviour", s.getInCallAlarmBehaviour());
		put(cv, "noOfCorrectionsMath", s.getNoOfCorrectionsMath());
		return cv;
	}

	private AlarmSettingsData readSettings(String sql, String... args) {
		Cursor c = db().rawQuery(sql, args);
		try {
			// No row gives null rather than a pojo filled with defaults.
			if (!c.moveToFirst())
				return null;
			AlarmSettingsData s = new AlarmSettingsData();
			s.setAlarmId(i(c, "alarmId"));
			s.setRepeatDays(s(c, "repeatDays"));
			s.setAlarmSoundType(i(c, "alarmSoundType"));
			s.setAlarmSoundName(s(c, "alarmSoundName"));
			s.setAlarmSoundPath(s(c, "alarmSoundPath"));
			s.setIsAlarmFromMusic(i(c, "isAlarmFromMusic"));
			s.setAlarmVolume(i(c, "alarmVolume"));
			s.setIsDisableSnooze(i(c, "isDisableSnooze"));
			s.setIsShakeToSnooze(i(c, "isShakeToSnooze"));
			s.setIsPuzzleToSnooze(i(c, "isPuzzleToSnooze"));
			s.setIsShakeToDismiss(i(c, "isShakeToDismiss"));
			s.setIsPuzzleToDismiss(i(c, "isPuzzleToDismiss"));
			s.setIsMaxSnoozeLimit(i(c, "isMaxSnoozeLimit"));
			s.setMaxSnoozeAmount(i(c, "maxSnoozeAmount"));
			s.setIsShowSnoozePresets(i(c, "isShowSnoozePresets"));
			s.setIsGradualIncrease(i(c, "isGradualIncrease"));
			s.setGradualLengthTime(i(c, "gradualLengthTime"));
			s.setIsVibrating(i(c, "isVibrating"));
			s.setIsMathToDismiss(i(c, "isMathToDismiss"));
			s.setIsMathToSnooze(i(c, "isMathToSnooze"));
			s.setIsAlarmInSilentMode(i(c, "isAlarmInSilentMode"));
			s.setMathDifficultyLevel(s(c, "mathDifficultyLevel"));
			s.setInCallAlarmBehaviour(s(c, "inCallAlarmBehaviour"));
			s.setNoOfCorrectionsMath(i(c, "noOfCorrectionsMath"));
			return s;
		} finally {
			c.close();
		}
	}

	public AlarmSettingsData getAlarmSettingsByAlarmId(int alarmId) {
		return readSettings("SELECT * FROM alarm_settings WHERE alarmId=?", String.valueOf(alarmId));
	}

	/** A backup may hold null entries; they are skipped. */
	public void insertAlarmSettingsData(AlarmSettingsData settings) {
		if (settings != null)
			replace("alarm_settings", settingsValues(settings));
	}

	public void updateAlarmSettingsData(AlarmSettingsData settings) {
		// Goes through replace, so any field left null returns to its column default rather than
		// keeping the stored value.
		replace("alarm_settings", settingsValues(settings));
	}

	public void deleteAlarmAndAlarmSettings(int alarmId, SharedPreferences prefs) {
		String[] args = { String.valueOf(alarmId) };
		// The alarm, its settings, its skip flag and the preference keyed by its id are removed
		// together, as separate statements.
		db().delete("alarms", "_id=?", args);
		db().delete("alarm_settings", "alarmId=?", args);
		db().delete("skip_alarms", "alarmId=?", args);
		prefs.edit().remove(String.valueOf(alarmId)).commit();
	}

	/** The default alarm is kept. */
	public void deleteAllAlarms(SharedPreferences prefs) {
		SharedPreferences.Editor editor = prefs.edit();
		// The ids are read first so the matching preference keys can be removed before the rows
		// are gone.
		Cursor c = db().rawQuery("SELECT _id FROM alarms", null);
		while (c.moveToNext())
			editor.remove(c.getString(0));
		c.close();
		editor.commit();
		db().delete("alarms", null, null);
		db().delete("alarm_settings", null, null);
		db().delete("skip_alarms", null, null);
	}

	// ---------------- next occurrence

	/** Today at the alarm's hour and minute plus the given days; seconds are zero. */
	private static Calendar occurrence(AlarmData alarm, int days) {
		// Only the hour and minute come from the stored time; its date is ignored, so an alarm
		// saved on an earlier day still yields a time from today on.
		Calendar time = Calendar.getInstance();
		time.setTime(alarm.getAlarmTime());
		Calendar c = Calendar.getInstance();
		// Days are added before the time is set, so Calendar rolls the date across month and year
		// ends.
		c.add(Calendar.DAY_OF_YEAR, days);
		c.set(Calendar.HOUR_OF_DAY, time.get(Calendar.HOUR_OF_DAY));
		c.set(Calendar.MINUTE, time.get(Calendar.MINUTE));
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c;
	}

	/** The next repeat day at the alarm's time; a time equal to now counts as passed. */
	public Date getClosestDate(AlarmData alarm) {
		AlarmSettingsData settings = getAlarmSettingsByAlarmId(alarm.getId());
		// Example: repeatDays "2 4" becomes ",2,4,", so contains(",2,") matches Monday
		// (Calendar.MONDAY is 2), and the surrounding commas stop one number from matching part of
		// another.
		String days = settings == null || settings.getRepeatDays() == null ? "" : "," + settings.getRepeatDays().replace(" ", ",") + ",";
		Calendar now = Calendar.getInstance();
		// Checking days 0 to 7 lets today's weekday be found a week later once its time has
		// passed; an empty or unmatched repeatDays falls back to the simple next time.
		for (int d = 0; d <= 7; d++) {
			Calendar c = occurrence(alarm, d);
			if (c.after(now) && days.contains("," + c.get(Calendar.DAY_OF_WEEK) + ","))
				return c.getTime();
		}
		return getClosestDateForSimpleAlarm(alarm);
	}

	/** Today at the alarm's time, or tomorrow when that has passed. */
	public Date getClosestDateForSimpleAlarm(AlarmData alarm) {
		Calendar c = occurrence(alarm, 0);
		// Because of !after, a time equal to now counts as passed, as in getClosestDate.
		if (!c.after(Calendar.getInstance()))
			c = occurrence(alarm, 1);
		return c.getTime();
	}

	/** e.g. "Monday at 07:30" or "Monday at 07:30 AM". */
	public String getActualString(AlarmData alarm) {
		Calendar c = Calendar.getInstance();
		c.setTime(alarm.getAlarmTime());
		// Reads the general settings on every call; 1 selects 24-hour format.
		String pattern = getGeneralSettings().getIs24hourFormat() == 1 ? "HH:mm" : "hh:mm a";
		// IConstants.weekdays is indexed by DAY_OF_WEEK, which runs from 1 (Sunday) to 7
		// (Saturday), so it needs entries at those indexes.
		return IConstants.weekdays[c.get(Calendar.DAY_OF_WEEK)] + " at "
				+ new SimpleDateFormat(pattern, Locale.US).format(alarm.getAlarmTime());
	}

	// ---------------- default alarm (always id 1)

	public AlarmData getDefaultAlarm() {
		// No key filter is used, because insertDefaultAlarmData only ever writes the row with _id
		// 1.
		return firstAlarm("SELECT * FROM default_alarm");
	}

	public AlarmSettingsData getDefaultAlarmSettings() {
		return readSettings("SELECT * FROM default_alarm_settings");
	}

	public int insertDefaultAlarmData(AlarmData alarm) {
		ContentValues cv = alarmValues(alarm);
		// Forcing _id 1 makes replace overwrite the single default row, which is why the update
		// method simply calls insert.
		cv.put("_id", 1);
		replace("default_alarm", cv);
		return 1;
	}

	public void updateDefaultAlarmData(AlarmData alarm) {
		insertDefaultAlarmData(alarm);
	}

	public void insertDefaultAlarmSettingsData(AlarmSettingsData settings) {
		ContentValues cv = settingsValues(settings);
		// Forced to 1 whatever the pojo holds, so the one default settings row is replaced.
		cv.put("alarmId", 1);
		replace("default_alarm_settings", cv);
	}

	public void updateDefaultAlarmSettingsData(AlarmSettingsData settings) {
		insertDefaultAlarmSettingsData(settings);
	}

	public void deleteDefaultAlarm() {
		db().delete("default_alarm", null, null);
		db().delete("default_alarm_settings", null, null);
	}

	// ---------------- skip next occurrence

	public int isAlarmSkipped(int alarmId) {
		String skipped = text("SELECT isSkipped FROM skip_alarms WHERE alarmId=?", String.valueOf(alarmId));
		// No row means the alarm is not skipped (0).
		return skipped == null ? 0 : Integer.parseInt(skipped);
	}

	public void insertSkipAlarm(int alarmId, int isSkipped) {
		ContentValues cv = values("alarmId", alarmId);
		cv.put("isSkipped", isSkipped);
		// replace keeps one row per alarm and overwrites an earlier skip flag.
		replace("skip_alarms", cv);
	}

	// ---------------- flags

	private int getFlag(String name, int defaultValue) {
		String value = text("SELECT value FROM app_flags WHERE name=?", name);
		// A flag that was never set reads as the given default: SHOW_NOTIFICATION defaults to 1,
		// the others to 0.
		return value == null ? defaultValue : Integer.parseInt(value);
	}

	private void setFlag(String name, int value) {
		ContentValues cv = values("name", name);
		cv.put("value", value);
		replace("app_flags", cv);
	}

	public boolean isTermsShown() {
		return getFlag("TERMS_SHOWN", 0) == 1;
	}

	public void insertISTERMSSHOWN(int value) {
		setFlag("TERMS_SHOWN", value);
	}

	public int getSplashSoundStatus() {
		return getFlag("SPLASH_SOUND", 0);
	}

	public void insertSplashSoundData(int value) {
		setFlag("SPLASH_SOUND", value);
	}

	public int getNotificationStatus() {
		return getFlag("SHOW_NOTIFICATION", 1);
	}

	public void insertShowNotificationData(int value) {
		setFlag("SHOW_NOTIFICATION", value);
	}

	/** The icon is saved to preferences by GeneralSettingsScreen; 0 when none was picked. */
	public int getNotificationIcon() {
		return PreferenceManager.getDefaultSharedPreferences(context).getInt("NOTIFICATION_ICON", 0);
	}

	// ---------------- countdown timer

	public String getTimerAlarm() {
		// Reads the single timer row without a key; the text holds the time left and the stored
		// moment that TimerService parses.
		return text("SELECT timerValue FROM timer");
	}

	public void insertTimerData(String timerValue, int state) {
		ContentValues cv = values("_id", 1);
		cv.put("timerValue", timerValue);
		cv.put("state", state);
		// Fixed _id 1 with replace keeps one timer record, so a new timer overwrites the previous
		// one whether it was running or paused.
		replace("timer", cv);
	}

	/** 0 running, 1 paused, -1 when there is no timer. */
	public int getTimerState() {
		String state = text("SELECT state FROM timer");
		return state == null ? -1 : Integer.parseInt(state);
	}

	public void deleteTimerAlarm() {
		db().delete("timer", null, null);
	}

	/** Each entry starts with the stored "Hh Mm Ss" value, then the label if there is one. */
	public String[] getAllTimerPresets() {
		Cursor c = db().rawQuery("SELECT presetValue, label FROM timer_presets ORDER BY _id", null);
		String[] presets = new String[c.getCount()];
		for (int n = 0; c.moveToNext(); n++)
			presets[n] = c.getString(0) + (c.isNull(1) || c.getString(1).equals("") ? "" : " " + c.getString(1));
		c.close();
		return presets;
	}

	/** In the same order as getAllTimerPresets. */
	public int[] getAllIDSForTimerPresets() {
		Cursor c = db().rawQuery("SELECT _id FROM timer_presets ORDER BY _id", null);
		int[] ids = new int[c.getCount()];
		for (int n = 0; c.moveToNext(); n++)
			ids[n] = c.getInt(0);
		c.close();
		return ids;
	}

	public void insertTimerPresetData(String value, String label) {
		ContentValues cv = values("presetValue", value);
		cv.put("label", label);
		// AUTOINCREMENT gives each preset a fresh id, so a deleted preset's id is not handed out
		// again.
		db().insert("timer_presets", null, cv);
	}

	public void deleteTimerPreset(int id) {
		db().delete("timer_presets", "_id=?", new String[] { String.valueOf(id) });
	}

	// ---------------- egg timer

	/** "m:s,MM/dd/yyyy HH:mm:ss,type,size", or null. */
	public String getEggTimerAlarm() {
		// SQLite's || yields NULL if any part is NULL, so a row missing its type or size also
		// reads as null.
		return text("SELECT timerValue || ',' || eggType || ',' || eggSize FROM egg_timer");
	}

	/**
	 * The parameters list size before type, while the string from getEggTimerAlarm puts type
	 * before size.
	 */
	public void insertEggTimerData(String timerValue, String eggSize, String eggType) {
		ContentValues cv = values("_id", 1);
		cv.put("timerValue", timerValue);
		cv.put("eggType", eggType);
		cv.put("eggSize", eggSize);
		replace("egg_timer", cv);
	}

	public void deleteEggTimerAlarm() {
		db().delete("egg_timer", null, null);
	}

	// ---------------- quick nap

	/** "napValue,selectedValue,start time", or null. */
	public String getQuickNapTime() {
		// startTime holds the DATE_FORMAT text that insertQuickNapData writes.
		return text("SELECT napValue || ',' || selectedValue || ',' || startTime FROM quick_nap");
	}

	/** The start time is recorded here. */
	public void insertQuickNapData(String napValue, int selectedValue) {
		ContentValues cv = values("_id", 1);
		cv.put("napValue", napValue);
		cv.put("selectedValue", selectedValue);
		// new Date() goes through put, so the start is stored as DATE_FORMAT text in Locale.US.
		put(cv, "startTime", new Date());
		replace("quick_nap", cv);
	}

	public void deleteQuickNapAlarm() {
		db().delete("quick_nap", null, null);
	}

	// ---------------- stopwatch laps

	public void insertLap(String totalTime, String currentTime) {
		ContentValues cv = values("totalTime", totalTime);
		cv.put("lapTime", currentTime);
		// _id is left to SQLite, which gives each new row a higher rowid, so ORDER BY _id in
		// getLaps follows insertion order.
		db().insert("laps", null, cv);
	}

	/** "lap number,total,lap" in the order the laps were taken. */
	public List<String> getLaps() {
		List<String> laps = new ArrayList<String>();
		Cursor c = db().rawQuery("SELECT totalTime, lapTime FROM laps ORDER BY _id", null);
		while (c.moveToNext())
			laps.add((laps.size() + 1) + "," + c.getString(0) + "," + c.getString(1));
		c.close();
		return laps;
	}

	public void deleteAllLaps() {
		db().delete("laps", null, null);
	}
}
