package com.welrifen.free.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Counts the stopwatch: total and lap time in minutes, seconds and tenths, advanced every 100 ms
 * while started. The counters and flags are static so StopWatchScreen finds them again when it is
 * reopened; the running service keeps the process alive meanwhile.
 */
public class StopWatchService extends Service {

	public static volatile int minuteVal = 0, secondVal = 0, miliSecondVal = 0;
	public static volatile int minuteVal_lap = 0, secondVal_lap = 0, miliSecondVal_lap = 0;
	public static volatile boolean started = false, reset = false, stopped = false;
	private static Timer timer = null;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/** Called on every start and every reopen while running, so an existing ticker is kept. */
	public static synchronized void startStopWatch() {
		started = true; stopped = false; reset = false;
		if (timer == null) {
			timer = new Timer(true);
			timer.scheduleAtFixedRate(new UpdateTimeTask(), 100, 100);
		}
	}

	public static synchronized void stopStopWatch() {
		started = false; stopped = true; reset = false;
		cancelTimer();
	}

	public static synchronized void resetStopWatch() {
		started = false; stopped = false; reset = true;
		cancelTimer();
		minuteVal = 0; secondVal = 0; miliSecondVal = 0;
		minuteVal_lap = 0; secondVal_lap = 0; miliSecondVal_lap = 0;
	}

	private static void cancelTimer() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	private static class UpdateTimeTask extends TimerTask {
		// Same rollover as the screen: 00:59.9 becomes 01:00.0; minutes have no upper bound.
		public void run() {
			synchronized (StopWatchService.class) {
				if (!started)
					return;
				if (miliSecondVal < 9)
					miliSecondVal++;
				else {
					miliSecondVal = 0;
					if (secondVal < 59)
						secondVal++;
					else {
						secondVal = 0;
						minuteVal++;
					}
				}
				if (miliSecondVal_lap < 9)
					miliSecondVal_lap++;
				else {
					miliSecondVal_lap = 0;
					if (secondVal_lap < 59)
						secondVal_lap++;
					else {
						secondVal_lap = 0;
						minuteVal_lap++;
					}
				}
			}
		}
	}
}
