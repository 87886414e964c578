/*
 * Each test saves an alarm through the real editor, fires the broadcast AlarmManager holds for it
 * into AlarmReceiver, and opens the screen the receiver started. It then checks what the screen,
 * AlarmMediaPlayerService, notifications, wake locks, keyguard and database show. State passes
 * through the shared DBHelper, the ALARM_FIRED preference and the shadow managers held in fields,
 * while players collects every MediaPlayer created so the newest can be inspected. Order matters:
 * save comes before fire, and a service is built from the start intent the ringing screen queued,
 * so the screen must be opened first.
 */
package com.welrifen.free;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.util.DataSource;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.KeyguardManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.PowerManager;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.welrifen.free.pojo.AlarmGeneralSettingsData;
import com.welrifen.free.pojo.AlarmSettingsData;
import com.welrifen.free.services.AlarmMediaPlayerService;
import com.welrifen.free.services.AlarmReceiver;
import com.welrifen.free.util.DBHelper;
import com.welrifen.free.util.IConstants;

/** Alarms ring from the broadcast the app scheduled, through dismiss, snooze, puzzle and math. */
@RunWith(RobolectricTestRunner.class)
public class RingingTest {

	/**
	 * The day of the week from 1 (Sunday) to 7, read once when the class loads. Tests use it as a
	 * repeat day that matches today, and TODAY % 7 + 1 as the next day: 7 gives 1 and 3 gives 4.
	 */
	private static final int TODAY = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
	private Application app;
	/**
	 * The shadow of the app's AlarmManager. scheduled() searches it for alarms by request code.
	 */
	private ShadowAlarmManager alarms;
	/**
	 * The shadow notification manager. ticker() reads notifications from it by id.
	 */
	private ShadowNotificationManager notes;
	private DBHelper db;
	/**
	 * Filled by the create listener set in setUp with every MediaPlayer created, in order, so the
	 * last element is the newest player.
	 */
	private final List<MediaPlayer> players = new ArrayList<MediaPlayer>();

	@Before
	public void setUp() {
		Host.device();
		// The listener is registered before any service can create a player, so no player is
		// missed.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		app = RuntimeEnvironment.getApplication();
		alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		notes = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
		db = new DBHelper(app);
	}

	/**
	 * Saves a new alarm in the editor opened as the list's Add opens it: the label, the repeat days the
	 * repeat screen returns (null: once), then clicks on the given rows; an int after a row picks that
	 * item in the row's dialog.
	 */
	private int save(String label, String days, int... clicks) throws Exception {
		// An ALARMID of 0 opens the editor for a new alarm, as Add does.
		AlarmSettingScreen editor = Robolectric.buildActivity(AlarmSettingScreen.class,
				new Intent(app, AlarmSettingScreen.class).putExtra("ALARMID", 0)).setup().get();
		((TextView) editor.findViewById(R.id.alarmLabelValText)).setText(label);
		if (days != null) {
			editor.findViewById(R.id.repeatRelative).performClick();
			// Stands in for the repeat screen: the result carries the selected days string with
			// the code the editor accepts.
			shadowOf(editor).receiveResult(shadowOf(editor).getNextStartedActivity(), IConstants.REPEATACTIVITY_YESCODE,
					new Intent().putExtra("selectedDays", days));
		}
		for (int i = 0; i < clicks.length; i++) {
			editor.findViewById(clicks[i]).performClick();
			// Resource ids are far larger than 100, so a value below 100 that follows a row is
			// read as an item index for that row's dialog. For example (maxSnoozeAmountRelative,
			// 1) clicks the row, then picks item 1 and confirms.
			if (i + 1 < clicks.length && clicks[i + 1] < 100) {
				AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
				shadowOf(dialog).clickOnItem(clicks[++i]);
				dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
				// Runs what the dialog's positive button posted, so the choice is applied before
				// the next row is clicked.
				ShadowLooper.idleMainLooper();
			}
		}
		editor.findViewById(R.id.saveBtn).performClick();
		// Clears activities the editor started, so that later getNextStartedActivity calls see
		// only what fire() starts.
		shadowOf(app).clearNextStartedActivities();
		// Assumes the newly saved alarm is the last one getAlarms returns.
		return db.getAlarms().get(db.getAlarms().size() - 1).getId();
	}

