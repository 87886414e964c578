/*
 * Exercises DBHelper on its SQLite database under Robolectric and pins the rules the screens rely
 * on. Alarm rows pair with settings rows by alarm id, and a default alarm always sits at id 1.
 * There is one general-settings row, and the next occurrence is worked out from the repeat days.
 * The timer, egg timer and quick nap each keep a single row, while presets and laps are lists.
 * Helpers build AlarmData, save it with its settings row, and make times with cleared seconds that
 * compare equal.
 */
package com.welrifen.free;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.welrifen.free.pojo.AlarmData;
import com.welrifen.free.pojo.AlarmGeneralSettingsData;
import com.welrifen.free.pojo.AlarmSettingsData;
import com.welrifen.free.util.DBHelper;

/** The rules the screens rest on in DBHelper, through the real SQLite database. */
@RunWith(RobolectricTestRunner.class)
public class DBHelperTest {

	private DBHelper db;
	/**
	 * Default shared preferences, keyed by alarm id as text; the delete methods take them and
	 * remove that alarm's entry.
	 */
	private SharedPreferences prefs;

	@Before
	public void open() {
		db = new DBHelper(RuntimeEnvironment.getApplication());
		prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	/**
	 * A null id lets the insert pick one.
	 */
	private static AlarmData alarm(Integer id, Date time, int repeat, int status) {
		AlarmData a = new AlarmData();
		a.setId(id);
		a.setAlarmTime(time);
		a.setIsRepeat(repeat);
		a.setIsAlarmStatus(status);
		return a;
	}

	/**
	 * The alarm is inserted first because the settings row refers to the id that insert returns.
	 */
	private int save(AlarmData a, String repeatDays) {
		int id = db.insertAlarmData(a);
		AlarmSettingsData s = new AlarmSettingsData();
		s.setAlarmId(id);
		s.setRepeatDays(repeatDays);
		db.insertAlarmSettingsData(s);
		return id;
	}

	/** Today plus the given days at the current hour and minute, seconds zero. */
	private static Calendar at(int days) {
		// Seconds and milliseconds are cleared, so calls made moments apart give equal times
		// unless a minute boundary falls between them.
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_YEAR, days);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c;
	}

	@Test
	public void alarmAndSettingsAreSavedReadUpdatedAndDeleted() throws Exception {
		// An empty database has no active alarm.
		assertFalse(db.isActiveAlarm());
		AlarmData a = alarm(null, at(0).getTime(), 1, 1);
		// A null label must read back as an empty string.
		a.setAlarmLabel(null);
		// Repeat days are a comma-separated list in which empty entries are allowed.
		int id = save(a, ",,2,4");
		AlarmData read = db.getAlarmById(id);
		assertEquals("", read.getAlarmLabel());
		assertEquals(at(0).getTime(), read.getAlarmTime());
		assertTrue(db.getAlarms() instanceof ArrayList);
		assertTrue(db.isActiveAlarm());

		read.setIsAlarmStatus(0);
		// Sets a negative snooze count, which must survive the round trip.
		read.setSnoozeLeft(-1);
		db.updateAlarmData(read);
		AlarmSettingsData s = db.getAlarmSettingsByAlarmId(id);
		s.setRepeatDays(",,6");
		s.setAlarmSoundPath(null);
		db.updateAlarmSettingsData(s);
		assertFalse(db.isActiveAlarm());
		assertEquals(-1, db.getAlarmById(id).getSnoozeLeft());
		assertEquals(",,6", db.getAlarmSettingsByAlarmId(id).getRepeatDays());

		// A duplicate (taken id) gets a new row; a restored alarm keeps its free id.
		int copy = db.insertAlarmData(db.getAlarmById(id));
		assertTrue(copy != id);
		// A free explicit id such as 40 is kept as given.
		assertEquals(40, db.insertAlarmData(alarm(40, at(0).getTime(), 0, 0)));
		// 3 alarms: the original, its copy and id 40.
		assertEquals(3, db.getAlarms().size());

		prefs.edit().putString("" + id, "x").commit();
		// Removes the alarm, its settings row and the preference keyed by its id.
		db.deleteAlarmAndAlarmSettings(id, prefs);
		assertNull(db.getAlarmById(id));
		assertNull(db.getAlarmSettingsByAlarmId(id));
		assertFalse(prefs.contains("" + id));
		assertEquals(2, db.getAlarms().size());
	}

