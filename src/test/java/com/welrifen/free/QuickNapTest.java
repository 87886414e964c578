/*
 * Drives the quick-nap screen through Robolectric. Picking a length and pressing start must store
 * a row, schedule the broadcast and show a running countdown. Returning to the screen must resume
 * from the time left, and cancel must clear both the row and the alarm. The ringing side fires the
 * scheduled broadcast into AlarmReceiver, opens the cancel screen it starts, and checks sound,
 * volume, notification and lock state. The helpers share one DBHelper on the test application:
 * napAlarm finds the scheduled alarm by its PendingIntent, backdateNap rewrites the stored start
 * time, and player reads the ringing screen's MediaPlayer by reflection.
 */
package com.welrifen.free;

import static com.welrifen.free.Host.text;
import static com.welrifen.free.Host.waitFor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.io.IOException;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import android.app.AlarmManager;
import android.app.KeyguardManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.KeyEvent;
import android.view.View;

import com.welrifen.free.pojo.AlarmGeneralSettingsData;
import com.welrifen.free.services.AlarmReceiver;
import com.welrifen.free.util.DBHelper;
import com.welrifen.free.util.IConstants;

@RunWith(RobolectricTestRunner.class)
public class QuickNapTest {

	/**
	 * The Robolectric application, which serves as context for system services, PendingIntents and
	 * the database helper.
	 */
	private Application app;
	/**
	 * The assertions read through this helper what the screens wrote, because it is built on the
	 * same application context.
	 */
	private DBHelper db;

	/**
	 * Runs before each test, so every test starts from the device state Host.device() sets up and
	 * gets a fresh DBHelper.
	 */
	@Before
	public void setUp() {
		Host.device();
		app = RuntimeEnvironment.getApplication();
		db = new DBHelper(app);
	}

	/**
	 * Reads the countdown as total seconds: minutes times 60 plus seconds. For example "14" and
	 * "59" give 899, which is the first tick of a 15-minute nap. This throws NumberFormatException
	 * if either view holds non-digit text.
	 */
	private static int shownSeconds(QuickNapScreen a) {
		return Integer.parseInt(text(a, R.id.minuteText)) * 60 + Integer.parseInt(text(a, R.id.secondsText));
	}

	/**
	 * FLAG_NO_CREATE returns the existing PendingIntent or null, and never creates one. When
	 * nothing is scheduled, no operation equals null, so the loop falls through to null.
	 */
	private ScheduledAlarm napAlarm() {
		Intent intent = new Intent(app, AlarmReceiver.class);
		PendingIntent pi = PendingIntent.getBroadcast(app, IConstants.QUICKNAP_REQUEST_CODE, intent, PendingIntent.FLAG_NO_CREATE);
		for (ScheduledAlarm a : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms())
			if (a.operation.equals(pi))
				return a;
		return null;
	}

	/**
	 * Choosing a length alone starts nothing. The start/cancel button must be clicked after the
	 * image, in this order.
	 */
	private void startNap(QuickNapScreen a, int imgId) {
		a.findViewById(imgId).performClick();
		a.findViewById(R.id.quickSleeporCancelRelative).performClick();
	}

	/**
	 * Moves the start time of every quick_nap row back by millis, so the screen computes the
	 * remaining time as if the nap began that long ago. The format must match what the screen
	 * parses.
	 */
	private void backdateNap(long millis) {
		String start = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss").format(new Date(System.currentTimeMillis() - millis));
		db.getWritableDatabase().execSQL("UPDATE quick_nap SET startTime=?", new Object[] { start });
	}

	@Test
	public void eachLengthStartsStoresSchedulesAndCountsDown() throws Exception {
		// The three arrays run in parallel: index i pairs an image with the text its stored row
		// must contain and its length in minutes.
		int[] imgs = { R.id.fifteenImg, R.id.thirtyImg, R.id.sixtyImg, R.id.twohoursImg };
		String[] stored = { " 0:15:00,15,", " 0:30:00,30,", " 1:0:00,60,", " 2:0:00,2," };
		int[] minutes = { 15, 30, 60, 120 };
		for (int i = 0; i < imgs.length; i++) {
			// A fresh activity for each length, so a countdown from the previous iteration cannot
			// leak into this one.
			ActivityController<QuickNapScreen> c = Robolectric.buildActivity(QuickNapScreen.class).setup();
			QuickNapScreen a = c.get();
			// Taken before the click, so the trigger offset below includes the click's own
			// duration.
			long before = System.currentTimeMillis();
			startNap(a, imgs[i]);
			assertTrue(db.getQuickNapTime(), db.getQuickNapTime().contains(stored[i]));
			// The trigger time measured from before the click must lie between 1 s short and 2 s
			// over the length. For 15 minutes that is 899000 to 902000 ms.
			long at = napAlarm().triggerAtTime - before;
			assertTrue(at >= minutes[i] * 60000L - 1000 && at <= minutes[i] * 60000L + 2000);
			assertEquals(View.VISIBLE, a.findViewById(R.id.timer2Relative).getVisibility());
			int full = minutes[i] * 60;
			// Waits for one tick below the full length. This proves the countdown is running, not
			// just drawn.
			waitFor(() -> shownSeconds(a) == full - 1);
			// Tearing down the activity and deleting the nap row lets the next length start from
			// no stored nap.
			c.pause().stop().destroy();
			db.deleteQuickNapAlarm();
		}
	}

