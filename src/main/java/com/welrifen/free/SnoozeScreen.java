/*
 * Shows a full-screen snooze-choice screen over the lock screen while an alarm rings, then hands
 * the chosen snooze length to the screen that matches the alarm's type. onCreate reads the alarm
 * id and type from the launching intent, loads that alarm and its settings through DBHelper, and
 * builds the layout for the current orientation. It also starts a one-second timer that redraws
 * the clock, date and alarm label on the UI thread. When the intent carries ALARM_ACTION,
 * detectAlarm sets the shared ALARM_FIRED flag, starts AlarmMediaPlayerService, disables the
 * keyguard and posts a non-clearable notification that reopens this screen. A tap on one of four
 * preset views clears the flag, stops the service, cancels that notification, saves the alarm and
 * starts the standard, puzzle or math screen with the minutes; onDestroy stops the timer, restores
 * the keyguard and detaches drawables.
 */
package com.welrifen.free;

import android.app.Activity;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welrifen.free.pojo.AlarmData;
import com.welrifen.free.pojo.AlarmGeneralSettingsData;
import com.welrifen.free.pojo.AlarmSettingsData;
import com.welrifen.free.services.AlarmMediaPlayerService;
import com.welrifen.free.util.DBHelper;
import com.welrifen.free.util.IConstants;
import com.welrifen.free.util.ThemeUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * One onClick serves every view given this listener; only the four snooze preset views lead to an
 * action, and clicks on the transparent images or blankImg fall through without effect.
 */
public class SnoozeScreen extends Activity implements View.OnClickListener {

	// DBhelper instance
	private DBHelper dbHelper = null;
	// shared preferences 
	private SharedPreferences prefs;
	// RelativeLayout will hold whole Snooze Presets Screen
	private RelativeLayout backgroundRelative = null;
	// shows whether an alarm is active
	private ImageView alarmImg;
	//when alarm starts this boolean will hold true
	private boolean isAlarmStarted = false;
	// alarm id of corresponding alarm which started
	private int alarmID = 0;
	// to hold alarm settings object of particular alarm
	private AlarmSettingsData settings = null;
	// Bottom RelativeLayout 
	private RelativeLayout horizontalBarLayout = null;
	// PowerManage.WakeLock will help to keep screen turned on
    private PowerManager.WakeLock wakeLock;
    // the keyguard lock disabled while the alarm rings, re-enabled in onDestroy
    private KeyguardManager.KeyguardLock keyguardLock = null;
	//Media player for alarm sound 
    private MediaPlayer mediaPlayer;
    // Vibrator 
	private Vibrator vibrator;
	//AudioManager to get the audio levels of device
	private AudioManager audioManager;
	//to hold max volume
	private int maxVolume = 0;
    //Timer obj for showing and update current time
	private Timer timer = null;
    // holds whether the time is shown in 24 hour format
	private boolean is24HourFormat = false;
	
	//Time Relative Layout of Snooze Presets Screen 
	private TextView hourText;
	private TextView minuteText;
	private TextView ampmText;
	private TextView dayText;
	private TextView dayNumberText;
	private TextView monthText;
	private TextView batteryValText;
	
	//Snooze Presets transparent ImageViews 
	private  ImageView transp1;
	private  ImageView transp2;
	private  ImageView transp3;
	private  ImageView transp4;
	private  ImageView transp5;
	private  ImageView transp6;
	private ImageView blankImg;
	
	//month String array
	private String[] months = {"JAN","FEB", "MAR", "APR", "MAY", "JUN", "JUL", "AUG", "SEP", "OCT", "NOV", "DEC"};
	//days String array
	private String[] days = {"","SUNDAY","MONDAY", "TUESDAY", "WEDNESDAY", "THURSDAY", "FRIDAY", "SATURDAY"};
	
