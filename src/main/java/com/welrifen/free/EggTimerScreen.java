/*
 * Runs an egg-boiling countdown: the user picks an egg type and size, which fill the minutes and
 * seconds display from a fixed table, and the action button starts or cancels the countdown.
 * Starting saves a record of duration, start timestamp, type and size through DBHelper, schedules
 * a wake-up broadcast with AlarmManager and ticks the display down once a second on a Timer. The
 * ticks stop when the screen leaves the front, and startPreviouslyStopped rebuilds the remaining
 * time from the saved record whenever the screen is created or resumed. When launched with the
 * ALARM_ACTION extra the screen turns the display on, plays a looping sound whose volume rises on
 * a background thread, and cancelTimer then stops that sound and closes the screen. A navigation
 * bar opens the app's other screens, and one randomly chosen banner ad is placed in the banner
 * container.
 */
package com.welrifen.free;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welrifen.free.pojo.AlarmGeneralSettingsData;
import com.welrifen.free.services.AlarmReceiver;
import com.welrifen.free.services.EggTimerService;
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

/**
 * The activity is its own click listener for every control and its own callback target for the
 * banner ad views it creates, so all those events arrive on the methods below.
 */
public class EggTimerScreen extends Activity implements View.OnClickListener, IMAdListener, TapjoyDisplayAdNotifier,InneractiveAdEventsListener{
	
	private AlarmManager alarmManager;
	private RelativeLayout horizontalBarLayout;
	private ImageView transp1,transp2,transp3,transp4,transp5,transp6;
	private DBHelper dbHelper = null;
	
	/**
	 * Ticks the on-screen countdown once a second; onPause and onStop drop it, so it exists only
	 * while the screen is in front, and startTimer creates a new one only when this is null.
	 */
	private Timer timer = null;
	
	private Intent eggTimerService = null;
	
	/**
	 * startSelected and cancelSelected are always set as an opposite pair: startSelected true
	 * means a countdown is running and the action button cancels it, cancelSelected true means the
	 * button starts a new one.
	 */
	private boolean startSelected = false;
	
	private boolean cancelSelected = true;
	
	/**
	 * Duration to start from, filled either from the displayed minutes and seconds or from the
	 * remaining time worked out in startPreviouslyStopped; startTimer copies it into minuteVal and
	 * secondVal.
	 */
	private int setmin = 0, setSeconds=0;
	
	/**
	 * Live countdown values; UpdateTimeTask changes them on the Timer thread and updateUI reads
	 * them on the UI thread.
	 */
	private int minuteVal = 0, secondVal= 0;
	
	private RelativeLayout backgroundRelative;
	
	private ImageView actionBtn = null;
	
	private ImageView mediumImg, largeImg, xlImg;
	
	 private ImageView rightarrow,leftarrow;
	
	private RelativeLayout eggSizeRelative;
	
	private TextView eggTypeText;
	
	 private TextView minuteText;
	    
	 private TextView secondsText;
	 
	 private RelativeLayout addBannerRelative;
	 
	 private AdView adView;
	    
	 private View tapjoyView;
	
	/**
	 * After any size click exactly one of these is true; startPreviouslyStopped instead sets each
	 * one from the stored size letter.
	 */
	private boolean mediumSelected = true, largeSelected = false,
			xlSelected = false;	
	
	private PowerManager.WakeLock wl;
	
	/**
	 * True only when onCreate found the ALARM_ACTION extra; it decides whether detectAlarm rings
	 * and whether cancelTimer finishes or goes back to the startup screen.
	 */
	private boolean isAlarmStarted = false; 
	
	private AlarmGeneralSettingsData settings;
	
	/**
	 * Set when a display ad view arrives and cleared once that view is added, so each response is
	 * placed in the banner at most once.
	 */
	private boolean update_display_ad;
	
	private InneractiveAdView iaAdView,iaFSAdView;
	
	 private IMAdView imAdView;
	
	private MediaPlayer mediaPlayer;
	private AudioManager audioManager = null;
	private float actualVolume;
	private float maxVolume;
	/**
	 * Created along with the activity, so it posts to the main thread; getDisplayAdResponse uses
	 * it to move banner work onto the UI thread.
	 */
	final Handler mHandler = new Handler();
	
	private SharedPreferences prefs;
	
