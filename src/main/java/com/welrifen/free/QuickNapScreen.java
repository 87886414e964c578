/*
 * Runs the quick-nap screen: the user picks one of four nap lengths, and the quick-sleep button
 * stores that choice through DBHelper, schedules a wake-up broadcast to AlarmReceiver with
 * AlarmManager, and starts a one-second Timer that counts down on screen. The stored record is the
 * shared state. initializeElements restores the button states from it, and startPreviouslyActive
 * rebuilds the remaining time from its length and start time whenever the screen is created or
 * resumed, because onPause stops the Timer. minuteVal and secondVal are written on the Timer
 * thread and shown through runOnUiThread. A banner from one randomly chosen ad network fills
 * addBannerRelative, and a bar of six image views links to other screens.
 */
package com.welrifen.free;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welrifen.free.pojo.AlarmGeneralSettingsData;
import com.welrifen.free.services.AlarmReceiver;
import com.welrifen.free.services.QuickSleepService;
import com.welrifen.free.util.DBHelper;
import com.welrifen.free.util.ExtraWakeUpUtil;
import com.welrifen.free.util.IConstants;
import com.welrifen.free.util.OrientationsUtil;
import com.welrifen.free.util.RandomUtil;
import com.welrifen.free.util.ThemeUtil;
import com.android.sdk.mobgold.MobRequest;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.inmobi.androidsdk.IMAdListener;
import com.inmobi.androidsdk.IMAdRequest;
import com.inmobi.androidsdk.IMAdView;
import com.inneractive.api.ads.InneractiveAdComponent;
import com.inneractive.api.ads.InneractiveAdEventsListener;
import com.inneractive.api.ads.InneractiveAdView;
import com.tapjoy.TapjoyConnect;
import com.tapjoy.TapjoyDisplayAdNotifier;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class QuickNapScreen extends Activity implements View.OnClickListener,IMAdListener,TapjoyDisplayAdNotifier,InneractiveAdEventsListener{
	private RelativeLayout addBannerRelative;
	private RelativeLayout horizontalBarLayout;
	private ImageView transp1,transp2,transp3,transp4,transp5,transp6;
	/**
	 * Radio-style flags for the four nap buttons, declared here and below. onClick keeps at most
	 * one of them true, and insertQuickNapAlarm tests them in the order fifteen, sixty, thirty,
	 * two hours.
	 */
	private boolean fifteenSelected=false;
	private RelativeLayout quickSleeporCancelRelative;
	private TextView minuteText,secondText;
	private ImageView fifteenImg,thirtyImg,sixtyImg,twohoursImg;
	private AdView adView;
	private InneractiveAdView iaAdView;
	private InneractiveAdView iaFSAdView; 
	private IMAdView imAdView;
	/**
	 * True while a nap is stored; it decides whether the quick-sleep button starts a nap or
	 * cancels one.
	 */
	private boolean quickSleepSet=false;
	private boolean thirtySelected=false;
	private boolean sixtySelected=false;
	private boolean twoHoursSelected=false;
	private AlarmManager alarmManager=null;
	/**
	 * Nap length in minutes, set by insertQuickNapAlarm just before addQuickNapAlarm adds it to
	 * the current time.
	 */
	private int selectedMinutes=0;
	/**
	 * Set only by clicks on the length buttons; a nap can start only while it is true.
	 */
	private boolean selected=false;
	private RelativeLayout timerRelative=null;
	/**
	 * Static, so each new instance's onCreate replaces it.
	 */
	public static  DBHelper dbHelper = null;
	private Intent quickNapService=null;
	private AlarmGeneralSettingsData settings;
	private RelativeLayout backgroundRelative;
	private SharedPreferences prefs;
	/**
	 * Builds the view and applies the portrait lock by calling onConfigurationChanged directly.
	 * prefs and dbHelper must exist before initializeElements, which reads the nap record and
	 * settings from the database.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.quicknap);
		onConfigurationChanged(null);
		prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		dbHelper=new DBHelper(this); 
		initializeElements();
	}
	@Override
	public void onStop(){
		// Records the value 10 under LAST_ACTIVITY each time the screen stops; commit writes it
		// synchronously.
		if(prefs!=null)	
			prefs.edit().putInt(IConstants.LAST_ACTIVITY, 10).commit();
		super.onStop();
	}
	/**
	 * Reapplies the portrait orientation from OrientationsUtil on every configuration change;
	 * onCreate also calls it with null to set the lock at start.
	 */
	@Override
	public void onConfigurationChanged(final Configuration newConfig)
	{
	    super.onConfigurationChanged(newConfig);
	    setRequestedOrientation(OrientationsUtil.getPortraitOrientation());
	}
	/**
	 * Rebuilds the countdown from the stored record, because onPause cancelled the Timer and clock
	 * time has moved on since then.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		startPreviouslyActive();
	}
	@Override
	protected void onPause() {
		super.onPause();
		// Stops the per-second ticks while hidden; the remaining time is not saved here but
		// recomputed from the stored start time on resume.
		if(timer!=null)
		timer.cancel();
     }
	/**
	 * Finds the views and wires clicks, then restores state from the record. Its second
	 * comma-separated field (15, 30, 60, or 2 for two hours) picks the highlighted button, and all
	 * length buttons are disabled while a nap exists. alarmManager must be fetched before any
	 * click reaches addQuickNapAlarm or cancelQuickNapAlarm.
	 */
	private void initializeElements() {
		addBannerRelative=(RelativeLayout)findViewById(R.id.addbanner);
		showRandomAdvertisement();
		settings=dbHelper.getGeneralSettings();
		horizontalBarLayout=(RelativeLayout)findViewById(R.id.relativebar);
		horizontalBarLayout.setBackgroundResource(R.drawable.hbar3);
        transp1=(ImageView)findViewById(R.id.transp1);
        transp2=(ImageView)findViewById(R.id.transp2);
        transp3=(ImageView)findViewById(R.id.transp3);
        transp4=(ImageView)findViewById(R.id.transp4);
        transp5=(ImageView)findViewById(R.id.transp5);
        transp6=(ImageView)findViewById(R.id.transp6);
        transp1.setOnClickListener(this);
        transp2.setOnClickListener(this);
        transp3.setOnClickListener(this);
        transp4.setOnClickListener(this);
        transp5.setOnClickListener(this);
        transp6.setOnClickListener(this);
        fifteenImg=(ImageView)findViewById(R.id.fifteenImg);
        thirtyImg=(ImageView)findViewById(R.id.thirtyImg);
        sixtyImg=(ImageView)findViewById(R.id.sixtyImg);
        twohoursImg=(ImageView)findViewById(R.id.twohoursImg);
        quickSleeporCancelRelative=(RelativeLayout)findViewById(R.id.quickSleeporCancelRelative);
        fifteenImg.setOnClickListener(this);
        thirtyImg.setOnClickListener(this);
        sixtyImg.setOnClickListener(this);
        twohoursImg.setOnClickListener(this);
        quickSleeporCancelRelative.setOnClickListener(this);
        minuteText=(TextView)findViewById(R.id.minuteText);
        secondText=(TextView)findViewById(R.id.secondsText);
        timerRelative=(RelativeLayout)findViewById(R.id.timer2Relative);
        timerRelative.setVisibility(View.GONE);
        backgroundRelative=(RelativeLayout)findViewById(R.id.backgroundRelative);
        ThemeUtil.setTheme(backgroundRelative, dbHelper.getGeneralSettings());
        String quickNapVal=dbHelper.getQuickNapTime();
    	if(quickNapVal!=null){
		    int selectedVal=Integer.parseInt(quickNapVal.split(",")[1]);
		if(selectedVal==15){
		 fifteenImg.setImageResource(R.drawable.fifteen);
		 fifteenSelected=true;
	    }
	    if(selectedVal==30){
		   thirtyImg.setImageResource(R.drawable.thirty);
		   thirtySelected=true;
	    }
	    if(selectedVal==60){
			sixtyImg.setImageResource(R.drawable.sixty);
			sixtySelected=true;
	        }
	    // 2 is the code insertQuickNapAlarm stores for the two-hour button, not a minute count.
	    if(selectedVal==2){
			twohoursImg.setImageResource(R.drawable.twoh);
			twoHoursSelected=true;
			}
	    quickSleepSet=true;
	    quickSleeporCancelRelative.setBackgroundResource(R.drawable.cancel);
	    disableAll();
	
      }
    	else{
    		quickSleepSet=false;
    		quickSleeporCancelRelative.setBackgroundResource(R.drawable.quicksleep);
    	}
    	alarmManager=(AlarmManager)getSystemService(ALARM_SERVICE);
    	quickNapService=new Intent(this,QuickSleepService.class);
    	// Settings hold brightness as a percentage. The float cast keeps the division from
    	// truncating, so 75 becomes 0.75 instead of 0.
    	setBrightnessLevel((float)settings.getBrightnessLevel()/100);
    	// onResume runs this again right after onCreate; startQuickNap cancels any earlier Timer,
    	// so only one countdown runs.
    	startPreviouslyActive();
	}
	/**
	 * Sets the window brightness for this screen only; failures are ignored so the screen still
	 * opens.
	 */
	private void setBrightnessLevel(float value) {
		try{
	    WindowManager.LayoutParams layout = getWindow().getAttributes();
	    layout.screenBrightness = value;
	    getWindow().setAttributes(layout);
		}catch(Exception e){}
	}
	/**
	 * With no record, this zeroes the values and resets the UI through cancelQuickNap. Otherwise
	 * it subtracts the time elapsed since the stored start from the stored nap length. Only time
	 * of day is compared, so the elapsed value stays within 24 hours. When the remainder is zero,
	 * nothing is started or reset, so the screen keeps the state initializeElements gave it.
	 */
	private void startPreviouslyActive() {
		if(getPreviousValues()==null)	{
				minuteVal=0;
				secondVal=0;
				cancelQuickNap();
		}else if (getPreviousValues()!=null) {
			Calendar calendar = Calendar.getInstance();
			// The third field holds the start time; its part after the space is split as H:M:S.
			String startTime=dbHelper.getQuickNapTime().split(",")[2]; 
			int startHour=Integer.parseInt((startTime.split(" ")[1].split(":"))[0]);
			int startMinute=Integer.parseInt(startTime.split(" ")[1].split(":")[1]);
			int startSecond=Integer.parseInt(startTime.split(" ")[1].split(":")[2]);
			String[] napLength=getPreviousValues().split(":");
			int hourVal=Integer.parseInt(napLength[0]);
			minuteVal=Integer.parseInt(napLength[1]);
			secondVal=Integer.parseInt(napLength[2]);
			int nowHour=calendar.get(Calendar.HOUR_OF_DAY);
			int nowMinute=calendar.get(Calendar.MINUTE);
			int nowSecond=calendar.get(Calendar.SECOND);
			// time elapsed since the nap was stored
			String diff=getDifference(nowHour,startHour,nowMinute,startMinute,nowSecond,startSecond);
				int gotHour=Integer.parseInt(diff.split(":")[0]);
				int gotMinutes=Integer.parseInt(diff.split(":")[1]);
				int gotSeconds=Integer.parseInt(diff.split(":")[2]);
				// time still left of the nap
				String remaining=getDifference(hourVal,gotHour,minuteVal,gotMinutes,secondVal,gotSeconds);
				// A nap whose time is already up wraps round the day to more hours than it has, so
				// nothing is left of it.
				if(Integer.parseInt(remaining.split(":")[0])>hourVal) remaining="0:0:0";
			    // Example: a 0:30:0 nap started at 10:05:20 and resumed at 10:20:50 gives elapsed
			    // 0:15:30 and remaining 0:14:30. A 0:15:0 nap after 0:20:0 elapsed gives 23:55:0,
			    // which the check above turns into 0:0:0.
			    hourVal=Integer.parseInt(remaining.split(":")[0]);
				minuteVal=Integer.parseInt(remaining.split(":")[1]);
				secondVal=Integer.parseInt(remaining.split(":")[2]);
			if(hourVal==0 && minuteVal==0 && secondVal==0){}else{
				// Hours fold into minutes because the countdown shows only minutes and seconds, so
				// 1:20:05 displays as 80:05.
				minuteVal=minuteVal+hourVal*60;
				startQuickNap();
					}
		}
	}
	/**
	 * Subtracts the start clock time from the end clock time with borrowing, wrapping past
	 * midnight. Example: end 01:05:10 and start 23:50:20. The seconds borrow gives 50 and end
	 * minute 4; the minutes borrow gives 14 and end hour 0, which becomes 23; the hours then give
	 * 1. The result is "1:14:50", with no zero padding.
	 */
	public String getDifference(int endHour,int startHour,int endMinute,int startMinute,int endSecond,int startSecond){
		 int diffSecond;
		 if(endSecond<startSecond) { 
			 diffSecond=endSecond+60-startSecond; 
			 endMinute=endMinute-1; 
		 } else {
			 diffSecond=endSecond-startSecond;
		 }
		 int diffMinute;
		 if(endMinute<startMinute)
		 {
		 	diffMinute=endMinute+60-startMinute; 
		 	// Borrowing from hour 0 gives 23 rather than -1; the hour step then subtracts without
		 	// the 24-hour wrap, which yields the same result.
		 	if(endHour==0) endHour=23; else endHour=endHour-1; 
		 } else {
		 	diffMinute=endMinute-startMinute;
		 }
		 int diffHour;
		 if(endHour<startHour)	
		 { 
			 diffHour=endHour+24-startHour; 
		 } else {
			 diffHour=endHour-startHour;
		 }
		 return diffHour + ":" + diffMinute + ":" +diffSecond; } 
	/**
	 * Reads the nap length from the first field, which holds a date followed by H:M:S after the
	 * space, and returns it as "h:m:0". Seconds are dropped, and a malformed time yields "0:0:0".
	 * For example, "<date> 0:15:00" returns "0:15:0". Null means no nap is stored.
	 */
	private String getPreviousValues() {
		String val=dbHelper.getQuickNapTime();
		if(val==null)
			return null;
		else{
			String time=val.split(",")[0];
			int hour=0,minute=0;
			try{
				hour=Integer.parseInt(time.split(" ")[1].split(":")[0]);
			    minute=Integer.parseInt(time.split(" ")[1].split(":")[1]);
			}catch(Exception e){}
			return hour+":"+minute+":"+"0";
		}
	}
	/**
	 * Locks the length buttons while a nap runs; their images stay as they are, so the chosen
	 * length remains highlighted.
	 */
	private void disableAll(){
		fifteenImg.setClickable(false);
		thirtyImg.setClickable(false);
		sixtyImg.setClickable(false);
		twohoursImg.setClickable(false);
	}
	/**
	 * Undoes disableAll and also clears every selection flag and image, so after a cancel the user
	 * must pick a length again.
	 */
	private void enableAll(){
		fifteenImg.setImageResource(R.drawable.fifteenunselected);
		thirtyImg.setImageResource(R.drawable.thirtyunselected);
		sixtyImg.setImageResource(R.drawable.sixtyunselected);
		twohoursImg.setImageResource(R.drawable.twohunselected);
		fifteenImg.setClickable(true);
		thirtyImg.setClickable(true);
		sixtyImg.setClickable(true);
		twohoursImg.setClickable(true);
		fifteenSelected=false;
		thirtySelected=false;
		sixtySelected=false;
		twoHoursSelected=false;
		selected=false;
	}
	/**
	 * Maps the stored theme name, compared without case, to a background drawable; any name other
	 * than Theme 1 to Theme 7 leaves the background unchanged.
	 */
	private void setTheme() {
		String theme=dbHelper.getGeneralSettings().getBackgroundTheme();
		if(theme.equalsIgnoreCase("Theme 1")){
			backgroundRelative.setBackgroundResource(R.drawable.theme1);
		}
		if(theme.equalsIgnoreCase("Theme 2")){
			backgroundRelative.setBackgroundResource(R.drawable.theme2);
		}
		if(theme.equalsIgnoreCase("Theme 3")){
			backgroundRelative.setBackgroundResource(R.drawable.theme3);
		}
		if(theme.equalsIgnoreCase("Theme 4")){
			backgroundRelative.setBackgroundResource(R.drawable.theme4);
		}
		if(theme.equalsIgnoreCase("Theme 5")){
			backgroundRelative.setBackgroundResource(R.drawable.theme5);
		}
		if(theme.equalsIgnoreCase("Theme 6")){
			backgroundRelative.setBackgroundResource(R.drawable.theme6);
		}
		if(theme.equalsIgnoreCase("Theme 7")){
			backgroundRelative.setBackgroundResource(R.drawable.theme7);
		}
	}
	/**
	 * Called for every click; views that are not bar items match no branch. transp3 starts
	 * nothing, and each of the other five opens one screen.
	 */
	private void handleHorizontalBarClickEvents (View view) {
		Intent intent;
		  if (view == transp1) {
			  intent= new Intent(QuickNapScreen.this, AlarmClockStartupActivity.class);
			  startActivity(intent);
		  } else if (view == transp2) {
			  intent = new Intent(QuickNapScreen.this, AlarmListingPageScreen.class);
			  startActivity(intent);
		  } else if (transp3 == view) {
		  } else if (view == transp4) {
			intent = new Intent(QuickNapScreen.this, StopwatchNTimerWelcomeScreen.class);
			startActivity(intent);
		  } else if (view == transp5) {
			intent = new Intent(QuickNapScreen.this, EggTimerScreen.class);
			startActivity(intent);
	          } else if (view == transp6){
	                intent = new Intent(QuickNapScreen.this, GeneralSettingsScreen.class);
                    startActivity(intent);
	          }
	}
	/**
	 * Stores and starts a new nap. The date part is today's MM/dd/yyyy, but the time appended
	 * after it is the nap length, not the clock time: 30 minutes gives "<date> 0:30:00" and two
	 * hours gives "<date> 2:0:00". The value stored beside it is the minute count, except 2 for
	 * two hours. The chosen branch replaces the current hour and minute read first.
	 * selectedMinutes must be set before addQuickNapAlarm runs, and the record is what later lets
	 * startPreviouslyActive resume the countdown.
	 */
	private void insertQuickNapAlarm() {
		Calendar calendar = Calendar.getInstance();
		int year=calendar.get(Calendar.YEAR);
		int month=calendar.get(Calendar.MONTH)+1;
		int date=calendar.get(Calendar.DAY_OF_MONTH);
        String monthText="";
        String dayText="";
        int selectedValue=0;
        if(month<10) monthText="0"+month; else monthText=month+"";
        if(date<10)  dayText="0"+date;   else dayText=date+"";
        String dateString=monthText+"/"+dayText+"/"+year;
        Date currentDate = new Date();   
		SimpleDateFormat hour24format = new SimpleDateFormat("HH");   
		SimpleDateFormat minuteformat = new SimpleDateFormat("mm");
		Integer hour = Integer.valueOf(Integer.parseInt((hour24format.format(currentDate))));   
		Integer minute = Integer.valueOf(Integer.parseInt(minuteformat.format(currentDate)));
        if(fifteenSelected){
        	selectedMinutes=15;
            minuteVal=15;
            secondVal=0;
            selectedValue=15;
            hour=0;
            minute=15;
            dateString=dateString+" "+hour+":"+minute+":"+"00";
        }else if(sixtySelected){
        	minuteVal=60;
            secondVal=0;
            selectedMinutes=60;
            selectedValue=60;
            hour=1;
            minute=0;
            dateString=dateString+" "+hour+":"+minute+":"+"00";
        }else if(thirtySelected){
        	minuteVal=30;
            secondVal=0;
            selectedMinutes=30;
            selectedValue=30;
            hour=0;
            minute=30;
            dateString=dateString+" "+hour+":"+minute+":"+"00";
        }else if(twoHoursSelected){
            minuteVal=120;
            secondVal=0;
            selectedMinutes=120;
            selectedValue=2;
            hour=2;
            minute=0;
            dateString=dateString+" "+hour+":"+minute+":"+"00";
        }
        disableAll();
        quickSleepSet=true;
        quickSleeporCancelRelative.setBackgroundResource(R.drawable.cancel_eggtimer);
		dbHelper.insertQuickNapData(dateString,selectedValue);
		addQuickNapAlarm();
		startQuickNap();
	}
	/**
	 * A new Timer is made on each start, since a cancelled Timer cannot schedule tasks again.
	 */
	private Timer timer;
	/**
	 * Shows the countdown and ticks at once, then every 1000 ms. Any earlier Timer is cancelled
	 * first, because two running timers would each decrement the shared values and count twice as
	 * fast.
	 */
	private void startQuickNap() {
		timerRelative.setVisibility(View.VISIBLE);
		if(timer!=null){
			timer.cancel();
			timer=null;
		}
		timer=new Timer();
		timer.schedule(new UpdateTimeTask(), 0, 1000);
	}
	/**
	 * Runs on the Timer thread once a second. It decrements secondVal, and at zero seconds it
	 * borrows a minute, so 1:00 becomes 0:59. At 0:00 it cancels its own Timer but still posts one
	 * last update showing 00:00. The TextViews change only through runOnUiThread.
	 */
	private class UpdateTimeTask extends TimerTask {
		  @Override
		  public void run() {
		    if(minuteVal==0 && secondVal==0){
		    	timer.cancel();
		    }
			if(secondVal>0){
				 secondVal--;
			}else{
				if(minuteVal!=0)
				 secondVal=59;
				if(minuteVal>0){
					minuteVal--;
				}else
					minuteVal=0;
			}
		    runOnUiThread(uiRunnable);
		  	}
		}
	/**
	 * Resets only the on-screen state: it hides and stops the countdown and re-enables the length
	 * buttons. It touches neither the scheduled alarm nor the stored record, so
	 * startPreviouslyActive can call it when no record exists.
	 */
	private void cancelQuickNap() {
		if(timerRelative!=null)
		timerRelative.setVisibility(View.GONE);
		if(timer!=null)
			timer.cancel();
		quickSleepSet=false;
		enableAll();
		quickSleeporCancelRelative.setBackgroundResource(R.drawable.quicksleep);
	}
	  /**
	   * Created while the activity is constructed on the main thread, so Runnables posted to it
	   * run there.
	   */
	  final Handler mHandler = new Handler();
	  private  Runnable uiRunnable = new Runnable() {
		@Override
		public void run() {
			updateUI();
		}
	};
	/**
	 * Remaining nap time. minuteVal counts all minutes, so it can exceed 59 (120 for two hours).
	 */
	private int minuteVal;
	private int secondVal;
	/**
	 * Pads each part to two digits, so 5 minutes 7 seconds shows 05 and 07; three-digit minutes
	 * are shown in full.
	 */
	private void updateUI() {
		if(minuteVal<10)
			minuteText.setText("0"+minuteVal);
		else
			minuteText.setText(minuteVal+"");
		if(secondVal<10)
			secondText.setText("0"+secondVal);
		else
			secondText.setText(secondVal+"");
	}
	/**
	 * Schedules one wake-up broadcast to AlarmReceiver at the current time plus selectedMinutes,
	 * tagged as a quick-nap alarm with id 0. FLAG_UPDATE_CURRENT with the fixed request code makes
	 * a new nap update any pending intent rather than add a second one. The same trigger time is
	 * passed to ExtraWakeUpUtil.
	 */
	private void addQuickNapAlarm() {
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.MINUTE, selectedMinutes);
		final Intent intent = new Intent(this, AlarmReceiver.class);
		intent.putExtra(IConstants.ALARM_TYPE, IConstants.QUICKNAP_ALARM);
		intent.putExtra(IConstants.ALARM_ID, 0);
		PendingIntent sender = PendingIntent.getBroadcast(this, IConstants.QUICKNAP_REQUEST_CODE,
			intent, PendingIntent.FLAG_UPDATE_CURRENT);
		alarmManager.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(),sender);
		ExtraWakeUpUtil.setExtraAdditionalWakeupAlarms(cal.getTimeInMillis(), getApplicationContext(), alarmManager);
	}
	/**
	 * Resets the screen, then cancels the broadcast by rebuilding a PendingIntent with the same
	 * component and request code; AlarmManager matches on those, not on extras. The caller,
	 * onClick, deletes the stored record.
	 */
	private void cancelQuickNapAlarm() {
		cancelQuickNap();
		quickSleepSet=false;
		enableAll();
		quickSleeporCancelRelative.setBackgroundResource(R.drawable.quicksleep);
		final Intent intent = new Intent(this, AlarmReceiver.class);
		intent.putExtra(IConstants.ALARM_TYPE, IConstants.QUICKNAP_ALARM);
		intent.putExtra(IConstants.ALARM_ID, 0);
		PendingIntent sender = PendingIntent.getBroadcast(this, IConstants.QUICKNAP_REQUEST_CODE,
			intent, PendingIntent.FLAG_UPDATE_CURRENT);
			alarmManager.cancel(sender);
	}
	/**
	 * Passes every click to the navigation bar handler first, then handles the nap buttons.
	 * Tapping an unselected length selects it and clears the other three; tapping the selected one
	 * clears it and the selected flag. The quick-sleep button starts a nap only when none is set
	 * and a length is chosen. Otherwise it cancels the current nap and deletes its record, and it
	 * does nothing if no nap is set and no length is chosen.
	 */
	@Override
	public void onClick(View view) {
		handleHorizontalBarClickEvents(view);	
		if(view==fifteenImg){
			if(fifteenSelected)	{
				selected=false;
				fifteenImg.setImageResource(R.drawable.fifteenunselected);
				fifteenSelected=false;
			}
			else{
				selected=true;
				fifteenSelected=true;
				thirtySelected=false;
				sixtySelected=false;
				twoHoursSelected=false;
				fifteenImg.setImageResource(R.drawable.fifteen);
				thirtyImg.setImageResource(R.drawable.thirtyunselected);
				sixtyImg.setImageResource(R.drawable.sixtyunselected);
				twohoursImg.setImageResource(R.drawable.twohunselected);
			}
		}
		else if(view==thirtyImg){
			if(thirtySelected){
				selected=false;
				thirtyImg.setImageResource(R.drawable.thirtyunselected);
				thirtySelected=false;
			}
			else{
				selected=true;
				fifteenSelected=false;
				thirtySelected=true;
				sixtySelected=false;
				twoHoursSelected=false;
				thirtyImg.setImageResource(R.drawable.thirty);
				fifteenImg.setImageResource(R.drawable.fifteenunselected);
				sixtyImg.setImageResource(R.drawable.sixtyunselected);
				twohoursImg.setImageResource(R.drawable.twohunselected);
			}
		}
		else if(view==sixtyImg){
			if(sixtySelected){
				selected=false;
				sixtyImg.setImageResource(R.drawable.sixtyunselected);
				sixtySelected=false;
			}
			else{
				selected=true;
				fifteenSelected=false;
				thirtySelected=false;
				sixtySelected=true;
				twoHoursSelected=false;
				sixtyImg.setImageResource(R.drawable.sixty);
				fifteenImg.setImageResource(R.drawable.fifteenunselected);
				thirtyImg.setImageResource(R.drawable.thirtyunselected);
				twohoursImg.setImageResource(R.drawable.twohunselected);
			}
		}
		else if(view==twohoursImg){
			if(twoHoursSelected){
				selected=false;
				twohoursImg.setImageResource(R.drawable.twohunselected);
				twoHoursSelected=false;
			}
			else{
				selected=true;
				fifteenSelected=false;
				thirtySelected=false;
				sixtySelected=false;
				twoHoursSelected=true;
				twohoursImg.setImageResource(R.drawable.twoh);
				fifteenImg.setImageResource(R.drawable.fifteenunselected);
				thirtyImg.setImageResource(R.drawable.thirtyunselected);
				sixtyImg.setImageResource(R.drawable.sixtyunselected);
			}
		}
		
		else if(view==quickSleeporCancelRelative){
			if(!quickSleepSet && selected){
				insertQuickNapAlarm();
			}
			else if(quickSleepSet){
				cancelQuickNapAlarm();
				dbHelper.deleteQuickNapAlarm();
		    }
		}
	}
	/**
	 * Ad-network callbacks. Apart from logging when an ad arrives, failures, clicks and ad screens
	 * are ignored, so the banner area keeps whatever it holds.
	 */
	@Override
	public void getDisplayAdResponseFailed(String arg0) {
	}
	@Override
	public void inneractiveOnClickAd(InneractiveAdView arg0) {
	}
	@Override
	public void inneractiveOnFailedToReceiveAd(InneractiveAdView arg0) {
	}
	@Override
	public void inneractiveOnReceiveAd(InneractiveAdView arg0) {
		Log.i("InnerActive Ad", "InnerActive Ad recieved");
	}
	@Override
	public void inneractiveOnReceiveDefaultAd(InneractiveAdView arg0) {
	}
	@Override
	public void onAdRequestCompleted(IMAdView arg0) {
		Log.i("InMobi Ad", "InMobi Ad recieved");
	}
	@Override
	public void onAdRequestFailed(IMAdView arg0, IMAdRequest.ErrorCode arg1) {
	}
	@Override
	public void onDismissAdScreen(IMAdView arg0) {
	}
	@Override
	public void onShowAdScreen(IMAdView arg0) {
	}
	private boolean update_display_ad;
	private View tapjoyView;
	/**
	 * Tapjoy delivers the banner view here. It is stored with a flag and handed to mHandler, so
	 * the view is added on the main thread.
	 */
	@Override
	public void getDisplayAdResponse(View view) {
		tapjoyView=view;
		update_display_ad=true;
		mHandler.post(mUpdateResults);
	}
	  final Runnable mUpdateResults = new Runnable() {
	        @Override
	        public void run() {
	            updateTapJoyAds();
	        }
	    };
	/**
	 * Replaces the banner with the Tapjoy view once per response; the flag stops the same view
	 * being added again if the Runnable runs twice.
	 */
	private void updateTapJoyAds() {
		if(update_display_ad){
			addBannerRelative.removeAllViews();
			Log.i("Tapjoy advertisement", "Tapjoy advertisement received");
			addBannerRelative.addView(tapjoyView);
			update_display_ad=false;
		}
	}
	/**
	 * Picks one ad network each time the screen is created, based on RandomUtil's value. 7 shows
	 * no banner, and any value outside 1 to 7 falls back to AdMob.
	 */
	private void showRandomAdvertisement(){
		int randomValue=RandomUtil.getRandomAdvertiseConstant();
		switch (randomValue) {
			case 1:
				showAdmobAdvertisement();
				break;
			case 2:
				showInnerActiveAdvertisement();
				break;
			case 3:
				showMobgoldAdvertisements();
				break;
			case 4:
				showTapjoyAdvertisement();
				break;
			case 5:
				showInmobiAdvertisement();
				break;
			case 6:
				showMaAdvertisementAdvertisement();
				break;
			case 7:
				// no advertisement
				break;
			default:
				showAdmobAdvertisement();
				break;
		}
	}
	/**
	 * Creates a 320 by 50 dp AdMob banner, converting dp to pixels with rounding, so density 1.5
	 * gives 480 by 75. The banner area is cleared first so only one ad shows.
	 */
	private void showAdmobAdvertisement() {
		Log.i("Admob Chosen", "Admob Chosen");
		adView = new AdView(this, AdSize.BANNER,getString(R.string.admobpublisherID));
		final float scale =getResources().getDisplayMetrics().density;
		int height=50;
		int width=320;
		height=(int)(height*scale+0.5f);
		width=(int)(width*scale+0.5f);
		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(width,height);
		rlp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		addBannerRelative.removeAllViews();		
		addBannerRelative.addView(adView);
		adView.setLayoutParams(rlp);
		adView.loadAd(new AdRequest());
	}
	/**
	 * Inneractive banner with the same size and centering as the AdMob one, with this activity as
	 * its listener.
	 */
	private void showInnerActiveAdvertisement() {
		Log.i("Inneractive Chosen", "Inneractive Chosen");
		iaAdView = InneractiveAdComponent.getAdView(this,getString(R.string.inneractiveAPPID),  (byte) 0, 60, null);
		final float scale =getResources().getDisplayMetrics().density;
		int height=50;
	    int width=320;
	    height=(int)(height*scale+0.5f);
		width=(int)(width*scale+0.5f);
		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(width, height);
		rlp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		iaAdView.setListener(this);
		addBannerRelative.removeAllViews();
		iaAdView.setLayoutParams(rlp);
		addBannerRelative.addView(iaAdView);
	}
	/**
	 * MobGold banner with the same pixel size, centered horizontally.
	 */
	private void showMobgoldAdvertisements() {
		Log.i("Mobgold Chosen", "Mobgold chosen");
		final float scale =getResources().getDisplayMetrics().density;
		int height=50;
	    int width=320;
		height=(int)(height*scale+0.5f);
		width=(int)(width*scale+0.5f);
		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(width, height);
		rlp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		MobRequest mobRequest = new MobRequest(this);
		mobRequest.setClickable(true);
		mobRequest.setLayoutParams(rlp);
		addBannerRelative.removeAllViews();
		addBannerRelative.addView(mobRequest);
	}
	/**
	 * Connects to Tapjoy with the app id and secret resources and requests a display ad, which
	 * arrives later through getDisplayAdResponse.
	 */
	private void showTapjoyAdvertisement() {
		Log.i("Tapjoy Chosen", "Tapjoy Chosen");
		TapjoyConnect.requestTapjoyConnect(getApplicationContext(),getString(R.string.tapjoyAPPID),getString(R.string.tapjoyAPPSECRET));
		TapjoyConnect.getTapjoyConnectInstance().getDisplayAd(this);
	}
	/**
	 * InMobi banner of the same size that refreshes every 60 seconds, with this activity receiving
	 * its callbacks; the request is attached before the view is added.
	 */
	private void showInmobiAdvertisement() {
		  Log.i("Inmobi Chosen", "Inmobi Chosen");
		  imAdView = new IMAdView(QuickNapScreen.this,15,getString(R.string.inmobiAPPID));     
		  final float scale =getResources().getDisplayMetrics().density;
		  int height=50;
		  int width=320;
		  height=(int)(height*scale+0.5f);
		  width=(int)(width*scale+0.5f);
		  RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(width, height);
		  rlp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		  imAdView.setRefreshInterval(60);
		  imAdView.setLayoutParams(rlp);
		  IMAdRequest adRequest = new IMAdRequest();	
		  adRequest.setTestMode(true);	
		  imAdView.setIMAdListener(this);
		  adRequest.setUDIDHashingAllowed(false);
		  imAdView.setIMAdRequest(adRequest);
		  addBannerRelative.removeAllViews();
		  addBannerRelative.addView(imAdView);
	}
	/**
	 * Only logs; no banner is added.
	 */
	private void showMaAdvertisementAdvertisement() {
		Log.i("Maadvertisement Chosen", "Maadvertisement Chosen");
	}
	
   public void onDestory(){
	   super.onDestroy();
   }
   
	/**
	 * Back sends the whole task to the background instead of closing the screen, and the key still
	 * goes on to default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

	    if ((keyCode == KeyEvent.KEYCODE_BACK)) {
	    	moveTaskToBack(true);
	    }
	return super.onKeyDown(keyCode, event);
	}
	/**
	 * After the superclass call, detaches drawable callbacks and child views under the root layout
	 * so they can be released; any failure is ignored.
	 */
	@Override
    public void onDestroy() {
    super.onDestroy();
     try{
    	 unbindDrawables(findViewById(R.id.backgroundRelative));
     System.gc();
     }catch(Exception e){}
    }
    /**
     * Walks the view tree depth first: it clears each background drawable's callback, recurses
     * into the children, then removes them from their group.
     */
    private void unbindDrawables(View view) {
        if (view.getBackground() != null) {
            view.getBackground().setCallback(null);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                unbindDrawables(((ViewGroup) view).getChildAt(i));
            }
            ((ViewGroup) view).removeAllViews();
        }
    }
}