	@Test
	public void returningResumesFromTheRemainingTimeForEveryLength() throws Exception {
		int[] imgs = { R.id.fifteenImg, R.id.thirtyImg, R.id.sixtyImg, R.id.twohoursImg };
		int[] minutes = { 15, 30, 60, 120 };
		for (int i = 0; i < imgs.length; i++) {
			ActivityController<QuickNapScreen> c = Robolectric.buildActivity(QuickNapScreen.class).setup();
			QuickNapScreen a = c.get();
			startNap(a, imgs[i]);
			c.pause();
			// A backdate of 5 minutes while paused, so resume must recompute the remaining time
			// from the stored start.
			backdateNap(5 * 60000L);
			c.resume();
			// For 15 minutes the expected value is 600 s. The wait accepts 596 to 599, which
			// leaves room for seconds that pass before and during the wait.
			int expected = (minutes[i] - 5) * 60;
			waitFor(() -> shownSeconds(a) <= expected - 1 && shownSeconds(a) >= expected - 4);
			c.pause().stop().destroy();
			db.deleteQuickNapAlarm();
		}
		// A nap whose time is already up starts no new countdown.
		ActivityController<QuickNapScreen> c = Robolectric.buildActivity(QuickNapScreen.class).setup();
		startNap(c.get(), R.id.fifteenImg);
		c.pause();
		// A 15-minute nap backdated 20 minutes is already over when the screen resumes.
		backdateNap(20 * 60000L);
		c.resume();
		// Real time passes first, so any tick the screen schedules has come due. idleMainLooper
		// then runs what was posted, and the display must not have grown past the full 15 minutes.
		Thread.sleep(1500);
		ShadowLooper.idleMainLooper();
		assertTrue(shownSeconds(c.get()) <= 15 * 60);
	}

	@Test
	public void differenceBorrowsAnHourWhenTheMinuteIsZero() {
		QuickNapScreen a = Robolectric.buildActivity(QuickNapScreen.class).setup().get();
		// The three cases cover a plain subtraction, the case where an hour is borrowed because
		// the minute is zero, and a result under one minute.
		assertEquals("0:9:35", a.getDifference(11, 10, 0, 50, 5, 30));
		assertEquals("1:54:50", a.getDifference(2, 0, 0, 5, 0, 10));
		assertEquals("0:0:50", a.getDifference(0, 23, 0, 59, 0, 10));
	}

	@Test
	public void cancelClearsAlarmAndRowAndStartNeedsANewChoice() {
		ActivityController<QuickNapScreen> c = Robolectric.buildActivity(QuickNapScreen.class).setup();
		QuickNapScreen a = c.get();
		View button = a.findViewById(R.id.quickSleeporCancelRelative);
		startNap(a, R.id.thirtyImg);
		// The same button now cancels. The row, the alarm and the visible timer must all go.
		button.performClick();
		assertNull(db.getQuickNapTime());
		assertNull(napAlarm());
		assertEquals(View.GONE, a.findViewById(R.id.timer2Relative).getVisibility());
		// A second click with no length chosen must not start a nap.
		button.performClick();
		assertNull(db.getQuickNapTime());
		assertNull(napAlarm());
		// a chosen length is dropped when the screen returns, as its image is
		a.findViewById(R.id.sixtyImg).performClick();
		// Pausing and resuming drops the earlier choice of 60, so the click that follows schedules
		// nothing.
		c.pause().resume();
		button.performClick();
		assertNull(napAlarm());
	}