	/** Sends the broadcast AlarmManager holds under this request code to AlarmReceiver, as the system does. */
	private Intent fire(int requestCode) {
		// FLAG_NO_CREATE finds the PendingIntent scheduled under this request code without making
		// one. Intent matching ignores extras, so a bare AlarmReceiver intent matches any extras.
		PendingIntent pi = PendingIntent.getBroadcast(app, requestCode, new Intent(app, AlarmReceiver.class),
				PendingIntent.FLAG_NO_CREATE);
		assertNotNull("nothing scheduled under " + requestCode, pi);
		new AlarmReceiver().onReceive(app, shadowOf(pi).getSavedIntent());
		// Returns null when the receiver starts no screen, as for a skipped alarm, a wrong day or
		// vacation mode.
		return shadowOf(app).getNextStartedActivity();
	}

	private ShadowAlarmManager.ScheduledAlarm scheduled(int requestCode) {
		for (ShadowAlarmManager.ScheduledAlarm a : alarms.getScheduledAlarms()) {
			// Only alarms whose saved intent has no action are matched, so other PendingIntents
			// that share the request code but carry an action are skipped.
			if (shadowOf(a.operation).getRequestCode() == requestCode && shadowOf(a.operation).getSavedIntent().getAction() == null) {
				return a;
			}
		}
		return null;
	}

