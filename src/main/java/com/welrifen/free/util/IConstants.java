/*
 * Holds the keys, alarm type names, notification ids, request and result codes, colours and
 * weekday names shared by screens, the receiver and the utilities. It also holds a few mutable
 * statics that act as process-wide state. The statics reset when the process ends. Of the
 * next-alarm strings, only the copy that HelpUtil.prepareNextAlarmNotification also writes to the
 * "NEXT_ALARM" preference survives that.
 */
package com.welrifen.free.util;

public class IConstants {

	// intent extra and preference keys
	public static final String ALARM_ACTION = "ALARM_ACTION";
	/**
	 * Scheduled alarm intents carry ALARM_ID, ALARM_TYPE and IS_REPEATING as extras, and the
	 * intent that starts a ringing screen carries ALARM_ID.
	 */
	public static final String START_ALARM = "START_ALARM";
	public static final String ALARM_ID = "ALARM_ID";
	public static final String ALARM_TYPE = "ALARM_TYPE";
	public static final String ALARM_SECONDS = "ALARM_SECONDS";
	public static final String IS_REPEATING = "IS_REPEATING";
	public static final String REPEAT_DAYS = "REPEAT_DAYS";
	public static final String EXPIRED_FROM_SNOOZE = "EXPIRED_FROM_SNOOZE";
	public static final String FROM_NOTIFICATION = "FROM_NOTIFICATION";
	public static final String FROM_SNOOZE_PRESET = "FROM_SNOOZE_PRESET";
	public static final String SNOOZE_AMOUNT = "SNOOZE_AMOUNT";
	public static final String LAST_ACTIVITY = "LAST_ACTIVITY";

	// alarm types
	public static final String STANDARD_ALARM = "STANDARD_ALARM";
	/**
	 * These are the values of the ALARM_TYPE extra. An alarm saved with puzzle-to-dismiss gets
	 * PUZZLE_ALARM, one with math-to-dismiss gets MATH_ALARM, and one with neither gets
	 * STANDARD_ALARM.
	 */
	public static final String PUZZLE_ALARM = "PUZZLE_ALARM";
	public static final String MATH_ALARM = "MATH_ALARM";
	public static final String TIMER_ALARM = "TIMER_ALARM";
	public static final String EGG_TIMER_ALARM = "EGG_TIMER_ALARM";
	public static final String QUICKNAP_ALARM = "QUICKNAP_ALARM";

	// notification ids (the per-alarm ones are bases, alarm id is added)
	public static final int STANDARD_ALARM_NOTIFY_ID = 10000;
	/**
	 * For example, standard alarm 7 notifies under 10007. The bases are 10000 apart, so the kinds
	 * stay apart only while alarm ids stay below 10000. The fixed ids 1001 to 1004 and 5555 sit
	 * below the first base.
	 */
	public static final int MATH_ALARM_NOTIFY_ID = 20000;
	public static final int PUZZLE_ALARM_NOTIFY_ID = 30000;
	public static final int SNOOZE_ALARM_NOTIFY_ID = 40000;
	public static final int ALARMSPAGE_NOTIFY_ID = 1001;
	public static final int TIMER_ALARM_NOTIFY_ID = 1002;
	public static final int EGGTIMER_ALARM_NOTIFY_ID = 1003;
	public static final int QUICKNAP_ALARM_NOTIFY_ID = 1004;

	// PendingIntent request codes (alarms use their id)
	public static final int SNOOZE_ALARM_ID = 100000;
	/**
	 * Alarms use their own id as request code, so these stay clear of them only while alarm ids
	 * stay below 100000.
	 */
	public static final int TIMER_REQUEST_CODE = 200001;
	public static final int EGGTIMER_REQUEST_CODE = 200002;
	public static final int QUICKNAP_REQUEST_CODE = 200003;

	// activity request and result codes
	public static final int REPEATACTIVITY_CODE = 1;
	/**
	 * These are request codes for activities started for a result.
	 */
	public static final int SOUNDACTIVITY_REQUESTCODE = 2;
	public static final int ALARMSOUND_COUNTDOWN_REQUESTCODE = 3;
	public static final int ALARMSOUND_QUICKNAP_REQUESTCODE = 4;
	public static final int THEMESELECTION_REQUESTCODE = 5;
	/**
	 * These are result codes. The repeat screen returns 10 when its choice is saved.
	 */
	public static final int REPEATACTIVITY_YESCODE = 10;
	public static final int REPEATACTIVITY_NOCODE = 11;
	public static final int SOUNDACTIVITY_RESULTCODE = 12;

	// colours
	public static final int NIGHTMODECOLOR = 0xFF8B0000;
	public static final int LINKCOLOR = 0xFF17569D;
	public static final int REPEATDAYSCOLOR = 0xFFB4B4B4;

	// shake thresholds (lower is more sensitive)
	public static final int SHAKE_SENSITIVITY_VERY_SENSITIVE = 300;
	public static final int SHAKE_SENSITIVITY_NORMAL_SENSITIVE = 600;
	public static final int SHAKE_SENSITIVITY_LEAST_SENSITIVE = 1000;

	// indexed by Calendar.DAY_OF_WEEK
	public static final String[] weekdays = { "", "Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday" };
	/**
	 * Index 0 is empty so that Calendar.DAY_OF_WEEK values 1 (Sunday) to 7 index directly. A
	 * stored ",2,4" therefore shows as "Mon, Wed".
	 */
	public static final String[] weekdays_short = { "", "Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat" };

	// written by screens
	public static boolean isVacationModeOn = false;
	/**
	 * Plain statics, shared by every screen in the process.
	 */
	public static int brightnessValue = 0;
	public static String NEXT_ALARM_STRING = null;
	public static String NEXT_ALARM_NOTIFICATION = null;
	public static String NEXT_ALARM_CLOCK = null;
}