	 @Override
	 public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.eggtimer);       
	        alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
	        // Called directly so the portrait request is also applied at creation, not only on a
	        // later configuration change.
	        onConfigurationChanged(null); 
	        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
	        dbHelper = new DBHelper(this);
	        // initializeElements already restores any saved countdown through
	        // startPreviouslyStopped before the ALARM_ACTION check below, and onResume restores it
	        // once more.
	        initializeElements();
	        Bundle extras = getIntent().getExtras();
	        // Only a launch carrying ALARM_ACTION turns this screen into the ringing alarm; a
	        // plain launch just shows the timer.
	        if(extras != null && extras.getString(IConstants.ALARM_ACTION) != null){
	        	isAlarmStarted = true;	        	
	        	setFlags();
	        }
	        // Any failure while starting the alarm sound is swallowed, so the screen still opens.
	        try{
	        	detectAlarm();
	        }catch(Exception e){
	        	
	        }
	    }
	 /**
	  * Lets the ringing screen show over the keyguard, switch the display on and keep it on while
	  * the window is visible.
	  */
	 private void setFlags(){
			Window window = getWindow(); 
	        window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
	        window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
	        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	 }
	 
	 @Override
	    public void onConfigurationChanged(Configuration newConfig) {
	        super.onConfigurationChanged(newConfig);
	        setRequestedOrientation(OrientationsUtil.getPortraitOrientation());
	    }
	 
	 @Override
	 protected void onResume() {
			super.onResume();
			// The countdown is not kept while paused; it is rebuilt here from the saved start time
			// and duration.
			startPreviouslyStopped();
	 }
	 
	 @Override
	 protected void onPause() {
	 	super.onPause();
	 	// Stops the ticks when the screen leaves the front; the saved record and the scheduled
	 	// alarm stay, so time keeps passing and is caught up on resume.
	 	if(timer != null){
	 		timer.cancel();
	 		timer = null;
	 	}
	 }
	 
	 @Override
	 protected void onStop() {
	 	super.onStop();
	 	// Releasing the player stops the ring once the screen is no longer visible, and clearing
	 	// the field ends the volume thread at its next null check.
	 	if(mediaPlayer != null){
	 		mediaPlayer.release();
	 		mediaPlayer = null;
	 	}
	 	if(timer != null){
	 		timer.cancel();
	 		timer = null;
	 	}
	 	// Stores 8 under IConstants.LAST_ACTIVITY; commit writes it synchronously before onStop
	 	// returns.
	 	if(prefs!= null){
	 		prefs.edit().putInt(IConstants.LAST_ACTIVITY, 8).commit();
	 	}
	 }	 
	 
	 private void detectAlarm() throws Exception{
		 if(isAlarmStarted){
			 // The intent was built in initializeElements, which onCreate runs before this method.
			 stopService(eggTimerService);
			 audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
		        actualVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		        maxVolume = audioManager
		                .getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		        // While ringing, the egg type and size pickers can't be changed; the action button
		        // and the navigation bar still respond.
		        disableAll();
		       setAlarmSound();
		       // A rooster that MediaPlayer.create could not load (it gives null) falls back to
		       // the bundled alarm tone.
		       if(mediaPlayer == null)
		    	   mediaPlayer = MediaPlayer.create(this, R.raw.traditional_alarm_clock);
		       // Looping keeps the sound going until cancelTimer or onStop stops and releases the
		       // player.
		       mediaPlayer.setLooping(true);
			   // Points the hardware volume control at the music stream measured above.
			   setVolumeControlStream(AudioManager.STREAM_MUSIC);
			   // Starts at left 0 and right 0.1. The increaseVolume thread raises it a tenth every
			   // two seconds until full.
			   mediaPlayer.setVolume(0.f,0.1f);
			   mediaPlayer.start();		
			   // Removes a stored alarm through deleteTimerAlarm, a different call from the
			   // deleteEggTimerAlarm used by resetValues.
			   dbHelper.deleteTimerAlarm();
			   // The ramp runs on its own thread because it sleeps between steps.
			   Thread thread = new Thread(increaseVolume);
		       thread.start();	
		 }
		 
	 }
	 
	 /**
	  * Only the size and type pickers are locked; the action button stays clickable so a running
	  * countdown or ring can be cancelled.
	  */
	 private void disableAll(){
			rightarrow.setClickable(false);
			leftarrow.setClickable(false);
			xlImg.setClickable(false);
			largeImg.setClickable(false);
			mediumImg.setClickable(false);
		}
	 
	 private void setAlarmSound() throws Exception{
	    	// MediaPlayer.create returns null instead of throwing when the sound can't be
	    	// prepared, which detectAlarm checks for.
	    	mediaPlayer = MediaPlayer.create(this, R.raw.rooster);
			
		}
	 
	   private void initializeElements(){
		   // Read once here for brightness; the theme call below reads the settings again from the
		   // database.
		   settings = dbHelper.getGeneralSettings();
		    addBannerRelative = (RelativeLayout) findViewById(R.id.addbanner);
		    showRandomAdvertisement();
		   horizontalBarLayout= (RelativeLayout) findViewById(R.id.relativebar);
	   	   // Sets the bar image that a click on transp5 reapplies.
	   	   horizontalBarLayout.setBackgroundResource(R.drawable.hbar5);
	   	   transp1 = (ImageView) findViewById(R.id.transp1);
	   	   transp2 = (ImageView) findViewById(R.id.transp2);
	   	   transp3 = (ImageView) findViewById(R.id.transp3);
	   	   transp4 = (ImageView) findViewById(R.id.transp4);
	   	   transp5 = (ImageView) findViewById(R.id.transp5);
	   	   transp6  = (ImageView) findViewById(R.id.transp6);
	   	   // These six views are the bar's click targets, dispatched by
	   	   // handleHorizontalBarClickEvents through onClick.
	   	   transp1.setOnClickListener(this);
	   	   transp2.setOnClickListener(this);
	   	   transp3.setOnClickListener(this);
	   	   transp4.setOnClickListener(this);
	   	   transp5.setOnClickListener(this);
	   	   transp6.setOnClickListener(this);
	   	   backgroundRelative = (RelativeLayout)findViewById(R.id.backgroundRelative);
	   	   secondsText= (TextView)findViewById(R.id.secondsText_eggtimer);
	   	   minuteText= (TextView)findViewById(R.id.minuteText_eggtimer);
	   	   eggTypeText = (TextView) findViewById(R.id.eggTypeText); 
	   	   rightarrow = (ImageView) findViewById(R.id.right_arrow);
	   	   leftarrow =(ImageView) findViewById(R.id.left_arrow);
	   	   xlImg = (ImageView) findViewById(R.id.xlSize);
	   	   largeImg = (ImageView) findViewById(R.id.largeSize);
	   	   mediumImg = (ImageView) findViewById(R.id.mediumSize);
	   	   eggSizeRelative = (RelativeLayout)findViewById(R.id.eggSizeRelative);	   	  
	   	   actionBtn = (ImageView)findViewById(R.id.actionBtn_eggtimer);
	   	   rightarrow.setOnClickListener(this);
		   leftarrow.setOnClickListener(this);
		   actionBtn.setOnClickListener(this);
		   xlImg.setOnClickListener(this);
		   mediumImg.setOnClickListener(this);
		   largeImg.setOnClickListener(this);
		   // Fills the display with the preset for the type text the layout starts with and the
		   // default medium size.
		   calculateAndSetTimerValue();
		   ThemeUtil.setTheme(backgroundRelative, dbHelper.getGeneralSettings());
		   eggTimerService = new Intent(this,EggTimerService.class);
		   // The stored level is a percentage, so 75 becomes 0.75, the fraction that
		   // WindowManager.LayoutParams.screenBrightness expects.
		   setBrightnessLevel((float)(settings.getBrightnessLevel().intValue())/100);
		   // Restores a saved countdown, if any, once all views above have been looked up, since
		   // it writes to them.
		   startPreviouslyStopped();
	   }
	   
	   private void setBrightnessLevel(float brightnessLevel){
		   // A failure to change brightness is ignored, leaving the window at its current level.
		   try{
		   android.view.WindowManager.LayoutParams lp = getWindow()
			       .getAttributes();
			       lp.screenBrightness = brightnessLevel;
			       getWindow().setAttributes(lp);			   
		   }catch(Exception e){
			   
		   }
	   }
	   
	   private void setTheme(){
		    String theme = dbHelper.getGeneralSettings().getBackgroundTheme();
		 	if(theme.equalsIgnoreCase("Theme 1"))
	  	   backgroundRelative.setBackgroundResource(R.drawable.theme1);
	  	   if(theme.equalsIgnoreCase("Theme 2"))
	  	   backgroundRelative.setBackgroundResource(R.drawable.theme2);
	  	   if(theme.equalsIgnoreCase("Theme 3"))
	  	   backgroundRelative.setBackgroundResource(R.drawable.theme3);
	  	   if(theme.equalsIgnoreCase("Theme 4"))
	  	   backgroundRelative.setBackgroundResource(R.drawable.theme4);
	  	   if(theme.equalsIgnoreCase("Theme 5"))
	  	   backgroundRelative.setBackgroundResource(R.drawable.theme5);
	  	   if(theme.equalsIgnoreCase("Theme 6"))
	  	   backgroundRelative.setBackgroundResource(R.drawable.theme6);
	  	   if(theme.equalsIgnoreCase("Theme 7"))
	  	   backgroundRelative.setBackgroundResource(R.drawable.theme7);
	   }
	   
	    /**
	     * Every click goes through here first; the six bar views open other screens, and for any
	     * other view none of the checks match.
	     */
	    private void handleHorizontalBarClickEvents(View view){
	    	if(view == transp1){
		    	Intent intent = new Intent(EggTimerScreen.this,
						AlarmClockStartupActivity.class);
				startActivity(intent);
		    }
		    if(view == transp2){
		    	Intent intent = new Intent(EggTimerScreen.this,
						AlarmListingPageScreen.class);
				startActivity(intent);
		    }
		    if(view == transp3){
		    	Intent intent = new Intent(EggTimerScreen.this,
		    			QuickNapScreen.class);
				startActivity(intent);
		    }	
		    if(view == transp4){
		    	Intent intent = new Intent(EggTimerScreen.this,
		    			StopwatchNTimerWelcomeScreen.class);
				startActivity(intent);
		    }
		    // The fifth slot opens nothing and only reapplies the bar image set in
		    // initializeElements.
		    if(view == transp5){
		    	horizontalBarLayout.setBackgroundResource(R.drawable.hbar5);		
		    }
		    if(view == transp6){
		    	Intent intent = new Intent(EggTimerScreen.this,
		    			GeneralSettingsScreen.class);
				startActivity(intent);
		    }
	    }
	    
	    private void enableAll(){
			rightarrow.setClickable(true);
			leftarrow.setClickable(true);
			xlImg.setClickable(true);
			largeImg.setClickable(true);
			mediumImg.setClickable(true);
		}
	    
	    /**
	     * The stored record begins with the duration as minutes:seconds, then a comma and the
	     * start timestamp; only the first two colon parts of that first field are kept, so a
	     * record starting "3:0," gives "3:0". With no record, getEggTimerAlarm gives null and so
	     * does this method.
	     */
	    private String getPreviousValues(){
	    	String previousValue = ""; 	
    		String resultValue = dbHelper.getEggTimerAlarm();
    		if(resultValue == null){
    			previousValue = null;
    		}else{
    			String[] values = resultValue.split(",");
    			String[] timerValues = values[0].split(":");
    			previousValue = timerValues[0]+":"+timerValues[1];
    		}   
    		return previousValue;
	    }
	    
     /**
      * Rebuilds the screen from the saved egg timer record. With no record it resets to start mode
      * and shows the preset; with one it restores type and size, subtracts the time elapsed since
      * the saved timestamp from the saved duration, and restarts the countdown only if time is
      * left.
      */
     private void startPreviouslyStopped(){
    	 if(getPreviousValues() == null){
      	   minuteVal = 0;
      	   secondVal = 0;
      	   // Nothing is saved, so the pickers are unlocked and the button goes back to start mode.
      	   enableAll();
      	   resetValues();
      	   actionBtn.setImageResource(R.drawable.start_eggtimer);
      	   calculateAndSetTimerValue();
      	}else if(getPreviousValues()!= null){
      		String eggTimerData = dbHelper.getEggTimerAlarm();
      		
      		// The code reads field 3 as the size letter and field 2 as the type text.
      		String eggSize = eggTimerData.split(",")[3];	
      		String eggType = eggTimerData.split(",")[2];	
      		eggTypeText.setText(eggType);
      		// A size letter other than M, L or XL leaves all three flags false and the size
      		// background unchanged.
      		mediumSelected = eggSize.equalsIgnoreCase("M"); largeSelected = eggSize.equalsIgnoreCase("L"); xlSelected = eggSize.equalsIgnoreCase("XL");
      		if(eggSize.equalsIgnoreCase("M"))
      			eggSizeRelative.setBackgroundResource(R.drawable.size_med);
      		else if(eggSize.equalsIgnoreCase("L"))
      			eggSizeRelative.setBackgroundResource(R.drawable.size_lage);
      		else if(eggSize.equalsIgnoreCase("XL"))
      			eggSizeRelative.setBackgroundResource(R.drawable.size_xl);
      		Calendar c = Calendar.getInstance(); 
      		int currHours = 0, currMinutes = 0, currSeconds = 0;
      		// Field 1 of the stored record is the "MM/dd/yyyy HH:mm:ss" timestamp. The part after
      		// the space is "HH:mm:ss", so index 0 is the hour, 1 the minute and 2 the second.
      		String time = dbHelper.getEggTimerAlarm().split(",")[1];
      		int hours = Integer.parseInt((time.split(" ")[1]).split(":")[0]);
      		int minutes = Integer.parseInt((time.split(" ")[1]).split(":")[1]);
      		int seconds = Integer.parseInt((time.split(" ")[1]).split(":")[2]);    		
      		String[] prevValues = getPreviousValues().split(":");
      		// minuteVal and secondVal take the stored duration; unless startTimer replaces them
      		// below, updateUI shows this duration.
      		minuteVal = Integer.parseInt(prevValues[0]);
			secondVal = Integer.parseInt(prevValues[1]);			
			// Only time of day is compared, not the date, and a difference across midnight still
			// comes out right: started 23:59:00 and now 00:01:00 gives "0:2:0".
			currHours = c.get(Calendar.HOUR_OF_DAY);
		    currMinutes = c.get(Calendar.MINUTE);
		    currSeconds = c.get(Calendar.SECOND);			
		    // Elapsed time since the stored start, within a day. Started at 10:05:20 and now
		    // 11:06:50, diff is "1:1:30".
		    String diff = getDifference(currHours, hours, currMinutes, minutes, currSeconds, seconds);
		    int diffHour = Integer.parseInt(diff.split(":")[0]);
		    int diffMinute = Integer.parseInt(diff.split(":")[1]);
		    int diffSecond = Integer.parseInt(diff.split(":")[2]);
		    // Remaining time is the stored duration minus the elapsed time, using the same
		    // subtraction. For a stored "3:0" with elapsed 1:30, sec 0<30 borrows, giving 30
		    // seconds and 2-1=1 minute, so "0:1:30". A time already up wraps to a nonzero hour
		    // and is not started again.
		    String remaining = getDifference(0, diffHour, minuteVal, diffMinute, secondVal, diffSecond);
		    // The hour part of remaining is checked only through startsWith below.
		    setmin = Integer.parseInt(remaining.split(":")[1]);
			setSeconds =Integer.parseInt(remaining.split(":")[2]);
			// Only a zero hour with time left restarts: a stored 3:0 after 5 elapsed minutes gives
			// "23:58:0" and is skipped, and "0:0:0" also stays stopped.
			if(remaining.startsWith("0:") && (setmin != 0 || setSeconds!=0)){
    			// startTimer saves a fresh record stamped with now and schedules the alarm again
    			// for the remaining time; AlarmManager.set cancels any alarm already set for an
    			// equal PendingIntent.
    			actionBtn.setImageResource(R.drawable.cancel_eggtimer);
    			startTimer();
    		}
			updateUI();	           	    		      
          	   
         }
         else {
       	  minuteVal = 0;
       	  secondVal = 0;
       	  enableAll();
       	  resetValues();
       	  actionBtn.setImageResource(R.drawable.start_eggtimer);
       	  updateUI();  		   
       	}
	    }
	    // Hour/minute/second difference; a negative one wraps round the day to a nonzero hour
	    public String getDifference(int hr2,int hr1,int min2,int min1,int sec2,int sec1){
	    	int min = 0;
	    	int sec = 0;
	    	if(sec2<sec1){
		       sec = (sec2+60)-sec1;
		       // A zero minute can't lend, so it is refilled to 60 from the hour before the
		       // borrowed minute is taken.
		       if(min2==0){
		    	   min2 = 60;
		    	   hr2 = hr2 - 1;
		       }
		       min2 = min2 - 1; 
		    }else{
		        sec = sec2-sec1;
		     }
		    if(min2<min1){
		       min = (min2+60)-min1;
		       hr2 = hr2 - 1;
		    }else{
		        min = min2-min1;
		    }
		    // Adding 24 before the modulo turns an hour result from -24 to -1 into 0 to 23; the
		    // minute and second parts are not zero-padded.
		    return ((hr2-hr1+24)%24)+":"+min+":"+sec;    	
	    }
	    /**
	     * Reads the duration back from the two text views, so the start uses what is shown; a
	     * leading zero such as "03" parses as 3.
	     */
	    private void setTimerValues(){
	    	
	    	setSeconds = Integer.parseInt(secondsText.getText().toString());  
	    	setmin = Integer.parseInt(minuteText.getText().toString());
	    }