	@Test
	public void defaultAlarmIsAlwaysIdOneAndOutlivesDeleteAll() throws Exception {
		assertNull(db.getDefaultAlarm());
		int id = save(alarm(null, at(0).getTime(), 0, 1), "");
		// The default insert returns 1 even though a regular alarm already exists.
		assertEquals(1, db.insertDefaultAlarmData(alarm(null, at(0).getTime(), 0, 0)));
		AlarmData other = alarm(7, at(1).getTime(), 1, 1);
		// The object carries id 7, yet the update must still land on the default row at id 1.
		db.updateDefaultAlarmData(other);
		AlarmSettingsData s = db.getAlarmSettingsByAlarmId(id);
		// The regular alarm's settings are reused with the alarm id set to 1; the regular row's
		// repeat days must stay "".
		s.setAlarmId(1);
		s.setRepeatDays(",3");
		db.updateDefaultAlarmSettingsData(s);
		assertEquals(Integer.valueOf(1), db.getDefaultAlarm().getId());
		assertEquals(1, db.getDefaultAlarm().getIsRepeat());
		assertEquals(",3", db.getDefaultAlarmSettings().getRepeatDays());
		assertEquals("", db.getAlarmSettingsByAlarmId(id).getRepeatDays());

		// Deleting all alarms clears the regular ones but must leave the default alarm.
		db.deleteAllAlarms(prefs);
		assertTrue(db.getAlarms().isEmpty());
		assertEquals(1, db.getDefaultAlarm().getIsRepeat());
		db.deleteDefaultAlarm();
		assertNull(db.getDefaultAlarm());
		assertNull(db.getDefaultAlarmSettings());
	}

	@Test
	public void generalSettingsAreInsertedOnceAndUpdated() {
		// The first read yields the defaults: brightness 100 and "Normal" shake sensitivity.
		AlarmGeneralSettingsData g = db.getGeneralSettings();
		assertEquals(100, g.getHomeBrighnessLevel());
		assertEquals("Normal", g.getShakeSensitivity());
		g.setBackgroundTheme("Theme 5");
		g.setCountDownAlarmSoundPath(null);
		db.updateGeneralSettingsData(g);

		AlarmGeneralSettingsData defaults = new AlarmGeneralSettingsData();
		defaults.setBackgroundTheme("Theme 1");
		// A later insert of defaults must not replace the existing row.
		db.insertAlarmGeneralSettingsData(defaults);
		assertEquals("Theme 5", db.getGeneralSettings().getBackgroundTheme());
		// A null countdown sound path reads back as this path.
		assertEquals("/data/bell.wav", db.getGeneralSettings().getCountDownAlarmSoundPath());
	}

	@Test
	public void nextOccurrenceFollowsRepeatDaysElseTomorrow() {
		// Weekday of the day after tomorrow in Calendar numbering, where 1 is Sunday; the leading
		// " " and empty entries in the list must be skipped.
		int later = at(2).get(Calendar.DAY_OF_WEEK);
		AlarmData repeating = alarm(null, at(0).getTime(), 1, 1);
		repeating.setId(save(repeating, " ,," + later));
		// Today's weekday is not in the list and today's time has already passed (seconds
		// cleared), so the next occurrence falls two days out at the same time.
		assertEquals(at(2).getTime(), db.getClosestDate(repeating));

		AlarmData noDays = alarm(null, at(0).getTime(), 1, 1);
		noDays.setId(save(noDays, ",,"));
		// With no days listed, the next occurrence is tomorrow.
		assertEquals(at(1).getTime(), db.getClosestDate(noDays));
		// The simple-alarm variant ignores repeat days, so it also gives tomorrow.
		assertEquals(at(1).getTime(), db.getClosestDateForSimpleAlarm(repeating));

		// The enabled alarm that rings first, with its time moved to that occurrence.
		db.updateAlarmData(alarm(noDays.getId(), at(0).getTime(), 1, 0));
		AlarmData latest = db.getLatestAlarm();
		assertEquals(repeating.getId(), latest.getId());
		assertEquals(at(2).getTime(), latest.getAlarmTime());
		db.updateAlarmData(alarm(repeating.getId(), at(0).getTime(), 1, 0));
		// With no alarm enabled, the latest alarm is null.
		assertNull(db.getLatestAlarm());
	}