	/**
	 * Filled each second by uiRunnable with the current clock time followed by the alarm's label.
	 */
	private TextView alarmLabel = null;
	/**
	 * Loaded by alarmID in onCreate; stays null when the activity opens without ALARM_ACTION, and
	 * uiRunnable and setNotificationBar depend on that.
	 */
	private AlarmData alarm = null;
	// to hold alarm type of particular alarm
	private String alarmType = null;
	/**
	 * Set from the FROM_NOTIFICATION extra, which only the PendingIntent built in
	 * setNotificationBar puts into the intent.
	 */
	private boolean fromNotification = false;
	// general settings object to hold general settings
	private AlarmGeneralSettingsData generalSettings;
	// keeps the volume runnables looping while true
	private boolean shouldContinue = false;

	/**
	 * onClick compares the clicked view by reference with these fields, so they must be rebound
	 * after every setContentView, which initializeElements does.
	 */
	private RelativeLayout snoozePreset5;

	private RelativeLayout snoozePreset10;

	private RelativeLayout snoozePreset15;

	private RelativeLayout snoozePreset20;

	// current volume step when volume is increased gradually
	private int increaseBy = 1;

	// to hold users Vibration selection
	private Integer isVibrating = 0;

	// intent for the alarm media player service
	private Intent mediaPlayerService = null;

