/*
 * Receives alarm broadcasts and opens the screen for the alarm's type. It reads the type, alarm
 * id, snooze flag and repeat flag from the extras. A non-zero id whose alarm row is missing ends
 * the broadcast. Timer, egg-timer and quick-nap screens launch whenever their type matches, while
 * standard, puzzle and math screens launch only if firesToday allows, which checks vacation mode,
 * the weekday and a pending skip. Each launch first takes the wake locks through acquireWakeLocks,
 * and any exception ends onReceive silently.
 */
package com.welrifen.free.services;

import android.app.KeyguardManager;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.util.Log;

import com.welrifen.free.AlarmClockStartupActivity;
import com.welrifen.free.CancelEggTimerScreen;
import com.welrifen.free.CancelQuickNapScreen;
import com.welrifen.free.CancelTimerScreen;
import com.welrifen.free.MathScreen;
import com.welrifen.free.PuzzleScreen;
import com.welrifen.free.R;
import com.welrifen.free.StandardAlarmScreen;
import com.welrifen.free.pojo.AlarmData;
import com.welrifen.free.pojo.AlarmSettingsData;
import com.welrifen.free.util.AlarmAlertWakeLockUtil;
import com.welrifen.free.util.DBHelper;
import com.welrifen.free.util.ExtraWakeUpUtil;
import com.welrifen.free.util.HelpUtil;
import com.welrifen.free.util.IConstants;
import com.welrifen.free.util.NotificationsUtil;

import java.util.Calendar;

public class AlarmReceiver extends BroadcastReceiver {