	@Test
	public void napRingsWithItsSoundAndNotificationAndStopsFromTheButton() throws Exception {
		AlarmGeneralSettingsData s = db.getGeneralSettings();
		s.setIsQuickNapAlarmSoundFromMusic(1);
		// The path is stored with a /mnt prefix, but the assertion below expects the player's data
		// source to be the path without it.
		s.setQuickNapAlarmSoundPath("/mnt/sdcard/nap.mp3");
		db.updateGeneralSettingsData(s);
		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		// The starting volume of 3 lets the test see the ring raise it to the maximum and the stop
		// button return it.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
		startNap(Robolectric.buildActivity(QuickNapScreen.class).setup().get(), R.id.fifteenImg);
		// The screen is off but not locked: the broadcast alone turns the lock screen off.
		Host.screenOff();
		// Sends the saved broadcast intent to the receiver directly, as the system would when the
		// alarm comes due.
		new AlarmReceiver().onReceive(app, shadowOf(napAlarm().operation).getSavedIntent());
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(CancelQuickNapScreen.class.getName(), started.getComponent().getClassName());
		CancelQuickNapScreen ring = Robolectric.buildActivity(CancelQuickNapScreen.class, started).setup().get();
		MediaPlayer player = player(ring);
		assertTrue(player.isPlaying());
		assertEquals(DataSource.toDataSource("/sdcard/nap.mp3"), shadowOf(player).getDataSource());
		assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		// The nap row is gone as soon as the ringing screen is up.
		assertNull(db.getQuickNapTime());
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = shadowOf(nm).getNotification(IConstants.QUICKNAP_ALARM_NOTIFY_ID);
		assertNotNull(n);
		// Back leaves the ringing screen up and the tone playing
		ring.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ring.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertFalse(ring.isFinishing());
		assertTrue(player.isPlaying());

		// the notification reopens the screen; its button and Back leave the volume and close it
		Intent reopen = shadowOf(n.contentIntent).getSavedIntent();
		CancelQuickNapScreen fromNote = Robolectric.buildActivity(CancelQuickNapScreen.class, reopen).setup().get();
		fromNote.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		fromNote.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(fromNote.isFinishing());
		CancelQuickNapScreen fromNote2 = Robolectric.buildActivity(CancelQuickNapScreen.class, reopen).setup().get();
		fromNote2.findViewById(R.id.quickSleeporCancelRelative).performClick();
		assertTrue(fromNote2.isFinishing());
		assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), audio.getStreamVolume(AudioManager.STREAM_MUSIC));

		// Only the original ringing screen's button restores the volume of 3, releases the player,
		// removes the notification and turns the keyguard back on.
		ring.findViewById(R.id.quickSleeporCancelRelative).performClick();
		assertTrue(ring.isFinishing());
		assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
		assertNull(shadowOf(nm).getNotification(IConstants.QUICKNAP_ALARM_NOTIFY_ID));
		assertTrue(Host.keyguardOn());
	}

	@Test
	public void lockedRingWithAMissingFilePlaysTheToneAndClosingGivesBackVolumeAndLock() throws Exception {
		AlarmGeneralSettingsData s = db.getGeneralSettings();
		s.setIsQuickNapAlarmSoundFromMusic(1);
		s.setQuickNapAlarmSoundPath("/sdcard/gone.mp3");
		db.updateGeneralSettingsData(s);
		// Loading this path in the shadow player throws IOException, yet the player must still end
		// up playing.
		ShadowMediaPlayer.addException(DataSource.toDataSource("/sdcard/gone.mp3"), new IOException());
		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
		KeyguardManager km = (KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE);
		// Restricted input mode is how this test marks the device as locked. The ringing screen
		// must turn the keyguard off while it is up.
		shadowOf(km).setinRestrictedInputMode(true);
		Intent ringing = new Intent(app, CancelQuickNapScreen.class).putExtra(IConstants.ALARM_ACTION, IConstants.START_ALARM);
		ActivityController<CancelQuickNapScreen> c = Robolectric.buildActivity(CancelQuickNapScreen.class, ringing).setup();
		MediaPlayer player = player(c.get());
		assertTrue(player.isPlaying());
		assertFalse(Host.keyguardOn());
		// closed without the stop button
		c.pause().stop().destroy();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
		assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertTrue(Host.keyguardOn());

		// A chosen tone that the player cannot load (create gives null): the bundled tone rings.
		Host.unloadable(R.raw.cuckoo);
		s.setIsQuickNapAlarmSoundFromMusic(0);
		s.setQuickNapAlarmSoundName(app.getString(R.string.cuckooText));
		db.updateGeneralSettingsData(s);
		player = player(Robolectric.buildActivity(CancelQuickNapScreen.class, ringing).setup().get());
		assertEquals(R.raw.traditional_alarm_clock, shadowOf(player).getSourceResId());
		assertTrue(player.isPlaying());
	}

	/**
	 * Reads the private mediaPlayer field, because the screen offers no getter. Renaming that
	 * field makes every caller throw NoSuchFieldException.
	 */
	private static MediaPlayer player(CancelQuickNapScreen a) throws Exception {
		Field f = CancelQuickNapScreen.class.getDeclaredField("mediaPlayer");
		f.setAccessible(true);
		return (MediaPlayer) f.get(a);
	}
}