	private boolean fromSnooze = false;
	
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Replaced right away by handleConfiguration, which picks the layout from the actual
        // orientation.
        setContentView(R.layout.snoozepresets_landscape);
        // to get default shared prefernces of whole app
        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		dbHelper = new DBHelper(this);
		generalSettings = dbHelper.getGeneralSettings();
		// The same Intent object starts the service in detectAlarm and stops it in snoozeAlarm.
		mediaPlayerService = new Intent( this, AlarmMediaPlayerService.class);
		// to set flags for keeping the screen turn on 
		setFlags();
        // Only an intent that carries ALARM_ACTION marks the alarm as started; without it the
        // screen shows just the clock, and the back key closes it.
        if(getIntent().getExtras() != null 
        		&& getIntent().getExtras().getString(IConstants.ALARM_ACTION) != null){
        	isAlarmStarted = true;
        	alarmID = getIntent().getExtras().getInt(IConstants.ALARM_ID);
        	// The alarm id defaults to 0 if the extra is missing, so this lookup and getAlarmById
        	// rely on the caller supplying ALARM_ID.
        	settings = dbHelper.getAlarmSettingsByAlarmId(alarmID);
        	isVibrating = settings.getIsVibrating();
        	alarm = dbHelper.getAlarmById(alarmID);
        	alarmType = getIntent().getExtras().getString(IConstants.ALARM_TYPE);
        	if(getIntent().getExtras().getBoolean(IConstants.FROM_NOTIFICATION, false)){
        		fromNotification = true;
        	}else{
        		fromNotification = false;
        	}
        }
		// A null configuration makes handleConfiguration choose the layout from the current
		// resources; this must run before disableAll and the timer, which use the view fields it
		// binds.
		onConfigurationChanged(null);
		initializeTimerNBattery();
		// Makes the transparent overlay images and blankImg non-clickable, so only the preset
		// views react to taps.
		disableAll();
		// Any exception from starting the service or posting the notification is ignored, so the
		// screen still appears.
		try {
			// to start the alarm service and notification
			detectAlarm();
		} catch (Exception e) {
		}
    }

	// initialises timer obj to show current time
	private void initializeTimerNBattery() {
		timer = new Timer();
		// Runs UpdateTimeTask at once and then every 1000 ms on the Timer's own thread; the task
		// hands uiRunnable to the UI thread, because views may only be changed there.
		timer.schedule(new UpdateTimeTask(), 0, 1 * 1000);
	}
	
	@Override
	public void onConfigurationChanged(android.content.res.Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Each configuration change rebuilds the whole layout and rebinds every view field.
		handleConfiguration(newConfig);
	};
	
	private void handleConfiguration(Configuration newConfig) {
		 
		int currentOrientation = this.getResources().getConfiguration().orientation;

		// With null, as passed from onCreate, the orientation comes from the current resources;
		// otherwise it comes from the new configuration.
		if( null == newConfig ){
			if(currentOrientation == Configuration.ORIENTATION_LANDSCAPE ){
				setContentView(R.layout.snoozepresets_landscape);
				horizontalBarLayout = ((RelativeLayout)findViewById(R.id.relativebar));
				horizontalBarLayout.setBackgroundResource(R.drawable.vbar_blank);
				initializeElements();
			}else{
				setContentView(R.layout.snoozepresets);
				horizontalBarLayout = ((RelativeLayout)findViewById(R.id.relativebar));
				horizontalBarLayout.setBackgroundResource(R.drawable.hbar_blank);
				initializeElements();
			}
			
		}else{
			// Portrait uses the layout with the horizontal bar background, and landscape uses the
			// one with the vertical bar.
			if(Configuration.ORIENTATION_PORTRAIT == newConfig.orientation){
				setContentView(R.layout.snoozepresets);
				horizontalBarLayout = ((RelativeLayout)findViewById(R.id.relativebar));
				horizontalBarLayout.setBackgroundResource(R.drawable.hbar_blank);
				// Every layout switch rebinds all view fields, keeps the one wakeLock,
				// registers the battery receiver again and reapplies brightness.
				initializeElements();
			}else{
				setContentView(R.layout.snoozepresets_landscape);
				horizontalBarLayout = ((RelativeLayout)findViewById(R.id.relativebar));
				horizontalBarLayout.setBackgroundResource(R.drawable.vbar_blank);
				initializeElements();
			}
		}
	}
	
	public void onBackPressed() {
		// While an alarm is active the back key is swallowed, so the screen can only be left
		// through a snooze preset.
		if(!isAlarmStarted){
			finish();
		}
	};
	
	@Override
	protected void onResume() {
		super.onResume();
		try{
			// Acquires the full wake lock created in initializeElements, which keeps the screen on
			// while visible; any exception is ignored.
			wakeLock.acquire();
		}catch (Exception e) {
		}
		
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		try{
			// Releases the lock taken in onResume; an exception, for example when the lock is not
			// held, is ignored.
			wakeLock.release();
		}catch (Exception e) {
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	private void snoozeAlarm(int min) {
		// Clearing ALARM_FIRED and stopping the service silence the alarm before the next screen
		// opens; for example, tapping the 15-minute preset of a puzzle alarm leads to PuzzleScreen
		// with SNOOZE_AMOUNT 15.
		prefs.edit().putBoolean("ALARM_FIRED", false).commit();
		stopService(mediaPlayerService);
		// cancel notification
       	cancelNotification(IConstants.SNOOZE_ALARM_NOTIFY_ID + alarmID);
       	//convert to millisec
       	int snoozeLimit = min * 1000 * 60;
       
		// Persists the alarm object as it was loaded in onCreate; this class makes no changes to
		// it before saving.
		dbHelper.updateAlarmData(alarm);
       	showPuzzleorStandardScreen(min);
       
	}
	
	/**
	 * Stops vibration, then routes by alarmType: STANDARD_ALARM goes to StandardAlarmScreen,
	 * PUZZLE_ALARM to PuzzleScreen, and any other value to MathScreen, each with the id, the
	 * minutes and FROM_SNOOZE_PRESET set to true. alarmType must be non-null, which holds only
	 * when the launching intent carried ALARM_TYPE.
	 */
	private void showPuzzleorStandardScreen(int minutes) {
		if( vibrator != null ){
			vibrator.cancel();	
		}	
		if(alarmType.equals(IConstants.STANDARD_ALARM)){
			Intent standardScreen = new Intent(this, StandardAlarmScreen.class);
			standardScreen.putExtra(IConstants.ALARM_TYPE, alarmType);
			standardScreen.putExtra(IConstants.ALARM_ID, alarmID);
			standardScreen.putExtra(IConstants.SNOOZE_AMOUNT, minutes);
			standardScreen.putExtra(IConstants.FROM_SNOOZE_PRESET, true);
			// NEW_TASK lets the next screen start even when this activity was opened from the
			// notification outside the app's task.
			standardScreen.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(standardScreen);
			// Finishing removes this screen so the back key from the next screen does not return
			// here.
			finish();
		}else if(alarmType.equals(IConstants.PUZZLE_ALARM)){
			Intent puzzleScreen = new Intent(this, PuzzleScreen.class);
			puzzleScreen.putExtra(IConstants.ALARM_TYPE, alarmType);
			puzzleScreen.putExtra(IConstants.ALARM_ID, alarmID);
			puzzleScreen.putExtra(IConstants.SNOOZE_AMOUNT, minutes);
			puzzleScreen.putExtra(IConstants.FROM_SNOOZE_PRESET, true);
			puzzleScreen.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(puzzleScreen);
			finish();
		}else{
			Intent mathScreen = new Intent(this, MathScreen.class);
			mathScreen.putExtra(IConstants.ALARM_TYPE, alarmType);
			mathScreen.putExtra(IConstants.ALARM_ID, alarmID);
			mathScreen.putExtra(IConstants.SNOOZE_AMOUNT, minutes);
			mathScreen.putExtra(IConstants.FROM_SNOOZE_PRESET, true);
			mathScreen.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(mathScreen);
			finish();
		}
		
	}

	/**
	 * Lets the window show above the lock screen, ask to dismiss it, switch the display on and
	 * keep it on while this activity is visible.
	 */
	private void setFlags() {
		Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
	}

	private void cancelNotification(int notifID) {
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// The id passed in must match the one used in setNotificationBar, SNOOZE_ALARM_NOTIFY_ID
		// plus alarmID, so each alarm's notification is cancelled on its own.
		mNotificationManager.cancel(notifID);
	}
	
	private void setNotificationBar() {
		SimpleDateFormat hour24format;
		SimpleDateFormat minuteformat; 
		hour24format = new SimpleDateFormat("HH");
		minuteformat = new SimpleDateFormat("mm"); 

		// alarm must be non-null here; this method is reached only from detectAlarm when
		// isAlarmStarted is true.
		String hour24 = hour24format.format(alarm.getAlarmTime());
		String minute = minuteformat.format(alarm.getAlarmTime());
		int hour = 0;

		// the formatted hour and minute are not used in the notification text
		if(generalSettings.getIs24hourFormat() == 1){
			Integer.parseInt(hour24);
			Integer.parseInt(minute);
		}else{
			if(Integer.parseInt(hour24) > 12 ){
				hour = Integer.parseInt(hour24) - 12;
				if(hour < 10){
					String paddedHour = "0" + hour;
				}
			}else if(Integer.parseInt(hour24) != 0 && Integer.parseInt(hour24) < 12 && hour < 10){
				String paddedHour = "0" + hour;
			}
			Integer.parseInt(minute);
		}
		
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		int icon = getNotificationIcon();
		String text = "Select to set snooze";
		CharSequence tickerText = text;

		long when = System.currentTimeMillis();

		Notification notification = new Notification(icon, tickerText, when);
		
		// FLAG_NO_CLEAR keeps the notification in place when the user clears all notifications, so
		// it stays until snoozeAlarm cancels it.
		notification.flags = Notification.FLAG_NO_CLEAR;

		Context context = getApplicationContext();
		CharSequence contentTitle = text;
		CharSequence contentText = "Select to set snooze";
		// Tapping the notification reopens this screen with the same extras that start an alarm,
		// so onCreate runs detectAlarm again and the sound service is started again.
		Intent notificationIntent = new Intent(this, SnoozeScreen.class);
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		notificationIntent.putExtra(IConstants.ALARM_ACTION, IConstants.START_ALARM);
		notificationIntent.putExtra(IConstants.ALARM_ID, alarmID);
		notificationIntent.putExtra(IConstants.ALARM_TYPE, alarmType);
		notificationIntent.putExtra(IConstants.FROM_NOTIFICATION, true);
		// The request code alarmID gives each alarm its own PendingIntent; FLAG_UPDATE_CURRENT
		// replaces the extras of that alarm's earlier one.
		PendingIntent contentIntent = PendingIntent.getActivity(this, alarmID, notificationIntent,PendingIntent.FLAG_UPDATE_CURRENT);

		notification.setLatestEventInfo(context, contentTitle, contentText, contentIntent);

		// Adding alarmID to the base id gives each alarm its own notification slot, which
		// cancelNotification later targets.
		mNotificationManager.notify(IConstants.SNOOZE_ALARM_NOTIFY_ID + alarmID, notification);

	}
	
	/**
	 * A stored value of 0 means no icon was chosen, and the bell drawable is used; any other value
	 * is used directly as a drawable resource id.
	 */
	private int getNotificationIcon() {
        int imgResId = R.drawable.bell;
        if(dbHelper.getNotificationIcon() == 0){
			imgResId = R.drawable.bell;
		}else{
			imgResId = dbHelper.getNotificationIcon();
		}
        return imgResId;
	}
 
    /**
     * Disables the keyguard only while it is showing, and keeps the lock in keyguardLock so
     * onDestroy can re-enable it; if the keyguard was not up, nothing is stored and nothing is
     * restored.
     */
    private void handleScreenUnlock() {
		KeyguardManager kgm = (KeyguardManager)getSystemService(KEYGUARD_SERVICE);
    	boolean isKeyguardUp = kgm.inKeyguardRestrictedInputMode();
    	KeyguardManager.KeyguardLock kgl = kgm.newKeyguardLock("SnoozeScreen");
    	if(isKeyguardUp){
    		kgl.disableKeyguard();
    		keyguardLock = kgl;
    	}
	}

	private void detectAlarm() throws Exception{
		if(isAlarmStarted){
			// The snooze that opened this screen cleared ALARM_FIRED; the service plays only while it is set.
			prefs.edit().putBoolean("ALARM_FIRED", true).commit();
    		// commit writes synchronously, so the alarm id is stored in the private "com.pref"
    		// file before the service is started.
    		SharedPreferences pref = getSharedPreferences("com.pref", MODE_PRIVATE);
			pref.edit().putInt("alarmID", alarmID).commit(); 
			
			startService(mediaPlayerService);
			
			handleScreenUnlock();
	    	setNotificationBar();
		}
	}
	
	
	/**
	 * Music-library sounds come from the stored file path; built-in sounds are matched by name
	 * without regard to case, and any unknown name falls back to the traditional alarm clock
	 * sound.
	 */
	private void setAlarmSound() throws Exception{
		if(settings.getIsAlarmFromMusic() == 1){
			String path = settings.getAlarmSoundPath();
			// Every "/mnt" in the path is removed; for example, "/mnt/sdcard/a.mp3" becomes
			// "/sdcard/a.mp3".
			if(path != null && path.contains("/mnt")){
				path = path.replace("/mnt", "").trim();
			}
			if(path != null && path != ""){
				mediaPlayer = new MediaPlayer();
				mediaPlayer.setDataSource(path);
				// prepare runs synchronously and throws for a missing or unreadable file; the
				// exception passes to the caller through the throws clause.
				mediaPlayer.prepare();
			}else{
				mediaPlayer = MediaPlayer.create(this, R.raw.traditional_alarm_clock);
			}
		}else{
			String soundName = settings.getAlarmSoundName();
			if(soundName.equalsIgnoreCase("Bavarian Mountains")){
				mediaPlayer = MediaPlayer.create(this, R.raw.bavarian_mountains);
			}else if(soundName.equalsIgnoreCase("Beeper Town")){
				mediaPlayer = MediaPlayer.create(this, R.raw.beeper_town);
			}else if(soundName.equalsIgnoreCase("Ding A Ling")){
				mediaPlayer = MediaPlayer.create(this, R.raw.ding_a_ling);
			}else if(soundName.equalsIgnoreCase("Get The Funk Out")){
				mediaPlayer = MediaPlayer.create(this, R.raw.get_the_funk_out);
			}else if(soundName.equalsIgnoreCase("On The Jazz")){
				mediaPlayer = MediaPlayer.create(this, R.raw.on_the_jazz);
			}else if(soundName.equalsIgnoreCase("Rock Your Socks Off")){
				mediaPlayer = MediaPlayer.create(this, R.raw.rock_your_socks_off);
			}else if(soundName.equalsIgnoreCase("Salsa Dip")){
				mediaPlayer = MediaPlayer.create(this, R.raw.salsa_dip);
			}else{
				mediaPlayer = MediaPlayer.create(this, R.raw.traditional_alarm_clock);
			}	
		}
	}

	private void disableAll() {
		transp1.setClickable(false);
		transp2.setClickable(false);
		transp3.setClickable(false);
		transp4.setClickable(false);
		transp5.setClickable(false);
		transp6.setClickable(false);
		blankImg.setClickable(false);
	}

	private void initializeElements(){
		
		PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        // The wake lock is created only once, so layout rebuilds on rotation keep the same lock
        // that onResume and onPause acquire and release.
        if(wakeLock == null) wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "DoNotDimScreen");
        vibrator  = (Vibrator) getSystemService(VIBRATOR_SERVICE);
  	    
	    // Every field is looked up again because setContentView replaced the whole view tree.
	    transp1 = (ImageView) findViewById(R.id.transp1);
	    transp2 = (ImageView) findViewById(R.id.transp2);
	    transp3 = (ImageView) findViewById(R.id.transp3);
	    transp4 = (ImageView) findViewById(R.id.transp4);
	    transp5 = (ImageView) findViewById(R.id.transp5);
	    transp6 = (ImageView) findViewById(R.id.transp6);
	    transp1.setOnClickListener(this);
	    transp2.setOnClickListener(this);
	    transp3.setOnClickListener(this);
	    transp4.setOnClickListener(this);
	    transp5.setOnClickListener(this);
	    transp6.setOnClickListener(this);
	     
		hourText = (TextView) findViewById(R.id.timeTextLeft);
		minuteText = (TextView) findViewById(R.id.timeTextRight);
		ampmText = (TextView) findViewById(R.id.ampmText);
		dayText = (TextView) findViewById(R.id.dayText);
		dayNumberText = (TextView) findViewById(R.id.dayNumberText);
		monthText = (TextView) findViewById(R.id.monthText);
		batteryValText = (TextView) findViewById(R.id.batteryValText);
		alarmImg = (ImageView) findViewById(R.id.alarmImg);
		blankImg = (ImageView) findViewById(R.id.blankImg);
		blankImg.setOnClickListener(this);
		
		backgroundRelative = (RelativeLayout)findViewById(R.id.backgroundRelative);
		// Reads the general settings again from the database, so a theme change takes effect on
		// the next layout rebuild.
		ThemeUtil.setTheme(backgroundRelative,dbHelper.getGeneralSettings());
		// Also sets is24HourFormat, which uiRunnable reads; this runs before the timer starts
		// because onCreate calls the layout code before initializeTimerNBattery.
		setAlarmIcon();
		
		alarmLabel = (TextView)findViewById(R.id.alarmLabel_snoozepreset);
		
		snoozePreset5 = (RelativeLayout)findViewById(R.id.snoozePreset5);
		snoozePreset10 = (RelativeLayout)findViewById(R.id.snoozePreset10);
		snoozePreset15 = (RelativeLayout)findViewById(R.id.snoozePreset15);
		snoozePreset20 = (RelativeLayout)findViewById(R.id.snoozePreset20);
		
		snoozePreset5.setOnClickListener(this);
		snoozePreset10.setOnClickListener(this);
		snoozePreset15.setOnClickListener(this);
		snoozePreset20.setOnClickListener(this);
		
		// ACTION_BATTERY_CHANGED is a sticky broadcast, so the receiver gets the latest state soon
		// after registering, then unregisters itself.
		registerReceiver(mBatInfoReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		// Shows the battery level at once from the sticky intent, without waiting for the
		// receiver.
		getCurrentBatteryLevel(this);
		
		// The stored brightness is a percentage; for example, 75 becomes 0.75f, the window's 0 to
		// 1 brightness scale.
		setBrightnessLevel(generalSettings.getBrightnessLevel() / 100.0f);
	
	}
	
	private void setBrightnessLevel( float value) {
		// Any failure while applying the brightness is ignored, leaving the window's current
		// brightness.
		try{
			android.view.WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
			layoutParams.screenBrightness = value;
			getWindow().setAttributes(layoutParams);
		}catch (Exception e) {
		}
	}

	private void setTheme(){
		// The name is matched against "Theme 1" through "Theme 7" without regard to case; a name
		// that matches none leaves the background unchanged.
		String theme = generalSettings.getBackgroundTheme();
		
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
	
	/** Runnable that keeps the music stream at max volume while shouldContinue is true */
	private Runnable retainVolume = new Runnable() {
		public void run() {
			try {
				// Loops up to 1000 times, 4 s apart, which is about 66 minutes; shouldContinue is
				// checked before each pass, so clearing it stops the loop within one sleep.
				for (int i = 0; i < 1000 && shouldContinue; i++) {
					audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume, 0);
					Thread.sleep(4000);
				}
			} catch (InterruptedException e) {
			}
		}
	};
	
	/** Runnable that raises the music stream volume step by step up to max volume */
	private Runnable increaseVolume = new Runnable() {
		public void run() {
			try {
				for (int i = 0; i < 1000 && shouldContinue; i++) {
					// Starting from increaseBy 1 with a maxVolume of 7, the stream is set to 1, 2,
					// ... 7 at 4-second steps, reaching 7 after 24 s and then holding there.
					audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, increaseBy, 0);
					Thread.sleep(4000);
					if (increaseBy < maxVolume) {
						increaseBy++;
					}
				}
			} catch (InterruptedException e) {
			}
		}
	};
	
	/** BroadcastReceiver to get current battery status */
	private BroadcastReceiver mBatInfoReceiver = new BroadcastReceiver(){
	    @Override
	    public void onReceive(Context context, Intent intent) {
	    	try{
	            // Unregistering on the first delivery means the label is updated once per
	            // registration, and each layout rebuild registers the receiver again.
	            context.unregisterReceiver(this);
	    	    int rawlevel = intent.getIntExtra("level", -1);
	    	    int scale = intent.getIntExtra("scale", -1);
	    	    int level = -1;
	    	    if (rawlevel >= 0 && scale > 0) {
	    	        // Integer percentage; for example, level 45 on a scale of 50 gives 90.
	    	        level = (rawlevel * 100) / scale;
	    	        // Ten percent or less turns the text red; anything higher shows it in white.
	    	        if(level <= 10){
	    	        	batteryValText.setTextColor(Color.RED);
	    	        }else {
	    	        	batteryValText.setTextColor(Color.WHITE);
					}
	    	    }
	    	    // When the level or scale extra is missing, level stays -1 and the text reads
	    	    // "-1%".
	    	    batteryValText.setText(level+"%");
	    	}catch (Exception e) {
		}
	    }
	};
	
	/** Runnable for current time display */
	private Runnable uiRunnable = new Runnable() { 
		public void run() {
			Calendar c = Calendar.getInstance();
			// DAY_OF_WEEK runs from 1 for Sunday to 7, which is why days has an empty first slot;
			// MONTH is 0-based and indexes months directly.
			int day = c.get(Calendar.DAY_OF_WEEK);
			int month = c.get(Calendar.MONTH);
			int datenum = c.get(Calendar.DAY_OF_MONTH);
			Date currDate = new Date();
			SimpleDateFormat hour24format = new SimpleDateFormat("HH");
			int timeIn24format = Integer.parseInt(hour24format.format(currDate));
			// AM or PM is taken from the 24-hour value even in 24-hour mode, where the text is
			// then hidden.
			if(timeIn24format >= 12 ){
				ampmText.setText("PM");
			}else{
				ampmText.setText("AM");
			}
			SimpleDateFormat hourFormat;
			SimpleDateFormat minuteFormat;
			if(is24HourFormat){
				hourFormat = new SimpleDateFormat("HH");
				minuteFormat = new SimpleDateFormat("mm");
				ampmText.setVisibility(View.INVISIBLE);
			}else{
				hourFormat = new SimpleDateFormat("hh");
				minuteFormat = new SimpleDateFormat("mm");
				ampmText.setVisibility(View.VISIBLE);
			}
			String hourtext = hourFormat.format(currDate);
			String minutetext = minuteFormat.format(currDate);
			int hourval = Integer.parseInt(hourtext);
			// Keeps the hour at two digits; for example, 7 becomes "07".
			if(hourval < 10){
				hourtext = "0"+hourval;
			}
			hourText.setText(hourtext);
			minuteText.setText(minutetext);
			dayText.setText(days[day]);
			dayNumberText.setText(datenum+"");
			monthText.setText(months[month]);
			// Opened without ALARM_ACTION there is no alarm, so no label.
			if(alarm == null){
				return;
			}
			
			// For example, at 19:05 with the label "Gym", the label reads "19:05 - Gym" in 24-hour
			// mode and "07:05 PM - Gym" otherwise; an empty label leaves only the time.
			if(is24HourFormat){
				if(!alarm.getAlarmLabel().equals("")){
					alarmLabel.setText(hourtext +":" + minutetext +" "+ "- " + alarm.getAlarmLabel());
				}else{
					alarmLabel.setText(hourtext +":" + minutetext);
				}
			}else{
				if(!alarm.getAlarmLabel().equals("")){
					alarmLabel.setText(hourtext +":" + minutetext + " "+ampmText.getText().toString()+" "+ "- "+alarm.getAlarmLabel());
				}else{
					alarmLabel.setText(hourtext +":" + minutetext + " "+ampmText.getText().toString());
				}
			}
			
		}
		};
		
		/**
		 * Runs on the Timer's background thread and only hands uiRunnable to the UI thread.
		 */
		private class UpdateTimeTask extends TimerTask {
		public void run() {
		        runOnUiThread(uiRunnable);
        }
    }
		
		private void getCurrentBatteryLevel(Context ctx) { 
			// Passing a null receiver returns the current sticky battery intent without
			// registering anything.
			Intent batteryIntent = ctx.getApplicationContext().registerReceiver(null,new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
			int rawlevel = batteryIntent.getIntExtra("level", -1);
			double scale = batteryIntent.getIntExtra("scale", -1);
			double level = -1;
			if (rawlevel >= 0 && scale > 0) {
				// battery level as a percentage
				level = rawlevel * 100 / scale;
				if(level <= 10){
					batteryValText.setTextColor(Color.RED);
				}else {
					batteryValText.setTextColor(Color.WHITE);
				}
			}
			batteryValText.setText((int) level+"%");
		}
		
		private void setAlarmIcon(){
			// The icon shows alarm-on when DBHelper reports any active alarm, and alarm-off
			// otherwise.
			boolean isActiveAlarm = dbHelper.isActiveAlarm();
			if(generalSettings.getIs24hourFormat() == 1){
				is24HourFormat = true;
			}else{
				is24HourFormat = false;
			}
			
			if(!isActiveAlarm){
				alarmImg.setImageResource(R.drawable.alarmoff);
			}else{
				alarmImg.setImageResource(R.drawable.alarmon);
			}
		}

		@Override
		public void onClick(View view) {

			// Each preset maps to a fixed number of minutes; any other view does nothing.
			if (view == snoozePreset5) {
				snoozeAlarm(5);
			} else if (view == snoozePreset10) {
				snoozeAlarm(10);
			} else if (view == snoozePreset15) {
				snoozeAlarm(15);
			} else if (view == snoozePreset20) {
				snoozeAlarm(20);
			}
		}

		@Override
		public boolean onKeyUp(int keyCode, KeyEvent event) {
			// Volume keys are consumed on both key down and key up, so the hardware keys cannot
			// change the volume while this screen is shown.
			if(keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)
	        {
	            return true;
	        }
			return super.onKeyUp(keyCode, event);
		}

		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			if(keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)
	        {
	            return true;
	        }
			return super.onKeyDown(keyCode, event);
		}
		
		/**
		 * Override onDestroy() method.
		 */
		public void onDestroy() {
			// The timer is cancelled so UpdateTimeTask stops posting updates to views that are
			// being torn down.
			super.onDestroy();
			if(timer != null){
				timer.cancel();
			}
			if(keyguardLock != null){
				// Re-enables the keyguard only if handleScreenUnlock disabled it.
				keyguardLock.reenableKeyguard();
			}
			// To Unbind all Drawable Objects
			try {
				// to unbind drawables on device's low memory condition
				unbindDrawables(findViewById(R.id.backgroundRelative));
				System.gc();
			} catch (Exception e) {
			}
		}
 
		/**
		 * to unbind all the drawable objects when the activity is destroyed
		 */
		private void unbindDrawables(View view) {
			// Clears each background's callback so the drawable no longer refers to its view, and
			// walks down the tree; children are visited before removeAllViews detaches them.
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
