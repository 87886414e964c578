/*
 * Runs the egg timer screen in one of two modes, chosen by whether the launching intent carries
 * the alarm action extra. In alarm mode, detectAlarm stops the timer service, deletes the stored
 * timer and loops a tone at maximum music volume. The tone plays until the action button's cancel
 * path restores the saved volume and closes the screen, and a phone state listener pauses and
 * resumes it around calls. Otherwise the screen reads the stored timer record, subtracts the time
 * elapsed since its timestamp, and saves the remaining time again if any is left. onCreate must
 * build the views, the wake lock and the service intent before detectAlarm and onResume use them.
 */
package com.welrifen.free;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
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
import com.welrifen.free.services.EggTimerService;
import com.welrifen.free.util.AlarmAlertWakeLockUtil;
import com.welrifen.free.util.DBHelper;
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

/**
 * The activity implements the Tapjoy, InMobi and Inneractive listener interfaces so that it
 * receives their ad callbacks itself.
 */
public class CancelEggTimerScreen extends Activity implements View.OnClickListener , TapjoyDisplayAdNotifier, IMAdListener, InneractiveAdEventsListener{
	
	
	//========== instance variables ==========
	private RelativeLayout backgroundRelative = null;
	/**
	 * Both text views hold two-digit values; updateUI writes them, and setTimerValues and
	 * getTimerValue parse them back.
	 */
	private TextView secondsText = null;
	private TextView minuteText = null;
	private ImageView rightarrow = null;
	private ImageView leftarrow = null;
	private RelativeLayout eggSizeRelative = null;
	private ImageView actionBtn = null;
	private ImageView xlImg = null;
	private ImageView largeImg = null;
	private ImageView mediumImg = null;
	private DBHelper dbHelper = null;
	private Timer timer  = null;
	private Intent eggTimerService = null;
	/**
	 * startSelected and cancelSelected move as a pair: startTimer sets them to true and false, and
	 * cancelTimer reverses them.
	 */
	private boolean startSelected = false;
	private boolean cancelSelected = true;
	/**
	 * setmin and setSeconds hold the duration that startTimer saves; they come from the remaining
	 * time in startPreviouslyStopped or from the text views in setTimerValues.
	 */
	private int setmin = 0;
	private int setSeconds = 0;
	/**
	 * minuteVal and secondVal are the values updateUI shows.
	 */
	private int minuteVal = 0;
	private int secondVal = 0;
	/**
	 * Only mediumSelected starts true, and calculateAndSetTimerValue checks medium first while
	 * startTimer checks XL first; with these starting values both resolve to "M".
	 */
	private boolean mediumSelected = true;
	private boolean largeSelected = false;
	private boolean xlSelected = false;
	/**
	 * Set in onCreate when the intent has the ALARM_ACTION extra; it switches the back key, the
	 * cancel path and whether a sound plays.
	 */
	private boolean isAlarmStarted = false;
	private TextView eggTypeText = null;
	private AudioManager audioManager = null;
	private float actualVolume;
	private float maxVolume;
	private MediaPlayer mediaPlayer = null;
	/**
	 * Created in initializeElements, acquired in onResume and released in onPause, so acquire and
	 * release stay paired.
	 */
	private PowerManager.WakeLock wl = null;
	/**
	 * Bound to the thread that constructs the activity, so runnables posted to it can touch views;
	 * Tapjoy results go through it.
	 */
	final Handler mHandler = new Handler();
	private AlarmGeneralSettingsData settings = null;
	private boolean isCallActive = false;
	private RelativeLayout horizontalBarLayout = null;
	private ImageView  transp1 = null;
	private ImageView transp2 = null;
	private ImageView transp3	= null;
	private ImageView transp4 = null;
	private ImageView transp5 = null;
	private ImageView transp6 = null;
	/**
	 * The music volume read just before detectAlarm raises it to maximum; cancelTimer or onDestroy
	 * writes it back.
	 */
	private int currentMediaVolume = 0;
	
	
	
	//=========== ads variables =============