/**
 * Saves the current duration with a timestamp, locks the pickers, starts the one-second ticks and
 * schedules the wake-up alarm, all from setmin and setSeconds, which callers fill first.
 */
private void startTimer(){
	minuteVal = setmin;
	secondVal = setSeconds;    
	String timeStamp;
	String dateFormat = "MM/dd/yyyy HH:mm:ss";		
	SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
	Date currTime = new Date();
	timeStamp = sdf.format(currTime); 
	// The size letter is checked XL first, then M, then L; with no flag set it stays empty.
	String eggSize = "";
	if(xlSelected){
		eggSize = "XL";		
	} else if(mediumSelected){
		eggSize = "M";				
	}else if(largeSelected){		 
		eggSize = "L";			 
	}
	disableAll();
	// The saved duration is the remaining time, stamped with now. A later startPreviouslyStopped
	// therefore measures elapsed time from this save, not from the first start.
	dbHelper.insertEggTimerData(minuteVal+":"+secondVal+","+timeStamp,  eggSize,eggTypeText.getText().toString());
	startSelected = true;
	cancelSelected = false;
	// Delay 0 makes the first tick run at once, so a display of 03:00 drops to 02:59 straight
	// away; the null check keeps a second Timer from being added.
	if(timer == null){
		timer = new Timer();
		timer.schedule(new UpdateTimeTask(), 0, 1000);
	}
	setEggTimerAlarm();
   
}

 /**
  * Builds an intent equal to the one in setEggTimerAlarm, with the same request code;
  * PendingIntent matching ignores extras but needs the same target and request code, so cancel
  * finds the alarm set there.
  */
 private void cancelEggTimerAlarm(){
	Intent intent = new Intent(EggTimerScreen.this, AlarmReceiver.class);
	intent.putExtra(IConstants.ALARM_TYPE, IConstants.EGG_TIMER_ALARM);
	intent.putExtra(IConstants.ALARM_ID, 0);
	PendingIntent pendingIntent = PendingIntent.getBroadcast(EggTimerScreen.this,
	IConstants.EGGTIMER_REQUEST_CODE, intent,
	PendingIntent.FLAG_UPDATE_CURRENT);
	alarmManager.cancel(pendingIntent);  
 	
 }
 
 /**
  * Fires an RTC_WAKEUP broadcast to AlarmReceiver minuteVal minutes and secondVal seconds from
  * now: 13:45 set at 10:00:00 fires at 10:13:45.
  */
 private void setEggTimerAlarm(){
	    Intent intent = new Intent(EggTimerScreen.this, AlarmReceiver.class);
		intent.putExtra(IConstants.ALARM_TYPE, IConstants.EGG_TIMER_ALARM);
		intent.putExtra(IConstants.ALARM_ID, 0);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(EggTimerScreen.this,
		IConstants.EGGTIMER_REQUEST_CODE, intent,
		PendingIntent.FLAG_UPDATE_CURRENT);
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.MINUTE, minuteVal);
		cal.add(Calendar.SECOND, secondVal);
		alarmManager.set(AlarmManager.RTC_WAKEUP,cal.getTimeInMillis(), pendingIntent);
		// ExtraWakeUpUtil is handed the same trigger time in milliseconds.
		ExtraWakeUpUtil.setExtraAdditionalWakeupAlarms(cal.getTimeInMillis(), this, alarmManager);
	 
 }

