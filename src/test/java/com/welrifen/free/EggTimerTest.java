/*
 * Tests the egg timer along the path a user takes. It opens from the stopwatch/timer hub, and the
 * arrows and size buttons pick type and size, which set the cook time. Start saves a DB row,
 * schedules an AlarmManager alarm and counts down, and firing that alarm through AlarmReceiver
 * opens CancelEggTimerScreen to ring. A ShadowMediaPlayer create listener keeps the last player
 * the app made, so the tests can check its sound. The countdown and volume work run on the app's
 * own threads, hence Host.waitFor and the real sleep.
 */
package com.welrifen.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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
import org.robolectric.shadows.ShadowMediaPlayer;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrifen.free.services.AlarmReceiver;
import com.welrifen.free.util.DBHelper;
import com.welrifen.free.util.IConstants;

@RunWith(RobolectricTestRunner.class)
public class EggTimerTest {

	private Application app;
	private DBHelper db;
	/**
	 * The last MediaPlayer the app created, stored by the create listener; it is null until the
	 * app creates one.
	 */
	private MediaPlayer player;

	@Before
	public void setUp() {
		Host.device();
		app = RuntimeEnvironment.getApplication();
		db = new DBHelper(app);
		ShadowMediaPlayer.setCreateListener((mp, shadow) -> player = mp);
	}

