/*
 * Drives the countdown timer screens: setting the time with the plus and minus images, start,
 * pause, resume and reset, presets, coming back to a stored countdown, and ringing when
 * AlarmReceiver gets the timer broadcast. Stored state is read through DBHelper: getTimerAlarm
 * gives a duration, a comma and a time, and getTimerState gives 0 once running and 1 once paused.
 * The scheduled alarm is found in AlarmManager by TIMER_REQUEST_CODE. Screens are opened from the
 * hub's timer row, as a user would open them.
 */
package com.welrifen.free;

import static com.welrifen.free.Host.waitFor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.io.IOException;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.welrifen.free.pojo.AlarmGeneralSettingsData;
import com.welrifen.free.services.AlarmReceiver;
import com.welrifen.free.services.TimerService;
import com.welrifen.free.util.DBHelper;
import com.welrifen.free.util.IConstants;

@RunWith(RobolectricTestRunner.class)
public class TimerTest {

	private Application app;
	private DBHelper db;

	@Before
	public void setUp() {
		Host.device();
		app = RuntimeEnvironment.getApplication();
		db = new DBHelper(app);
	}

	private static int num(Activity a, int id) {
		// Throws NumberFormatException if the view does not hold a plain number.
		return Integer.parseInt(((TextView) a.findViewById(id)).getText().toString());
	}

	private static int shown(Activity a) {
		// Total seconds on the display; 01:05:30 gives 3600 + 300 + 30 = 3930.
		return num(a, R.id.hourTextVal) * 3600 + num(a, R.id.minuteTextVal) * 60 + num(a, R.id.secondTextVal);
	}

	private static void click(Activity a, int id, int times) {
		click(a.findViewById(id), times);
	}

	private static void click(Dialog d, int id, int times) {
		click(d.findViewById(id), times);
	}

	private static void click(View v, int times) {
		// Clicks without idling the looper; press is the form that idles.
		for (int i = 0; i < times; i++)
			v.performClick();
	}

	private static void press(AlertDialog d, int which) {
		d.getButton(which).performClick();
		ShadowLooper.idleMainLooper();
	}

