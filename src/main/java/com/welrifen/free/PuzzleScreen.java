/*
 * Runs a ringing alarm screen. onCreate reads the alarm, its settings and the general settings
 * from the database, then decides from the intent extras whether the alarm is ringing, only opened
 * from a notice, or only setting a preset snooze. Stop, snooze and a strong shake either act at
 * once or, when the settings ask for it, show the challenge first. pendingDismiss records which
 * action a solved challenge completes. Dismiss and snooze both write the alarm back, stop the
 * player service and clear the notice. A snooze also reschedules the alarm through AlarmManager,
 * under a request code that a later dismiss uses to cancel it.
 */
package com.welrifen.free;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welrifen.free.pojo.AlarmData;
import com.welrifen.free.pojo.AlarmGeneralSettingsData;
import com.welrifen.free.pojo.AlarmSettingsData;
import com.welrifen.free.services.AlarmMediaPlayerService;
import com.welrifen.free.services.AlarmReceiver;
import com.welrifen.free.util.AlarmAlertWakeLockUtil;
import com.welrifen.free.util.DBHelper;
import com.welrifen.free.util.ExtraWakeUpUtil;
import com.welrifen.free.util.HelpUtil;
import com.welrifen.free.util.IConstants;
import com.welrifen.free.util.ThemeUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

/**
 * Ringing screen of a puzzle alarm, modelled on StandardAlarmScreen. A dismiss or snooze that the
 * alarm's settings guard runs only after the puzzle (tap the tiles 1 to 9 in order) is solved.
 * MathScreen reuses everything but the challenge.
 */
public class PuzzleScreen extends Activity implements View.OnClickListener, SensorEventListener {

	/**
	 * These three fields are overwritten by a subclass constructor before onCreate runs.
	 */
	protected String alarmType = IConstants.PUZZLE_ALARM;
	protected int notifyId = IConstants.PUZZLE_ALARM_NOTIFY_ID;
	protected int layoutId = R.layout.puzzlescreen;
	/**
	 * Stays null when the intent has no extras, and the code below reads it without checking.
	 */
	protected AlarmSettingsData settings = null;
	protected TextView challengeText;
	private DBHelper dbHelper = null;
	private AlarmData alarm = null;
	private AlarmGeneralSettingsData generalSettings;
	private SharedPreferences prefs = null;
	private AlarmManager alarmManager = null;
	private SensorManager sensorManager;
	private KeyguardManager.KeyguardLock keyguardLock = null;
	private Intent mediaPlayerService = null;
	/**
	 * True only when this screen should ring. It gates the player service, the keyguard handling
	 * and the snooze button.
	 */
	private boolean isAlarmStarted = false;
	private boolean fromNotification = false;
	private boolean fromSnooze = false;
	/**
	 * Set by the last stop or snooze press that asked for the challenge, so solved() knows which
	 * action to finish.
	 */
	private boolean pendingDismiss = false;
	private int alarmID = 0;
	/**
	 * Minutes; it is 0 unless the extras or snoozeAlarm set it, and showNotification passes it on
	 * as SNOOZE_AMOUNT.
	 */
	private int snoozeMinutes = 0;
	private int forceThreshold;
	/**
	 * Starts at -1, so the first sensor event is more than 100 ms after it and its computed force
	 * is tiny.
	 */
	private long lastUpdate = -1;
	private float lastSum;
	/**
	 * The tile number expected next, 1 to 9.
	 */
	private int nextTile;
	private Button stopBtn;
	private Button snoozeBtn;
	private View challengeLayout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		dbHelper = new DBHelper(this);
		generalSettings = dbHelper.getGeneralSettings();
		prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		mediaPlayerService = new Intent(this, AlarmMediaPlayerService.class);
		sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		// The window flags are added before any content is set, so the screen can wake and show
		// over the lock screen.
		setFlags();