	private <T extends Activity> T open(Class<T> type, Intent intent) {
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Runs the screen's clock tick, the runnable its java.util.Timer posts each second. */
	private static void tick(Activity screen, int times) throws Exception {
		// getDeclaredField searches only the screen's own class, so the runnable must be declared
		// there.
		java.lang.reflect.Field field = screen.getClass().getDeclaredField("uiRunnable");
		field.setAccessible(true);
		for (int i = 0; i < times; i++) {
			((Runnable) field.get(screen)).run();
		}
	}

	/** Whether the screen's clock Timer still runs: a cancelled Timer takes no more tasks. */
	private static boolean ticking(Activity screen) throws Exception {
		java.lang.reflect.Field field = screen.getClass().getDeclaredField("timer");
		field.setAccessible(true);
		try {
			((java.util.Timer) field.get(screen)).schedule(new java.util.TimerTask() { public void run() {} }, 0);
			return true;
		} catch (IllegalStateException cancelled) {
			return false;
		}
	}

	/** The device is locked while the alarm rings. */
	private void locked() {
		shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setinRestrictedInputMode(true);
	}

	private String ticker(int notifyId) {
		// Null means no notification is posted under that id.
		return notes.getNotification(notifyId) == null ? null : notes.getNotification(notifyId).tickerText.toString();
	}

	private boolean fired() {
		// ALARM_FIRED is true while an alarm is ringing. Stop, snooze and a solved puzzle must
		// clear it.
		return PreferenceManager.getDefaultSharedPreferences(app).getBoolean("ALARM_FIRED", false);
	}

	private String stoppedService() {
		// Returns the class name of the next stopped service, or null when none was stopped.
		Intent stopped = shadowOf(app).getNextStoppedService();
		return stopped == null ? null : stopped.getComponent().getClassName();
	}

	@Test
	public void oneTimeAlarmRingsShowsTimeAndLabelAndStopDismisses() throws Exception {
		locked();
		int id = save("Wake", null);
		Intent ring = fire(id);
		// The wake lock taken while the broadcast is handled, before any screen exists.
		PowerManager.WakeLock cpu = ShadowPowerManager.getLatestWakeLock();
		assertTrue(cpu.isHeld());
		ActivityController<StandardAlarmScreen> ringing = Robolectric.buildActivity(StandardAlarmScreen.class, ring).setup();
		StandardAlarmScreen screen = ringing.get();
		// The newest wake lock after the screen is set up is the screen's own.
		PowerManager.WakeLock screenOn = ShadowPowerManager.getLatestWakeLock();
		assertTrue(screenOn.isHeld());
		assertFalse(Host.keyguardOn());
		// Turning the device keeps the screen's wake lock, so the pause releases it.
		Configuration turned = new Configuration(screen.getResources().getConfiguration());
		turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
		ringing.configurationChange(turned);
		// One clock tick fills the label with the time and the alarm's label.
		tick(screen, 1);
		assertTrue(((TextView) screen.findViewById(R.id.alarmLabel_standard)).getText().toString().matches("\\d\\d:\\d\\d [AP]M - Wake"));
		assertEquals(AlarmMediaPlayerService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertTrue(fired());
		// A one-time alarm is switched off once it has rung.
		assertEquals(0, (int) db.getAlarmById(id).getIsAlarmStatus());
		assertTrue(ticker(IConstants.STANDARD_ALARM_NOTIFY_ID + id).matches("Alarm set for \\d\\d:\\d\\d[ap]m is expired"));

		screen.findViewById(R.id.stopalarm_standard).performClick();
		assertFalse(fired());
		assertEquals(AlarmMediaPlayerService.class.getName(), stoppedService());
		assertNull(ticker(IConstants.STANDARD_ALARM_NOTIFY_ID + id));
		// Stop releases the broadcast's wake lock at once. The screen's own lock is checked only
		// after the pause below.
		assertFalse(cpu.isHeld());
		assertTrue(screen.isFinishing());
		ringing.pause().stop().destroy();
		assertFalse(screenOn.isHeld());
		assertFalse(ticking(screen));
		assertTrue(Host.keyguardOn());
	}

	@Test
	public void serviceRingsChosenToneWithVibrationAndHoldsItDuringACall() throws Exception {
		// Clicking the vibrating row turns vibration on for the new alarm.
		int id = save("", null, R.id.vibratingRelative);
		AlarmSettingsData settings = db.getAlarmSettingsByAlarmId(id);
		// The sound name must map to the bundled salsa_dip resource asserted below.
		settings.setAlarmSoundName("Salsa Dip");
		db.updateAlarmSettingsData(settings);
		open(StandardAlarmScreen.class, fire(id));
		ServiceController<AlarmMediaPlayerService> service = Robolectric
				.buildService(AlarmMediaPlayerService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
		MediaPlayer player = players.get(players.size() - 1);
		Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
		assertEquals(R.raw.salsa_dip, shadowOf(player).getSourceResId());
		assertTrue(player.isPlaying());
		assertTrue(shadowOf(vibrator).isVibrating());

		// In-call behaviour "Silent" (the default): a call pauses sound and vibration until it ends.
		TelephonyManager phone = (TelephonyManager) service.get().getSystemService(Context.TELEPHONY_SERVICE);
		// Changing the call state reaches the service through its phone state listener.
		// idleMainLooper delivers the change before the asserts.
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		ShadowLooper.idleMainLooper();
		assertFalse(player.isPlaying());
		assertFalse(shadowOf(vibrator).isVibrating());
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
		ShadowLooper.idleMainLooper();
		assertTrue(player.isPlaying());
		assertTrue(shadowOf(vibrator).isVibrating());
		// Destroying the service must stop vibration, even though the tone and vibration had
		// resumed.
		service.destroy();
		assertFalse(shadowOf(vibrator).isVibrating());
	}

	@Test
	public void servicePlaysOwnMusicOrARandomSong() throws Exception {
		int id = save("", null);
		AlarmSettingsData settings = db.getAlarmSettingsByAlarmId(id);
		settings.setIsAlarmFromMusic(1);
		// A content URI is passed to the player as its data source as it stands.
		settings.setAlarmSoundPath("content://media/external/audio/media/7");
		db.updateAlarmSettingsData(settings);
		open(StandardAlarmScreen.class, fire(id));
		Intent start = shadowOf(app).getNextStartedService();
		ServiceController<AlarmMediaPlayerService> service = Robolectric.buildService(AlarmMediaPlayerService.class, start)
				.create().startCommand(0, 1);
		assertEquals(DataSource.toDataSource(settings.getAlarmSoundPath()), shadowOf(players.get(players.size() - 1)).getDataSource());
		service.destroy();

		// The device's music: one song.
		ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new ContentProvider() {
			public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
				MatrixCursor songs = new MatrixCursor(columns);
				// A single song makes the random pick fixed. The row fills the requested columns
				// in order, so it assumes the service asks for four columns.
				songs.addRow(new Object[] { 7, "/sdcard/Music/song.mp3", "song.mp3", 1000 });
				return songs;
			}
			public boolean onCreate() { return true; }
			public String getType(Uri uri) { return null; }
			public Uri insert(Uri uri, ContentValues values) { return null; }
			public int delete(Uri uri, String where, String[] args) { return 0; }
			public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }
		});
		// Sound type 0 asks for a random song from the device's music.
		settings.setAlarmSoundType(0);
		db.updateAlarmSettingsData(settings);
		service = Robolectric.buildService(AlarmMediaPlayerService.class, start).create().startCommand(0, 1);
		MediaPlayer player = players.get(players.size() - 1);
		assertEquals(DataSource.toDataSource("/sdcard/Music/song.mp3"), shadowOf(player).getDataSource());
		assertTrue(player.isPlaying());
		service.destroy();

		// A song that cannot be read: the bundled tone rings instead.
		ShadowMediaPlayer.addException(DataSource.toDataSource("/sdcard/Music/song.mp3"), new java.io.IOException());
		service = Robolectric.buildService(AlarmMediaPlayerService.class, start).create().startCommand(0, 1);
		player = players.get(players.size() - 1);
		assertEquals(R.raw.traditional_alarm_clock, shadowOf(player).getSourceResId());
		assertTrue(player.isPlaying());
		service.destroy();

		// A chosen tone that the player cannot load (create gives null): the bundled tone rings.
		Host.unloadable(R.raw.cuckoo);
		settings.setAlarmSoundType(1);
		settings.setIsAlarmFromMusic(0);
		settings.setAlarmSoundName(app.getString(R.string.cuckooText));
		db.updateAlarmSettingsData(settings);
		service = Robolectric.buildService(AlarmMediaPlayerService.class, start).create().startCommand(0, 1);
		player = players.get(players.size() - 1);
		assertEquals(R.raw.traditional_alarm_clock, shadowOf(player).getSourceResId());
		assertTrue(player.isPlaying());
		service.destroy();
	}

