/*
 * Drives the stopwatch screen and StopWatchService. The paused main looper is advanced to let time
 * pass, then the test waits for the screen's own timer thread and lap loader before asserting. The
 * total and the current lap are read as "mm:ss.t" from three text views each, and stored laps come
 * from DBHelper.getLaps as "index,total,lap". The service keeps its counters in static fields, so
 * setUp resets them before every test.
 */
package com.welrifen.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.welrifen.free.services.StopWatchService;
import com.welrifen.free.util.DBHelper;

@RunWith(RobolectricTestRunner.class)
public class StopWatchTest {

	private DBHelper db;

	@Before
	public void setUp() {
		Host.device();
		ShadowChoreographer.setFrameDelay(Duration.ZERO); // frames drawn for the ticking text would move the clock
		StopWatchService.resetStopWatch(); // the counters are static and outlive a test's app
		db = new DBHelper(RuntimeEnvironment.getApplication());
	}

	/** From the hub's stopwatch entry, as a user opens it. */
	private static ActivityController<StopWatchScreen> opened() {
		Activity hub = Robolectric.buildActivity(StopwatchNTimerWelcomeScreen.class).setup().get();
		hub.findViewById(R.id.stopwatchRelative).performClick();
		Intent intent = shadowOf(hub).getNextStartedActivity();
		assertEquals(StopWatchScreen.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(StopWatchScreen.class, intent).setup();
	}

	private static ListActivity open() {
		return opened().get();
	}

	private static String text(Activity a, int m, int s, int t) {
		// Joins minutes, seconds and tenths as "01:01.1".
		return ((TextView) a.findViewById(m)).getText() + ":" + ((TextView) a.findViewById(s)).getText() + "."
				+ ((TextView) a.findViewById(t)).getText();
	}

	private static String total(Activity a) {
		return text(a, R.id.minuteTextVal, R.id.secondTextVal, R.id.milisecondTextVal);
	}

	private static String lap(Activity a) {
		return text(a, R.id.minuteTextVal_lap, R.id.secondTextVal_lap, R.id.milisecondTextVal_lap);
	}

	/** The screen draws on its own java.util.Timer thread and loads laps on another: wait for them. */
	private static void await(Activity a, String total, int laps) throws InterruptedException {
		// Polls until both the shown total and the lap count match, because other threads update
		// them.
		Host.waitFor(() -> total.equals(total(a)) && ((ListActivity) a).getListAdapter().getCount() == laps);
		assertEquals(total, total(a));
		assertEquals(laps, ((ListActivity) a).getListAdapter().getCount());
	}

	private static void tap(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	private static void run(long millis) {
		// Advances the main looper clock by millis, running every task due in that time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	@Test
	public void startRunsTheTimeOnTheScreen() throws Exception {
		ActivityController<StopWatchScreen> c = opened();
		Activity a = c.get();
		tap(a, R.id.startBlankImg);
		assertEquals(StopWatchService.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
		run(61000);
		await(a, "01:01.1", 0); // the screen shows the service's count plus one tenth
		assertEquals("01:01.1", lap(a));
		TextView seconds = a.findViewById(R.id.secondTextVal);
		c.pause().stop().destroy(); // a destroyed screen stops its ticking
		// One more second of looper time and a real pause for the timer thread; the seconds view
		// must still read "01" after them.
		run(1000);
		Thread.sleep(300);
		run(0);
		assertEquals("01", seconds.getText().toString());
	}

	@Test
	public void lapRecordsARowAndStopStopsTheTimeWithALap() throws Exception {
		Activity a = open();
		tap(a, R.id.startBlankImg);
		run(1500);
		await(a, "00:01.6", 0);
		tap(a, R.id.stopBlankImg);
		run(1000);
		// Stop adds a lap row.
		await(a, "00:02.6", 1);
		assertEquals("00:01.1", lap(a));
		tap(a, R.id.startBlankImg);
		// Start pressed while stopped starts nothing in the service and records a second lap
		// instead.
		assertFalse(StopWatchService.started);
		run(1000);
		await(a, "00:02.6", 2);
		// Each stored lap is index, total at that moment and lap time.
		assertEquals(Arrays.asList("1,00:01.6,00:01.6", "2,00:02.6,00:01.1"), db.getLaps());
		tap(a, R.id.startBlankImg);
		run(500);
		// Started again, the count goes on from 00:02.6 rather than from zero.
		await(a, "00:03.1", 2); // a new start goes on from the stopped time
	}

	@Test
	public void resetZeroesTimeAndLaps() throws Exception {
		Activity a = open();
		tap(a, R.id.startBlankImg);
		run(1500);
		await(a, "00:01.6", 0);
		tap(a, R.id.stopBlankImg);
		await(a, "00:01.6", 1);
		tap(a, R.id.resetBlankImg);
		// Reset clears the total, the lap view and the stored laps.
		await(a, "00:00.0", 0);
		assertEquals("00:00.0", lap(a));
		assertTrue(db.getLaps().isEmpty());
		assertTrue(StopWatchService.reset);
		run(1000);
		// With the reset flag set, a further second adds nothing to the service counters.
		assertEquals(0, StopWatchService.tenthSecondVal + StopWatchService.secondVal);
	}

	@Test
	public void reopeningShowsTheRunningOrStoppedTimeAndTheLaps() throws Exception {
		Activity a = open();
		tap(a, R.id.startBlankImg);
		run(1500);
		tap(a, R.id.stopBlankImg);
		Activity again = open();
		// A reopened screen shows the stopped time and the stored lap, and that time no longer
		// moves.
		await(again, "00:01.6", 1);
		run(1000);
		await(again, "00:02.6", 1);
		tap(again, R.id.startBlankImg);
		Activity stopped = open();
		await(stopped, "00:02.5", 2); // a reopened screen shows the service's own count
		run(1000);
		await(stopped, "00:02.5", 2);
	}
}