	private TimerScreen openTimer() {
		Activity hub = Robolectric.buildActivity(StopwatchNTimerWelcomeScreen.class).setup().get();
		hub.findViewById(R.id.timerRelative).performClick();
		Intent intent = shadowOf(hub).getNextStartedActivity();
		assertEquals(TimerScreen.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(TimerScreen.class, intent).setup().get();
	}

	private ScheduledAlarm timerAlarm() {
		// FLAG_NO_CREATE looks up the screen's existing PendingIntent for this request code and
		// receiver, or gives null when there is none.
		PendingIntent pi = PendingIntent.getBroadcast(app, IConstants.TIMER_REQUEST_CODE,
				new Intent(app, AlarmReceiver.class), PendingIntent.FLAG_NO_CREATE);
		// Matches by PendingIntent equality; returns null when nothing matches, including when the
		// lookup gave null.
		for (ScheduledAlarm a : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms())
			if (a.operation.equals(pi))
				return a;
		return null;
	}

	/** The alarm is due about the given seconds from now, less the one second the screens take off. */
	private void assertAlarmIn(int seconds) {
		long in = timerAlarm().triggerAtTime - System.currentTimeMillis();
		// Accepts a due time in the window from seconds - 4 (exclusive) to seconds; for 119 that
		// is 115,001 to 119,000 ms, allowing for time spent running the test.
		assertTrue("alarm in " + in + " ms", in > (seconds - 4) * 1000L && in <= seconds * 1000L);
	}

	private static String ago(long millis) {
		// Formats a past moment in the pattern used for the stored start time.
		return new SimpleDateFormat("MM/dd/yyyy HH:mm:ss").format(new Date(System.currentTimeMillis() - millis));
	}

	@Test
	public void setWithTapAndHoldThenStart() throws Exception {
		TimerScreen ts = openTimer();
		click(ts, R.id.hourPlusImg, 1);
		click(ts, R.id.minuteMinusImg, 1);
		// Minus at zero minutes wraps to 59.
		assertEquals(59, num(ts, R.id.minuteTextVal));
		// Plus at 59 wraps to 0 without carrying into the hour, which the check below confirms.
		click(ts, R.id.minutePlusImg, 1);
		View plus = ts.findViewById(R.id.secondPlusImg);
		// Holding a touch on the plus image repeats the increment until the touch is released, so
		// the count reaches at least 3.
		plus.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		waitFor(() -> num(ts, R.id.secondTextVal) >= 3);
		plus.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		ShadowLooper.idleMainLooper();
		int set = shown(ts);
		// Only the seconds came from the hold; the rest must be exactly one hour.
		assertEquals(3600, set - set % 60);

		click(ts, R.id.starttimerBtn, 1);
		assertEquals(0, db.getTimerState());
		// The stored duration starts with unpadded hours and minutes, "1:0:".
		assertTrue(db.getTimerAlarm(), db.getTimerAlarm().startsWith("1:0:"));
		assertAlarmIn(set - 1);
		// The display counts down a second within the wait.
		waitFor(() -> shown(ts) == set - 1);
	}

	@Test
	public void pauseResumeAndReset() throws Exception {
		TimerScreen ts = openTimer();
		click(ts, R.id.minutePlusImg, 2);
		click(ts, R.id.starttimerBtn, 1);
		// A second click on the same button pauses: the state becomes 1 and the alarm is
		// cancelled.
		click(ts, R.id.starttimerBtn, 1);
		assertEquals(1, db.getTimerState());
		assertNull(timerAlarm());
		int paused = shown(ts);
		// The paused entry stores the remaining time shown, zero-padded, e.g. 119 s gives
		// "00:01:59,".
		assertTrue(db.getTimerAlarm().startsWith(String.format("00:%02d:%02d,", paused / 60, paused % 60)));

		click(ts, R.id.starttimerBtn, 1);
		assertEquals(0, db.getTimerState());
		// Resuming reschedules the alarm for the remaining time.
		assertAlarmIn(paused - 1);

		click(ts, R.id.resetTimerBtn, 1);
		// Reset clears the stored timer and the alarm and zeroes the display.
		assertNull(db.getTimerAlarm());
		assertNull(timerAlarm());
		assertEquals(0, shown(ts));
	}

	@Test
	public void returningResumesARunningOrPausedCountdown() throws Exception {
		db.insertTimerData("0:30:0," + ago(10 * 60000L), 0);
		TimerScreen ts = openTimer();
		// 30 minutes started 10 minutes ago shows about 20 minutes left, and the alarm is set
		// again for it.
		waitFor(() -> shown(ts) <= 20 * 60 - 1 && shown(ts) >= 20 * 60 - 4);
		assertAlarmIn(20 * 60 - 1);

		db.insertTimerData("0:30:0," + ago(10 * 60000L), 1);
		TimerScreen paused = openTimer();
		// A paused entry shows its full duration and schedules nothing.
		assertEquals(30 * 60, shown(paused));
		assertNull(timerAlarm());

		db.insertTimerData("0:30:0," + ago(40 * 60000L), 0);
		openTimer();
		// A countdown that ended while away schedules nothing.
		assertNull(timerAlarm());
		db.insertTimerData("0:30:0," + ago(24 * 3600000L + 10 * 60000L), 0);
		// With a start time a day and ten minutes back, the ringing screen shows the full 30
		// minutes.
		assertEquals(30 * 60, shown(Robolectric.buildActivity(CancelTimerScreen.class).setup().get()));
	}

	@Test
	public void differenceBorrowsAnHourWhenTheMinuteIsZero() {
		TimerScreen ts = openTimer();
		// Results are unpadded "h:m:s"; for CancelTimerScreen, arguments 1, 0, 0, 0, 0, 5 give
		// "0:59:55".
		assertEquals("0:9:35", ts.getDifference(11, 10, 0, 50, 5, 30));
		assertEquals("0:20:25", ts.getDifference(0, 0, 30, 9, 0, 35));
		CancelTimerScreen cts = Robolectric.buildActivity(CancelTimerScreen.class).setup().get();
		assertEquals("0:59:55", cts.getDifference(1, 0, 0, 0, 0, 5));
	}

	@Test
	public void savePresetLoadItAndDeleteTheCheckedOne() {
		TimerScreen ts = openTimer();
		click(ts, R.id.plusImg, 1);
		Dialog setter = ShadowDialog.getLatestDialog();
		click(setter, R.id.hourPlusImg_dialog, 1);
		click(setter, R.id.minutePlusImg_dialog, 5);
		// From 0, thirty minus clicks wrap down to 30 seconds, so the preset is "1h 5m 30s".
		click(setter, R.id.secondMinusImg_dialog, 30);
		setter.findViewById(R.id.presetLabelValText).performClick();
		AlertDialog label = ShadowAlertDialog.getLatestAlertDialog();
		((TextView) label.findViewById(R.id.label_edit)).setText("Tea break");
		press(label, DialogInterface.BUTTON_POSITIVE);
		setter.findViewById(R.id.saveBtn).performClick();
		db.insertTimerPresetData("0h 0m 10s", "");
		// A preset with a label lists as its time plus the label; one with an empty label lists as
		// the time alone.
		assertEquals(Arrays.asList("1h 5m 30s Tea break", "0h 0m 10s"), Arrays.asList(db.getAllTimerPresets()));

		click(ts, R.id.arrowImg, 1);
		AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(list).clickOnItem(0);
		press(list, DialogInterface.BUTTON_POSITIVE);
		// Loading the first preset sets the display to 3930 seconds.
		assertEquals(3600 + 5 * 60 + 30, shown(ts));

		click(ts, R.id.arrowImg, 1);
		list = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(list).clickOnItem(1);
		press(list, DialogInterface.BUTTON_POSITIVE);
		assertEquals(10, shown(ts));

		click(ts, R.id.arrowImg, 1);
		list = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.alert_dialog_cancel), list.getButton(DialogInterface.BUTTON_NEGATIVE).getText());
		// Neutral deletes the checked preset; with no row clicked in this dialog, the first one
		// goes.
		press(list, DialogInterface.BUTTON_NEUTRAL);
		assertEquals(Arrays.asList("0h 0m 10s"), Arrays.asList(db.getAllTimerPresets()));

