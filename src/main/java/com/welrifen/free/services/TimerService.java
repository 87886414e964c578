/*
 * Schedules the countdown's ringing alarm as a broadcast to AlarmReceiver and removes it when the
 * service is destroyed. onCreate builds one PendingIntent under TIMER_REQUEST_CODE. onStartCommand
 * reads the timer record through DBHelper and, only while its state is 0, sets that intent plus an
 * extra wake-up a minute earlier. onDestroy cancels the same intent, so the service's lifetime
 * bounds the alarm.
 */
package com.welrifen.free.services;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.welrifen.free.util.DBHelper;
import com.welrifen.free.util.ExtraWakeUpUtil;
import com.welrifen.free.util.IConstants;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Rings the countdown started on CancelTimerScreen. On start it schedules the timer alarm from the
 * stored running record (the same alarm TimerScreen sets); stopping the service (pause, reset,
 * cancel) removes it again.
 */
public class TimerService extends Service {

	private AlarmManager alarmManager = null;
	private PendingIntent sender = null;

	@Override
	public void onCreate() {
		super.onCreate();
		alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
		Intent intent = new Intent(this, AlarmReceiver.class);
		intent.putExtra(IConstants.ALARM_TYPE, IConstants.TIMER_ALARM);
		intent.putExtra(IConstants.ALARM_ID, 0);
		// FLAG_UPDATE_CURRENT keeps one pending intent for this request code, so a later start
		// replaces the earlier alarm and the cancel in onDestroy finds it.
		sender = PendingIntent.getBroadcast(this, IConstants.TIMER_REQUEST_CODE, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		DBHelper dbHelper = new DBHelper(this);
		String timerVal = dbHelper.getTimerAlarm();
		// State 0 is running; a paused timer (1) or no record (-1) schedules nothing, though the
		// service still returns START_STICKY.
		if (timerVal != null && dbHelper.getTimerState() == 0) {
			try {
				// The record is "h:m:s,MM/dd/yyyy HH:mm:ss": the time left from the stored moment.
				// Like TimerScreen, the alarm fires one second early.
				String times[] = timerVal.split(",")[0].split(":");
				Calendar cal = Calendar.getInstance();
				cal.setTime(new SimpleDateFormat("MM/dd/yyyy HH:mm:ss").parse(timerVal.split(",")[1]));
				// Example: a stored moment of 10:00:00 with value 0:2:30 gives 10:00:00 plus 29 s,
				// 2 min and 0 h, so 10:02:29.
				cal.add(Calendar.SECOND, Integer.parseInt(times[2]) - 1);
				cal.add(Calendar.MINUTE, Integer.parseInt(times[1]));
				cal.add(Calendar.HOUR, Integer.parseInt(times[0]));
				alarmManager.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), sender);
				// The extra wake-up is keyed by this trigger second, so it stays apart from the
				// timer's own request code.
				ExtraWakeUpUtil.setExtraAdditionalWakeupAlarms(cal.getTimeInMillis(), this, alarmManager);
			} catch (ParseException e) {}
		}
		// Only a date parse failure is caught above; then no alarm is set for this start.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		alarmManager.cancel(sender);
		super.onDestroy();
	}
}
