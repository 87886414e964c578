/*
 * Keeps the next-alarm text and its ongoing notification in step with the database, and formats
 * alarm times for the editor. prepareNextAlarmNotification has to run first, because it writes the
 * "NEXT_ALARM" preference that generateNextAlarmNotification reads back. The reader uses the
 * default preferences, so the two agree only when the prefs passed to prepare are those same
 * default ones. Both methods swallow every exception, so a step that fails leaves whatever was
 * already written.
 */
package com.welrifen.free.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.welrifen.free.R;
import com.welrifen.free.pojo.AlarmData;
import com.welrifen.free.pojo.AlarmGeneralSettingsData;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Calendar;
import java.util.Locale;

public class HelpUtil {

	public static final int NEXT_ALARM_NOTIFY_ID = 5555;

	/**
	 * Stores the next alarm's text in the "NEXT_ALARM" preference and the IConstants strings, or
	 * null when no alarm is on. A skipped next alarm gets " will be skipped." at the end.
	 */
	public static void prepareNextAlarmNotification(DBHelper dbHelper, SharedPreferences prefs, Context context) {
		try {
			AlarmData alarm = dbHelper.getLatestAlarm();
			if (alarm == null) {
				// The three statics and the preference are cleared together. The notification path
				// then finds no alarm and cancels 5555.
				IConstants.NEXT_ALARM_STRING = null;
				IConstants.NEXT_ALARM_NOTIFICATION = null;
				IConstants.NEXT_ALARM_CLOCK = null;
				prefs.edit().putString("NEXT_ALARM", null).commit();
				return;
			}
			// The text begins with a space, for example " Wednesday at 13:05", which is why the
			// prefixes below end without one. "Next Alarm set for" plus that text reads correctly.
			IConstants.NEXT_ALARM_STRING = alarm.toString();
			// A nonzero result means a skip is pending for this alarm.
			if (dbHelper.isAlarmSkipped(alarm.getId()) != 0) {
				IConstants.NEXT_ALARM_STRING = IConstants.NEXT_ALARM_STRING + " will be skipped.";
			}
			// commit writes synchronously, so generateNextAlarmNotification called straight after
			// sees the new value.
			prefs.edit().putString("NEXT_ALARM", IConstants.NEXT_ALARM_STRING).commit();
			IConstants.NEXT_ALARM_NOTIFICATION = "Next Alarm set for" + IConstants.NEXT_ALARM_STRING;
			IConstants.NEXT_ALARM_CLOCK = "Next," + IConstants.NEXT_ALARM_STRING;
		} catch (Exception e) {
		}
	}

	/**
	 * Shows the next alarm from the "NEXT_ALARM" preference as notification 5555. It is cancelled
	 * instead when there is no next alarm or the option is off in the advanced settings.
	 */
	public static void generateNextAlarmNotification(int icon, NotificationManager nm, Context context, Intent contentIntent, DBHelper dbHelper) {
		try {
			String nextAlarm = PreferenceManager.getDefaultSharedPreferences(context).getString("NEXT_ALARM", null);
			// Any status other than exactly 1 counts as the option being off.
			if (nextAlarm == null || dbHelper.getNotificationStatus() != 1) {
				nm.cancel(NEXT_ALARM_NOTIFY_ID);
				return;
			}
			CharSequence text = "Next Alarm set for" + nextAlarm;
			Notification notification = new Notification(icon, text, System.currentTimeMillis());
			// FLAG_NO_CLEAR keeps it out of a clear-all, so only a cancel with id 5555 removes it.
			notification.flags = Notification.FLAG_NO_CLEAR;
			// The caller may be a receiver, which has no task of its own.
			contentIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for every equal
			// intent and overwrites its extras with those of contentIntent.
			PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, contentIntent,
					PendingIntent.FLAG_UPDATE_CURRENT);
			notification.setLatestEventInfo(context, context.getString(R.string.app_name), text, pendingIntent);
			nm.notify(NEXT_ALARM_NOTIFY_ID, notification);
		} catch (Exception e) {
		}
	}

	/**
	 * The alarm's hour and minute in the form AlarmSettingScreen.saveAlarmSettings parses back.
	 */
	public static String getTime(AlarmGeneralSettingsData settings, AlarmData alarm) {
		Calendar calendar = Calendar.getInstance();
		// Only the hour and minute are used; the date part of the alarm time is ignored.
		calendar.setTime(alarm.getAlarmTime());
		return getTimerDialogTime(settings, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
	}

	/**
	 * "HH:mm" in 24-hour mode, else "hh:mm" with "am"/"pm" and no space, e.g. "07:05pm".
	 */
	public static String getTimerDialogTime(AlarmGeneralSettingsData settings, int hourOfDay, int minute) {
		if (settings.getIs24hourFormat() == 1) {
			// Locale.US keeps the digits ASCII whatever the device locale is, so the parse on the
			// other side always sees the same form.
			return String.format(Locale.US, "%02d:%02d", hourOfDay, minute);
		}
		// Midnight and noon both map to 12. For example, 0 gives "12:mm" with "am", 12 gives
		// "12:mm" with "pm", and 19 gives "07:mm" with "pm".
		int hour = (hourOfDay % 12 == 0) ? 12 : hourOfDay % 12;
		return String.format(Locale.US, "%02d:%02d", hour, minute) + (hourOfDay >= 12 ? "pm" : "am");
	}

	/**
	 * The app has no home-screen widget, so there is nothing to update.
	 */
	public static void updateNextAlarmWidgets(String packageName, SharedPreferences prefs, Context context, DBHelper dbHelper) {
	}

	/**
	 * The whole file as text, "" when it is empty.
	 */
	public static String convertStringFromFile(File file) throws IOException {
		StringBuilder content = new StringBuilder();
		// FileReader decodes with the platform default charset.
		FileReader reader = new FileReader(file);
		char[] buffer = new char[1024];
		int count;
		while ((count = reader.read(buffer)) != -1) {
			// Only count chars are appended, so a short last read adds no stale chars from an
			// earlier fill of the buffer.
			content.append(buffer, 0, count);
		}
		reader.close();
		return content.toString();
	}
}