	@Test
	public void shakeDismissesWhenShakeToDismissIsSet() throws Exception {
		SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(accelerometer);
		int id = save("", null, R.id.shakeToDismissRelative);
		StandardAlarmScreen screen = open(StandardAlarmScreen.class, fire(id));
		// The first event only gives the screen a baseline reading and must not dismiss.
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] { 0, 0, 9.8f }).build());
		assertFalse(screen.isFinishing());
		// The screen reads the shake's speed from the wall clock and takes a sample each 100 ms at most.
		Thread.sleep(150);
		// After a pause long enough for a new sample, a large change on x and y counts as a shake
		// and dismisses.
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] { 40, 40, 9.8f }).build());
		assertTrue(screen.isFinishing());
		assertFalse(fired());
		assertEquals(AlarmMediaPlayerService.class.getName(), stoppedService());
	}

	@Test
	public void snoozeRingsAgainAfterItsDurationUntilMaxSnoozeRunsOut() throws Exception {
		// Limit snoozes, max amount 2 (item 1).
		int id = save("", null, R.id.maxSnoozeRelative, R.id.maxSnoozeAmountRelative, 1);
		// The screen is off but not locked: the broadcast alone turns the lock screen off.
		Host.screenOff();
		StandardAlarmScreen screen = open(StandardAlarmScreen.class, fire(id));
		assertFalse(Host.keyguardOn());
		long before = System.currentTimeMillis();
		screen.findViewById(R.id.snoozealarm_standard).performClick();
		assertTrue(screen.isFinishing());
		assertTrue(Host.keyguardOn());
		assertFalse(fired());
		assertEquals(AlarmMediaPlayerService.class.getName(), stoppedService());
		ShadowAlarmManager.ScheduledAlarm snooze = scheduled(IConstants.SNOOZE_ALARM_ID + id);
		// With the default snooze of 9 minutes the trigger is 540000 ms after the click, within 2
		// s.
		assertEquals(before + 540 * 1000, snooze.triggerAtTime, 2000);
		assertTrue(shadowOf(snooze.operation).getSavedIntent().getBooleanExtra(IConstants.EXPIRED_FROM_SNOOZE, false));
		assertEquals("Snooze Alarm set for 9 minutes", ticker(IConstants.STANDARD_ALARM_NOTIFY_ID + id));
		// Max snooze is 2, so one is left after the first snooze.
		assertEquals(1, (int) db.getAlarmById(id).getSnoozeLeft());

		screen = open(StandardAlarmScreen.class, fire(IConstants.SNOOZE_ALARM_ID + id));
		assertTrue(fired());
		assertEquals("Snooze Alarm is expired", ticker(IConstants.STANDARD_ALARM_NOTIFY_ID + id));
		screen.findViewById(R.id.snoozealarm_standard).performClick();
		// After the second snooze the count reads -1, and the next ringing screen's snooze button
		// is not clickable.
		assertEquals(-1, (int) db.getAlarmById(id).getSnoozeLeft());

		screen = open(StandardAlarmScreen.class, fire(IConstants.SNOOZE_ALARM_ID + id));
		assertFalse(screen.findViewById(R.id.snoozealarm_standard).isClickable());
		screen.findViewById(R.id.stopalarm_standard).performClick();
		// A dismissed alarm has all its snoozes again the next time it rings.
		assertEquals(2, (int) db.getAlarmById(id).getSnoozeLeft());
	}

	@Test
	public void stopOnTheScreenTheSnoozeNotificationOpensCancelsThatSnooze() throws Exception {
		int first = save("", null);
		int second = save("", null);
		open(StandardAlarmScreen.class, fire(first)).findViewById(R.id.snoozealarm_standard).performClick();
		open(StandardAlarmScreen.class, fire(second));
		// Tapping the first alarm's snooze notification opens that alarm's screen even while the
		// second alarm rings.
		notes.getNotification(IConstants.STANDARD_ALARM_NOTIFY_ID + first).contentIntent.send();
		Intent tapped = shadowOf(app).getNextStartedActivity();
		assertEquals(first, tapped.getIntExtra(IConstants.ALARM_ID, 0));
		StandardAlarmScreen screen = open(StandardAlarmScreen.class, tapped);
		assertFalse(screen.findViewById(R.id.snoozealarm_standard).isClickable());
		screen.findViewById(R.id.stopalarm_standard).performClick();
		// Only the first alarm's snooze and notification go. The second alarm's notification
		// stays.
		assertNull(scheduled(IConstants.SNOOZE_ALARM_ID + first));
		assertNull(ticker(IConstants.STANDARD_ALARM_NOTIFY_ID + first));
		assertNotNull(ticker(IConstants.STANDARD_ALARM_NOTIFY_ID + second));
	}

	@Test
	public void snoozePresetsScheduleTheChosenMinutesAndMaxSnoozeStillHolds() throws Exception {
		int id = save("", null, R.id.showSnoozePresetsRelative, R.id.maxSnoozeRelative, R.id.maxSnoozeAmountRelative, 1);
		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		// A volume of 5 shows whether the tone played for the preset chooser leaves the volume as
		// it found it.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
		Intent ring = fire(id);
		for (int round = 0; round < 2; round++) {
			StandardAlarmScreen ringing = open(StandardAlarmScreen.class, ring);
			ringing.findViewById(R.id.snoozealarm_standard).performClick();
			assertTrue(ringing.isFinishing());
			Intent chooser = shadowOf(ringing).getNextStartedActivity();
			assertEquals(IConstants.STANDARD_ALARM, chooser.getStringExtra(IConstants.ALARM_TYPE));
			// Clears services started so far, so the next started service is the one the preset
			// chooser starts.
			shadowOf(app).clearStartedServices();
			SnoozeScreen presets = open(SnoozeScreen.class, chooser);
			assertEquals("Select to set snooze", ticker(IConstants.SNOOZE_ALARM_NOTIFY_ID + id));
			Intent tone = shadowOf(app).getNextStartedService();
			ServiceController<AlarmMediaPlayerService> service = Robolectric.buildService(AlarmMediaPlayerService.class, tone)
					.create().startCommand(0, 1);
			assertTrue(players.get(players.size() - 1).isPlaying());
			long before = System.currentTimeMillis();
			presets.findViewById(R.id.snoozePreset10).performClick();
			assertTrue(presets.isFinishing());
			assertFalse(fired());
			assertEquals(AlarmMediaPlayerService.class.getName(), stoppedService());
			service.destroy();
			assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
			// A start that finds no alarm ringing plays nothing and leaves the volume as it was.
			Robolectric.buildService(AlarmMediaPlayerService.class, tone).create().startCommand(0, 2).destroy();
			assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
			assertNull(ticker(IConstants.SNOOZE_ALARM_NOTIFY_ID + id));
			// The preset chooser reopens the ringing screen, which finishes at once because the
			// alarm has been snoozed.
			assertTrue(open(StandardAlarmScreen.class, shadowOf(presets).getNextStartedActivity()).isFinishing());
			// The 10-minute preset schedules 600000 ms ahead, within 2 s. Max snooze still counts
			// these.
			assertEquals(before + 600 * 1000, scheduled(IConstants.SNOOZE_ALARM_ID + id).triggerAtTime, 2000);
			assertEquals("Snooze Alarm set for 10 minutes", ticker(IConstants.STANDARD_ALARM_NOTIFY_ID + id));
			// The snooze broadcast becomes the ringing intent for the next round.
			ring = fire(IConstants.SNOOZE_ALARM_ID + id);
		}
		assertEquals(-1, (int) db.getAlarmById(id).getSnoozeLeft());
		assertFalse(open(StandardAlarmScreen.class, ring).findViewById(R.id.snoozealarm_standard).isClickable());
	}

	@Test
	public void snoozeScreenShowsTheTimeIn24HourFormatWhenSet() throws Exception {
		AlarmGeneralSettingsData general = db.getGeneralSettings();
		general.setIs24hourFormat(1);
		db.updateGeneralSettingsData(general);
		int id = save("", null, R.id.showSnoozePresetsRelative);
		StandardAlarmScreen ringing = open(StandardAlarmScreen.class, fire(id));
		ringing.findViewById(R.id.snoozealarm_standard).performClick();
		locked();
		ActivityController<SnoozeScreen> chooser = Robolectric.buildActivity(SnoozeScreen.class,
				shadowOf(ringing).getNextStartedActivity()).setup();
		SnoozeScreen presets = chooser.get();
		// One tick draws the time. In 24-hour format the hour is two digits of HOUR_OF_DAY and
		// AM/PM is hidden.
		tick(presets, 1);
		assertEquals(View.INVISIBLE, presets.findViewById(R.id.ampmText).getVisibility());
		assertEquals(String.format("%02d", Calendar.getInstance().get(Calendar.HOUR_OF_DAY)),
				((TextView) presets.findViewById(R.id.timeTextLeft)).getText().toString());
		assertFalse(Host.keyguardOn());
		presets.findViewById(R.id.snoozePreset5).performClick();
		chooser.pause().stop().destroy();
		// Destroying the chooser must cancel its clock Timer and restore the lock.
		assertFalse(ticking(presets));
		assertTrue(Host.keyguardOn());
	}

	@Test
	public void snoozeScreenOpenedWithoutAnAlarmShowsTheTime() throws Exception {
		SnoozeScreen presets = open(SnoozeScreen.class, new Intent(app, SnoozeScreen.class));
		tick(presets, 1);
		// Without alarm extras the screen still shows the current minute.
		assertEquals(new java.text.SimpleDateFormat("mm").format(new java.util.Date()),
				((TextView) presets.findViewById(R.id.timeTextRight)).getText().toString());
	}

	@Test
	public void puzzleAlarmDismissesOnlyOnceThePuzzleIsSolved() throws Exception {
		locked();
		int id = save("", null, R.id.puzzeleToDismissRelative);
		ActivityController<PuzzleScreen> ringing = Robolectric.buildActivity(PuzzleScreen.class, fire(id)).setup();
		PuzzleScreen screen = ringing.get();
		assertFalse(Host.keyguardOn());
		assertTrue(fired());
		assertNotNull(ticker(IConstants.PUZZLE_ALARM_NOTIFY_ID + id));
		// Stop does nothing until the puzzle is solved: the screen stays open and the alarm still
		// counts as fired.
		screen.findViewById(R.id.stopAlarmBtn).performClick();
		assertFalse(screen.isFinishing());
		assertTrue(fired());
		// Tiles are clicked in order from 1 to 9. The grid is searched again for each number, so a
		// tile is found wherever it sits when its turn comes.
		for (int tile = 1; tile <= 9; tile++) {
			LinearLayout grid = (LinearLayout) screen.findViewById(R.id.puzzleGrid);
			for (int r = 0; r < 3; r++) {
				LinearLayout row = (LinearLayout) grid.getChildAt(r);
				for (int c = 0; c < 3; c++) {
					Button button = (Button) row.getChildAt(c);
					if (button.getText().toString().equals("" + tile)) {
						button.performClick();
					}
				}
			}
		}
		assertTrue(screen.isFinishing());
		assertFalse(fired());
		assertEquals(AlarmMediaPlayerService.class.getName(), stoppedService());
		assertNull(ticker(IConstants.PUZZLE_ALARM_NOTIFY_ID + id));
		ringing.pause().stop().destroy();
		assertTrue(Host.keyguardOn());
	}

	@Test
	public void mathSnoozeWaitsForTheCorrectAnswersThenTheChosenPreset() throws Exception {
		// Math to snooze, snooze presets, 2 problems (item 1).
		int id = save("", null, R.id.mathToSnoozeRelative, R.id.showSnoozePresetsRelative, R.id.numtocorrectRelative, 1);
		MathScreen screen = open(MathScreen.class, fire(id));
		screen.findViewById(R.id.snoozeAlarmBtn).performClick();
		EditText answer = (EditText) screen.findViewById(R.id.mathAnswerEdit);
		TextView problem = (TextView) screen.findViewById(R.id.challengeText);
		// A wrong answer first, which must not count toward the two problems.
		answer.setText("-1");
		screen.findViewById(R.id.mathCheckBtn).performClick();
		for (int i = 0; i < 2; i++) {
			assertFalse(screen.isFinishing());
			// Keeps only the text after the last newline, then splits it on spaces. For example
			// "12 + 7" gives 12 and 7, and the answer sent is 19. This assumes each problem is an
			// addition.
			String[] sum = problem.getText().toString().replaceAll(".*\n", "").split(" ");
			answer.setText("" + (Integer.parseInt(sum[0]) + Integer.parseInt(sum[2])));
			screen.findViewById(R.id.mathCheckBtn).performClick();
		}
		assertTrue(screen.isFinishing());
		Intent chooser = shadowOf(screen).getNextStartedActivity();
		assertEquals(IConstants.MATH_ALARM, chooser.getStringExtra(IConstants.ALARM_TYPE));
		open(SnoozeScreen.class, chooser);
		// The preset is chosen on the screen reopened from its notification.
		SnoozeScreen presets = open(SnoozeScreen.class, shadowOf(
				notes.getNotification(IConstants.SNOOZE_ALARM_NOTIFY_ID + id).contentIntent).getSavedIntent());
		presets.findViewById(R.id.snoozePreset5).performClick();
		open(MathScreen.class, shadowOf(presets).getNextStartedActivity());
		ShadowAlarmManager.ScheduledAlarm snooze = scheduled(IConstants.SNOOZE_ALARM_ID + id);
		assertEquals(IConstants.MATH_ALARM, shadowOf(snooze.operation).getSavedIntent().getStringExtra(IConstants.ALARM_TYPE));
		assertEquals("Snooze Alarm set for 5 minutes", ticker(IConstants.MATH_ALARM_NOTIFY_ID + id));
		// The snooze keeps the alarm type, so its broadcast opens the math screen again.
		assertEquals(MathScreen.class.getName(), fire(IConstants.SNOOZE_ALARM_ID + id).getComponent().getClassName());
	}

	@Test
	public void repeatingAlarmRingsOnlyOnItsDays() throws Exception {
		// Set for tomorrow only, as the next day of the week after TODAY.
		int other = save("", " " + (TODAY % 7 + 1), R.id.puzzeleToDismissRelative);
		int today = save("", " " + TODAY);
		assertTrue(alarms.getScheduledAlarms().size() > 0);
		// A repeating alarm is scheduled daily, and the receiver decides whether today is one of
		// its days.
		assertEquals(AlarmManager.INTERVAL_DAY, scheduled(today).interval);
		assertNull(fire(other));
		// An alarm that does not ring on the wrong day stays switched on.
		assertEquals(1, (int) db.getAlarmById(other).getIsAlarmStatus());
		assertEquals(StandardAlarmScreen.class.getName(), fire(today).getComponent().getClassName());
	}

	@Test
	public void vacationModeSilencesRepeatingAlarmsButNotOneTimeAlarms() throws Exception {
		int repeating = save("", " " + TODAY);
		int once = save("", null);
		AlarmGeneralSettingsData general = db.getGeneralSettings();
		general.setIsVacationModeOn(1);
		db.updateGeneralSettingsData(general);
		// With vacation mode on, the repeating alarm starts no screen while the one-time alarm
		// still rings.
		assertNull(fire(repeating));
		assertNotNull(fire(once));
	}

	@Test
	public void skippedAlarmStaysQuietOnceAndTheNextAlarmTextFollows() throws Exception {
		int id = save("", " " + TODAY);
		String next = PreferenceManager.getDefaultSharedPreferences(app).getString("NEXT_ALARM", null);
		assertNotNull(next);
		// The next alarm text is read from the preference and must appear in the ticker of
		// notification 5555.
		assertEquals("Next Alarm set for" + next, ticker(5555));

		AlarmListingPageScreen list = Robolectric.buildActivity(AlarmListingPageScreen.class).setup().get();
		ShadowLooper.idleMainLooper();
		ListView rows = list.getListView();
		// Laying out the list creates its child views, so getChildAt(0) has a row to long-click.
		rows.layout(0, 0, 480, 800);
		rows.getOnItemLongClickListener().onItemLongClick(rows, rows.getChildAt(0), 0, 0);
		org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.skipnextRelative_options).performClick();
		assertEquals(next + " will be skipped.", ticker(5555).replace("Next Alarm set for", ""));
		AlarmClockStartupActivity clock = Robolectric.buildActivity(AlarmClockStartupActivity.class).setup().get();
		tick(clock, 12);
		// After these ticks the start screen shows the next alarm text followed by a space.
		assertEquals(next + " ", ((TextView) clock.findViewById(R.id.nextAlarmValText)).getText().toString());

		// The skipped occurrence starts no screen, and the skip flag is then cleared.
		assertNull(fire(id));
		assertEquals(0, db.isAlarmSkipped(id));
		assertEquals("Next Alarm set for" + next, ticker(5555));
		// The next occurrence rings normally.
		assertEquals(StandardAlarmScreen.class.getName(), fire(id).getComponent().getClassName());
	}
}
