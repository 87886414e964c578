/*
 * Schedules early broadcasts to AlarmReceiver one minute before an alarm, snooze, timer or nap
 * fires, and offers a timed CPU wake lock. Both schedulers build their intent through
 * getWakeUpIntent. Its own action makes each PendingIntent distinct from the real alarm intents,
 * so neither replaces the other even when request codes coincide.
 */
package com.welrifen.free.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import com.welrifen.free.pojo.AlarmData;
import com.welrifen.free.services.AlarmReceiver;

import java.util.Calendar;

/**
 * Extra wake-ups a minute before each alarm, timer or nap. They reach AlarmReceiver with ALARM_ID
 * 0 and ALARM_SECONDS, and it holds a wake lock that long through the real alarm. Their own
 * action and alarm type keep them apart from the real broadcasts.
 */
public class ExtraWakeUpUtil {

	private static final String EXTRA_WAKEUP = "com.welrifen.free.EXTRA_WAKEUP";
	private static final long LEAD_MILLIS = 60 * 1000L;
	private static final int HOLD_SECONDS = 120;
	private static PowerManager.WakeLock wakeLock = null;

	/**
	 * Daily for a repeating alarm at its own time. A snooze time gets a one-off wake-up under its
	 * own request code, so the alarm's daily one stays.
	 */
	public static void setExtraWakeupAlarms(long triggerAtMillis, AlarmData alarm, Context context, AlarmManager alarmManager) {
		try {
			Calendar trigger = Calendar.getInstance();
			trigger.setTimeInMillis(triggerAtMillis);
			Calendar own = Calendar.getInstance();
			own.setTime(alarm.getAlarmTime());
			// Example: an alarm stored for 07:30 that triggers at 07:30 counts as its own time; a
			// snooze firing at 07:39 does not and is keyed SNOOZE_ALARM_ID plus the id.
			boolean isOwnTime = trigger.get(Calendar.HOUR_OF_DAY) == own.get(Calendar.HOUR_OF_DAY)
					&& trigger.get(Calendar.MINUTE) == own.get(Calendar.MINUTE);
			int requestCode = isOwnTime ? alarm.getId() : IConstants.SNOOZE_ALARM_ID + alarm.getId();
			PendingIntent sender = getWakeUpIntent(context, requestCode);
			if (isOwnTime && alarm.getIsRepeat() == 1) {
				// Fires every day one minute ahead, in step with a repeating alarm's daily ring.
				alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, triggerAtMillis - LEAD_MILLIS, AlarmManager.INTERVAL_DAY, sender);
			} else {
				alarmManager.set(AlarmManager.RTC_WAKEUP, triggerAtMillis - LEAD_MILLIS, sender);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * One-off wake-up for the timer, egg timer and quick nap, keyed by the trigger second.
	 */
	public static void setExtraAdditionalWakeupAlarms(long triggerAtMillis, Context context, AlarmManager alarmManager) {
		try {
			// Two triggers in the same second share this request code, so the later set replaces
			// the earlier wake-up.
			PendingIntent sender = getWakeUpIntent(context, (int) (triggerAtMillis / 1000));
			alarmManager.set(AlarmManager.RTC_WAKEUP, triggerAtMillis - LEAD_MILLIS, sender);
		} catch (Exception e) {
		}
	}

	/**
	 * Holds the CPU awake for the given seconds. The lock releases itself.
	 */
	public static void acquireWakeLock(Context context, int seconds) {
		if (seconds <= 0) {
			return;
		}
		try {
			PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
			// Each call makes a new lock and overwrites the field; an earlier lock still ends at
			// its own timeout.
			wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "AlarmClock:ExtraWakeUp");
			// A timed acquire releases itself after seconds × 1000 ms; for example, HOLD_SECONDS
			// of 120 gives two minutes.
			wakeLock.acquire(seconds * 1000L);
		} catch (Exception e) {
		}
	}

	private static PendingIntent getWakeUpIntent(Context context, int requestCode) {
		Intent intent = new Intent(context, AlarmReceiver.class);
		intent.setAction(EXTRA_WAKEUP);
		intent.putExtra(IConstants.ALARM_TYPE, EXTRA_WAKEUP);
		intent.putExtra(IConstants.ALARM_ID, 0);
		intent.putExtra(IConstants.ALARM_SECONDS, HOLD_SECONDS);
		return PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}
}