/**
 * Returns to start mode: flags flipped, ticks stopped and the saved egg timer record deleted, so a
 * later startPreviouslyStopped finds nothing to restore.
 */
private void resetValues(){
	startSelected = false;
	cancelSelected = true;
	if(timer != null){
		timer.cancel();
		timer = null;
	}
	dbHelper.deleteEggTimerAlarm();
}
	   
   /**
    * The pending alarm is cancelled first, then the local state and record are cleared, so no
    * alarm fires for a countdown that is gone.
    */
   private void cancelTimer(){
	   cancelEggTimerAlarm();
	   resetValues();
	   // After a normal countdown the user goes to the startup screen; when ringing, the sound is
	   // stopped and this screen closes.
	   if(!isAlarmStarted){
	   Intent intent = new Intent(EggTimerScreen.this,
				AlarmClockStartupActivity.class);
		startActivity(intent);
	   }else{
		   if(mediaPlayer != null && mediaPlayer.isPlaying()){
			   mediaPlayer.stop();
			   mediaPlayer.release();				   
			   mediaPlayer = null;
		   }
		   finish();
	   }
   }
   
   /**
    * Runs on the Timer's own thread, so it only changes the counters and hands the drawing to the
    * UI thread through uiRunnable.
    */
   private class UpdateTimeTask extends TimerTask {
		public void run() {
			// At 0:00 the ticks stop without a last redraw; ringing happens only when this
			// activity is opened with the ALARM_ACTION extra.
			if(minuteVal == 0 && secondVal == 0){
				timer.cancel();				
				return;
			}
			// Borrows from the minute when seconds run out: 1:00 becomes 0:59, while 0:05 becomes
			// 0:04.
			if(secondVal > 0){
				secondVal--;
			} else {
				secondVal = 59;
				if(minuteVal > 0){
					minuteVal--;
				} else {
					minuteVal = 59;
				}
			}
			runOnUiThread(uiRunnable);
			
		}
	}
   
   /**
    * Pads each field to two digits, so 5 shows as "05" and 13 as "13".
    */
   private void updateUI(){
	   if(minuteVal<10){
				minuteText.setText("0"+minuteVal);
			}
			else{
				minuteText.setText(""+minuteVal);
			}
			if(secondVal<10){
				secondsText.setText("0"+secondVal);
			}
			else{
				secondsText.setText(""+secondVal);
			}  
	   
   }

	private Runnable uiRunnable = new Runnable() {
		public void run() {
			updateUI();
		}
	};

		/**
		 * Each branch returns once handled; what the action button does depends on startSelected
		 * and cancelSelected.
		 */
		@Override
		public void onClick(View view) {
			handleHorizontalBarClickEvents(view);
			// Size clicks leave exactly one size flag true and refresh the preset time for the
			// current type.
			if(view == mediumImg){    			
				eggSizeRelative.setBackgroundResource(R.drawable.size_med);					
				mediumSelected = true;
				largeSelected = false;
				xlSelected = false;
				calculateAndSetTimerValue();
				return;
			}
	 
			if(view == xlImg){    			
				eggSizeRelative.setBackgroundResource(R.drawable.size_xl);					
				mediumSelected = false;
				largeSelected = false;
				xlSelected = true;
				calculateAndSetTimerValue();
				return;
			}
	 	
			if(view == largeImg){    			
				eggSizeRelative.setBackgroundResource(R.drawable.size_lage);					
				mediumSelected = false;
				largeSelected = true;
				xlSelected = false;
				calculateAndSetTimerValue();			
				return;
			}
			// The right arrow cycles SOFT, MEDIUM, HARD and back to SOFT; any other text is left
			// as is.
			if(view == rightarrow){  
				if(eggTypeText.getText().toString().equalsIgnoreCase("soft")){
					eggTypeText.setText("MEDIUM");
				}else if(eggTypeText.getText().toString().equalsIgnoreCase("medium")){
					eggTypeText.setText("HARD");
				}else if(eggTypeText.getText().toString().equalsIgnoreCase("hard")){
					eggTypeText.setText("SOFT");
				}
				calculateAndSetTimerValue();
				return;
			}	
			// The left arrow walks the same cycle backwards.
			if(view == leftarrow){   
				if(eggTypeText.getText().toString().equalsIgnoreCase("soft")){
					eggTypeText.setText("HARD");
				}else if(eggTypeText.getText().toString().equalsIgnoreCase("medium")){
					eggTypeText.setText("SOFT");
				}else if(eggTypeText.getText().toString().equalsIgnoreCase("hard")){
					eggTypeText.setText("MEDIUM");
				}
				calculateAndSetTimerValue();
				return;
			}	
			// A running countdown is cancelled; this check comes first and returns, so one click
			// never both cancels and starts.
			if(view == actionBtn && startSelected) {
				actionBtn.setImageResource(R.drawable.start_eggtimer);
				cancelTimer();				    			
				return;
			}
			if(view == actionBtn && cancelSelected) {
				setTimerValues();
				// A zero duration does nothing and leaves the button in start mode.
				if(setmin == 0 && setSeconds == 0){							
					return;		    				
				}
				String timeStamp;
				String dateFormat = "MM/dd/yyyy HH:mm:ss";		
				SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
				Date currTime = new Date();
				timeStamp = sdf.format(currTime); 	
				actionBtn.setImageResource(R.drawable.cancel_eggtimer);
			    
				
				// One insert for each size flag that is set, storing the zero-padded
				// minutes:seconds, the timestamp, the size letter and the type text; startTimer
				// then saves its own record as well.
				if(xlSelected){
					dbHelper.insertEggTimerData(getTimerValue()+","+timeStamp,"XL",eggTypeText.getText().toString());
				}  
				if(mediumSelected){
					dbHelper.insertEggTimerData(getTimerValue()+","+timeStamp,"M",eggTypeText.getText().toString());
				} 
				if(largeSelected){
					dbHelper.insertEggTimerData(getTimerValue()+","+timeStamp,"L",eggTypeText.getText().toString());
				} 
				rightarrow.setClickable(false);
				leftarrow.setClickable(false);
				xlImg.setClickable(false);
				mediumImg.setClickable(false);
				largeImg.setClickable(false);
				startTimer();
				return;
			}		
		}
		
		/**
		 * Looks up a fixed preset from egg type and size and writes it to the display: HARD with L
		 * gives 22:00 and MEDIUM with XL gives 13:45. A type or size outside the table leaves the
		 * display unchanged.
		 */
		private void calculateAndSetTimerValue(){			 
			String eggSize = "";
			if(mediumSelected){
				eggSize = "M";						
			}else if(largeSelected){		 
				eggSize = "L";			 
			}else if(xlSelected){
				eggSize = "XL";
			}
			if(eggTypeText.getText().toString().equalsIgnoreCase("soft") && eggSize.equalsIgnoreCase("M")){
				minuteText.setText("03");
				secondsText.setText("00");
			}
			if(eggTypeText.getText().toString().equalsIgnoreCase("soft") && eggSize.equalsIgnoreCase("L")){
				minuteText.setText("03");
				secondsText.setText("30");
			}
			if(eggTypeText.getText().toString().equalsIgnoreCase("soft") && eggSize.equalsIgnoreCase("XL")){
				minuteText.setText("04");
				secondsText.setText("00");
			}
			if(eggTypeText.getText().toString().equalsIgnoreCase("medium") && eggSize.equalsIgnoreCase("M")){
				minuteText.setText("11");
				secondsText.setText("00");
			}	
			if(eggTypeText.getText().toString().equalsIgnoreCase("medium") && eggSize.equalsIgnoreCase("L")){
				minuteText.setText("13");
				secondsText.setText("00");
			}
			if(eggTypeText.getText().toString().equalsIgnoreCase("medium") && eggSize.equalsIgnoreCase("XL")){
				minuteText.setText("13");
				secondsText.setText("45");
			}
			if(eggTypeText.getText().toString().equalsIgnoreCase("hard") && eggSize.equalsIgnoreCase("M")){
				minuteText.setText("18");
				secondsText.setText("00");
			}
			if(eggTypeText.getText().toString().equalsIgnoreCase("hard") && eggSize.equalsIgnoreCase("L")){
				minuteText.setText("22");
				secondsText.setText("00");
			}
			if(eggTypeText.getText().toString().equalsIgnoreCase("hard") && eggSize.equalsIgnoreCase("XL")){
				minuteText.setText("23");
				secondsText.setText("00");
			}
		}
		/**
		 * Volume key releases are swallowed to match onKeyDown, which consumes their presses.
		 */
		@Override
	    public boolean onKeyUp(int keyCode, KeyEvent event) {
	        if ((keyCode == KeyEvent.KEYCODE_VOLUME_UP) || (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)) {
	            return true;
	        }
	        return super.onKeyUp(keyCode, event);
	    }

	    /**
	     * This function does the following actions<br>
	     * 
	     * 1.If the key pressed is back button it will move the task to back.<br>
	     * 2.We are disabling the pressing of volume up/down keys<br>
	     */
	    @Override
	    public boolean onKeyDown(int keyCode, KeyEvent event) {
	      
	        boolean result = true;
	        if ((keyCode == KeyEvent.KEYCODE_VOLUME_UP) || (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)) {
	            return true;
	        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
	            moveTaskToBack(true);
	        }
	        // After a back press the task has already been moved to the background, and the key
	        // still goes on to the default handling.
	        result = super.onKeyDown(keyCode, event);
	        
	        return result;
	    }
	    
	    /**
	     * Joins the displayed minutes and seconds as mm:ss, padding single digits: texts "3" and
	     * "5" give "03:05", and values of 10 or more are kept as shown.
	     */
	    private String getTimerValue(){
	    	 String min = minuteText.getText().toString();
	    	 String second = secondsText.getText().toString();	    	
	    	 if(Integer.parseInt(min) < 10) {
	    		 min = "0"+Integer.parseInt(min);	    		
	    	 }
	    	 if(Integer.parseInt(second) < 10) {
	    		 second = "0"+Integer.parseInt(second);		    		
		    } 
	    	 return min+":"+second;
	    }
	    

		/**
		 * Of the ad view callbacks, only a received ad is logged; failures, clicks and screen
		 * changes need no handling here.
		 */
		@Override
		public void onDismissAdScreen(IMAdView arg0) {
		}

		@Override
		public void onShowAdScreen(IMAdView arg0) {
		}

		@Override
		public void onAdRequestCompleted(IMAdView arg0) {
			Log.i("InMobi Ad","InMobi Ad recieved");
		}

		@Override
		public void onAdRequestFailed(IMAdView arg0, IMAdRequest.ErrorCode arg1) {
			
		}



		@Override
		public void getDisplayAdResponseFailed(String arg0) {
		}