	/**
	 * These fields are set on each broadcast in onReceive and read by the helper methods below.
	 */
	private boolean isRepeating=false;
	private String selectedDays=null;
	private int alarmID=0;
	private SharedPreferences pref=null;
	private DBHelper dbHelper=null;
	private Context context=null;
	private PowerManager pm=null;
	private KeyguardManager km=null;
	private boolean isVacationMode=false;
	@Override
	public void onReceive(Context context, Intent intent) {

		this.context=context;
		try {
			Bundle bundle=intent.getExtras();
			pref=PreferenceManager.getDefaultSharedPreferences(context);
			pm=(PowerManager)context.getSystemService(Context.POWER_SERVICE);
			km=(KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
			dbHelper=new DBHelper(context);

			// CHECK WHETHER THE VACATION MODE IS ON OR NOT
			isVacationMode=dbHelper.getGeneralSettings().getIsVacationModeOn()==1;

			String alarmType=bundle.getString(IConstants.ALARM_TYPE);
			boolean fromSnooze=bundle.getBoolean(IConstants.EXPIRED_FROM_SNOOZE);
			alarmID=bundle.getInt(IConstants.ALARM_ID);
			isRepeating=bundle.getBoolean(IConstants.IS_REPEATING,false);
			// An id of 0 has no alarm row; a wake lock is taken for the seconds given in the
			// extras, or 0 if that extra is absent.
			if(alarmID==0){
				int seconds=bundle.getInt(IConstants.ALARM_SECONDS,0);
				ExtraWakeUpUtil.acquireWakeLock(context, seconds);
			}
			if(alarmID!=0){
				AlarmData data=dbHelper.getAlarmById(alarmID);
				// An alarm deleted after it was scheduled opens no screen and takes no wake lock.
				if(data==null){
					return;
				}
			}
			if(alarmType.equalsIgnoreCase(IConstants.TIMER_ALARM)){
				// Timer and egg-timer broadcasts also refresh their notification bar before the
				// screen opens.
				NotificationsUtil.setTimerNotificationBar(pref, context, dbHelper);
				acquireWakeLocks();
				Intent activityIntent = new Intent(context,CancelTimerScreen.class);
				activityIntent.putExtra(IConstants.ALARM_ACTION, IConstants.START_ALARM);
				activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(activityIntent);
			}else if(alarmType.equalsIgnoreCase(IConstants.EGG_TIMER_ALARM)){
				NotificationsUtil.setEggTimerNotificationBar(pref, context, dbHelper);

				acquireWakeLocks();
				Intent activityIntent = new Intent(context,
						CancelEggTimerScreen.class);
				activityIntent.putExtra(IConstants.ALARM_ACTION, IConstants.START_ALARM);
				activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(activityIntent);
			}else if(alarmType.equalsIgnoreCase(IConstants.QUICKNAP_ALARM)){

				acquireWakeLocks();
				Intent activityIntent = new Intent(context,
						CancelQuickNapScreen.class);
				activityIntent.putExtra(IConstants.ALARM_ACTION, IConstants.START_ALARM);
				activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(activityIntent);

			}else if(alarmType.equalsIgnoreCase(IConstants.STANDARD_ALARM)){
				Log.i("Inside Alarm Receiver", "Inside Alarm Receiver");

				Intent activityIntent = new Intent(context, StandardAlarmScreen.class);
				activityIntent.putExtra(IConstants.ALARM_ACTION, IConstants.START_ALARM);
				activityIntent.putExtra(IConstants.ALARM_ID,alarmID);
				activityIntent.putExtra(IConstants.EXPIRED_FROM_SNOOZE,fromSnooze);

				// A receiver's context has no activity task, so FLAG_ACTIVITY_NEW_TASK is needed
				// for startActivity to open the screen.
				activityIntent.addFlags(Intent.FLAG_FROM_BACKGROUND | Intent.FLAG_ACTIVITY_NEW_TASK);
				boolean shouldFire=true;
				// A repeating alarm that is not a snooze only fires on one of its selected days
				if(isRepeating && !fromSnooze){
					shouldFire=firesToday();
				}

				if(shouldFire){

					acquireWakeLocks();
					context.startActivity(activityIntent);
				}
			}else if(alarmType.equalsIgnoreCase(IConstants.PUZZLE_ALARM)){

				Intent activityIntent = new Intent(context, PuzzleScreen.class);
				activityIntent.putExtra(IConstants.ALARM_ACTION, IConstants.START_ALARM);
				activityIntent.putExtra(IConstants.ALARM_ID,alarmID);
				activityIntent.putExtra(IConstants.EXPIRED_FROM_SNOOZE,fromSnooze);
				activityIntent.addFlags(Intent.FLAG_FROM_BACKGROUND | Intent.FLAG_ACTIVITY_NEW_TASK);
				boolean shouldFire=true;
				// Same day-of-week and skip rule as the standard alarm; a snooze expiry always
				// fires.
				if(isRepeating && !fromSnooze){
					shouldFire=firesToday();
				}
				if(shouldFire){

					acquireWakeLocks();
					context.startActivity(activityIntent);
				}
			}
			else if(alarmType.equalsIgnoreCase(IConstants.MATH_ALARM)){

				Intent activityIntent = new Intent(context, MathScreen.class);
				activityIntent.putExtra(IConstants.ALARM_ACTION, IConstants.START_ALARM);
				activityIntent.putExtra(IConstants.ALARM_ID,alarmID);
				activityIntent.putExtra(IConstants.EXPIRED_FROM_SNOOZE,fromSnooze);
				activityIntent.addFlags(Intent.FLAG_FROM_BACKGROUND | Intent.FLAG_ACTIVITY_NEW_TASK);
				boolean shouldFire=true;
				if(isRepeating && !fromSnooze){
					shouldFire=firesToday();
				}

				if(shouldFire){
					acquireWakeLocks();
					context.startActivity(activityIntent);
				}

			}

		} catch (Exception e) {
		}
	}
	/**
	 * Holds the CPU awake, and if the screen is off, disables the keyguard so the alarm screen can
	 * show. The alarm screen gives both back through AlarmAlertWakeLockUtil.releaseCpuLock.
	 */
	private void acquireWakeLocks() {
		try {
			AlarmAlertWakeLockUtil.acquireCpuWakeLock(context);
		} catch (Exception e) {

		}
		// The keyguard is disabled only when the screen is off; if the screen is on, only the CPU
		// lock is taken.
		if (!pm.isScreenOn()) {
			try {
				KeyguardManager.KeyguardLock kl = km.newKeyguardLock("TAG");
				kl.disableKeyguard();
				AlarmAlertWakeLockUtil.holdKeyguardLock(kl);
			} catch (Exception e) {
			}
		}

	}
	/**
	 * Repeat days are comma-separated Calendar.DAY_OF_WEEK numbers, where Sunday is 1 and Saturday
	 * is 7, and empty pieces are skipped. For example "2,,4" fires on Wednesday (4) but not on
	 * Tuesday (3). In vacation mode it returns false without checking the days.
	 */
	private boolean firesToday() {
		boolean fires=false;
		AlarmSettingsData data=dbHelper.getAlarmSettingsByAlarmId(alarmID);
		selectedDays=data.getRepeatDays();

		if(!isVacationMode){
			Calendar calendar=Calendar.getInstance();
			int day=calendar.get(Calendar.DAY_OF_WEEK);

			String[] days=selectedDays.split(",");
			for(int i=0;i<days.length;i++){
				if(!days[i].equals("") && !days[i].equals(",")){
					// A piece that is not a number throws NumberFormatException, which onReceive's
					// catch swallows, so no screen opens.
					if(Integer.parseInt(days[i])==day){
						fires=true;
						break;
					}
				}
			}

			// A skipped occurrence is consumed here instead of firing
			if(fires && dbHelper.isAlarmSkipped(alarmID)!=0){
				// Only one occurrence is skipped: the preference stored under the alarm id is
				// cleared and the skip flag reset to 0, so the next matching day fires.
				pref.edit().putString(String.valueOf(alarmID),null).commit();
				dbHelper.insertSkipAlarm(alarmID,0);
				showNextAlarmNotification();
				fires=false;
			}
		}
		return fires;
	}
	/**
	 * Rebuilds the next-alarm notification after a skip; tapping it opens
	 * AlarmClockStartupActivity.
	 */
	private void showNextAlarmNotification() {
		HelpUtil.prepareNextAlarmNotification(dbHelper, pref,context);		
		Intent intent=new Intent(context,AlarmClockStartupActivity.class);
		NotificationManager mNotificationManager=(NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		HelpUtil.generateNextAlarmNotification(R.drawable.next_alarm,mNotificationManager,context,intent,dbHelper);
	}
}
