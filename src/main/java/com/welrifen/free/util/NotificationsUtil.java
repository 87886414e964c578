/*
 * Posts the ongoing notification for a ringing timer or egg timer. Each kind has its own fixed id,
 * so a second ring of the same kind replaces the first. Both public entry points ignore the
 * preferences passed in and differ only in text, target screen and id.
 */
package com.welrifen.free.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.welrifen.free.CancelEggTimerScreen;
import com.welrifen.free.CancelTimerScreen;
import com.welrifen.free.R;

/**
 * Notifications of a ringing timer and egg timer. Failures are swallowed, because AlarmReceiver
 * starts the ringing screen only after these return.
 */
public class NotificationsUtil {

	public static void setTimerNotificationBar(SharedPreferences pref, Context context, DBHelper dbHelper) {
		setNotificationBar(context, dbHelper, "Timer Alarm", CancelTimerScreen.class, IConstants.TIMER_ALARM_NOTIFY_ID);
	}

	public static void setEggTimerNotificationBar(SharedPreferences pref, Context context, DBHelper dbHelper) {
		setNotificationBar(context, dbHelper, "Egg Timer Alarm", CancelEggTimerScreen.class, IConstants.EGGTIMER_ALARM_NOTIFY_ID);
	}

	private static void setNotificationBar(Context context, DBHelper dbHelper, String text, Class<?> screen, int notifyId) {
		try {
			NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			// A stored icon of 0 means none was chosen, so the bell is used.
			int icon = dbHelper.getNotificationIcon() == 0 ? R.drawable.bell : dbHelper.getNotificationIcon();
			Notification notification = new Notification(icon, text, System.currentTimeMillis());
			// Removed only when the alarm is stopped, with the same id.
			notification.flags = Notification.FLAG_NO_CLEAR;
			// Tapping it reopens the screen without ALARM_ACTION, so the sound is not started again.
			Intent notificationIntent = new Intent(context, screen);
			notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// Both kinds use request code 0, but their intents name different screens, so each
			// gets its own PendingIntent.
			PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent,
					PendingIntent.FLAG_UPDATE_CURRENT);
			// The body gets a trailing "!", for example "Timer Alarm!", while the ticker text has
			// none.
			notification.setLatestEventInfo(context, "Alarm Clock Ultra Free", text + "!", contentIntent);
			mNotificationManager.notify(notifyId, notification);
		} catch (Exception e) {
		}
	}
}