    private RelativeLayout addBannerRelative = null;
    private AdView adView = null;
    private View tapjoyView = null;
    private IMAdView imAdView  = null;
    private InneractiveAdView iaAdView = null;
    /**
     * Set when a Tapjoy view arrives and cleared once that view is added, so each response is
     * added only once.
     */
    private boolean update_display_ad;
    private InneractiveAdView iaFSAdView = null;
	// ===========================================
    private  TelephonyManager mTelephonyManager  = null; 
	 
	 
	// pauses the alarm sound during a call and resumes it afterwards
	private void setInCallBehaviour() {
		
		if(isCallActive)
		{
				// mediaPlayer is null outside alarm mode and after cancel or destroy, so call
				// state changes then have no effect.
				if(mediaPlayer != null && mediaPlayer.isPlaying())
				mediaPlayer.pause();
		}
		else
		{
				// Checking isPlaying keeps repeated idle events from restarting a tone that is
				// already playing.
				if(mediaPlayer != null && !mediaPlayer.isPlaying())		
				mediaPlayer.start();
		}
		
		
	}

	
	 private PhoneStateListener mPhoneStateListener = new PhoneStateListener() {
		    @Override
		    public void onCallStateChanged(int state, String incomingNumber) {
		        // The manager is assigned just before listen is called in onCreate, so this guard
		        // only blocks callbacks that arrive before that assignment.
		        if( mTelephonyManager != null ){
		            switch (state) {
		            case TelephonyManager.CALL_STATE_IDLE:
		                Log.i("message", "set call active false");
		                isCallActive = false;
		                setInCallBehaviour();
		                break;

		            // Off-hook and ringing both count as active, so the tone stays paused from the
		            // first ring until the call returns to idle.
		            case TelephonyManager.CALL_STATE_OFFHOOK:
		                isCallActive = true;
		                setInCallBehaviour();
		                break;

		            case TelephonyManager.CALL_STATE_RINGING:
		                isCallActive = true;
		                setInCallBehaviour();
		                break;
		            }
		        }
		    }
		};

	
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.eggtimer);
		mTelephonyManager = (TelephonyManager) getSystemService( TELEPHONY_SERVICE );
		// This registration is undone with LISTEN_NONE in onDestroy.
		mTelephonyManager.listen( mPhoneStateListener   , PhoneStateListener.LISTEN_CALL_STATE );
		 // Called directly with null so the portrait lock is applied at startup and not only on a
		 // later configuration change.
		 onConfigurationChanged(null);
		dbHelper = new DBHelper(this);
		settings = dbHelper.getGeneralSettings();
		setFlags();
		// Only the presence of the extra is tested; its value is not used.
		if(getIntent().getExtras() != null && getIntent().getExtras().getString(IConstants.ALARM_ACTION) != null)
		isAlarmStarted = true;
		// initializeElements must run before disableAll and detectAlarm, because they use the
		// views and the eggTimerService intent it creates.
		initializeElements();
		disableAll();
		try {
			// Any failure left after the fallback to the bundled tone is swallowed, leaving the
			// screen up without sound.
			detectAlarm();
		} catch (Exception e) {
		}
	
	}
	
	
	 // show the screen over the lock screen and keep it on
  	private void setFlags() {
  		final Window window = getWindow();
  		window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
  		 window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
  		window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
  	}
  	
  	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		this.setRequestedOrientation(OrientationsUtil.getPortraitOrientation());
	}


	@Override
	protected void onResume() {
		super.onResume();
		// wl is created in initializeElements during onCreate, which runs before onResume, so it
		// is not null here.
		wl.acquire();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		wl.release();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	public void onBackPressed() {
		// While the alarm rings, back is swallowed, so only the action button's cancel path can
		// silence and close the screen.
		if(!isAlarmStarted)
		{
			finish();
		}
	}
	
	//========= detecting alarm ============
	private void detectAlarm() throws Exception
	{
		audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
		if(isAlarmStarted)
		{
			
			// Relies on eggTimerService having been built in initializeElements; without that the
			// call would get a null intent.
			stopService(eggTimerService);
			// Deleting the stored record means a later non-alarm opening finds nothing and shows
			// the start image with 00:00.
			dbHelper.deleteEggTimerAlarm();
			actualVolume = audioManager
					.getStreamVolume(AudioManager.STREAM_MUSIC);
			maxVolume = audioManager
					.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

			disableAll();
			setAlarmSound();
			// A rooster that MediaPlayer.create could not load (it gives null) falls back to the
			// bundled alarm tone.
			if(mediaPlayer == null)
				mediaPlayer = MediaPlayer.create(this, R.raw.traditional_alarm_clock);
		    mediaPlayer.setLooping(true);
		    // The volume is saved before the next line raises it to maximum, so the cancel path
		    // can restore the user's level.
		    currentMediaVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		    // The volume keys would map to the music stream, but onKeyDown and onKeyUp consume
		    // them while this screen has focus.
		    setVolumeControlStream(AudioManager.STREAM_MUSIC);
		    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
			mediaPlayer.start();			
		}
		
	}

	
	private void disableAll() {

		// After this only the action button stays clickable, and it is the only view onClick
		// reacts to.
		rightarrow.setClickable(false);
		leftarrow.setClickable(false);
		xlImg.setClickable(false);
		largeImg.setClickable(false);
		mediumImg.setClickable(false);
	}
	
	private void setAlarmSound() throws Exception{
		mediaPlayer = MediaPlayer.create(this, R.raw.rooster);
	}
			
	
	// ============= initializing elements =====================
	private void initializeElements() {

        addBannerRelative = (RelativeLayout)findViewById(R.id.addbanner);
        showRandomAdvertisement();
    	PowerManager pm = (PowerManager)getSystemService(Context.POWER_SERVICE);
    	// The wake lock must be created here, since onResume acquires it right after onCreate.
    	wl = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "DoNotDimScreen");
    	horizontalBarLayout = (RelativeLayout)findViewById(R.id.relativebar); 
    	horizontalBarLayout.setBackgroundResource(R.drawable.hbar5);
		transp1 = (ImageView)findViewById(R.id.transp1);
		transp2 = (ImageView)findViewById(R.id.transp2);
		transp3 = (ImageView)findViewById(R.id.transp3);
		transp4 = (ImageView)findViewById(R.id.transp4);
		transp5 = (ImageView)findViewById(R.id.transp5);
		transp6 = (ImageView)findViewById(R.id.transp6);
	
		transp1.setOnClickListener(this);
		transp2.setOnClickListener(this);
		transp3.setOnClickListener(this);
		transp4.setOnClickListener(this);
		transp5.setOnClickListener(this);
		transp6.setOnClickListener(this);
		backgroundRelative = (RelativeLayout)findViewById(R.id.backgroundRelative);
		secondsText = (TextView)findViewById(R.id.secondsText_eggtimer);
		minuteText = (TextView)findViewById(R.id.minuteText_eggtimer);
		eggTypeText = (TextView)findViewById(R.id.eggTypeText);
		
		rightarrow = (ImageView)findViewById(R.id.right_arrow);
		leftarrow = (ImageView)findViewById(R.id.left_arrow);
		xlImg = (ImageView)findViewById(R.id.xlSize);
		largeImg = (ImageView)findViewById(R.id.largeSize);
		mediumImg = (ImageView)findViewById(R.id.mediumSize);
		eggSizeRelative = (RelativeLayout)findViewById(R.id.eggSizeRelative);
		actionBtn = (ImageView)findViewById(R.id.actionBtn_eggtimer);
		
		rightarrow.setOnClickListener(this);
		leftarrow.setOnClickListener(this);
		actionBtn.setOnClickListener(this);
		xlImg.setOnClickListener(this);
		mediumImg.setOnClickListener(this);
		largeImg.setOnClickListener(this);
		// Cancel is the default image; startPreviouslyStopped switches it to the start image when
		// no timer is stored.
		actionBtn.setImageResource(R.drawable.cancel_eggtimer);
		minuteText.setText("00");
		secondsText.setText("00");
		ThemeUtil.setTheme(backgroundRelative, dbHelper.getGeneralSettings());
		
		timer = new Timer();
		eggTimerService = new Intent(this,EggTimerService.class);
		// In alarm mode the stored record is about to be deleted by detectAlarm, so restoring it
		// is skipped.
		if(!isAlarmStarted)
		startPreviouslyStopped();
		int level = settings.getBrightnessLevel();
		// The stored level is a percentage turned into a window brightness fraction; for example,
		// 75 becomes 0.75.
		setBrightnessLevel((float)level/100);
	
	}
	
	
	private void setBrightnessLevel(float level)
	{
		try {
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			// Any failure here is swallowed and leaves the window's default brightness in place.
			lp.screenBrightness = level ;
			getWindow().setAttributes(lp);
		} catch (Exception e) {
		}
	}
	
	
	private void setTheme() {
		String theme = dbHelper.getGeneralSettings().getBackgroundTheme();
		// Names are matched case-insensitively against "Theme 1" through "Theme 7"; any other name
		// leaves the background unchanged.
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
	
	
	private void startPreviouslyStopped() {
		// getPreviousValues gives null only when no timer record is stored.
		if(getPreviousValues() == null)
		{
			minuteVal = 0;
			secondVal = 0;
			actionBtn.setImageResource(R.drawable.start_eggtimer);
		}
			
		else
		{
			
			String data = dbHelper.getEggTimerAlarm();
			// Records are read as fields split on commas: duration at [0], start timestamp at [1],
			// egg type at [2] and size at [3].
			String eggSize = data.split(",")[3];
			String eggType = data.split(",")[2];
			eggTypeText.setText(eggType);
			if(eggSize.equalsIgnoreCase("M"))
				eggSizeRelative.setBackgroundResource(R.drawable.size_med);
			else if(eggSize.equalsIgnoreCase("L"))
				eggSizeRelative.setBackgroundResource(R.drawable.size_lage);
			else if(eggSize.equalsIgnoreCase("XL"))
				eggSizeRelative.setBackgroundResource(R.drawable.size_xl);
			
			Calendar calendar = Calendar.getInstance();
			// get the stored start time
			String timerTime = dbHelper.getEggTimerAlarm().split(",")[1];
			// The stored timestamp is "MM/dd/yyyy HH:mm:ss". After the space, the time part split
			// on ':' gives hours at [0], minutes at [1] and seconds at [2]. This must match the
			// format written in startTimer.
			int hours = Integer.parseInt(timerTime.split(" ")[1].split(":")[0]);
			int min = Integer.parseInt(timerTime.split(" ")[1].split(":")[1]);
			int secs = Integer.parseInt(timerTime.split(" ")[1].split(":")[2]);
			String[] values = getPreviousValues().split(":");
			minuteVal = Integer.parseInt(values[0]);
			secondVal = Integer.parseInt(values[1]);
			// Only the time of day is compared, not the date, so the elapsed time is counted
			// modulo 24 hours.
			int hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);
			int minuteOfHour = calendar.get(Calendar.MINUTE);
			int secondOfMinute = calendar.get(Calendar.SECOND);
			// time elapsed since the timer was stored
			String diff = getDifference(hourOfDay,hours, minuteOfHour,min,secondOfMinute,secs);
			int gotHour = Integer.parseInt(diff.split(":")[0]);
			int gotMinutes = Integer.parseInt(diff.split(":")[1]);
			int gotSeconds = Integer.parseInt(diff.split(":")[2]);
			//calculating the remaining value
			String remaining = getDifference(0, gotHour,minuteVal ,gotMinutes  ,secondVal,gotSeconds );
			setmin = Integer.parseInt(remaining.split(":")[1]);
			setSeconds= Integer.parseInt(remaining.split(":")[2]);
			// The timer only resumes when some time is left. A result of 0:0, or a time already
			// up that wrapped to a nonzero hour, leaves the cancel image set in initializeElements.
			if(remaining.startsWith("0:") && (setmin!=0 || setSeconds != 0))
			{
				actionBtn.setImageResource(R.drawable.cancel_eggtimer); 
				// startTimer saves the remaining time with a fresh timestamp, so the next opening
				// measures elapsed time from this moment.
				startTimer();	
			}	
		}
		// This shows the remaining time if the timer resumed; otherwise it shows the stored
		// duration, or 00:00 when nothing was stored.
		updateUI();
	}


	/**
	 * Returns time of day A minus time of day B as "h:m:s" without zero padding, borrowing a
	 * minute or an hour as needed and wrapping through midnight. For example, 10:05:10 minus
	 * 09:58:30 returns "0:6:40".
	 */
	public String getDifference(int hourA, int hourB, int minA, int minB,int secA,int secB){
		 int diffHour = 0 ,  diffMin = 0,  diffSec = 0;      
		
		 // Borrowing a minute: when minA is 0 it becomes 59 and the borrow passes to the hour,
		 // which wraps from 0 to 23.
		 if(secA < secB)    
		 {                        
		  diffSec = (secA + 60) - secB;        
		  if(minA == 0)        
		  {
		  minA = 59;        
		  if(hourA == 0) hourA = 23;
		  else hourA--;
		  }
		  else         
		  minA--;    
		 }         
		 else{
		  diffSec  = secA - secB;    
		 }      

		// Borrowing an hour for the minutes, with hour 0 wrapping to 23.
		if(minA < minB){        
			 diffMin = (minA + 60) - minB;        
			  
			 if(hourA == 0) hourA = 23;        
			 else        
			  hourA--;         
			   } else         
			  {   
				    diffMin = minA - minB;        
			  }  

		// Adding 24 keeps the hour difference in the range 0 to 23 when A's hour is smaller.
		if(hourA<hourB)        
				  diffHour = (hourA+24) - hourB;        
		else        
				  diffHour = hourA - hourB;    
		
		
	return diffHour + ":" + diffMin + ":" + diffSec;
	}
	
	
	private String getPreviousValues()
	{
		String eggTimerData = dbHelper.getEggTimerAlarm();
		String previousValue;
		if (eggTimerData == null)
			previousValue = null;
		else
		{
			String values[] = eggTimerData.split(",");
			// Takes the "m:s" field at the start of the record; for example, "3:30,..." yields
			// "3:30".
			String timerVals[] = values[0].split(":");
			previousValue = timerVals[0] + ":" + timerVals[1];
		}
		return previousValue;
		
	}
	private void setTimerValues() {
		// parseInt throws NumberFormatException if either text is not a plain number; after
		// initializeElements both read "00".
		setSeconds = Integer.parseInt(secondsText.getText().toString());
		setmin = Integer.parseInt(minuteText.getText().toString());
	}

	
	private void startTimer() {
		minuteVal = setmin;
		secondVal = setSeconds;
		// saving time
		SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
		String currDate = dateFormat.format(new Date());
		String eggSize = "";
		// The egg type comes from eggTypeText, which startPreviouslyStopped fills from the stored
		// record, so a resumed timer keeps its type.
		if(xlSelected)
			eggSize = "XL";
		else if(mediumSelected)
			eggSize = "M";
		else if(largeSelected)
			eggSize = "L";
		// Writes "m:s,timestamp" with the size and type passed separately. With 3 min 30 s this
		// starts "3:30,". The parsing in startPreviouslyStopped and getPreviousValues depends on
		// this layout.
		dbHelper.insertEggTimerData(minuteVal + ":" + secondVal + "," + currDate, eggSize,eggTypeText.getText().toString());
		startSelected = true;
	cancelSelected = false;
	}
	
	private void cancelTimer() {
		startSelected = false;
		cancelSelected = true;
		// The service is stopped in both modes before the screen either moves on or closes.
		stopService(eggTimerService);
		if(!isAlarmStarted)
		{
			// Outside alarm mode the startup activity opens and this screen is left on the back
			// stack rather than finished.
			Intent intent = new Intent(this, AlarmClockStartupActivity.class);
			startActivity(intent);
		}
		else
		{
			if(mediaPlayer != null)
			{
			mediaPlayer .release();
			// Setting the field to null stops onDestroy from releasing the player a second time
			// and from restoring the volume again.
			mediaPlayer = null;
			
			}
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentMediaVolume, 0);	
			AlarmAlertWakeLockUtil.releaseCpuLock();
			cancelNotification(IConstants.EGGTIMER_ALARM_NOTIFY_ID);
			finish();	
		}
		
	}
	
	
	private void cancelNotification(int notifID) {
		NotificationManager mNotificationManager =
		    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		
		mNotificationManager.cancel(notifID);
	}
	
	private void updateUI()
	{
		// Pads single digits, so 5 shows as "05" while 12 shows as is.
		if(minuteVal < 10 )
			minuteText.setText("0" + minuteVal);
		else
			minuteText.setText(String.valueOf(minuteVal));
		
		if(secondVal < 10)
			secondsText.setText("0" +secondVal);
		else
			secondsText.setText(String.valueOf(secondVal));

	}

	
	/**
	 * updateUI touches views, so this runnable must be run on the UI thread, for example through
	 * mHandler.
	 */
	private Runnable uiRunnable = new Runnable() {
	    public void run() {

	    	updateUI();
	    }
	};

	public void onClick(View v) {
		// The arrows, size images and transparent overlays also send their clicks here but are
		// ignored; only the action button cancels.
		if(v == actionBtn)
		{
			cancelTimer();
		}
	}
	
	
	/**
	 * Looks up a preset time from the egg type and size; for example, "hard" with L sets 22:00.
	 * Type matching ignores case, and a combination with no match leaves both texts unchanged.
	 */
	private void calculateAndSetTimerValue() {
		String eggSize = "";
		if(mediumSelected)
			eggSize = "M";
		else if(largeSelected)
			eggSize  ="L";
		else if(xlSelected)
			eggSize = "XL";
		
		if(eggTypeText.getText().toString().equalsIgnoreCase("soft") && eggSize.equalsIgnoreCase("M"))
		{
			minuteText.setText("03");
			secondsText.setText("00");
		}
		if(eggTypeText.getText().toString().equalsIgnoreCase("soft") && eggSize.equalsIgnoreCase("L"))
		{
			minuteText.setText("03");
			secondsText.setText("30");
		}
		if(eggTypeText.getText().toString().equalsIgnoreCase("soft") && eggSize.equalsIgnoreCase("XL"))
		{
			minuteText.setText("04");
			secondsText.setText("00");
		}
		if(eggTypeText.getText().toString().equalsIgnoreCase("medium") && eggSize.equalsIgnoreCase("M"))
		{
			minuteText.setText("11");
			secondsText.setText("00");
		}	
		if(eggTypeText.getText().toString().equalsIgnoreCase("medium") && eggSize.equalsIgnoreCase("L"))
		{
			minuteText.setText("13");
			secondsText.setText("00");
		}
		if(eggTypeText.getText().toString().equalsIgnoreCase("medium") && eggSize.equalsIgnoreCase("XL"))
		{
			minuteText.setText("13");
			secondsText.setText("45");
		}
		if(eggTypeText.getText().toString().equalsIgnoreCase("hard") && eggSize.equalsIgnoreCase("M"))
		{
			minuteText.setText("18");
			secondsText.setText("00");
		}
		if(eggTypeText.getText().toString().equalsIgnoreCase("hard") && eggSize.equalsIgnoreCase("L"))
		{
			minuteText.setText("22");
			secondsText.setText("00");
		}
		if(eggTypeText.getText().toString().equalsIgnoreCase("hard") && eggSize.equalsIgnoreCase("XL"))
		{
			minuteText.setText("23");
			secondsText.setText("00");
		}
				
	}
	
	
	
	private String getTimerValue() {
		
		String min = minuteText.getText().toString();
		String second = secondsText.getText().toString();
		
		// Re-pads each part through parseInt, so "7" becomes "07" and "12" is kept; text that is
		// not numeric throws.
		if(Integer.parseInt(min) < 10)
			min = "0"+Integer.parseInt(min);
		if(Integer.parseInt(second) < 10)
			second = "0"+Integer.parseInt(second);
		
		return min + ":" + second;
		
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Consuming both volume keys keeps the stream at the maximum that detectAlarm set.
		if ((keyCode == KeyEvent.KEYCODE_VOLUME_UP) || (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)) {
        // volume keys are ignored
			return true;
    }
	
		return super.onKeyUp(keyCode, event);
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_VOLUME_UP) || (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)) {
        // volume keys are ignored
			return true;
    }
	
		return super.onKeyDown(keyCode, event);
	}

	
	//========= tapjoy advertisement ==========
	
	@Override
	public void getDisplayAdResponse(View view) {
		 // handle the Ad data
		tapjoyView = view;
		// This callback can arrive off the UI thread, so the view is only stored here and is added
		// by mUpdateResults on mHandler.
		update_display_ad = true;
		mHandler.post(mUpdateResults);
	}

	@Override
	public void getDisplayAdResponseFailed(String error) {
		
	}
	
	final Runnable mUpdateResults = new Runnable() {
        public void run() {
        	updateTapJoyAds();
        }
    };
    
	 private void updateTapJoyAds()
    {
    	 if(update_display_ad)
    	 {
        	 // Whatever banner is already in place is replaced by the Tapjoy view.
        	 addBannerRelative.removeAllViews();
        	 Log.i("Tapjoy advertisement","Tapjoy advertisement received");
             addBannerRelative.addView(tapjoyView);
             update_display_ad = false;
    	 }
    }
    

	private void showRandomAdvertisement() {
		
		// Values 1 to 6 each select one provider, 7 shows no banner, and any other value falls
		// back to AdMob.
		int choice = RandomUtil.getRandomAdvertiseConstant();

		switch (choice) {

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
	//====================ADMOB ADVERTISEMENT SETTINGS ====================
		
		
		private void showAdmobAdvertisement() {
			Log.i("Admob Chosen","Admob Chosen");
			adView =  new AdView(this,AdSize.BANNER,getString(R.string.admobpublisherID));
			int width = 320;
			int height = 50;
			final float scale = getResources().getDisplayMetrics().density;
		    // Converts the 320 x 50 dp banner size to pixels, rounding to nearest; at density 1.5
		    // it is 480 x 75.
		    int width_pixels = (int) (width * scale + 0.5f);
		    int height_pixels = (int) (height * scale + 0.5f);
		    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width_pixels, height_pixels); 
		    params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
			addBannerRelative.removeAllViews();
			addBannerRelative.addView(adView);
				                  
			adView.setLayoutParams(params);
			adView.loadAd(new AdRequest());
			 	
		}
		
		
		
		//======================INNERACTIVE ADVERTISEMENT SETTINGS ========================
		
		private void showInnerActiveAdvertisement() {
			Log.i("Inneractive Chosen", "Inneractive Chosen");
			byte adType = 0;
			 int refreshInterval = 60; 
			 String iaAppId = getString(R.string.inneractiveAPPID);
			 iaAdView =  InneractiveAdComponent.getAdView(this, iaAppId, adType, refreshInterval, null);
			 final float scale = getResources().getDisplayMetrics().density;
	         int width_pixels = (int) (320 * scale + 0.5f);
	         int height_pixels = (int) (50 * scale + 0.5f);
	         RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width_pixels, height_pixels); 
	         params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
	        

			iaAdView.setListener(this);
			addBannerRelative.removeAllViews();
			iaAdView.setLayoutParams(params);
			addBannerRelative.addView(iaAdView);
		}
		
		@Override
		public void inneractiveOnReceiveAd(InneractiveAdView view) {
			Log.i("InnerActive Ad","InnerActive Ad recieved");
		}

		@Override
		public void inneractiveOnFailedToReceiveAd(InneractiveAdView view) {
			
		}
		
		
   // ============  MOBGOLD ADVERTISEMENTS =====================
		
		

		private void showMobgoldAdvertisements() {
			Log.i("Mobgold Chosen","Mobgold chosen");
			final float scale = getResources().getDisplayMetrics().density;
	         int width_pixels = (int) (320 * scale + 0.5f);
	         int height_pixels = (int) (50 * scale + 0.5f);
	         RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width_pixels, height_pixels); 
	         params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
	         MobRequest mobRequest = new MobRequest(this);
	         mobRequest.setClickable(true);
	         mobRequest.setLayoutParams(params);
   	         addBannerRelative.removeAllViews();
	         addBannerRelative.addView(mobRequest);	
		}
		
		
		
	// ============  TAPJOY ADVERTISEMENT SETTINGS =====================

		private void showTapjoyAdvertisement() {
			Log.i("Tapjoy Chosen", "Tapjoy Chosen");
			// The connect request must come before getTapjoyConnectInstance; the ad itself arrives
			// later through getDisplayAdResponse.
			TapjoyConnect.requestTapjoyConnect(getApplicationContext(),
                    getString(R.string.tapjoyAPPID),
                    getString(R.string.tapjoyAPPSECRET));
			 TapjoyConnect.getTapjoyConnectInstance().getDisplayAd(this);
		}
		
		//========INMOBI ADVERTISEMENT SETTINGS============
		
	private void showInmobiAdvertisement() {
			Log.i("Inmobi Chosen","Inmobi Chosen");	
			// 15: 320x50 banner ad unit
			imAdView = new IMAdView(this,15,getString(R.string.inmobiAPPID)); 
			final float scale = getResources().getDisplayMetrics().density;
	         int width_pixels = (int) (320 * scale + 0.5f);
	         int height_pixels = (int) (50 * scale + 0.5f);
	         RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width_pixels, height_pixels); 
	         params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
	         imAdView.setRefreshInterval(60);
	         imAdView.setLayoutParams(params);
	         IMAdRequest adRequest = new IMAdRequest();
	         adRequest.setTestMode(true);
	         imAdView.setIMAdListener(this);
	         adRequest.setUDIDHashingAllowed(false);
	         imAdView.setIMAdRequest(adRequest);
	         addBannerRelative.removeAllViews();
	         addBannerRelative.addView(imAdView);
		}
		
		@Override
		public void onAdRequestCompleted(IMAdView view) {
			Log.i("InMobi Ad","InMobi Ad recieved");
		}
		@Override
		public void onAdRequestFailed(IMAdView view, IMAdRequest.ErrorCode errorCode) {
			
		}
		@Override
		public void onDismissAdScreen(IMAdView view) {
			
		}
		@Override
		public void onShowAdScreen(IMAdView view) {
			
		}
		@Override
		public void inneractiveOnClickAd(InneractiveAdView view) {
			
		}
		
		@Override
		public void inneractiveOnReceiveDefaultAd(InneractiveAdView view) {
			
		}
			
		

		//========MAADVERTISEMENT ADVERTISEMENT SETTINGS===============

		private void showMaAdvertisementAdvertisement() {
			// Only logs, so the banner area stays empty for this choice.
			Log.i("Maadvertisement Chosen","Maadvertisement Chosen");
		}
		
		@Override
		public void onDestroy() {
			super.onDestroy();
			if(timer != null)
				timer.cancel();
			// Unregistering here stops call state callbacks from reaching a destroyed screen.
			mTelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
			// A screen closed without the cancel control stops its sound and gives back the music
			// volume.
			if(mediaPlayer != null){
				mediaPlayer.release();
				mediaPlayer = null;
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentMediaVolume, 0);
			}
			try{
			// Any exception while clearing drawables or requesting collection is swallowed so that
			// destruction still completes.
			unbindDrawables(findViewById(R.id.backgroundRelative));
			System.gc();
			}catch(Exception e)
			{
				
			}
		}
		
		// releases drawable callbacks and child views to free memory
		private void unbindDrawables(View view) {
			// Clears each background's callback so drawables do not keep references to the views
			// they belong to.
			if(view.getBackground() != null)
				view.getBackground().setCallback(null);
			
			if(view instanceof ViewGroup)
			{
				// Children are visited before removeAllViews runs, so every descendant in the tree
				// gets its callback cleared.
				for (int i = 0; i < ((ViewGroup)view).getChildCount(); i++) {
				unbindDrawables(((ViewGroup)view).getChildAt(i));
				}
				((ViewGroup)view).removeAllViews();
			}
		}
}