/**
 * May arrive off the UI thread, so the view is stored and the banner change is posted to mHandler.
 */
@Override
public void getDisplayAdResponse(View view) {
	tapjoyView = view;
    update_display_ad = true;
    mHandler.post(mUpdateResults);
}

final Runnable mUpdateResults = new Runnable() {
    public void run() {
    	updateTapJoyAds();
    }
};

/**
 * Clearing the flag makes a repeated post with no new response do nothing.
 */
private void updateTapJoyAds(){
	if(update_display_ad){
    	addBannerRelative.removeAllViews();
    	Log.i("Tapjoy advertisement", "Tapjoy advertisement received");
    	addBannerRelative.addView(tapjoyView);  
    	update_display_ad = false;
    }
}


/**
 * RandomUtil picks the source of the banner: 1 to 6 each map to one loader, 7 adds nothing, and
 * any other value falls back to the first loader. The loader for 6 only logs, so it adds nothing
 * either.
 */
private void showRandomAdvertisement(){
		 int randomAdConstant = RandomUtil.getRandomAdvertiseConstant();		
		 switch (randomAdConstant) {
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
		         break;		 
		    default:
		    	showAdmobAdvertisement();
		         break;
		} 
	}

	/**
	 * The banner is 320 by 50 density-independent pixels; adding 0.5 before the cast rounds, so
	 * density 1.5 gives 480 by 75 pixels.
	 */
	private void showAdmobAdvertisement(){
	    	Log.i("Admob Chosen", "Admob Chosen"); 
	    	adView = new AdView(this, AdSize.BANNER, getString(R.string.admobpublisherID));	   
	        float density = getResources().getDisplayMetrics().density;
			int adWidth = (int) ((320 * density) + 0.5f);
			int adHeight = (int) ((50 * density) + 0.5f);       
	    	RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					adWidth, adHeight);	
			lp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);	
			// Emptying the container first keeps a single banner view in it.
			addBannerRelative.removeAllViews();
			addBannerRelative.addView(adView);
			adView.setLayoutParams(lp);   
			adView.loadAd(new AdRequest()); 	   			
	    }
	    
	    private void showInnerActiveAdvertisement(){
	    	Log.i("Inneractive Chosen", "Inneractive Chosen");
	    	iaAdView = InneractiveAdComponent.getAdView(this, getString(R.string.inneractiveAPPID),
	    			(byte) 0, 60, null);
	        // Same 320 by 50 sizing and rounding as showAdmobAdvertisement.
	        float density = getResources().getDisplayMetrics().density;
			int adWidth = (int) ((320 * density) + 0.5f);
			int adHeight = (int) ((50 * density) + 0.5f);       
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					adWidth, adHeight);
			lp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
			// Registers this activity for the view's receive, failure and click callbacks.
			iaAdView.setListener(this);
			addBannerRelative.removeAllViews();
	    	iaAdView.setLayoutParams(lp);
			addBannerRelative.addView(iaAdView);
	    }
	    
	    private void showMobgoldAdvertisements(){
	    	Log.i("Mobgold Chosen", "Mobgold chosen");
	    	float density = getResources().getDisplayMetrics().density;
			int adWidth = (int) ((320 * density) + 0.5f);
			int adHeight = (int) ((50 * density) + 0.5f);       
	    	RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					adWidth, adHeight);	
			lp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
			MobRequest mobRequest = new MobRequest(this);
			mobRequest.setClickable(true);
			mobRequest.setLayoutParams(lp);
			addBannerRelative.removeAllViews();
			addBannerRelative.addView(mobRequest);
	    }
	    
	    private void showTapjoyAdvertisement(){
	    	Log.i("Tapjoy Chosen", "Tapjoy Chosen");
	    	// This source adds no view here; its view arrives later through getDisplayAdResponse.
	    	TapjoyConnect.requestTapjoyConnect(getApplicationContext(), getString(R.string.tapjoyAPPID),
					  getString(R.string.tapjoyAPPSECRET));
	    	TapjoyConnect tapJoyManager = TapjoyConnect.getTapjoyConnectInstance();
			tapJoyManager.getDisplayAd(this);					
	    }
	    
	    private void showInmobiAdvertisement(){
	    	Log.i("Inmobi Chosen", "Inmobi Chosen");
	    	imAdView = new IMAdView(this, 15, getString(R.string.inmobiAPPID));
	    	float density = getResources().getDisplayMetrics().density;
			int adWidth = (int) ((320 * density) + 0.5f);
			int adHeight = (int) ((50 * density) + 0.5f);       
	    	RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					adWidth, adHeight);
			lp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
			imAdView.setRefreshInterval(60);
			imAdView.setLayoutParams(lp);
			IMAdRequest adRequest = new IMAdRequest();
			adRequest.setTestMode(true);
			imAdView.setIMAdListener(this);
			adRequest.setUDIDHashingAllowed(false);
			imAdView.setIMAdRequest(adRequest);						
			addBannerRelative.removeAllViews();
			addBannerRelative.addView(imAdView);
	    }  
	    
	    /**
	     * Only logs, so choosing this case leaves the banner container as laid out.
	     */
	    private void showMaAdvertisementAdvertisement(){
	    	Log.i("Maadvertisement Chosen", "Maadvertisement Chosen");
	    }
	    
	    @Override
		public void onDestroy(){
		    super.onDestroy();
		    // Backgrounds lose their callbacks and views are detached, so the drawables no longer
		    // point back at the views; any error during this is ignored.
		    try {
			    unbindDrawables(findViewById(R.id.backgroundRelative));
			    System.gc();
			} catch(Exception e) {
				/*
				 * We are just ignoring any exceptions which might occour
				 */
			} 	    
		}
		    
		/**
		 * Walks the tree depth-first, clearing each background's callback and emptying each group
		 * after its children are handled.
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

		@Override
		public void inneractiveOnReceiveAd(InneractiveAdView adInterface) {
			Log.i("InnerActive Ad", "InnerActive Ad recieved");
		}

		@Override
		public void inneractiveOnFailedToReceiveAd(InneractiveAdView adInterface) {
			
		}

		@Override
		public void inneractiveOnClickAd(InneractiveAdView adInterface) {
						
		}

		/**
		 * increaseBy lives in this single Runnable instance and starts at 0. Every two seconds it
		 * rises a tenth, setting (0.1, 0.2), then (0.2, 0.3), and so on until both sides are full.
		 */
		private Runnable increaseVolume = new Runnable() {
			// Float steps of 0.1f can drift a little, which Math.min below absorbs, so neither
			// side goes past 1.0.
			private float increaseBy;

			public void run() {
				while (increaseBy < 1.0f) {
				try {
					// An interruption is ignored, so the two-second wait just ends early and the
					// step still happens.
					Thread.sleep(2 * 1000);
				} catch (InterruptedException e) {

				}
				increaseBy = increaseBy + 0.1f;
				// Runs on a background thread. onStop and cancelTimer clear mediaPlayer when they
				// release it, which ends the rise.
				if (mediaPlayer == null)
					return;
				// The right side leads by a tenth and both are capped at 1.0: at increaseBy 0.9 it
				// sets 0.9 and 1.0.
				mediaPlayer.setVolume(Math.min(increaseBy, 1.0f), Math.min(increaseBy + 0.1f, 1.0f));
				}
			}
		};

		@Override
		public void inneractiveOnReceiveDefaultAd(InneractiveAdView arg0) {
			
		}

		
}