		click(ts, R.id.arrowImg, 1);
		press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		// Confirming without a click keeps the 10-second value already shown.
		assertEquals(10, shown(ts));
	}

	@Test
	public void timeUpRingsWithTheCountdownSoundAndCancelStopsIt() throws Exception {
		AlarmGeneralSettingsData s = db.getGeneralSettings();
		s.setIsCountDownAlarmSoundFromMusic(1);
		// The player is expected to get this path without its leading "/mnt".
		s.setCountDownAlarmSoundPath("/mnt/sdcard/timer.mp3");
		db.updateGeneralSettingsData(s);
		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		// Volume 4 is raised to the maximum while ringing and put back on cancel.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 4, 0);
		TimerScreen ts = openTimer();
		click(ts, R.id.minutePlusImg, 1);
		click(ts, R.id.starttimerBtn, 1);
		// The screen is off but not locked: the broadcast alone turns the lock screen off.
		Host.screenOff();
		// Delivers the intent saved in the timer's PendingIntent, as if the alarm had fired.
		new AlarmReceiver().onReceive(app, shadowOf(timerAlarm().operation).getSavedIntent());
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertNotNull(shadowOf(nm).getNotification(IConstants.TIMER_ALARM_NOTIFY_ID));
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(CancelTimerScreen.class.getName(), started.getComponent().getClassName());
		CancelTimerScreen ring = Robolectric.buildActivity(CancelTimerScreen.class, started).setup().get();
		MediaPlayer player = player(ring);
		assertTrue(player.isPlaying());
		assertEquals(DataSource.toDataSource("/sdcard/timer.mp3"), shadowOf(player).getDataSource());
		assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		// Ringing clears the stored countdown.
		assertNull(db.getTimerAlarm());

		ring.findViewById(R.id.canceltimerBtn).performClick();
		assertTrue(ring.isFinishing());
		// Cancel releases the player, restores the volume, removes the notification and turns the
		// lock screen back on.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
		assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertNull(shadowOf(nm).getNotification(IConstants.TIMER_ALARM_NOTIFY_ID));
		assertTrue(Host.keyguardOn());
	}

	@Test
	public void screenFromTheTimerNotificationSavesPresetsAndRingsThroughTimerService() throws Exception {
		TimerScreen ts = openTimer();
		click(ts, R.id.minutePlusImg, 1);
		click(ts, R.id.starttimerBtn, 1);
		new AlarmReceiver().onReceive(app, shadowOf(timerAlarm().operation).getSavedIntent());
		Robolectric.buildActivity(CancelTimerScreen.class, shadowOf(app).getNextStartedActivity()).setup();
		Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getNotification(IConstants.TIMER_ALARM_NOTIFY_ID);
		// Opens a second ringing screen from the notification's content intent.
		CancelTimerScreen cts = Robolectric.buildActivity(CancelTimerScreen.class,
				shadowOf(n.contentIntent).getSavedIntent()).setup().get();
		click(cts, R.id.arrowImg, 1);
		// The preset list shows when the screen opens and is dismissed here.
		press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);

		click(cts, R.id.plusImg, 1);
		Dialog setter = ShadowDialog.getLatestDialog();
		click(setter, R.id.secondPlusImg_dialog, 1);
		((TextView) setter.findViewById(R.id.presetLabelValText)).setText("Eggs");
		setter.findViewById(R.id.saveBtn).performClick();
		// Only the new preset is listed, since nothing else was stored in this test.
		assertEquals(Arrays.asList("0h 0m 1s Eggs"), Arrays.asList(db.getAllTimerPresets()));

		click(cts, R.id.minutePlusImg, 2);
		click(cts, R.id.starttimerBtn, 1);
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(TimerService.class.getName(), service.getComponent().getClassName());
		// From this screen, start goes through TimerService, whose command schedules the alarm
		// checked below.
		ServiceController<TimerService> sc = Robolectric.buildService(TimerService.class, service).create().startCommand(0, 1);
		assertAlarmIn(2 * 60 - 1);
		// Drains the stopped-service queue so the next check sees only the stop caused by the
		// pause click.
		while (shadowOf(app).getNextStoppedService() != null)
			;
		click(cts, R.id.starttimerBtn, 1);
		// Pausing stops TimerService; once the service is destroyed, no alarm remains.
		assertEquals(TimerService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		sc.destroy();
		assertNull(timerAlarm());
	}

	@Test
	public void ringingFallsBackToTheBuiltInToneAndRestartsNoStoredCountdown() throws Exception {
		AlarmGeneralSettingsData s = db.getGeneralSettings();
		s.setIsCountDownAlarmSoundFromMusic(1);
		s.setCountDownAlarmSoundPath("/sdcard/deleted.mp3");
		db.updateGeneralSettingsData(s);
		// Makes loading the stored song throw IOException, as a deleted file would.
		ShadowMediaPlayer.addException(DataSource.toDataSource("/sdcard/deleted.mp3"), new IOException());
		// The bundled tone's data source, used as the expected value for every fallback below.
		DataSource tone = shadowOf(MediaPlayer.create(app, R.raw.traditional_alarm_clock)).getDataSource();
		Intent ringing = new Intent().putExtra(IConstants.ALARM_ACTION, IConstants.START_ALARM);
		ActivityController<CancelTimerScreen> c = Robolectric.buildActivity(CancelTimerScreen.class, ringing).setup();
		MediaPlayer ring = player(c.get());
		assertEquals(tone, shadowOf(ring).getDataSource());
		assertTrue(ring.isPlaying());
		// closed without the cancel button
		c.pause().stop().destroy();
		// Closing the screen without cancel still releases the player.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(ring).getState());
		// The timer screen given a ringing intent plays the same fallback tone.
		assertEquals(tone, shadowOf(player(Robolectric.buildActivity(TimerScreen.class, ringing).setup().get())).getDataSource());

		// A chosen tone that the player cannot load (create gives null): the bundled tone rings.
		Host.unloadable(R.raw.bavarian_mountains);
		s.setIsCountDownAlarmSoundFromMusic(0);
		s.setCountDownAlarmSoundName("Bavarian Mountains");
		db.updateGeneralSettingsData(s);
		// The chosen tone cannot be loaded, so the bundled tone rings in its place.
		assertEquals(tone, shadowOf(player(Robolectric.buildActivity(CancelTimerScreen.class, ringing).setup().get())).getDataSource());
		db.insertTimerData("0:30:0," + ago(60000L), 0);
		ring = player(Robolectric.buildActivity(TimerScreen.class, ringing).setup().get());
		assertEquals(tone, shadowOf(ring).getDataSource());
		assertTrue(ring.isPlaying());
		// A ringing intent makes the timer screen ring without resuming the stored countdown, so
		// no alarm gets scheduled.
		assertNull(timerAlarm());
	}

	private static MediaPlayer player(Activity a) throws Exception {
		// Looks only in the activity's own class; throws NoSuchFieldException if the field is
		// declared elsewhere.
		Field f = a.getClass().getDeclaredField("mediaPlayer");
		f.setAccessible(true);
		return (MediaPlayer) f.get(a);
	}
}
