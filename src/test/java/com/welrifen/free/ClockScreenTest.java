/*
 * Drives AlarmClockStartupActivity under Robolectric against the same DBHelper database the screen
 * reads. Each test first seeds rows such as the terms-shown flag, alarms, skip flags and general
 * settings, then builds the screen and checks views, dialogs, window attributes and started
 * intents. Host.device runs before every test so battery and media state exist. The tap helpers
 * synthesize raw touch events, so the activity's own gesture handling decides what a single or
 * double tap does.
 */
package com.welrifen.free;

import static com.welrifen.free.Host.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.welrifen.free.pojo.AlarmData;
import com.welrifen.free.pojo.AlarmGeneralSettingsData;
import com.welrifen.free.pojo.AlarmSettingsData;
import com.welrifen.free.util.DBHelper;

/** The clock screen's jobs, from the launcher start. */
@RunWith(RobolectricTestRunner.class)
public class ClockScreenTest {

	/**
	 * Opened on the same application context as the activity, so rows written here are the ones
	 * the screen loads in onCreate and onResume.
	 */
	private DBHelper db;

	@Before
	public void device() {
		Host.device();
		db = new DBHelper(RuntimeEnvironment.getApplication());
	}

	/**
	 * Each call builds a fresh instance through resume, which stands in for the app being started
	 * again and rereading saved settings.
	 */
	private static AlarmClockStartupActivity start() {
		return Robolectric.buildActivity(AlarmClockStartupActivity.class).setup().get();
	}

	/**
	 * A down and an up at (5, 300), 10 ms apart, both with downTime at, so they form one tap
	 * rather than a long press.
	 */
	private static void tap(Activity a, long at) {
		a.dispatchTouchEvent(MotionEvent.obtain(at, at, MotionEvent.ACTION_DOWN, 5, 300, 0));
		a.dispatchTouchEvent(MotionEvent.obtain(at, at + 10, MotionEvent.ACTION_UP, 5, 300, 0));
	}

	private static void doubleTap(Activity a) {
		long t = SystemClock.uptimeMillis();
		tap(a, t);
		// The second tap comes 100 ms after the first, well inside the platform's double-tap
		// timeout.
		tap(a, t + 100);
	}