	@Test
	public void skipFlagIsSetClearedAndGoesWithItsAlarm() {
		int id = save(alarm(null, at(0).getTime(), 1, 1), ",,2");
		assertEquals(0, db.isAlarmSkipped(id));
		db.insertSkipAlarm(id, 1);
		// Updating the alarm must keep its skip flag.
		db.updateAlarmData(db.getAlarmById(id));
		assertEquals(1, db.isAlarmSkipped(id));
		// Inserting 0 clears the flag, so the insert works as a set.
		db.insertSkipAlarm(id, 0);
		assertEquals(0, db.isAlarmSkipped(id));
		db.insertSkipAlarm(id, 1);
		// Deleting the alarm removes its flag; an unknown id reads 0.
		db.deleteAlarmAndAlarmSettings(id, prefs);
		assertEquals(0, db.isAlarmSkipped(id));
	}

	@Test
	public void timerEggTimerAndQuickNapKeepOneRowEach() {
		assertNull(db.getTimerAlarm());
		// With no timer row, the state reads -1.
		assertEquals(-1, db.getTimerState());
		db.insertTimerData("0:5:0,12/01/2026 10:00:00", 1);
		// A second insert replaces the first, keeping one row.
		db.insertTimerData("0:4:0,12/01/2026 10:01:00", 0);
		assertEquals("0:4:0,12/01/2026 10:01:00", db.getTimerAlarm());
		assertEquals(0, db.getTimerState());
		db.deleteTimerAlarm();
		assertNull(db.getTimerAlarm());

		db.insertEggTimerData("3:0,12/01/2026 10:00:00", "L", "SOFT");
		// Read back as time, start, type, size, while the insert takes the size before the type.
		assertEquals("3:0,12/01/2026 10:00:00,SOFT,L", db.getEggTimerAlarm());
		db.deleteEggTimerAlarm();
		assertNull(db.getEggTimerAlarm());

		db.insertQuickNapData("12/01/2026 0:15:00", 15);
		// Replaces the earlier nap; the read adds a third field, a timestamp in MM/dd/yyyy
		// HH:mm:ss form.
		db.insertQuickNapData("12/01/2026 0:30:00", 30);
		String[] nap = db.getQuickNapTime().split(",");
		assertEquals("12/01/2026 0:30:00", nap[0]);
		assertEquals("30", nap[1]);
		assertTrue(nap[2].matches("\\d\\d/\\d\\d/\\d{4} \\d\\d:\\d\\d:\\d\\d"));
		db.deleteQuickNapAlarm();
		assertNull(db.getQuickNapTime());
	}

	@Test
	public void timerPresetsComeWithTheirIdsInOneOrder() {
		assertEquals(0, db.getAllTimerPresets().length);
		db.insertTimerPresetData("0h 5m 0s", "Tea");
		db.insertTimerPresetData("1h 0m 30s", "");
		String[] presets = db.getAllTimerPresets();
		// Presets and ids come back in the same order, so an index maps a preset to the id needed
		// to delete it.
		int[] ids = db.getAllIDSForTimerPresets();
		assertArrayEquals(new String[] { "0h", "5m", "0s" }, Arrays.copyOf(presets[0].split(" "), 3));
		assertEquals("1h 0m 30s", presets[1]);
		db.deleteTimerPreset(ids[0]);
		assertArrayEquals(new String[] { "1h 0m 30s" }, db.getAllTimerPresets());
		assertArrayEquals(new int[] { ids[1] }, db.getAllIDSForTimerPresets());
	}

	@Test
	public void lapsAreNumberedInOrderFromOne() {
		db.insertLap("00:05.1", "00:05.1");
		db.insertLap("00:12.4", "00:07.3");
		assertTrue(db.getLaps() instanceof ArrayList);
		// Laps are numbered from 1 in insertion order, in the form number,total,split.
		assertEquals(Arrays.asList("1,00:05.1,00:05.1", "2,00:12.4,00:07.3"), db.getLaps());
		db.deleteAllLaps();
		// After deleteAllLaps the numbering starts again at 1.
		db.insertLap("00:01.0", "00:01.0");
		assertEquals(Arrays.asList("1,00:01.0,00:01.0"), db.getLaps());
	}
}
