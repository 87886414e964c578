/*
 * Keeps stopwatch state in static fields so any screen in the process can read it. startStopWatch
 * begins a self-reposting tick on the main thread. stopStopWatch keeps the counters but cancels
 * the tick, and resetStopWatch cancels it and zeroes both sets. Each tick replays every full 100
 * ms step since countedTo, so the total and lap counts advance together.
 */
package com.welrifen.free.services;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;

/**
 * Counts the stopwatch: total and lap time in minutes, seconds and tenths, advanced every 100 ms
 * while started. The counters and flags are static so StopWatchScreen finds them again when it is
 * reopened; the running service keeps the process alive meanwhile.
 */
public class StopWatchService extends Service {

	public static volatile int minuteVal = 0, secondVal = 0, tenthSecondVal = 0;
	public static volatile int minuteVal_lap = 0, secondVal_lap = 0, tenthSecondVal_lap = 0;
	public static volatile boolean started = false, reset = false, stopped = false;
	// Ticks on the main thread, where StopWatchScreen also zeroes the lap counters.
	private static final Handler handler = new Handler(Looper.getMainLooper());
	// The elapsedRealtime counted up to, so time spent asleep is counted as well.
	private static long countedTo;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/** Called on every start and every reopen while running, so a running count goes on. */
	public static void startStopWatch() {
		// Only a stopped or reset watch sets the start point and posts the tick, so repeat calls
		// while running neither add a second tick nor lose time.
		if (!started) {
			// Counting starts from now, so time spent stopped is not added.
			countedTo = SystemClock.elapsedRealtime();
			handler.postDelayed(tick, 100);
		}
		started = true; stopped = false; reset = false;
	}

	public static void stopStopWatch() {
		started = false; stopped = true; reset = false;
		// The counters keep their values, so a later start resumes from them.
		handler.removeCallbacks(tick);
	}

	public static void resetStopWatch() {
		started = false; stopped = false; reset = true;
		handler.removeCallbacks(tick);
		// Both the total and the lap counters return to 00:00.0.
		minuteVal = 0; secondVal = 0; tenthSecondVal = 0;
		minuteVal_lap = 0; secondVal_lap = 0; tenthSecondVal_lap = 0;
	}

	private static final Runnable tick = new Runnable() {
		// Same rollover as the screen: 00:59.9 becomes 01:00.0; minutes have no upper bound.
		public void run() {
			// Catches up after a late run: if 350 ms have passed since countedTo, three steps are
			// added and countedTo moves on 300, leaving 50 ms for the next tick.
			for (; SystemClock.elapsedRealtime() - countedTo >= 100; countedTo += 100) {
				if (tenthSecondVal < 9)
					tenthSecondVal++;
				else {
					tenthSecondVal = 0;
					if (secondVal < 59)
						secondVal++;
					else {
						secondVal = 0;
						minuteVal++;
					}
				}
				if (tenthSecondVal_lap < 9)
					tenthSecondVal_lap++;
				else {
					tenthSecondVal_lap = 0;
					if (secondVal_lap < 59)
						secondVal_lap++;
					else {
						secondVal_lap = 0;
						minuteVal_lap++;
					}
				}
			}
			// Reposts itself every time; only stopStopWatch or resetStopWatch end the cycle, by
			// removing this runnable.
			handler.postDelayed(this, 100);
		}
	};
}