		// Same modes as StandardAlarmScreen: SNOOZE_AMOUNT means opened from the snooze
		// notification or a snooze preset, so nothing rings.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			alarmID = extras.getInt(IConstants.ALARM_ID);
			settings = dbHelper.getAlarmSettingsByAlarmId(alarmID);
			alarm = dbHelper.getAlarmById(alarmID);
			snoozeMinutes = extras.getInt(IConstants.SNOOZE_AMOUNT);
			fromNotification = extras.getBoolean(IConstants.FROM_NOTIFICATION, false);
			fromSnooze = extras.getBoolean(IConstants.EXPIRED_FROM_SNOOZE, false);
			// With ALARM_ACTION present, SNOOZE_AMOUNT decides: 0 rings, while 9, as carried by a
			// notice posted after a 9-minute snooze, opens the screen silently.
			// EXPIRED_FROM_SNOOZE, which scheduleSnooze also puts on its broadcast, always rings.
			isAlarmStarted = fromSnooze || (extras.getString(IConstants.ALARM_ACTION) != null && snoozeMinutes == 0);
			if (extras.getBoolean(IConstants.FROM_SNOOZE_PRESET)) {
				// scheduleSnooze takes seconds, so a 10-minute preset becomes 600.
				scheduleSnooze(snoozeMinutes * 60);
				showNotification("Snooze Alarm set for " + snoozeMinutes + " minutes");
				// Returns before any layout is built, so a preset snooze shows no screen.
				finish();
				return;
			}
		}
		// Only these two exact labels, ignoring case, change the threshold; any other value gets
		// the normal one.
		if (generalSettings.getShakeSensitivity().equalsIgnoreCase("Least Sensitive")) {
			forceThreshold = IConstants.SHAKE_SENSITIVITY_LEAST_SENSITIVE;
		} else if (generalSettings.getShakeSensitivity().equalsIgnoreCase("Very Sensitive")) {
			forceThreshold = IConstants.SHAKE_SENSITIVITY_VERY_SENSITIVE;
		} else {
			forceThreshold = IConstants.SHAKE_SENSITIVITY_NORMAL_SENSITIVE;
		}
		// The views must exist before detectAlarm runs, because the screen the user sees is the
		// one that rings.
		initializeElements();
		detectAlarm();
	}

	private void initializeElements() {
		setContentView(layoutId);
		ThemeUtil.setTheme((RelativeLayout) findViewById(R.id.backgroundRelative), generalSettings);
		String label = HelpUtil.getTime(generalSettings, alarm);
		// An empty label leaves just the time; a null label would fail in equals.
		if (!alarm.getAlarmLabel().equals("")) {
			label = label + " - " + alarm.getAlarmLabel();
		}
		((TextView) findViewById(R.id.alarmLabelText)).setText(label);
		challengeLayout = findViewById(R.id.challengeLayout);
		challengeText = (TextView) findViewById(R.id.challengeText);
		stopBtn = (Button) findViewById(R.id.stopAlarmBtn);
		snoozeBtn = (Button) findViewById(R.id.snoozeAlarmBtn);
		stopBtn.setOnClickListener(this);
		snoozeBtn.setOnClickListener(this);
		// -1 snoozes left means none; a screen that is not ringing has nothing to snooze.
		if (!isAlarmStarted || alarm.getSnoozeLeft() == -1 || settings.getIsDisableSnooze() == 1) {
			snoozeBtn.setEnabled(false);
		}
	}

	private void setFlags() {
		Window window = getWindow();
		window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
	}

	private void detectAlarm() {
		if (!isAlarmStarted) {
			return;
		}
		// The flag is cleared again by both dismissAlarm and snoozeAlarm.
		prefs.edit().putBoolean("ALARM_FIRED", true).commit();
		// Records in a separate private preferences file which alarm rang.
		getSharedPreferences("com.pref", MODE_PRIVATE).edit().putInt("alarmID", alarmID).commit();
		startService(mediaPlayerService);
		// A one-time alarm is switched off as soon as it fires; a repeating one keeps its status.
		if (alarm.getIsRepeat() == 0) {
			alarm.setIsAlarmStatus(0);
		}
		alarm.setIsAlarmScheduled(0);
		// The alarm is saved before the next-alarm notice is rebuilt, so that notice already sees
		// this alarm as no longer scheduled.
		dbHelper.updateAlarmData(alarm);
		HelpUtil.prepareNextAlarmNotification(dbHelper, prefs, getApplicationContext());
		HelpUtil.generateNextAlarmNotification(R.drawable.next_alarm,
				(NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE), this,
				new Intent(this, AlarmClockStartupActivity.class), dbHelper);
		KeyguardManager kgm = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
		// The keyguard is disabled only when it is actually up; onDestroy re-enables it only in
		// that case.
		if (kgm.inKeyguardRestrictedInputMode()) {
			keyguardLock = kgm.newKeyguardLock("PuzzleScreen");
			keyguardLock.disableKeyguard();
		}
		// When the screen was opened from a notice, that notice already exists, so no second one
		// is posted.
		if (!fromNotification) {
			showNotification(fromSnooze ? "Snooze Alarm is expired"
					: "Alarm set for " + HelpUtil.getTime(generalSettings, alarm) + " is expired");
		}
	}

	/** Whether the alarm's settings want the challenge solved before this dismiss or snooze. */
	protected boolean needsChallenge(boolean dismiss) {
		return (dismiss ? settings.getIsPuzzleToDismiss() : settings.getIsPuzzleToSnooze()) == 1;
	}

	/** Deals a new puzzle: the tiles 1..9 shuffled in three rows. */
	protected void startChallenge() {
		// Starting again at 1 makes a re-dealt puzzle start from the beginning.
		nextTile = 1;
		List<Integer> numbers = new ArrayList<Integer>();
		for (int i = 1; i <= 9; i++) {
			numbers.add(i);
		}
		Collections.shuffle(numbers);
		LinearLayout grid = (LinearLayout) findViewById(R.id.puzzleGrid);
		// Clearing the grid first keeps a re-deal from adding nine more tiles under the old ones.
		grid.removeAllViews();
		LinearLayout row = null;
		for (int i = 0; i < 9; i++) {
			// A new row starts at indexes 0, 3 and 6, giving three rows of three.
			if (i % 3 == 0) {
				row = new LinearLayout(this);
				grid.addView(row);
			}
			Button tile = new Button(this);
			tile.setText("" + numbers.get(i));
			tile.setOnClickListener(this);
			// A width of 0 with weight 1 gives the three tiles in a row equal widths.
			row.addView(tile, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		}
	}

	/** A tile was tapped: the right one is switched off, a wrong one deals the puzzle again. */
	protected void checkAnswer(View v) {
		// The tile's own text is the number it stands for.
		if (Integer.parseInt(((Button) v).getText().toString()) != nextTile) {
			challengeText.setText(R.string.puzzle_wrong);
			startChallenge();
		} else if (nextTile++ == 9) {
			solved();
		} else {
			v.setEnabled(false);
		}
	}

	protected void solved() {
		// Completes whichever action was pressed last before the challenge was solved.
		if (pendingDismiss) {
			dismissAlarm();
		} else {
			snoozeAlarm();
		}
	}

	private void askChallenge(boolean dismiss) {
		// The target is updated even when the challenge is already showing, so pressing the other
		// button switches the action without dealing a new challenge.
		pendingDismiss = dismiss;
		if (challengeLayout.getVisibility() != View.VISIBLE) {
			challengeLayout.setVisibility(View.VISIBLE);
			startChallenge();
		}
	}

	@Override
	public void onClick(View v) {
		if (v == stopBtn) {
			if (needsChallenge(true)) {
				askChallenge(true);
			} else {
				dismissAlarm();
			}
		} else if (v == snoozeBtn) {
			if (needsChallenge(false)) {
				askChallenge(false);
			} else {
				snoozeAlarm();
			}
		} else {
			// Any other view, such as a puzzle tile or MathScreen's check button, is treated as an
			// answer.
			checkAnswer(v);
		}
	}

	private void dismissAlarm() {
		prefs.edit().putBoolean("ALARM_FIRED", false).commit();
		if (alarm.getIsRepeat() == 0) {
			alarm.setIsAlarmStatus(0);
		}
		alarm.setIsAlarmScheduled(0);
		// A dismiss refills the snooze budget, replacing a -1 stored for an exhausted budget.
		alarm.setSnoozeLeft(settings.getMaxSnoozeAmount());
		dbHelper.updateAlarmData(alarm);
		// A screen that never rang has no sound to stop; instead the snooze set earlier is
		// cancelled. PendingIntent matching ignores extras, so this request code and receiver
		// match the one scheduleSnooze used.
		if (isAlarmStarted) {
			AlarmAlertWakeLockUtil.releaseCpuLock();
			stopService(mediaPlayerService);
		} else {
			// Opened from the snooze notification: cancel the pending snooze.
			alarmManager.cancel(PendingIntent.getBroadcast(this, IConstants.SNOOZE_ALARM_ID + alarmID,
					new Intent(this, AlarmReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT));
		}
		cancelNotification();
		finish();
	}

	private void snoozeAlarm() {
		prefs.edit().putBoolean("ALARM_FIRED", false).commit();
		if (alarm.getIsRepeat() == 0) {
			alarm.setIsAlarmStatus(0);
		}
		AlarmAlertWakeLockUtil.releaseCpuLock();
		stopService(mediaPlayerService);
		cancelNotification();
		// Reaching 0 snoozes left is stored as -1, which disables snooze.
		if (settings.getIsMaxSnoozeLimit() == 1) {
			// Example: 1 snooze left becomes 0 and is stored as -1, so the next ringing screen
			// disables its snooze button.
			int snoozeLeft = alarm.getSnoozeLeft() - 1;
			alarm.setSnoozeLeft(snoozeLeft == 0 ? -1 : snoozeLeft);
		}
		alarm.setIsSnoozed(1);
		dbHelper.updateAlarmData(alarm);
		// With presets on, SnoozeScreen is handed the alarm type and id so it can choose the
		// delay; otherwise the alarm's own duration is used.
		if (settings.getIsShowSnoozePresets() == 1) {
			Intent intent = new Intent(this, SnoozeScreen.class);
			intent.putExtra(IConstants.ALARM_ACTION, IConstants.START_ALARM);
			intent.putExtra(IConstants.ALARM_ID, alarmID);
			intent.putExtra(IConstants.ALARM_TYPE, alarmType);
			startActivity(intent);
		} else {
			// snoozeDuration is in seconds: the default 540 gives 9 minutes in the notice text.
			snoozeMinutes = alarm.getSnoozeDuration().intValue() / 60;
			scheduleSnooze(alarm.getSnoozeDuration());
			showNotification("Snooze Alarm set for " + snoozeMinutes + " minutes");
		}
		// Every snooze path ends the screen, including the one that opens SnoozeScreen.
		finish();
	}

	private void scheduleSnooze(int seconds) {
		Calendar cal = Calendar.getInstance();
		// The trigger time is counted from now, not from when the alarm first rang.
		cal.add(Calendar.SECOND, seconds);
		Intent intent = new Intent(this, AlarmReceiver.class);
		intent.putExtra(IConstants.ALARM_TYPE, alarmType);
		intent.putExtra(IConstants.ALARM_ID, alarmID);
		intent.putExtra(IConstants.EXPIRED_FROM_SNOOZE, true);
		// FLAG_UPDATE_CURRENT with this request code replaces any earlier snooze for the same
		// alarm rather than adding another.
		PendingIntent sender = PendingIntent.getBroadcast(this, IConstants.SNOOZE_ALARM_ID + alarmID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		// RTC_WAKEUP fires at wall-clock time and wakes the device.
		alarmManager.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), sender);
		ExtraWakeUpUtil.setExtraWakeupAlarms(cal.getTimeInMillis(), alarm, getApplicationContext(), alarmManager);
	}

	/** The expired and the snooze notice share one id, so one replaces the other. */
	private void showNotification(CharSequence text) {
		// A stored icon of 0 falls back to the bell drawable.
		int icon = dbHelper.getNotificationIcon() == 0 ? R.drawable.bell : dbHelper.getNotificationIcon();
		Notification notification = new Notification(icon, text, System.currentTimeMillis());
		// FLAG_NO_CLEAR keeps the notice from being cleared with the rest; cancelNotification
		// removes it.
		notification.flags = Notification.FLAG_NO_CLEAR;
		// getClass() makes a MathScreen notice reopen MathScreen, not PuzzleScreen.
		Intent notificationIntent = new Intent(this, getClass());
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NO_HISTORY);
		notificationIntent.putExtra(IConstants.ALARM_ACTION, IConstants.START_ALARM);
		notificationIntent.putExtra(IConstants.ALARM_ID, alarmID);
		notificationIntent.putExtra(IConstants.FROM_NOTIFICATION, true);
		// This value is what onCreate uses to tell a snooze notice from a ringing alarm.
		notificationIntent.putExtra(IConstants.SNOOZE_AMOUNT, snoozeMinutes);
		PendingIntent contentIntent = PendingIntent.getActivity(this, notifyId + alarmID, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		notification.setLatestEventInfo(getApplicationContext(), getString(R.string.app_name), text, contentIntent);
		((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).notify(notifyId + alarmID, notification);
	}

	private void cancelNotification() {
		((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(notifyId + alarmID);
	}

	public void onAccuracyChanged(Sensor sensor, int accuracy) {}

	/** Shake as in StandardAlarmScreen, but never past a challenge the settings ask for. */
	public void onSensorChanged(SensorEvent event) {
		long now = System.currentTimeMillis();
		// Events closer than 100 ms to the last one counted are dropped, as are events after
		// finish() has been called.
		if (isFinishing() || now - lastUpdate <= 100) {
			return;
		}
		float sum = event.values[0] + event.values[1] + event.values[2];
		// The change in the summed axes per millisecond, times 10000: a change of 2.0 over 200 ms
		// gives 2 / 200 * 10000 = 100.
		float force = Math.abs(sum - lastSum) / (now - lastUpdate) * 10000;
		lastUpdate = now;
		lastSum = sum;
		if (force > forceThreshold) {
			// Dismiss is checked first, so when both shake options are on a shake dismisses. A
			// shake never bypasses a required challenge, and it snoozes only while the snooze
			// button is enabled.
			if (settings.getIsShakeToDismiss() == 1 && !needsChallenge(true)) {
				dismissAlarm();
			} else if (settings.getIsShakeToSnooze() == 1 && !needsChallenge(false) && snoozeBtn.isEnabled()) {
				snoozeAlarm();
			}
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Listening runs from onStart to onStop, so a shake while the screen is hidden does
		// nothing.
		sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_GAME);
	}

	@Override
	protected void onStop() {
		sensorManager.unregisterListener(this);
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (keyguardLock != null) {
			// Re-enabled only if detectAlarm disabled it.
			keyguardLock.reenableKeyguard();
		}
	}

	@Override
	public void onBackPressed() {
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Volume keys are consumed on both press and release, so they don't change the volume
		// while the alarm rings.
		if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}
}