	@Test
	public void showsTimeDateAndBatteryAndUpdatesThem() {
		// Marks the terms as already accepted so the terms dialog does not open over the screen;
		// termsDialogShowsUntilOkIsPressed leaves this out.
		db.insertISTERMSSHOWN(1);
		AlarmClockStartupActivity clock = start();
		// The time is read both before and after the tick, so a minute boundary during the test
		// passes when either value matches.
		String before = new SimpleDateFormat("hh:mm").format(new Date());
		// 80% comes from Host.device's broadcast of level 80 at scale 100.
		assertEquals("80%", text(clock, R.id.batteryValText));
		Calendar now = Calendar.getInstance();
		assertEquals(new SimpleDateFormat("EEEE", Locale.US).format(now.getTime()).toUpperCase(), text(clock, R.id.dayText));
		assertEquals("" + now.get(Calendar.DATE), text(clock, R.id.dayNumberText));

		// Level 5 at scale 50 must show as 10%, so the screen scales by level * 100 / scale rather
		// than showing the raw level.
		RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra("level", 5).putExtra("scale", 50));
		((TextView) clock.findViewById(R.id.timeTextLeft)).setText("");
		// timeTextLeft is cleared first, so a match afterwards proves the tick receiver rewrote
		// it.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
		// Runs the queued broadcast delivery on the main looper before the views are read.
		ShadowLooper.idleMainLooper();
		String after = new SimpleDateFormat("hh:mm").format(new Date());
		String shown = text(clock, R.id.timeTextLeft) + ":" + text(clock, R.id.timeTextRight);
		assertTrue(shown, shown.equals(before) || shown.equals(after));
		assertEquals("10%", text(clock, R.id.batteryValText));
	}

	@Test
	public void nextAlarmLineAlternatesWithTheDateAndMarksASkip() throws Exception {
		db.insertISTERMSSHOWN(1);
		AlarmData alarm = new AlarmData();
		alarm.setAlarmTime(new Date());
		alarm.setIsRepeat(1);
		alarm.setIsAlarmStatus(1);
		AlarmSettingsData settings = new AlarmSettingsData();
		settings.setAlarmId(db.insertAlarmData(alarm));
		settings.setRepeatDays(",1,2,3,4,5,6,7");
		db.insertAlarmSettingsData(settings);
		db.insertSkipAlarm(settings.getAlarmId(), 1);
		AlarmClockStartupActivity clock = start();

		// uiRunnable is private, so it is read by reflection; calling run() directly steps the
		// date/next-alarm alternation without waiting on real time.
		Field f = AlarmClockStartupActivity.class.getDeclaredField("uiRunnable");
		f.setAccessible(true);
		Runnable tick = (Runnable) f.get(clock);
		View line = clock.findViewById(R.id.nextAlarmRelative);
		// At most 21 steps, stopping as soon as the next-alarm line becomes visible; the assertion
		// below fails if it never does.
		for (int i = 0; i < 21 && line.getVisibility() != View.VISIBLE; i++)
			tick.run();
		assertEquals(View.VISIBLE, line.getVisibility());
		assertEquals(View.INVISIBLE, clock.findViewById(R.id.dateRelative).getVisibility());
		// The shown text has one space on each side and uses the weekday and 24-hour time of
		// DBHelper.getLatestAlarm.
		String expected = " " + new SimpleDateFormat("EEEE 'at' HH:mm", Locale.US).format(db.getLatestAlarm().getAlarmTime()) + " ";
		assertEquals(expected, text(clock, R.id.nextAlarmValText));
		ImageView img = (ImageView) clock.findViewById(R.id.nextAlarmImg);
		// The skip icon is expected because insertSkipAlarm(id, 1) flagged this alarm.
		assertEquals(R.drawable.skip, shadowOf(img.getDrawable()).getCreatedFromResId());
		// Keeps stepping until the line hides again, which must bring the date back.
		for (int i = 0; i < 21 && line.getVisibility() == View.VISIBLE; i++)
			tick.run();
		assertEquals(View.VISIBLE, clock.findViewById(R.id.dateRelative).getVisibility());
	}

	@Test
	public void termsDialogShowsUntilOkIsPressed() {
		// No terms-shown row exists here, so the terms dialog is found among the shown dialogs by
		// its termsText view.
		start();
		AlertDialog terms = null;
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d.findViewById(R.id.termsText) != null)
				terms = (AlertDialog) d;
		assertTrue(terms.isShowing());
		// Pressing OK must save the flag and then open the Instruction dialog.
		terms.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(db.isTermsShown());
		assertEquals("Instruction", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString());

		// A second start must open no new dialog once the terms are accepted.
		int shown = ShadowDialog.getShownDialogs().size();
		start();
		assertEquals(shown, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void nightScreenTogglesAndASingleTapLeavesIt() {
		db.insertISTERMSSHOWN(1);
		// With night mode on in the settings, the night icon switches the night screen on and off.
		AlarmGeneralSettingsData g = db.getGeneralSettings();
		g.setIsNightMode(1);
		db.updateGeneralSettingsData(g);
		AlarmClockStartupActivity clock = start();
		View bar = clock.findViewById(R.id.relativebar);
		clock.findViewById(R.id.nightModeImg).performClick();
		assertEquals(1, db.getGeneralSettings().getIsNightModeScreen());
		assertEquals(View.GONE, bar.getVisibility());
		// 1f is full brightness in the window attributes.
		assertEquals(1f, clock.getWindow().getAttributes().screenBrightness, 0f);
		// Night mode keeps the screen on, also through the night screen's fullscreen change
		assertTrue((clock.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);

		// Restored on the next start, then a tap anywhere leaves it.
		clock = start();
		bar = clock.findViewById(R.id.relativebar);
		// The saved night-screen flag is restored on the new start, hiding the bar again.
		assertEquals(View.GONE, bar.getVisibility());
		tap(clock, SystemClock.uptimeMillis());
		assertEquals(0, db.getGeneralSettings().getIsNightModeScreen());
		assertEquals(View.VISIBLE, bar.getVisibility());

		// Two clicks switch the night screen on and back off, so the saved flag ends at 0.
		clock.findViewById(R.id.nightModeImg).performClick();
		clock.findViewById(R.id.nightModeImg).performClick();
		assertEquals(0, db.getGeneralSettings().getIsNightModeScreen());
	}

	@Test
	public void brightnessDialogSetSavesTheLevel() {
		db.insertISTERMSSHOWN(1);
		// The controller is kept so the test can drive the lifecycle by hand.
		ActivityController<AlarmClockStartupActivity> screen = Robolectric.buildActivity(AlarmClockStartupActivity.class).setup();
		AlarmClockStartupActivity clock = screen.get();
		// The settings screen saves a change meanwhile; Set keeps it
		screen.pause().stop();
		AlarmGeneralSettingsData g = db.getGeneralSettings();
		g.setIsDoubleTapFlashLignt(1);
		db.updateGeneralSettingsData(g);
		screen.restart().resume();
		clock.findViewById(R.id.brightnessImg).performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		((SeekBar) dialog.findViewById(R.id.brightnessSkeebar)).setProgress(0);
		assertEquals(0.1f, clock.getWindow().getAttributes().screenBrightness, 0.001f);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(dialog.isShowing());
		assertEquals(10, db.getGeneralSettings().getHomeBrighnessLevel());
		assertEquals(1, db.getGeneralSettings().getIsDoubleTapFlashLignt());
	}

	@Test
	public void doubleTapOpensTorchOnlyWhenSetAndTorchDoubleTapGoesBack() {
		db.insertISTERMSSHOWN(1);
		AlarmClockStartupActivity clock = start();
		// Double tap is off by default, so no activity is started.
		doubleTap(clock);
		assertNull(shadowOf(clock).getNextStartedActivity());

		AlarmGeneralSettingsData g = db.getGeneralSettings();
		g.setIsDoubleTapFlashLignt(1);
		db.updateGeneralSettingsData(g);
		clock = start();
		doubleTap(clock);
		Intent intent = shadowOf(clock).getNextStartedActivity();
		assertEquals(Torch.class.getName(), intent.getComponent().getClassName());
		// NO_HISTORY keeps the torch screen off the back stack.
		assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NO_HISTORY) != 0);

		Torch torch = Robolectric.buildActivity(Torch.class, intent).setup().get();
		assertEquals(1f, torch.getWindow().getAttributes().screenBrightness, 0f);
		// A double tap on the torch screen finishes it.
		doubleTap(torch);
		assertTrue(torch.isFinishing());
	}

	@Test
	public void barButtonsOpenTheSections() {
		db.insertISTERMSSHOWN(1);
		AlarmClockStartupActivity clock = start();
		// Buttons pair with screens by index; blankImg also opens the alarm list, and the last
		// button, transp1, one past the screen list, must start nothing.
		List<Integer> buttons = Arrays.asList(R.id.transp2, R.id.transp3, R.id.transp4, R.id.transp5, R.id.transp6,
				R.id.blankImg, R.id.transp1);
		List<Class<?>> screens = Arrays.asList(AlarmListingPageScreen.class, QuickNapScreen.class,
				StopwatchNTimerWelcomeScreen.class, EggTimerScreen.class, GeneralSettingsScreen.class,
				AlarmListingPageScreen.class);
		for (int i = 0; i < buttons.size(); i++) {
			clock.findViewById(buttons.get(i)).performClick();
			Intent intent = shadowOf(clock).getNextStartedActivity();
			if (i == screens.size()) {
				assertNull(intent);
				break;
			}
			assertEquals(screens.get(i).getName(), intent.getComponent().getClassName());
			// Each started screen is built from its own intent to check that it does not finish
			// straight away.
			Activity screen = Robolectric.buildActivity(screens.get(i).asSubclass(Activity.class), intent).setup().get();
			assertFalse(screen.isFinishing());
		}
	}
}
