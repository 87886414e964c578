/*
 * Drives the general and advanced settings screens the way a user would, then checks what landed
 * in DBHelper, the shared preferences and the screens that read those values. Each step clicks a
 * row, answers the dialog it opened, or hands a picker's result back. Screens are chained: an
 * activity is started from the intent the previous one launched, and its result is delivered back
 * through returnResult. The helpers idle the main looper after every click, so dialogs and
 * listener work have finished before the next lookup or assertion. Backup and restore run on their
 * own worker thread and are awaited by polling.
 */
package com.welrifen.free;

import static com.welrifen.free.Host.text;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import com.google.gson.Gson;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.SeekBar;

import com.welrifen.free.pojo.AlarmData;
import com.welrifen.free.pojo.AlarmGeneralSettingsData;
import com.welrifen.free.pojo.AlarmSettingsData;
import com.welrifen.free.services.AlarmReceiver;
import com.welrifen.free.util.DBHelper;
import com.welrifen.free.util.HelpUtil;
import com.welrifen.free.util.IConstants;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/**
	 * Rebuilt by setUp for every test; app is the application all started screens share, so reads
	 * through db and prefs see what those screens wrote.
	 */
	private Context app;
	private DBHelper db;
	private SharedPreferences prefs;

	@Before
	public void setUp() {
		Host.device();
		// Mounted storage gives the manual copy and the backup a place to write;
		// backupWithoutStorageTellsTheUser overrides this with MEDIA_REMOVED before it starts its
		// screen.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		app = RuntimeEnvironment.getApplication();
		db = new DBHelper(app);
		prefs = PreferenceManager.getDefaultSharedPreferences(app);
	}

	private static <T extends Activity> T start(Class<T> type, Intent intent) {
		// setup() takes the activity through create, start and resume, so its views and listeners
		// exist before the test touches them.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		// Runs whatever the click posted, such as showing a dialog, so the caller can find it
		// right after.
		ShadowLooper.idleMainLooper();
	}

	/**
	 * Always acts on the dialog shown most recently, so each call must directly follow the click
	 * that opened the intended dialog.
	 */
	private static void button(int which) {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
		ShadowLooper.idleMainLooper();
	}

	private static void pick(int position) {
		ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		// Positions follow the dialog's item order: 2 gives "Least Sensitive" in the sensitivity
		// list and the clock icon in the icon list.
		shadowOf(list).performItemClick(position);
		ShadowLooper.idleMainLooper();
	}

	private static boolean checked(Activity a, int id) {
		// Throws ClassCastException if the id is not a CheckBox.
		return ((CheckBox) a.findViewById(id)).isChecked();
	}

	private static Intent next(Activity a, Class<?> type) {
		// Takes the intent off the started-activity queue, so a later call sees the one after it;
		// the assert fails the test when a different screen was launched.
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(type.getName(), i.getComponent().getClassName());
		return i;
	}

	/** Runs the picker the settings screen started and hands its result back. */
	private static void returnResult(Activity from, Activity picker) {
		// The tests only peek at the launch intent, so it is still queued here; this takes it and
		// delivers the picker's result code and data back to the settings screen. The picker must
		// already have set its result, usually by its save or cancel click.
		shadowOf(from).receiveResult(shadowOf(from).getNextStartedActivity(),
				shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
	}

	/** An enabled, scheduled one-time alarm with its settings, as the editor stores one. */
	private int alarm(String label) {
		AlarmData a = new AlarmData();
		// Due one hour (3,600,000 ms) from now, so the alarm stays in the future for the whole
		// test.
		a.setAlarmTime(new Date(System.currentTimeMillis() + 3600000L));
		a.setAlarmLabel(label);
		// Status 1 and scheduled 1 mark it enabled; the restore test checks that a restored alarm
		// comes back with both at 0.
		a.setIsAlarmStatus(1);
		a.setIsAlarmScheduled(1);
		a.setSnoozeLeft(3);
		// The returned id links the settings row below to this alarm.
		int id = db.insertAlarmData(a);
		AlarmSettingsData s = new AlarmSettingsData();
		s.setAlarmId(id);
		s.setAlarmSoundName("Cuckoo");
		s.setMaxSnoozeAmount(3);
		s.setGradualLengthTime(60);
		db.insertAlarmSettingsData(s);
		return id;
	}

	private static int background(Activity a) {
		// Gives the drawable resource the background view was built from, so a theme can be
		// compared against R.drawable.themeN.
		return shadowOf(a.findViewById(R.id.backgroundRelative).getBackground()).getCreatedFromResId();
	}

	@Test
	public void saveStoresEveryGeneralSetting() {
		GeneralSettingsScreen gs = start(GeneralSettingsScreen.class, null);
		click(gs, R.id.tw4hourRelative);
		click(gs, R.id.nightModeRelative);
		// Turning the flashlight on raises a confirmation dialog, and only the positive button
		// keeps the change.
		click(gs, R.id.flashlightRelative);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		button(AlertDialog.BUTTON_POSITIVE);
		click(gs, R.id.vacationModeRelative);
		button(AlertDialog.BUTTON_POSITIVE);
		((SeekBar) gs.findViewById(R.id.brightnessSeekBar)).setProgress(45);
		// Confirming the sensitivity dialog without picking a row keeps the preselected value,
		// which shows as "Normal".
		click(gs, R.id.shakeSensitivityRelative);
		button(AlertDialog.BUTTON_POSITIVE);
		assertEquals("Normal", text(gs, R.id.shakeSensitivityValText));
		click(gs, R.id.shakeSensitivityRelative);
		pick(2);
		button(AlertDialog.BUTTON_POSITIVE);
		assertEquals("Least Sensitive", text(gs, R.id.shakeSensitivityValText));
		click(gs, R.id.notificationRelative);
		pick(2);
		// Save writes every pending change at once and launches the startup screen checked below.
		click(gs, R.id.saveBtn);

		AlarmGeneralSettingsData s = db.getGeneralSettings();
		assertEquals(1, (int) s.getIs24hourFormat());
		assertEquals(1, (int) s.getIsNightMode());
		assertEquals(1, (int) s.getIsDoubleTapFlashLignt());
		assertEquals(1, (int) s.getIsVacationModeOn());
		assertEquals(45, (int) s.getBrightnessLevel());
		assertEquals("Least Sensitive", s.getShakeSensitivity());
		assertEquals(R.drawable.clock, db.getNotificationIcon());
		// 24-hour format is also copied to the default preferences, and vacation mode to the
		// "com.pref" file.
		assertTrue(prefs.getBoolean("IS24HOURFORMAT", false));
		assertTrue(app.getSharedPreferences("com.pref", 0).getBoolean("vacationmode", false));

		AlarmClockStartupActivity clock = start(AlarmClockStartupActivity.class,
				next(gs, AlarmClockStartupActivity.class));
		// The startup screen, started from the intent that save launched, hides the AM/PM label in
		// 24-hour mode.
		assertEquals(View.INVISIBLE, clock.findViewById(R.id.ampmText).getVisibility());
		int id = alarm("wake");
		// The editor takes the alarm id as a String extra.
		AlarmSettingScreen editor = start(AlarmSettingScreen.class, new Intent().putExtra("ALARMID", "" + id));
		assertEquals(new SimpleDateFormat("HH:mm").format(db.getAlarmById(id).getAlarmTime()),
				text(editor, R.id.alarmTimeText));
		// The brightness bar was set to 45, which reaches the editor window as 45 / 100 = 0.45.
		assertEquals(0.45f, editor.getWindow().getAttributes().screenBrightness, 0.001f);
	}

	@Test
	public void cancelDropsChangesAndPutsBackTheIcon() {
		GeneralSettingsScreen gs = start(GeneralSettingsScreen.class, null);
		click(gs, R.id.tw4hourRelative);
		click(gs, R.id.vacationModeRelative);
		assertTrue(checked(gs, R.id.vacationModeStatusVal));
		button(AlertDialog.BUTTON_NEGATIVE);
		// Answering the vacation dialog with the negative button unchecks the box again.
		assertFalse(checked(gs, R.id.vacationModeStatusVal));
		click(gs, R.id.notificationRelative);
		pick(0);
		// The icon choice is written to the database as soon as it is picked, before any save.
		assertEquals(R.drawable.alarm, db.getNotificationIcon());
		click(gs, R.id.cancelBtn);

		next(gs, AlarmClockStartupActivity.class);
		// Cancel puts back the icon the screen opened with and stores nothing else, so the 24-hour
		// toggle stays 0.
		assertEquals(R.drawable.bell, db.getNotificationIcon());
		assertEquals(0, (int) db.getGeneralSettings().getIs24hourFormat());
	}

	@Test
	public void chosenThemeShowsOnClockRingingAndSnoozeScreens() {
		GeneralSettingsScreen gs = start(GeneralSettingsScreen.class, null);
		click(gs, R.id.backgroundRelative);
		// Peek rather than take, so returnResult can still find this intent; the extra carries the
		// current theme, "Theme 1".
		Intent open = shadowOf(gs).peekNextStartedActivity();
		assertEquals("Theme 1", open.getStringExtra("selectedTheme"));
		BackgroundSelectionScreen themes = start(BackgroundSelectionScreen.class, open);
		ListView list = (ListView) themes.findViewById(R.id.themeList);
		// The picker preselects the row of the theme it was given.
		assertEquals(0, list.getCheckedItemPosition());
		// Tapping a row both chooses it and finishes the picker, with no separate save; row 2 is
		// "Theme 3".
		shadowOf(list).performItemClick(2);
		assertTrue(themes.isFinishing());
		returnResult(gs, themes);
		assertEquals("Theme 3", text(gs, R.id.themeValText));
		click(gs, R.id.saveBtn);

		assertEquals("Theme 3", db.getGeneralSettings().getBackgroundTheme());
		assertEquals(R.drawable.theme3, background(start(AlarmClockStartupActivity.class, null)));
		// A ring intent carries the action, the alarm id and the alarm type; both ringing screens
		// are started from it and must show the saved theme.
		Intent ring = new Intent().putExtra(IConstants.ALARM_ACTION, IConstants.START_ALARM)
				.putExtra(IConstants.ALARM_ID, alarm("wake")).putExtra(IConstants.ALARM_TYPE, IConstants.STANDARD_ALARM);
		assertEquals(R.drawable.theme3, background(start(StandardAlarmScreen.class, ring)));
		assertEquals(R.drawable.theme3, background(start(SnoozeScreen.class, ring)));
	}

	private MediaPlayer ringFor(String type) {
		// Only the alarm type is sent; the receiver decides which screen to start, and that screen
		// is built from the class name in the started intent.
		new AlarmReceiver().onReceive(app, new Intent().putExtra(IConstants.ALARM_TYPE, type));
		Intent ring = shadowOf((android.app.Application) app).getNextStartedActivity();
		Activity screen = start((Class<Activity>) ReflectionHelpers.loadClass(getClass().getClassLoader(),
				ring.getComponent().getClassName()), ring);
		// Reads the screen's private player field through reflection, so the caller can check the
		// tone that screen chose.
		return ReflectionHelpers.getField(screen, "mediaPlayer");
	}

	@Test
	public void napAndCountdownRingWithTheChosenSounds() {
		GeneralSettingsScreen gs = start(GeneralSettingsScreen.class, null);
		click(gs, R.id.alarmsound_quicknaprelative);
		AlarmSoundsScreen sounds = start(AlarmSoundsScreen.class, shadowOf(gs).peekNextStartedActivity());
		// Ticks the built-in Cuckoo tone; save returns it to the settings screen through
		// returnResult.
		click(sounds, R.id.cuckooChkBox);
		click(sounds, R.id.saveBtn);
		returnResult(gs, sounds);
		assertEquals("Cuckoo", text(gs, R.id.alarmSoundVal_quicknap));

		click(gs, R.id.alarmsound_countdownrelative);
		sounds = start(AlarmSoundsScreen.class, shadowOf(gs).peekNextStartedActivity());
		click(sounds, R.id.myMusicRelative);
		// Stands in for the music picker that the My Music row launched, returning a file URI as
		// the chosen song.
		shadowOf(sounds).receiveResult(shadowOf(sounds).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().setData(Uri.parse("file:///sdcard/Music/wake.mp3")));
		click(sounds, R.id.saveBtn);
		returnResult(gs, sounds);
		// The label shows only the file name from the URI; the full URI is what gets stored.
		assertEquals("wake.mp3", text(gs, R.id.alarmSoundVal_countdown));
		click(gs, R.id.saveBtn);

		AlarmGeneralSettingsData s = db.getGeneralSettings();
		assertEquals("Cuckoo", s.getQuickNapAlarmSoundName());
		assertEquals(1, (int) s.getIsCountDownAlarmSoundFromMusic());
		assertEquals("file:///sdcard/Music/wake.mp3", s.getCountDownAlarmSoundPath());
		// The quick-nap ring plays the raw Cuckoo resource, while the countdown ring loads the
		// stored file URI as its data source.
		assertEquals(R.raw.cuckoo, shadowOf(ringFor(IConstants.QUICKNAP_ALARM)).getSourceResId());
		assertEquals(DataSource.toDataSource("file:///sdcard/Music/wake.mp3"),
				shadowOf(ringFor(IConstants.TIMER_ALARM)).getDataSource());
	}

	@Test
	public void storedMusicSurvivesLaterVisitsAndLongNamesAreShortened() {
		AlarmGeneralSettingsData s = db.getGeneralSettings();
		s.setIsQuickNapAlarmSoundFromMusic(1);
		s.setQuickNapAlarmSoundName("Morning Sunshine Song");
		s.setQuickNapAlarmSoundPath("/sdcard/Music/sunshine.mp3");
		db.updateGeneralSettingsData(s);
		GeneralSettingsScreen gs = start(GeneralSettingsScreen.class, null);
		// On opening, a stored name longer than the label holds is cut to 14 characters plus "..":
		// "Morning Sunshine Song" becomes "Morning Sunshi..".
		assertEquals("Morning Sunshi..", text(gs, R.id.alarmSoundVal_quicknap));
		click(gs, R.id.alarmsound_quicknaprelative);
		Intent open = shadowOf(gs).peekNextStartedActivity();
		// The stored path goes to the picker, which therefore preselects My Music.
		assertEquals("/sdcard/Music/sunshine.mp3", open.getStringExtra("soundPath"));
		AlarmSoundsScreen sounds = start(AlarmSoundsScreen.class, open);
		assertTrue(checked(sounds, R.id.myMusicCheckbox));
		click(sounds, R.id.saveBtn);
		returnResult(gs, sounds);
		// After the picker returns, the label is the first 15 characters with no dots.
		assertEquals("Morning Sunshin", text(gs, R.id.alarmSoundVal_quicknap));
		// Cancel in the picker keeps the name, path and from-music flag.
		click(gs, R.id.alarmsound_quicknaprelative);
		sounds = start(AlarmSoundsScreen.class, shadowOf(gs).peekNextStartedActivity());
		click(sounds, R.id.cancelBtn);
		returnResult(gs, sounds);
		click(gs, R.id.saveBtn);
		// The stored name keeps its full length whatever the label shows.
		assertEquals("Morning Sunshine Song", db.getGeneralSettings().getQuickNapAlarmSoundName());
		assertEquals("/sdcard/Music/sunshine.mp3", db.getGeneralSettings().getQuickNapAlarmSoundPath());
		assertEquals(1, (int) db.getGeneralSettings().getIsQuickNapAlarmSoundFromMusic());
	}

	@Test
	public void userGuideIsCopiedAndOpenedInAViewer() throws Exception {
		GeneralSettingsScreen gs = start(GeneralSettingsScreen.class, null);
		// Starting the screen alone copies the bundled manual to this file; the bytes must match
		// R.raw.free_manual exactly.
		File manual = new File(Environment.getExternalStorageDirectory(), "WelriFen_Free_backup/manual_1.pdf");
		try (InputStream raw = app.getResources().openRawResource(R.raw.free_manual)) {
			assertArrayEquals(raw.readAllBytes(), Files.readAllBytes(manual.toPath()));
		}
		click(gs, R.id.manualRelative);
		Intent view = shadowOf(gs).getNextStartedActivity();
		// The manual row opens the copied file with a view intent of type application/pdf.
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.fromFile(manual), view.getData());
		assertEquals("application/pdf", view.getType());
	}

	/** Backup and restore run on a worker thread of their own that ends by posting the alert. */
	private static void runAndExpect(AdvancedSettingsScreen adv, int row, String expected) throws InterruptedException {
		// Each row asks for confirmation before its work starts.
		click(adv, row);
		button(AlertDialog.BUTTON_POSITIVE);
		// Reads the screen's own result dialog; the same object is checked for the success or
		// error text.
		AlertDialog alert = ReflectionHelpers.getField(adv, "errorDialog");
		// The worker thread posts the alert, so the test polls until it shows the expected
		// message; "" + turns a CharSequence or null into a comparable String.
		Host.waitFor(() -> alert.isShowing() && expected.equals("" + shadowOf(alert).getMessage()));
		assertEquals(expected, "" + shadowOf(alert).getMessage());
		// The alert's button dismisses it.
		alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(alert.isShowing());
	}

	@Test
	public void backupThenRestoreGivesBackAlarmsSwitchedOffAndSettings() throws Exception {
		int id = alarm("wake");
		AlarmGeneralSettingsData s = db.getGeneralSettings();
		s.setBackgroundTheme("Theme 5");
		s.setIs24hourFormat(1);
		db.updateGeneralSettingsData(s);
		// JSON snapshots taken before the backup make the comparison after restore exact, field
		// for field.
		String alarms = new Gson().toJson(db.getAlarms());
		String settings = new Gson().toJson(db.getAlarmSettingsByAlarmId(id));
		String general = new Gson().toJson(db.getGeneralSettings());

		AdvancedSettingsScreen adv = start(AdvancedSettingsScreen.class, null);
		runAndExpect(adv, R.id.backupRelative, "Backup Completed.");
		// The backup goes to a single file in the app's folder on external storage.
		assertTrue(new File(Environment.getExternalStorageDirectory(), "WelriFen_Free_backup/freesettings.json").exists());

		// Changes everything after the backup: the alarms are replaced, one new alarm gets an
		// AlarmManager entry keyed by its id, and two general settings are altered.
		db.deleteAllAlarms(prefs);
		alarm("other");
		AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 60000, PendingIntent.getBroadcast(app,
				alarm("third"), new Intent(app, AlarmReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT));
		s.setBackgroundTheme("Theme 2");
		s.setIs24hourFormat(0);
		db.updateGeneralSettingsData(s);
		runAndExpect(adv, R.id.restoreRelative, "Restore Completed.");

		// After restore nothing is left scheduled in AlarmManager, including the entry set for
		// "third".
		assertTrue(shadowOf(am).getScheduledAlarms().isEmpty());
		assertEquals(general, new Gson().toJson(db.getGeneralSettings()));
		assertEquals(settings, new Gson().toJson(db.getAlarmSettingsByAlarmId(id)));
		// Only the backed-up alarm remains.
		assertEquals(1, db.getAlarms().size());
		AlarmData back = db.getAlarms().get(0);
		// It comes back switched off and unscheduled; setting both flags back to 1 must make it
		// equal to the snapshot, so nothing else changed.
		assertEquals(0, back.getIsAlarmStatus());
		assertEquals(0, back.getIsAlarmScheduled());
		back.setIsAlarmStatus(1);
		back.setIsAlarmScheduled(1);
		assertEquals(alarms, new Gson().toJson(java.util.Collections.singletonList(back)));

		// A backup whose alarm part cannot be read fails and keeps the alarms there are.
		File file = new File(Environment.getExternalStorageDirectory(), "WelriFen_Free_backup/freesettings.json");
		String bad = "{\"alarms\":[{\"id\":";
		// The file holds three JSON parts split by "#####"; only the first, the alarms part, is
		// replaced with cut-off JSON.
		String[] parts = new String(Files.readAllBytes(file.toPath())).split("#####");
		Files.write(file.toPath(), (bad + "#####" + parts[1] + "#####" + parts[2]).getBytes());
		String why = null;
		try {
			// The expected alert text is whatever message Gson's exception gives for that input
			// read as AlarmsList.
			new Gson().fromJson(bad, com.welrifen.free.backup.AlarmsList.class);
		} catch (RuntimeException e) {
			why = e.getMessage();
		}
		runAndExpect(adv, R.id.restoreRelative, why);
		// The failed restore keeps the single alarm that was there before.
		assertEquals(1, db.getAlarms().size());
	}

	@Test
	public void backupWithoutStorageTellsTheUser() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		AdvancedSettingsScreen adv = start(AdvancedSettingsScreen.class, null);
		// Without storage the backup fails, the failure is also shown as one toast, and no file is
		// written.
		runAndExpect(adv, R.id.backupRelative, "Backup failed.Please make sure your SD card is writable");
		assertEquals(1, ShadowToast.shownToastCount());
		assertFalse(new File(Environment.getExternalStorageDirectory(), "WelriFen_Free_backup/freesettings.json").exists());
	}

	@Test
	public void nextAlarmNotificationSwitchesOffAndOn() {
		alarm("wake");
		// Posts the next-alarm notification with id 5555 before the screen opens.
		HelpUtil.prepareNextAlarmNotification(db, prefs, app);
		AdvancedSettingsScreen adv = start(AdvancedSettingsScreen.class, null);
		ShadowNotificationManager nm = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
		assertNotNull(nm.getNotification(5555));
		click(adv, R.id.nextAlarmNotificationRelative);
		// The row flips the stored status between 1 and 0, removing and posting notification 5555
		// to match.
		assertEquals(0, db.getNotificationStatus());
		assertNull(nm.getNotification(5555));
		click(adv, R.id.nextAlarmNotificationRelative);
		assertEquals(1, db.getNotificationStatus());
		assertNotNull(nm.getNotification(5555));
	}

	@Test
	public void defaultAlarmIsEditedAndRestoredThroughTheEditor() throws Exception {
		AdvancedSettingsScreen adv = start(AdvancedSettingsScreen.class, null);
		click(adv, R.id.alarmDefaultsRelative);
		Intent open = next(adv, AlarmSettingScreen.class);
		AlarmSettingScreen editor = start(AlarmSettingScreen.class, open);
		// Opened from the defaults row, the editor labels its save button "Change Defaults".
		assertEquals("Change Defaults", text(editor, R.id.saveBtn));
		click(editor, R.id.showSnoozePresetsRelative);
		click(editor, R.id.saveBtn);
		next(editor, AlarmListingPageScreen.class);
		assertEquals(1, (int) db.getDefaultAlarmSettings().getIsShowSnoozePresets());
		// Saving stores default alarm settings and creates no alarm.
		assertTrue(db.getAlarms().isEmpty());
		// An editor opened with no intent starts from the stored defaults.
		assertTrue(checked(start(AlarmSettingScreen.class, null), R.id.showSnoozePresetsChkBox));

		editor = start(AlarmSettingScreen.class, open);
		assertTrue(checked(editor, R.id.showSnoozePresetsChkBox));
		// Once defaults exist, the delete button turns into "Restore Defaults", which removes both
		// default rows.
		assertEquals("Restore Defaults", text(editor, R.id.deleteBtn));
		click(editor, R.id.deleteBtn);
		next(editor, AlarmClockStartupActivity.class);
		assertNull(db.getDefaultAlarm());
		assertNull(db.getDefaultAlarmSettings());
	}
}