	/** Opened from the stopwatch/timer hub's bar, as a user reaches it. */
	private ActivityController<EggTimerScreen> open() {
		// transp5 on the hub must start the egg timer, and that intent is then used to build the
		// screen.
		Activity hub = Robolectric.buildActivity(StopwatchNTimerWelcomeScreen.class).setup().get();
		hub.findViewById(R.id.transp5).performClick();
		Intent intent = shadowOf(hub).getNextStartedActivity();
		assertEquals(EggTimerScreen.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(EggTimerScreen.class, intent).setup();
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	private static String shown(Activity a) {
		return ((TextView) a.findViewById(R.id.minuteText_eggtimer)).getText() + ":"
				+ ((TextView) a.findViewById(R.id.secondsText_eggtimer)).getText();
	}

	/**
	 * Searches every scheduled alarm for the one whose saved intent carries the egg-timer
	 * ALARM_TYPE; returns null when none is scheduled.
	 */
	private ScheduledAlarm eggAlarm() {
		for (ScheduledAlarm alarm : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
				.getScheduledAlarms()) {
			Intent sent = shadowOf(alarm.operation).getSavedIntent();
			if (IConstants.EGG_TIMER_ALARM.equals(sent.getStringExtra(IConstants.ALARM_TYPE)))
				return alarm;
		}
		return null;
	}

	/**
	 * The action button's drawable shows whether the screen is idle (start) or running (cancel).
	 */
	private static int image(Activity a) {
		return shadowOf(((ImageView) a.findViewById(R.id.actionBtn_eggtimer)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void typeAndSizeSetTheCookTimeFromTheTable() {
		Activity a = open().get();
		assertEquals("SOFT", ((TextView) a.findViewById(R.id.eggTypeText)).getText().toString());
		// The defaults are SOFT and medium, giving 03:00; large gives 03:30.
		assertEquals("03:00", shown(a));
		click(a, R.id.largeSize);
		assertEquals("03:30", shown(a));
		click(a, R.id.right_arrow);
		// The right arrow changes the type and the time; XL on that type gives 13:45.
		assertEquals("13:00", shown(a));
		click(a, R.id.xlSize);
		assertEquals("13:45", shown(a));
		click(a, R.id.right_arrow);
		assertEquals("23:00", shown(a));
		click(a, R.id.right_arrow);
		// A third right press gives 04:00; left then medium shows HARD at 18:00.
		assertEquals("04:00", shown(a));
		click(a, R.id.left_arrow);
		click(a, R.id.mediumSize);
		assertEquals("HARD", ((TextView) a.findViewById(R.id.eggTypeText)).getText().toString());
		assertEquals("18:00", shown(a));
	}

	@Test
	public void startSavesTheEggSchedulesTheAlarmAndCountsDown() throws Exception {
		Activity a = open().get();
		click(a, R.id.right_arrow);
		click(a, R.id.xlSize);
		long now = System.currentTimeMillis();
		click(a, R.id.actionBtn_eggtimer);
		String[] row = db.getEggTimerAlarm().split(",");
		assertEquals("13:45", row[0]);
		assertEquals("MEDIUM", row[2]);
		assertEquals("XL", row[3]);
		// 13:45 is 825 s, or 825000 ms; the 2000 ms margin covers the time between reading now and
		// the click.
		assertEquals(now + 825000, eggAlarm().triggerAtTime, 2000);
		assertEquals(R.drawable.cancel_eggtimer, image(a));
		// The arrows stop responding while the timer runs.
		assertTrue(!a.findViewById(R.id.right_arrow).isClickable());
		// The countdown runs off Robolectric's clock, so this waits for the first second to pass,
		// which must show 13:44.
		Host.waitFor(() -> !shown(a).equals("13:45"));
		assertEquals("13:44", shown(a));
	}

	@Test
	public void returningGoesOnWithTheRemainingTimeAndTheSameEgg() {
		SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
		// A 3:00 egg started 90 s ago has 90 s left, so reopening must schedule the alarm for now
		// plus 90000 ms.
		db.insertEggTimerData("3:0," + sdf.format(new Date(System.currentTimeMillis() - 90000)), "L", "HARD");
		long now = System.currentTimeMillis();
		Activity a = open().get();
		assertEquals("HARD", ((TextView) a.findViewById(R.id.eggTypeText)).getText().toString());
		assertEquals(now + 90000, eggAlarm().triggerAtTime, 2000);
		String[] row = db.getEggTimerAlarm().split(",");
		assertEquals("HARD", row[2]);
		assertEquals("L", row[3]);
	}

	@Test
	public void aTimeAlreadyUpIsNotCountedAgain() {
		SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
		// Both starts are past the 180 s cook time, so reopening must not schedule the alarm
		// again.
		for (long ago : new long[] { 190000, 3690000 }) { // ten seconds past the 3:00, and an hour later
			db.insertEggTimerData("3:0," + sdf.format(new Date(System.currentTimeMillis() - ago)), "L", "HARD");
			open();
			assertNull(eggAlarm());
			Robolectric.buildActivity(CancelEggTimerScreen.class).setup(); // as its notification opens it
			// The row's duration stays 3:0 after the cancel screen opens.
			assertEquals("3:0", db.getEggTimerAlarm().split(",")[0]);
		}
	}

	@Test
	public void cancelRemovesAlarmAndRowAndLeavesTheScreenIdle() {
		ActivityController<EggTimerScreen> c = open();
		Activity a = c.get();
		click(a, R.id.actionBtn_eggtimer);
		assertNotNull(eggAlarm());
		// The second press cancels, removing the alarm and the row and returning to the clock
		// screen.
		click(a, R.id.actionBtn_eggtimer);
		assertNull(eggAlarm());
		assertNull(db.getEggTimerAlarm());
		assertEquals(AlarmClockStartupActivity.class.getName(),
				shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		// Pausing and resuming must show the idle state again.
		c.pause().resume();
		assertEquals("03:00", shown(a));
		assertEquals(R.drawable.start_eggtimer, image(a));
		assertTrue(a.findViewById(R.id.right_arrow).isClickable());
	}

	@Test
	public void timeUpRingsUntilStoppedAndTheEggTimerStaysIdle() {
		ActivityController<EggTimerScreen> c = open();
		click(c.get(), R.id.actionBtn_eggtimer);
		// The screen is stopped before the alarm fires, so ringing works with it in the
		// background.
		c.pause().stop();
		// The screen is off but not locked: the broadcast alone turns the lock screen off.
		Host.screenOff();
		// The scheduled PendingIntent's saved intent is passed straight to the receiver, as
		// AlarmManager would deliver it.
		new AlarmReceiver().onReceive(app, shadowOf(eggAlarm().operation).getSavedIntent());
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertNotNull(shadowOf(nm).getNotification(IConstants.EGGTIMER_ALARM_NOTIFY_ID));
		Intent ring = shadowOf(app).getNextStartedActivity();
		assertEquals(CancelEggTimerScreen.class.getName(), ring.getComponent().getClassName());
		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		// Volume 3 is set before ringing; ringing raises it to the maximum, and cancel must
		// restore 3.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
		Activity ringing = Robolectric.buildActivity(CancelEggTimerScreen.class, ring).setup().get();
		assertTrue(player.isPlaying());
		assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		// The row is gone once ringing starts.
		assertNull(db.getEggTimerAlarm());
		click(ringing, R.id.actionBtn_eggtimer);
		assertTrue(ringing.isFinishing());
		assertNull(shadowOf(nm).getNotification(IConstants.EGGTIMER_ALARM_NOTIFY_ID));
		assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		// The lock screen, turned off for ringing, is on again after cancel.
		assertTrue(Host.keyguardOn());
		c.restart().resume();
		assertEquals("03:00", shown(c.get()));
		assertEquals(R.drawable.start_eggtimer, image(c.get()));
		assertNull(db.getEggTimerAlarm());
		// a ringing screen closed without the cancel button stops its sound
		Robolectric.buildActivity(CancelEggTimerScreen.class, ring).setup().pause().stop().destroy();
		// END means the player was released.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());

		// A rooster that the player cannot load (create gives null): the bundled tone rings.
		Host.unloadable(R.raw.rooster);
		Robolectric.buildActivity(CancelEggTimerScreen.class, ring).setup();
		assertEquals(R.raw.traditional_alarm_clock, shadowOf(player).getSourceResId());
		assertTrue(player.isPlaying());
		ActivityController<EggTimerScreen> alarm = Robolectric.buildActivity(EggTimerScreen.class,
				new Intent(app, EggTimerScreen.class).putExtra(IConstants.ALARM_ACTION, IConstants.START_ALARM)).setup();
		assertEquals(R.raw.traditional_alarm_clock, shadowOf(player).getSourceResId());
		assertTrue(player.isPlaying());
		// Cancels the alarm launch so its sound stops.
		click(alarm.get(), R.id.actionBtn_eggtimer);
	}

	@Test
	public void anAlarmLaunchWakesTheScreenRaisesTheToneAndCancelStopsIt() throws Exception {
		db.insertEggTimerData("3:0," + new SimpleDateFormat("MM/dd/yyyy HH:mm:ss").format(new Date()), "M", "SOFT");
		// Catches exceptions from the app's own threads, which would otherwise go unseen, and
		// keeps the old handler to restore.
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		Throwable[] crash = new Throwable[1];
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> crash[0] = e);
		ActivityController<EggTimerScreen> c = Robolectric.buildActivity(EggTimerScreen.class,
				new Intent(app, EggTimerScreen.class).putExtra(IConstants.ALARM_ACTION, IConstants.START_ALARM)).setup();
		// A START_ALARM launch must set FLAG_TURN_SCREEN_ON.
		assertTrue((c.get().getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON) != 0);
		// Makes calls on the player in a wrong state behave as on a device, not as the shadow's
		// default.
		shadowOf(player).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE); // as a device
		// Waits until the volume ramp has raised the player above 0.1.
		Host.waitFor(() -> shadowOf(player).getLeftVolume() > 0.1f);
		c.pause().stop();
		// Lets the ramp thread take its next step after the screen stopped; that step must not
		// crash.
		Thread.sleep(2500); // the volume thread's next step
		assertNull(crash[0]);
		c.restart().resume();
		click(c.get(), R.id.actionBtn_eggtimer);
		// Cancel on the alarm launch finishes the screen.
		assertTrue(c.get().isFinishing());
		Thread.setDefaultUncaughtExceptionHandler(before);
	}
}
