/*
 * Runs an hours, minutes and seconds countdown that the user can set, start, pause, reset or
 * cancel, and becomes the ringing screen when it is opened with an alarm-action extra. While the
 * countdown runs, a java.util.Timer ticks the shared hourVal, minuteVal and secondVal fields down
 * once a second and posts updateUI to the main thread. At the same time an AlarmManager broadcast
 * is set for the end time, and the duration and start time are stored through DBHelper with a
 * running or paused state. startPreviouslyStopped uses that stored record to rebuild the remaining
 * time whenever the screen is created or resumed. Plus and minus buttons step the fields once per
 * click and repeat every 200 ms while held. A preset dialog saves durations and a list dialog
 * loads them back.
 */
package com.welrifen.free;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welrifen.free.pojo.AlarmGeneralSettingsData;
import com.welrifen.free.services.AlarmReceiver;
import com.welrifen.free.services.TimerService;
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

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Implements the click, touch, key and ad-callback interfaces itself, so one instance is the
 * listener for every button, tab, dialog control and banner on the screen.
 */
public class TimerScreen extends Activity implements View.OnClickListener, IMAdListener,
InneractiveAdEventsListener,TapjoyDisplayAdNotifier, View.OnTouchListener,
View.OnKeyListener {

	private DBHelper dbHelper = null;
	private SharedPreferences prefs;
	private RelativeLayout backgroundRelative;
	/**
	 * Each field is shown as two-digit text, and handleTimerClickEvents and
	 * handleDialogClickEvents parse that text back into the int fields before each step.
	 */
	private TextView hourText,minuteText,secondText,hourText_dialog,minuteText_dialog,secondText_dialog;
	private EditText presetLabelEdit;
	private ImageView secondPlusImg,secondMinusImg,minutePlusImg,
	minuteMinusImg,hourPlusImg,hourMinusImg,secondPlusImg_dialog,secondMinusImg_dialog,minutePlusImg_dialog,
	minuteMinusImg_dialog,hourPlusImg_dialog,hourMinusImg_dialog,saveBtn_dialog,cancelBtn_dialog;
	private Dialog presetSetterDialog =null;
	/**
	 * The main values stay within 0-23 hours and 0-59 minutes and seconds, and wrap at both ends.
	 * UpdateTimeTask also decrements the main three from the Timer thread while a countdown runs.
	 */
	private int hourVal =0,minuteVal=0,secondVal=0,hourVal_dialog=0,minuteVal_dialog=0,secondVal_dialog=0 ;
	/**
	 * Non-null only while the one-second tick is scheduled. Every path that cancels it also nulls
	 * it, because startTimer creates a new Timer only when this field is null.
	 */
	private Timer timer = null;
	private PowerManager.WakeLock wl;
	private RelativeLayout resetImg,startImg,cancelImg;
	private Intent timerService = null;
	private Handler counterHandler;
	/**
	 * onClick reads these flags to decide whether the start button pauses the countdown
	 * (startSelected) or starts it (cancelSelected or pauseSelected), and whether cancel is
	 * allowed.
	 */
	private boolean startSelected = false,cancelSelected = true,pauseSelected = false;
	/**
	 * Message codes for counterHandler. UpdateCounterTask picks one code for each held plus or
	 * minus view, and the handler maps it back to the matching step method.
	 */
	private static final int MSG_INC_MIN = 0;
	private static final int MSG_DEC_MIN = 1;
	private static final int MSG_INC_HOUR = 2;
	private static final int MSG_DEC_HOUR = 3;
	private static final int MSG_INC_SEC = 4;
	private static final int MSG_DEC_SEC = 5;
	private static final int MSG_INC_MIN_dialog = 6;
	private static final int MSG_DEC_MIN_dialog = 7;
	private static final int MSG_INC_HOUR_dialog = 8;
	private static final int MSG_DEC_HOUR_dialog = 9;
	private static final int MSG_INC_SEC_dialog = 10;
	private static final int MSG_DEC_SEC_dialog = 11;
	/**
	 * The duration to start from. setTimerValues or the remaining-time calculation in
	 * startPreviouslyStopped fills these, and startTimer copies them into the live fields.
	 */
	private int sethour =0 ;
	private int setmin=0;  
	private int setSeconds = 0;  
	private ImageView plusImg,arrowImg,transp1,transp2,transp3,transp4,transp5,transp6;
	private AlertDialog  valuesDialog = null;
	private AlertDialog editDialog;
	private AlarmManager alarmManager = null;
	private RelativeLayout horizontalBarLayout = null,addBannerRelative;
	private View tapjoyView;
	private boolean update_display_ad;
	private boolean isAlarmStarted = false;
	private MediaPlayer mediaPlayer =null;
	private AlarmGeneralSettingsData settings = null;
	private AudioManager audioManager =  null;
	/**
	 * increaseBy is the left-channel volume that increaseVolume applies, and it starts at 0.1.
	 */
	private float maxVolume,actualVolume,increaseBy=0.1f;
	private IMAdView imAdView = null;
	private InneractiveAdView iaAdView = null,iaFSAdView = null;
	private AdView adView = null;
	final Handler mHandler = new Handler();
	/**
	 * Non-null only while a plus or minus button is held; startUpdating refuses to create a second
	 * one.
	 */
	private ScheduledExecutorService mUpdater;
	/**
	 * The checked row in the presets list, which the Set and Delete buttons use to index the
	 * values and ID arrays. It is reset to 0 each time the list is rebuilt.
	 */
	private int selectedPosition;
	/**
	 * Runs once on its own thread. It waits two seconds, then raises the player from the 0.0/0.1
	 * start volume set in detectAlarm to increaseBy/increaseBy+0.1, which is 0.1/0.2 on the first
	 * run, and then advances increaseBy to 0.2.
	 */
	private Runnable increaseVolume = new Runnable(){
		public void run(){ 
			try {
				Thread.sleep(2000);
			} catch (InterruptedException e) {
			}
			// The player is null once cancel or onStop has released it.
			if(mediaPlayer!=null){
				mediaPlayer.setVolume(0+increaseBy, increaseBy+0.1f);
			}
			increaseBy = increaseBy+0.1f;
		} 
	};

	/**
	 * isAlarmStarted is decided before initializeElements, which skips reloading the stored
	 * countdown in ringing mode. The layout must be set before that call, because it looks up
	 * every view, and the alarm sound must start only after the settings are loaded.
	 */
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.timerscreen);
		alarmManager = (AlarmManager)getSystemService(ALARM_SERVICE);
		// Calls the configuration handler directly with null so that the portrait lock from
		// OrientationsUtil is applied at creation as well as on later changes.
		onConfigurationChanged(null);
		prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		dbHelper = new DBHelper(this);
		
		// Any non-null string under ALARM_ACTION switches the screen into ringing mode. A missing
		// extras bundle or a missing key leaves it as a normal timer screen.
		if(getIntent().getExtras()!=null){
			if(getIntent().getExtras().getString(IConstants.ALARM_ACTION)!=null){
				isAlarmStarted = true;
			}
		}
		
		initializeElements();
		// Any failure while starting the alarm sound is dropped here so the screen still opens.
		try {
			detectAlarm();
		} catch (Exception e) {
		}
	}

	/**
	 * sets the flags to turn on screen, dismiss the keyguard and keep the screen on
	 */
	private void setFlags() {
		Window window = getWindow();
		window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	/**
	 * Re-requests the portrait orientation on every configuration change, so rotation does not
	 * change the layout.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		setRequestedOrientation(OrientationsUtil.getPortraitOrientation());
	}

	
	@Override
	protected void onResume() {
		super.onResume();
		try{
			// Also runs right after every onCreate, so the stored countdown is reloaded each time
			// the screen returns to the foreground, unless the timer alarm opened it.
			if(isAlarmStarted==false){
				startPreviouslyStopped();
			}
		}catch(ParseException e){
		}
		
	}

	/**
	 * Stops only the on-screen tick. The AlarmManager alarm and the stored record stay in place,
	 * so the countdown still ends on time and onResume rebuilds the display.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if(timer !=null){
			timer.cancel();
			timer =null;
		}
		 
	}

	/**
	 * Releasing the player here stops the alarm sound as soon as the screen is hidden, and nulling
	 * it stops increaseVolume from touching it. The value 13 is written synchronously with commit
	 * under the LAST_ACTIVITY key.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		if(mediaPlayer!=null){
			mediaPlayer.release();
			mediaPlayer = null;
		}
		if(timer !=null){
			timer.cancel();
			timer =null;
		}
		  if(prefs!=null){
			  prefs.edit().putInt(IConstants.LAST_ACTIVITY, 13).commit();
		  }
		
	}
	
	/**
	 * Does nothing in normal mode. In ringing mode it stops TimerService, reads the music stream
	 * volumes, leaves only the cancel button visible, blocks editing, and plays the chosen sound
	 * on loop, starting at 0.0/0.1 volume before the ramp thread starts.
	 */
	private void detectAlarm() throws Exception{
		if(isAlarmStarted==true){
			stopService(timerService);
			audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
			actualVolume = audioManager.getStreamVolume( AudioManager.STREAM_MUSIC );
			maxVolume = audioManager.getStreamMaxVolume( AudioManager.STREAM_MUSIC );
			startImg.setVisibility(View.GONE);
			resetImg.setVisibility(View.GONE);
			cancelImg.setVisibility(View.VISIBLE);
			disableAll();
			try {
				setAlarmSound();
			} catch (Exception e) {
				mediaPlayer = null;
			}
			// A sound that fails to load, or that MediaPlayer.create could not load (it gives
			// null), falls back to the built-in traditional alarm clock.
			if(mediaPlayer == null)
				mediaPlayer = MediaPlayer.create(TimerScreen.this, R.raw.traditional_alarm_clock);
			// Looping keeps the sound playing until cancelTimer or onStop stops it.
			mediaPlayer.setLooping(true);
			setVolumeControlStream(AudioManager.STREAM_MUSIC); 
			mediaPlayer.setVolume(0.0f, 0.1f);
			 mediaPlayer.start();
			Thread thread = new Thread(increaseVolume);
			thread.start();
		}	
	}
	
	/**
	 * Reads from settings, which initializeElements loads, so it must not run before that. Any
	 * exception raised here reaches detectAlarm, which drops the player and plays the default
	 * sound instead.
	 */
	private void setAlarmSound() throws Exception{
		// A flag of 0 picks a bundled sound by name, compared ignoring case; any other value plays
		// the file at the stored path. A name matching none of the listed sounds plays the
		// traditional alarm clock.
		int soundFromMusic = settings.getIsCountDownAlarmSoundFromMusic();
		if(soundFromMusic == 0){
			String soundName = settings.getCountDownAlarmSoundName();
			if(soundName.equalsIgnoreCase("Bavarian Mountains") == true){
				mediaPlayer = MediaPlayer.create(TimerScreen.this, R.raw.bavarian_mountains); 
			}
			else if(soundName.equalsIgnoreCase("Beeper Town") == true){
				mediaPlayer = MediaPlayer.create(TimerScreen.this, R.raw.beeper_town); 	
			}
			else if(soundName.equalsIgnoreCase("Ding A Ling") == true){
				mediaPlayer = MediaPlayer.create(TimerScreen.this, R.raw.ding_a_ling); 	
			}
			else if(soundName.equalsIgnoreCase("Get The Funk Out") == true){
				mediaPlayer = MediaPlayer.create(TimerScreen.this, R.raw.get_the_funk_out); 	
			}
			else if(soundName.equalsIgnoreCase("On The Jazz") == true){
				mediaPlayer = MediaPlayer.create(TimerScreen.this, R.raw.on_the_jazz); 	
			}
			else if(soundName.equalsIgnoreCase("Rock Your Socks Off") == true){
				mediaPlayer = MediaPlayer.create(TimerScreen.this, R.raw.rock_your_socks_off); 	
			}
			else if(soundName.equalsIgnoreCase("Salsa Dip") == true){
				mediaPlayer = MediaPlayer.create(TimerScreen.this, R.raw.salsa_dip); 	
			}
			else if(soundName.equalsIgnoreCase("Traditional Alarm Clock") == true){
				mediaPlayer = MediaPlayer.create(TimerScreen.this, R.raw.traditional_alarm_clock); 	
			}
			else{
				mediaPlayer = MediaPlayer.create(TimerScreen.this, R.raw.traditional_alarm_clock);
			}
		}
		else{
			String path = settings.getCountDownAlarmSoundPath();
			
			// String.replace removes every occurrence of "/mnt", so "/mnt/sdcard/a.mp3" becomes
			// "/sdcard/a.mp3" before it is opened.
			if(path.contains("/mnt")==true){
				path = path.replace("/mnt","").trim();
			}
			// setDataSource and the synchronous prepare throw on a path that cannot be read, which
			// sends detectAlarm to its fallback sound.
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setDataSource(path); 
			mediaPlayer.prepare();
		}
	 
	}


	/**
	 * steup the user interface
	 */
	private void initializeElements() {
		// The banner is filled first, and the general settings are loaded before the brightness,
		// the theme and the alarm sound, which all read them. The six transp views form the tab
		// bar that handleHorizontalBarClickEvents routes to other screens.
		addBannerRelative = (RelativeLayout)findViewById(R.id.addbanner);
		showRandomAdvertisement();

		settings = dbHelper.getGeneralSettings();
		
		horizontalBarLayout = (RelativeLayout)findViewById(R.id.relativebar);
		// The tab bar always uses the hbar4 background on this screen.
		horizontalBarLayout.setBackgroundResource(R.drawable.hbar4);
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
		hourText = (TextView)findViewById(R.id.hourTextVal);
		minuteText = (TextView)findViewById(R.id.minuteTextVal);
		secondText = (TextView)findViewById(R.id.secondTextVal);

		hourPlusImg = (ImageView)findViewById(R.id.hourPlusImg);
		hourMinusImg = (ImageView)findViewById(R.id.hourMinusImg);
		minutePlusImg = (ImageView)findViewById(R.id.minutePlusImg);
		minuteMinusImg = (ImageView)findViewById(R.id.minuteMinusImg);
		secondPlusImg = (ImageView)findViewById(R.id.secondPlusImg);
		secondMinusImg = (ImageView)findViewById(R.id.secondMinusImg);

		hourPlusImg.setOnClickListener(this);
		hourMinusImg.setOnClickListener(this);
		minutePlusImg.setOnClickListener(this);
		minuteMinusImg.setOnClickListener(this);
		secondPlusImg.setOnClickListener(this);
		secondMinusImg.setOnClickListener(this);

		startImg = (RelativeLayout)findViewById(R.id.starttimerBtn);
		resetImg = (RelativeLayout)findViewById(R.id.resetTimerBtn);
		cancelImg = (RelativeLayout)findViewById(R.id.canceltimerBtn);
		// Each plus or minus button has a click listener for a single step and touch and key
		// listeners for repeating while held. A press therefore gives one step at once and a
		// repeat every 200 ms after that.
		secondPlusImg.setOnTouchListener(this);
		secondPlusImg.setOnKeyListener(this);
		secondMinusImg.setOnTouchListener(this);
		secondMinusImg.setOnKeyListener(this);
		hourPlusImg.setOnTouchListener(this);
		hourPlusImg.setOnKeyListener(this);
		hourMinusImg.setOnTouchListener(this);
		hourMinusImg.setOnKeyListener(this);
		minuteMinusImg.setOnTouchListener(this);
		minuteMinusImg.setOnKeyListener(this);
		minutePlusImg.setOnTouchListener(this);
		minutePlusImg.setOnKeyListener(this);

		startImg.setOnClickListener(this);
		resetImg.setOnClickListener(this);
		cancelImg.setOnClickListener(this);

		plusImg = (ImageView)findViewById(R.id.plusImg);
		arrowImg = (ImageView)findViewById(R.id.arrowImg);
		plusImg.setOnClickListener(this);
		arrowImg.setOnClickListener(this);	 
		
		// Builds the main-thread handler that runs the step methods for the held buttons.
		counterHandler = new Handler() {
			// counterHandler is created on the main thread, so this runs there. UpdateCounterTask runs
			// on an executor thread and changes the TextViews only through these messages.
			public void handleMessage(Message m) {
				
				switch(m.what) {
				case MSG_INC_MIN:
					incMinutes();
					break;
				case MSG_DEC_MIN:
					decMinutes();
					break;
				case MSG_INC_HOUR:
					incHour();
					break;
				case MSG_DEC_HOUR: 
					decHour();
					break;
				case MSG_INC_SEC:
					incSeconds();
					break;
				case MSG_DEC_SEC:
					decSeconds();
					break;
					
				case MSG_INC_MIN_dialog:
					incMinutes_dialog();
					break;
				case MSG_DEC_MIN_dialog:
					decMinutes_dialog();
					break;
				case MSG_INC_HOUR_dialog:
					incHour_dialog();
					break;
				case MSG_DEC_HOUR_dialog: 
					decHour_dialog();
					break;
				case MSG_INC_SEC_dialog:
					incSeconds_dialog();
					break;
				case MSG_DEC_SEC_dialog:
					decSeconds_dialog();
					break;
				default:
					super.handleMessage(m);
					break;
				}
			}
		}; 
		// Converts the stored percentage into a window brightness between 0 and 1; a setting of 75
		// gives 0.75.
		setBrightnessLevel(settings.getBrightnessLevel().intValue()/100.0f);
		ThemeUtil.setTheme(backgroundRelative, dbHelper.getGeneralSettings());
		// Must be assigned before startPreviouslyStopped below, whose reset path calls
		// stopService(timerService) through resetValues. It must also come before detectAlarm in
		// onCreate.
		timerService =new Intent(TimerScreen.this,TimerService.class); 
		// The preset dialog and its buttons must exist before a button is held, because
		// UpdateCounterTask compares the held view against them.
		initializePresetSetterDialog();
		// startPreviouslyStopped also runs in onResume, so during creation the stored record is
		// read twice.
		if(isAlarmStarted==false){
			try{
				startPreviouslyStopped();
			}catch(ParseException e){
			}
		}
	}

	

	/**
	 * Steps seconds up and wraps 59 to 0 without carrying into minutes, then pads single digits,
	 * so 9 shows as "09". The other main-screen step methods follow the same pattern; hours wrap
	 * between 23 and 0.
	 */
	private void incSeconds(){
		if(secondVal<59){
			secondVal++; 
		}else{
			secondVal = 0;
		}
		if(secondVal<10){
			secondText.setText("0"+secondVal);
		}else{
			secondText.setText(""+secondVal);
		}
	}
	/**
	 * Counts down and wraps 0 to 59 without borrowing from minutes.
	 */
	private void decSeconds(){
		if(secondVal>0){
			secondVal--;
		}else{
			secondVal = 59; 
		}
		if(secondVal<10){
			secondText.setText("0"+secondVal);
		}else{
			secondText.setText(""+secondVal);
		}
	}
	private void incMinutes(){
		if(minuteVal<59){
			minuteVal++;
		}else{
			minuteVal = 0;
		}
		if(minuteVal<10){
			minuteText.setText("0"+minuteVal);
		}else{
			minuteText.setText(""+minuteVal);
		}
	}
	private void decMinutes(){
		if(minuteVal>0){
			minuteVal--;
		}else{
			minuteVal = 59;
		}
		if(minuteVal<10){
			minuteText.setText("0"+minuteVal);
		}else{
			minuteText.setText(""+minuteVal);
		}
	}
	/**
	 * Hours step within 0-23, so 23 plus one shows "00".
	 */
	private void incHour(){
		if(hourVal<23){
			hourVal++;
		}else{
			hourVal = 0;
		}
		if(hourVal<10){
			hourText.setText("0"+hourVal);
		}else{
			hourText.setText(""+hourVal);
		}
	}
	/**
	 * Steps hours down; 0 wraps to 23.
	 */
	private void decHour(){
		if(hourVal>0){
			hourVal--;
		}else{
			hourVal = 23;
		}
		if(hourVal<10){
			hourText.setText("0"+hourVal);
		}else{
			hourText.setText(""+hourVal);
		}
	}

	
	/**
	 * Dialog copies of the step methods. They change only the preset dialog's fields and never the
	 * running countdown.
	 */
	private void incSeconds_dialog(){
		if(secondVal_dialog<59){
			secondVal_dialog++; 
		}else{
			secondVal_dialog = 0;
		}
		if(secondVal_dialog<10){
			secondText_dialog.setText("0"+secondVal_dialog);
		}else{
			secondText_dialog.setText(""+secondVal_dialog);
		}
	}
	private void decSeconds_dialog(){
		if(secondVal_dialog>0){
			secondVal_dialog--;
		}else{
			secondVal_dialog = 59; 
		}
		if(secondVal_dialog<10){
			secondText_dialog.setText("0"+secondVal_dialog);
		}else{
			secondText_dialog.setText(""+secondVal_dialog);
		}
	}
	private void incMinutes_dialog(){
		if(minuteVal_dialog<59){
			minuteVal_dialog++;
		}else{
			minuteVal_dialog = 0;
		}
		if(minuteVal_dialog<10){
			minuteText_dialog.setText("0"+minuteVal_dialog);
		}else{
			minuteText_dialog.setText(""+minuteVal_dialog);
		}
	}
	private void decMinutes_dialog(){
		if(minuteVal_dialog>0){
			minuteVal_dialog--;
		}else{
			minuteVal_dialog = 59;
		}
		if(minuteVal_dialog<10){
			minuteText_dialog.setText("0"+minuteVal_dialog);
		}else{
			minuteText_dialog.setText(""+minuteVal_dialog);
		}
	}
	private void incHour_dialog(){
		if(hourVal_dialog<23){
			hourVal_dialog++;
		}else{
			hourVal_dialog = 0;
		}
		if(hourVal_dialog<10){
			hourText_dialog.setText("0"+hourVal_dialog);
		}else{
			hourText_dialog.setText(""+hourVal_dialog);
		}
	}
	/**
	 * Steps the dialog's hour down, wrapping 0 to 23 as on the main screen.
	 */
	private void decHour_dialog(){
		if(hourVal_dialog>0){
			hourVal_dialog--;
		}else{
			hourVal_dialog = 23;
		}
		if(hourVal_dialog<10){
			hourText_dialog.setText("0"+hourVal_dialog);
		}else{
			hourText_dialog.setText(""+hourVal_dialog);
		}
	}

 
	
	
	
	/**
	 * Schedules UpdateCounterTask on a new single-thread executor, first after 200 ms and then
	 * every 200 ms, so holding a button for one second adds about five steps on top of the click
	 * step.
	 */
	private void startUpdating(View v) {
		if (mUpdater != null) {
			Log.e(getClass().getSimpleName(), "Another executor is still active");
			return;
		}
		mUpdater = Executors.newSingleThreadScheduledExecutor();
		mUpdater.scheduleAtFixedRate(new UpdateCounterTask(v), 200, 200,
				TimeUnit.MILLISECONDS);
	}

	/**
	 * shutdownNow stops the repeats, and nulling the field lets the next press start a new
	 * executor.
	 */
	private void stopUpdating() {
		mUpdater.shutdownNow();
		mUpdater = null;
	}
	/**
	 * Returns false so the event still reaches the click listener and the single click step runs.
	 */
	public boolean onTouch(View v, MotionEvent event) {
		boolean isReleased = event.getAction() == MotionEvent.ACTION_UP ||
				event.getAction() == MotionEvent.ACTION_CANCEL;
		boolean isPressed = event.getAction() == MotionEvent.ACTION_DOWN;

		if (isReleased) stopUpdating();
		else if (isPressed) startUpdating(v);

		return false;
	}

	/**
	 * Only DPAD_CENTER and ENTER start or stop the repeats; other keys pass through untouched.
	 */
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		boolean isKeyOfInterest = keyCode == KeyEvent.KEYCODE_DPAD_CENTER ||
				keyCode == KeyEvent.KEYCODE_ENTER;
		boolean isReleased = event.getAction() == KeyEvent.ACTION_UP;
		boolean isPressed = event.getAction() == KeyEvent.ACTION_DOWN &&
				event.getAction() != KeyEvent.ACTION_MULTIPLE;

		if (isKeyOfInterest && isReleased) stopUpdating();
		else if (isKeyOfInterest && isPressed) startUpdating(v);

		return false;
	}
	 /**
	  * Runs on the executor thread and never touches views itself. It finds the message code by
	  * comparing the held view against every plus and minus view by identity.
	  */
	 private class UpdateCounterTask implements Runnable {

		 private View v;
		 private int message;
		 public UpdateCounterTask(View v) {
			 this.v = v;
		 }

		 public void run() {
			 // A view that matches none of the branches leaves message at its last value, which
			 // starts at 0, the MSG_INC_MIN code.
			 if(v == hourPlusImg){
				 message = MSG_INC_HOUR;
			 }else if(v == hourMinusImg){
				 message = MSG_DEC_HOUR;
			 }else if(v == secondPlusImg){
				 message = MSG_INC_SEC;
			 }else if(v == secondMinusImg){
				 message = MSG_DEC_SEC;
			 }else if(v == minutePlusImg){
				 message = MSG_INC_MIN;
			 }else if(v == minuteMinusImg){
				 message = MSG_DEC_MIN;
			 }else if(v == hourPlusImg_dialog){
				 message = MSG_INC_HOUR_dialog;
			 }else if(v == hourMinusImg_dialog){
				 message = MSG_DEC_HOUR_dialog;
			 }else if(v == secondPlusImg_dialog){
				 message = MSG_INC_SEC_dialog;
			 }else if(v == secondMinusImg_dialog){
				 message = MSG_DEC_SEC_dialog;
			 }else if(v == minutePlusImg_dialog){
				 message = MSG_INC_MIN_dialog;
			 }else if(v == minuteMinusImg_dialog){
				 message = MSG_DEC_MIN_dialog;
			 }
			 // Hands the step to counterHandler, so the step method and its TextView update run on
			 // the main thread.
			 counterHandler.sendEmptyMessage(message);
		 }
	 }
	/** 
	 * Set Screen Brightness Level
	 * @param brightness
	 */
	private void setBrightnessLevel(float brightness)  {
		// Changes brightness for this window only, without changing the system setting; any
		// failure is ignored.
		try {
			Window window = getWindow();
			WindowManager.LayoutParams windowLayoutParams = window.getAttributes();
			windowLayoutParams.screenBrightness = brightness;
			window.setAttributes(windowLayoutParams);
		}
		catch(Exception e){}
	} 

	/**
	 * fucntion for fetching presets from database
	 */
	private void getTimerPresetValues(){
		// Rebuilds the list dialog from the database every time it opens. values and IDS are
		// parallel arrays, so one selectedPosition picks the same preset in both. Set splits a
		// stored "1h 5m 30s" on spaces and shows "01", "05" and "30". Only the TextViews change,
		// and the int fields pick the new values up when they are next parsed from the text.
		final String[] values;
		final int[] IDS;
		values = dbHelper.getAllTimerPresets();
		IDS = dbHelper.getAllIDSForTimerPresets(); 
		selectedPosition = 0;
		
		valuesDialog =new AlertDialog.Builder(TimerScreen.this)
		.setTitle("Timer Presets")
		.setSingleChoiceItems(values, 0, new DialogInterface.OnClickListener() { 

			public void onClick(DialogInterface dialog, int whichButton) {
				selectedPosition = whichButton;
			} 
		})
		.setPositiveButton("Set", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// An empty preset list leaves the fields unchanged instead of indexing an empty
				// array.
				if(values.length!=0){
					String [] parts = values[selectedPosition].split(" ");
					String hour = parts[0].replace("h", "").trim();
					String min = parts[1].replace("m","").trim();
					String sec = parts[2].replace("s","").trim();
					if(Integer.parseInt(hour)<10){
						hourText.setText("0"+Integer.parseInt(hour));
					}else{
						hourText.setText(""+Integer.parseInt(hour));
					}
					if(Integer.parseInt(min)<10){
						minuteText.setText("0"+Integer.parseInt(min));
					}else{
						minuteText.setText(""+Integer.parseInt(min));
					}					
					if(Integer.parseInt(sec)<10){
						secondText.setText("0"+Integer.parseInt(sec));
					}else{
						secondText.setText(""+Integer.parseInt(sec));
					}
				}
				  
			} 
		})
		.setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				
	    	}
		})
		.setNeutralButton(R.string.delete_title, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface arg0, int arg1) {
	    		// Deletes the checked preset by its database ID. The open list is not rebuilt, so
	    		// the change shows the next time the arrow opens it.
	    		if(IDS.length!=0){
	    			dbHelper.deleteTimerPreset(IDS[selectedPosition]);
				}
			}
		})
		.create();


	}
	/**
	 * start the timer if the previous one is started
	 * and to display last values
	 * @throws ParseException
	 */
	private void startPreviouslyStopped() throws ParseException{
		// The stored record has the form "H:M:S,MM/dd/yyyy HH:mm:ss". The time elapsed since the
		// stored start is taken from the times of day and subtracted from the stored duration; a
		// duration of 0:10:0 started at 10:00:00 and reloaded at 10:03:20 gives an elapsed 0:3:20
		// and 0:6:40 remaining. State 0 restarts the countdown from the remainder, and startTimer
		// then stores the remainder with a new start time. Any other state pauses and shows the
		// stored values.
		if(getPreviousValues()==null){
			minuteVal = 0;
			secondVal =0;
			hourVal = 0;
			enableAll();  
			resetValues();
			startImg.setBackgroundResource(R.drawable.start_timer);
			updateUI();
		}else if(getPreviousValues()!=null){
			Calendar calendar = Calendar.getInstance();
			// Keeps only the part after the space, "HH:mm:ss", as the start time of day.
			String timerTime =dbHelper.getTimerAlarm().split(",")[1];
			int hour  = Integer.parseInt(timerTime.split(" ")[1].split(":")[0]);
			int min  = Integer.parseInt(timerTime.split(" ")[1].split(":")[1]);
			int secs = Integer.parseInt(timerTime.split(" ")[1].split(":")[2]);
			String []values = getPreviousValues().split(":");
			hourVal = Integer.parseInt(values[0]);
			minuteVal = Integer.parseInt(values[1]);
			secondVal = Integer.parseInt(values[2]);
			int hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);
			int minuteOfHour = calendar.get(Calendar.MINUTE);
			int secondOfMinute = calendar.get(Calendar.SECOND);
			String diff = getDifference(hourOfDay,hour,minuteOfHour,min,secondOfMinute,secs);
			int gotHour = Integer.parseInt(diff.split(":")[0]);
			int gotMinutes  =Integer.parseInt(diff.split(":")[1]);
			int gotSeconds  =Integer.parseInt(diff.split(":")[2]);
			String remaining = getDifference(hourVal,gotHour,minuteVal,gotMinutes,secondVal,gotSeconds);
			sethour = Integer.parseInt(remaining.split(":")[0]);
			setmin = Integer.parseInt(remaining.split(":")[1]);
			setSeconds = Integer.parseInt(remaining.split(":")[2]);
			// A running countdown whose end has passed, also on an earlier day, has nothing left;
			// the times of day alone would wrap it to almost a day.
			if(dbHelper.getTimerState()==0 && new SimpleDateFormat("MM/dd/yyyy HH:mm:ss").parse(timerTime).getTime()
					+ ((hourVal*60L+minuteVal)*60+secondVal)*1000 <= System.currentTimeMillis()){
				sethour = 0;
				setmin = 0;
				setSeconds = 0;
			}
			// A remaining time of zero starts nothing, and the fields keep the stored values for
			// display.
			if(sethour==0 && setmin == 0 &&setSeconds == 0){
			}else{
				if(dbHelper.getTimerState()==0){
					startImg.setBackgroundResource(R.drawable.pause_timer);
					startTimer();
				}else{
					pauseTimer();
				}
			}
			updateUI();
		}else{
			minuteVal = 0;
			secondVal =0;
			hourVal = 0;
			enableAll();  
			resetValues();
			startImg.setBackgroundResource(R.drawable.start_timer);
			updateUI();
		}
	}

	  /**
	   * Subtracts the time of day hour1:min1:sec1 from hour2:min2:sec2 and returns an unpadded
	   * "h:m:s". It borrows a minute when the seconds underflow and an hour when the minutes
	   * underflow, and it wraps hours modulo 24. For example, 10:00:05 minus 9:59:50 gives
	   * "0:0:15", and 0:0:0 minus 0:0:1 gives "23:59:59".
	   */
	  public String getDifference(int hour2,int hour1,int min2,int min1,int sec2,int sec1) {
			int diffSec;
			int diffMin;
			int diffHour;
			if (sec2 < sec1) { 
				diffSec = sec2 + 60 - sec1;
				min2--;
			}
			else {
				diffSec = sec2 - sec1;
			}

			if (min2 < min1) {
				diffMin = min2 + 60 - min1;
				if(hour2==0){
					hour2 = 23;
				}else{
					hour2--;
				}
			}
			else {
				diffMin = min2 - min1;
			}

			if (hour2 < hour1) {
				diffHour = hour2 + 24 - hour1;
			}
			else {
				diffHour = hour2 - hour1;
			}
				return diffHour+":"+diffMin+":"+diffSec;
			}

		
	
	/**
	 * disable all further editing
	 */
	private void disableAll() {
		// Used in ringing mode. It blocks clicks on the preset buttons, the steppers and every
		// tab, so the only action left is the cancel button.
		arrowImg.setClickable(false);
		plusImg.setClickable(false);
		hourPlusImg.setClickable(false);
		hourMinusImg.setClickable(false);
		minutePlusImg.setClickable(false);
		minuteMinusImg.setClickable(false);
		secondPlusImg.setClickable(false);
		secondMinusImg.setClickable(false);

		transp1.setClickable(false);
		transp2.setClickable(false);
		transp3.setClickable(false);
		transp4.setClickable(false);
		transp5.setClickable(false);
		transp6.setClickable(false);
		
	}

	/**
	 * enable all editing
	 */
	private void enableAll() {
		// Restores clicks on the preset buttons and tabs, and re-enables the steppers with
		// setEnabled, which undoes disablePartialElements.
		arrowImg.setClickable(true);
		plusImg.setClickable(true); 
		hourPlusImg.setEnabled(true);
		hourMinusImg.setEnabled(true);
		minutePlusImg.setEnabled(true);
		minuteMinusImg.setEnabled(true);
		secondPlusImg.setEnabled(true);
		secondMinusImg.setEnabled(true);
		transp1.setClickable(true);
		transp2.setClickable(true);
		transp3.setClickable(true);
		transp4.setClickable(true);
		transp5.setClickable(true);
		transp6.setClickable(true);
	}

	/**
	 * setup the dialog for setting preset values
	 */
	private void initializePresetSetterDialog() {
		// Built once per activity. The label field is made non-focusable in touch mode, so a tap
		// reaches onClick and opens editDialog instead of the keyboard. The label entry view is
		// filled from the label only when it is built here, and its OK button copies the text back
		// into the label field.
		presetSetterDialog = new Dialog(this);
		presetSetterDialog.setTitle("Set Preset Time");
		presetSetterDialog.setContentView(R.layout.presetsetterdialog);
		presetLabelEdit = (EditText)presetSetterDialog.findViewById(R.id.presetLabelValText);
		presetLabelEdit.setOnClickListener(this);
		
		presetLabelEdit.setFocusableInTouchMode(false);
		
		hourText_dialog = (TextView)presetSetterDialog.findViewById(R.id.hourTextVal_dialog);
		minuteText_dialog = (TextView)presetSetterDialog.findViewById(R.id.minuteTextVal_dialog);
		secondText_dialog = (TextView)presetSetterDialog.findViewById(R.id.secondTextVal_dialog);

		hourPlusImg_dialog = (ImageView)presetSetterDialog.findViewById(R.id.hourPlusImg_dialog);
		hourMinusImg_dialog = (ImageView)presetSetterDialog.findViewById(R.id.hourMinusImg_dialog);
		minutePlusImg_dialog = (ImageView)presetSetterDialog.findViewById(R.id.minutePlusImg_dialog);
		minuteMinusImg_dialog = (ImageView)presetSetterDialog.findViewById(R.id.minuteMinusImg_dialog);
		secondPlusImg_dialog = (ImageView)presetSetterDialog.findViewById(R.id.secondPlusImg_dialog);
		secondMinusImg_dialog = (ImageView)presetSetterDialog.findViewById(R.id.secondMinusImg_dialog);
		saveBtn_dialog = (ImageView)presetSetterDialog.findViewById(R.id.saveBtn);
		cancelBtn_dialog = (ImageView)presetSetterDialog.findViewById(R.id.cancelBtn);

		saveBtn_dialog.setOnClickListener(this);
		cancelBtn_dialog.setOnClickListener(this);
		hourPlusImg_dialog.setOnClickListener(this);
		hourMinusImg_dialog.setOnClickListener(this);
		minutePlusImg_dialog.setOnClickListener(this);
		minuteMinusImg_dialog.setOnClickListener(this);
		secondPlusImg_dialog.setOnClickListener(this);
		secondMinusImg_dialog.setOnClickListener(this);
		secondPlusImg_dialog.setOnTouchListener(this);
		secondPlusImg_dialog.setOnKeyListener(this);
		secondMinusImg_dialog.setOnTouchListener(this);
		secondMinusImg_dialog.setOnKeyListener(this);
		hourPlusImg_dialog.setOnTouchListener(this);
		hourPlusImg_dialog.setOnKeyListener(this);
		hourMinusImg_dialog.setOnTouchListener(this);
		hourMinusImg_dialog.setOnKeyListener(this);
		minuteMinusImg_dialog.setOnTouchListener(this);
		minuteMinusImg_dialog.setOnKeyListener(this);
		minutePlusImg_dialog.setOnTouchListener(this);
		minutePlusImg_dialog.setOnKeyListener(this);
		
		LayoutInflater inflater = LayoutInflater.from(this);
		View textEntryView = inflater.inflate(R.layout.alert_dialog_text_entry,null);
		final TextView labelText = (TextView)textEntryView.findViewById(R.id.label_edit);
		
		labelText.setText(presetLabelEdit.getText().toString());
		
			editDialog = new AlertDialog.Builder(this)
	        .setTitle("Enter Preset Label")
	        .setView(textEntryView)
	        .setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int whichButton) {
	            	presetLabelEdit.setText(labelText.getText().toString());
	            }
	        })
	        .setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int whichButton) {
	        	}
	        })
	        .create();
	}

	/**
	 * sets value of timer to previous values
	 */
	private void setTimerValues(){
		// When a record is stored, its duration overwrites the TextViews first, so after a pause
		// the start button resumes from the saved remainder. The text is then parsed into the
		// values that startTimer will use.
		if(getPreviousValues()!=null){
			String []timerVals  = getPreviousValues().split(":");
			hourText.setText(timerVals[0]);
			minuteText.setText(timerVals[1]);
			secondText.setText(timerVals[2]);
		}
		sethour = Integer.parseInt(hourText.getText().toString()) ;
		setmin = Integer.parseInt(minuteText.getText().toString());  
		setSeconds = Integer.parseInt(secondText.getText().toString());
	}

	/**
	 * returns the previous set values by user
	 * @return
	 */
	private String getPreviousValues(){
		// Returns the "H:M:S" duration part of the stored record without the start time, or null
		// when no record is stored.
		String time = dbHelper.getTimerAlarm();
		if(time==null){
			return null;
		}
		String [] values = time.split(",");
		String []timerVals  = values[0].split(":");
		time = timerVals[0] + ":" +timerVals[1] +":" +timerVals[2];
		return time;
	}

	/**
	 * starts the timer after calculating it's respective alarm time
	 */
	private void startTimer(){
		// The one-second tick is scheduled with no delay, but only when no Timer is already
		// running. Before storing the record with state 0 and setting the alarm, a whole-hour
		// duration is rewritten; 2:00:00, for example, becomes 1:59:59.
		hourVal = sethour;
		minuteVal = setmin;
		secondVal = setSeconds; 
		
		SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss"); 
		String currDate = dateFormat.format(new Date()); 
		Calendar cal = Calendar.getInstance(); 
		cal.add(Calendar.SECOND, secondVal-1); 
		cal.add(Calendar.MINUTE, minuteVal);
		cal.add(Calendar.HOUR, hourVal); 
		disablePartialElements();

		startSelected = true;
		cancelSelected = false; 
		if(timer == null){
			timer = new Timer();
			timer.schedule(new UpdateTimeTask(), 0,1000);
		}

		if(minuteVal==0 && hourVal!=0 && secondVal==0){
			minuteVal = 59;
			hourVal --;
			secondVal =59;
			
		}
		// State 0 marks running. The duration and start time stored here are what
		// startPreviouslyStopped uses to recompute the remaining time when the screen is recreated
		// or resumed.
		dbHelper.insertTimerData(hourVal+":"+minuteVal+":"+secondVal+","+currDate,0);
		setTimerAlarm();
	}

	/**
	 * sets alarm for timer
	 */
	private void setTimerAlarm(){
		// The trigger time is now plus (seconds minus one) seconds, plus minutes and hours, so
		// 0:10:00 rings at about now plus 9 min 59 s. The same intent class and fixed request code
		// make each new call replace the previously pending timer broadcast, and the same trigger
		// time is passed to ExtraWakeUpUtil.
		Intent intent = new Intent(this, AlarmReceiver.class);
		intent.putExtra(IConstants.ALARM_TYPE, IConstants.TIMER_ALARM);
		intent.putExtra(IConstants.ALARM_ID, 0);
		PendingIntent sender = PendingIntent.getBroadcast(this, IConstants.TIMER_REQUEST_CODE, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		Calendar cal = Calendar.getInstance(); 
		cal.add(Calendar.SECOND, secondVal-1);  
		cal.add(Calendar.MINUTE, minuteVal);
		cal.add(Calendar.HOUR, hourVal);
		alarmManager.set(AlarmManager.RTC_WAKEUP,cal.getTimeInMillis(), sender);
		ExtraWakeUpUtil.setExtraAdditionalWakeupAlarms(cal.getTimeInMillis(), this, alarmManager);
	}

	/**
	 * cancels previously set timer's alarm
	 */
	private void cancelTimerAlarm(){
		// Rebuilds a PendingIntent equal to the one from setTimerAlarm, using the same receiver
		// class and request code. Intent matching ignores extras, so AlarmManager.cancel finds and
		// removes the pending timer broadcast.
		Intent intent = new Intent(this, AlarmReceiver.class);
		intent.putExtra(IConstants.ALARM_TYPE, IConstants.TIMER_ALARM);
		intent.putExtra(IConstants.ALARM_ID, 0);
		PendingIntent sender = PendingIntent.getBroadcast(this, IConstants.TIMER_REQUEST_CODE, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		alarmManager.cancel(sender);
	}

	/**
	 * pause the timer and set it to hold
	 */
	private void pauseTimer(){
		// Stops the tick and removes the pending alarm but leaves the fields as they are. onClick
		// stores the paused value with state 1 after this call.
		startImg.setBackgroundResource(R.drawable.start_timer);
		startSelected =false;
		pauseSelected = true;
		cancelSelected = false; 
		if(timer !=null){
			timer.cancel();
			timer = null;
		}
		cancelTimerAlarm();
	}

	/**
	 * reset the timer
	 */
	private void resetTimer(){
		// Clears the pending alarm, the stored record, the live fields and the start values, then
		// shows 00:00:00 and re-enables editing.
		cancelTimerAlarm();
		startImg.setBackgroundResource(R.drawable.start_timer);
		dbHelper.deleteTimerAlarm();
		hourText.setText("00");
		minuteText.setText("00");
		secondText.setText("00");
		if(timer != null){
			timer.cancel();
			timer = null;
		}
		hourVal = 0;
		minuteVal = 0;
		secondVal = 0;
		startSelected = false;
		cancelSelected = true;  
		sethour = 0 ;
		setmin=0;
		setSeconds =0;
		enableAll();
	}

	/**
	 * reset values for timer
	 */
	private void resetValues(){ 
		// Clears the state and the stored record and stops TimerService, but leaves the TextViews
		// alone; callers either redraw through updateUI or leave the screen.
		startSelected = false;
		cancelSelected = true; 
		if(timer != null){
			timer.cancel();
			timer = null;
		}
		stopService(timerService);
		dbHelper.deleteTimerAlarm();
		hourVal = 0;
		minuteVal = 0;
		secondVal = 0;
	}

	/**
	 * cancel the timer
	 */
	private void cancelTimer(){
		// In normal mode it returns to the startup screen. In ringing mode it stops and releases
		// the sound if it is playing, then finishes this activity.
		cancelTimerAlarm();
		resetValues(); 
		if(isAlarmStarted==false){
			Intent intent =new Intent(TimerScreen.this,AlarmClockStartupActivity.class);
			startActivity(intent);
		}else{
			if(mediaPlayer!=null && mediaPlayer.isPlaying()){
				mediaPlayer.stop();
				mediaPlayer.release();
				mediaPlayer = null;
			}
			finish();
		}
	}

	/**
	 * update the user interface
	 */
	private void updateUI(){
		// Must run on the main thread; UpdateTimeTask reaches it only through uiRunnable.
		if(minuteVal<10){
			minuteText.setText("0"+minuteVal);
		}else{
			minuteText.setText(""+ minuteVal);
		}
		if(secondVal<10){
			secondText.setText("0"+secondVal);
		}else{
			secondText.setText(""+secondVal);
		}
		if(hourVal<10){
			hourText.setText("0"+hourVal);
		}else{
			hourText.setText(""+hourVal);
		}
	}

	/**
	 * sets theme
	 */
	private void setTheme() {
		String theme = dbHelper.getGeneralSettings().getBackgroundTheme();
		if(theme.equalsIgnoreCase("Theme 1")==true){
			backgroundRelative.setBackgroundResource(R.drawable.theme1);
		}
		if(theme.equalsIgnoreCase("Theme 2")==true){
			backgroundRelative.setBackgroundResource(R.drawable.theme2);
		}
		if(theme.equalsIgnoreCase("Theme 3")==true){
			backgroundRelative.setBackgroundResource(R.drawable.theme3);
		}
		if(theme.equalsIgnoreCase("Theme 4")==true){
			backgroundRelative.setBackgroundResource(R.drawable.theme4);
		}
		if(theme.equalsIgnoreCase("Theme 5")==true){
			backgroundRelative.setBackgroundResource(R.drawable.theme5);
		}
		if(theme.equalsIgnoreCase("Theme 6")==true){
			backgroundRelative.setBackgroundResource(R.drawable.theme6);
		}
		if(theme.equalsIgnoreCase("Theme 7")==true){
			backgroundRelative.setBackgroundResource(R.drawable.theme7);
		}
	}

	/**
	 * handles horizontal bar click events
	 * @param view
	 */
	private void handleHorizontalBarClickEvents(View view){
		// Each tab opens its own screen without finishing this one, so this activity stays on the
		// back stack.
		if(view == transp1){
			Intent intent = new Intent(TimerScreen.this,AlarmClockStartupActivity.class);
			startActivity(intent);
		}else if(view == transp2){
			Intent intent = new Intent(TimerScreen.this,AlarmListingPageScreen.class);
			startActivity(intent);
		}else if(view == transp3){
			Intent intent = new Intent(TimerScreen.this,QuickNapScreen.class);
			startActivity(intent);			
		}else if(view == transp4){
			Intent intent = new Intent(TimerScreen.this,StopwatchNTimerWelcomeScreen.class);
			startActivity(intent);
		}else if(view == transp5){
			Intent intent = new Intent(TimerScreen.this,EggTimerScreen.class);
			startActivity(intent);
		}else if(view == transp6){
			Intent intent = new Intent(TimerScreen.this,GeneralSettingsScreen.class);
			startActivity(intent);
		}
		
	}
	
	/**
	 * handles dialog onclick events
	 * @param view
	 */
	private void handleDialogClickEvents(View view){
		// Runs for every click on the activity, including main-screen views. It first re-reads the
		// dialog text into the dialog ints, so each step starts from the value shown, and
		// afterwards rewrites all three fields as padded text. Save closes the dialog and then
		// stores the fields through saveTimerPreset.
		hourVal_dialog = Integer.parseInt(hourText_dialog.getText().toString());
		minuteVal_dialog = Integer.parseInt(minuteText_dialog.getText().toString());
		secondVal_dialog = Integer.parseInt(secondText_dialog.getText().toString());
		
		if(view == (presetLabelEdit)){
			editDialog.show();
		}
		if(view == hourPlusImg_dialog){
			incHour_dialog();
		}else if(view == hourMinusImg_dialog){
			decHour_dialog();
		}else if(view == minutePlusImg_dialog){
			incMinutes_dialog();
		}else if(view == minuteMinusImg_dialog){
			decMinutes_dialog();
		}else if(view == secondPlusImg_dialog){
			incSeconds_dialog();
		}else if(view == secondMinusImg_dialog){
			decSeconds_dialog();
		}else if(view == saveBtn_dialog){
			presetSetterDialog.dismiss();
			saveTimerPreset();

		}else if(view == cancelBtn_dialog){
			presetSetterDialog.dismiss();
		}
		
		if(hourVal_dialog<10){
			hourText_dialog.setText("0"+hourVal_dialog);
			}else{
				hourText_dialog.setText(""+hourVal_dialog);
			}
			if(minuteVal_dialog<10){
				minuteText_dialog.setText("0"+minuteVal_dialog);
			}else{
				minuteText_dialog.setText(""+minuteVal_dialog);
			}
			if(secondVal_dialog<10){
				secondText_dialog.setText("0"+secondVal_dialog);
			}else{
				secondText_dialog.setText(""+secondVal_dialog);
			}
	}
	
	/**
	 * handles timer on click events
	 * @param view
	 */
	private void handleTimerClickEvents(View view){
		// Re-parses the shown values before stepping, so a click after countdown ticks or a preset
		// load starts from what is on screen and not from stale ints.
		hourVal  = Integer.parseInt(hourText.getText().toString());
		minuteVal = Integer.parseInt(minuteText.getText().toString());
		secondVal = Integer.parseInt(secondText.getText().toString());
		if(view == hourPlusImg){
			incHour();
		}else if(view == hourMinusImg){
			decHour();
		}else if(view == minutePlusImg){
			incMinutes();
		}else if(view == minuteMinusImg){
			decMinutes();
		}else if(view == secondPlusImg){
			incSeconds();
		}else if(view == secondMinusImg){
			decSeconds();
		}
	} 
	/**
	 * All three handlers run for every clicked view and each ignores views that are not its own;
	 * the chain below then handles the control buttons. Start pauses a running countdown. A reset
	 * or paused countdown starts again unless the duration is zero, in which case nothing happens.
	 */
	public void onClick(View view) { 
		
		handleHorizontalBarClickEvents(view);
		handleDialogClickEvents(view);
		handleTimerClickEvents(view);
		
		// Checked before the start branches. While the countdown runs, cancel swaps the buttons
		// back to start and reset and then leaves through cancelTimer.
		if(view == cancelImg && startSelected ==true){
			cancelImg.setVisibility(View.GONE);
			startImg.setVisibility(View.VISIBLE);
			resetImg.setVisibility(View.VISIBLE);
			cancelTimer();
		}
		else if(view == cancelImg && isAlarmStarted ==true){
			cancelTimer();
		}
		else if(view == startImg && startSelected == true){
			SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss"); 
			String currDate = dateFormat.format(new Date()); 
			pauseTimer();
			// Stores the displayed remainder and the pause moment with state 1, which
			// startPreviouslyStopped reads back as a paused timer.
			dbHelper.insertTimerData(getTimerValue()+","+currDate,1);
		}
		else if(view == startImg &&(cancelSelected ==true || pauseSelected == true) ){
				setTimerValues();

			if(sethour==0 && setmin == 0 &&setSeconds == 0){

			}else{
				SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss"); 
				String currDate = dateFormat.format(new Date()); 
				startImg.setBackgroundResource(R.drawable.pause_timer);
				cancelImg.setVisibility(View.GONE); 
				// startTimer writes the record again right after this with the possibly adjusted
				// values, so this write is the one it replaces.
				dbHelper.insertTimerData(getTimerValue() +","+currDate,0);
				startTimer();
			}
		}
		else if(view == resetImg){
			resetTimer();
		}
		else if(view == arrowImg){
			getTimerPresetValues(); 
			valuesDialog.show();
		}
		else if(view == plusImg){
			presetSetterDialog.show();
		}  
	}

	/**
	 * to disable partial elements( editing hr/min/sec)
	 */
	private void disablePartialElements() {
		// Used while a countdown runs. Editing and presets are blocked, but the tabs stay usable.
		arrowImg.setClickable(false);
		plusImg.setClickable(false);
		hourPlusImg.setEnabled(false);
		hourMinusImg.setEnabled(false);
		minutePlusImg.setEnabled(false);
		minuteMinusImg.setEnabled(false);
		secondPlusImg.setEnabled(false);
		secondMinusImg.setEnabled(false);
	}

	/**
	 * saves the preset in database
	 */
	private void saveTimerPreset(){
		// Stores the unpadded form "1h 5m 30s", which getTimerPresetValues later splits on spaces,
		// with the label kept as a separate column.
		int hour = Integer.parseInt(hourText_dialog.getText().toString());
		int minute = Integer.parseInt(minuteText_dialog.getText().toString());
		int seconds = Integer.parseInt(secondText_dialog.getText().toString());
		String label = presetLabelEdit.getText().toString();
		String value = hour+"h"+" "+ minute+"m"+" "+ seconds+"s";
		dbHelper.insertTimerPresetData(value, label);
	}

	/**
	 * gets the value of timer
	 * @return
	 */
	private String getTimerValue(){
		// Pads each part below 10 to two digits, so "5" becomes "05", and returns "HH:MM:SS" for
		// the stored record.
		String hour = hourText.getText().toString();
		String min =  minuteText.getText().toString();
		String second = secondText.getText().toString();

		if(Integer.parseInt(hour)<10){
			hour ="0"+Integer.parseInt(hour);
		}
		if(Integer.parseInt(min)<10){
			min ="0"+Integer.parseInt(min);
		}
		if(Integer.parseInt(second)<10){
			second ="0"+Integer.parseInt(second);
		}
		return hour+":"+min+":"+second;
	}

	/**
	 * timer task to update time
	 *
	 */
	private class UpdateTimeTask extends TimerTask {
		/**
		 * Runs on the Timer thread once a second. It borrows downwards, so 1:00:00 becomes
		 * 0:59:59, and cancels the timer at 0:00:00. The UI update is posted on every tick,
		 * including the last one, so the final zero is shown.
		 */
		public void run() { 
			if(hourVal == 0 && minuteVal == 0 && secondVal == 0){
				timer.cancel(); 
			}else if(secondVal>0){
				secondVal--;
			}else{
				secondVal = 59;
				if(minuteVal>0){
					minuteVal--;
				}else{
					minuteVal = 59;
					if(hourVal>0){
						hourVal--;
					}
				}
			} 
			runOnUiThread(uiRunnable);
		}

	}
	/**
	 * One shared instance, reused for every tick, that redraws the fields on the main thread.
	 */
	private Runnable uiRunnable = new Runnable() {
		  public void run() {
			 updateUI(); 
		  }
		};
		
	/**
	 * The ad callbacks below only log a received ad or do nothing; banner failures leave the
	 * layout as it is.
	 */
	public void getDisplayAdResponseFailed(String arg0) {
		
	}
	public void inneractiveOnClickAd(InneractiveAdView arg0) {
		
	}
	public void inneractiveOnFailedToReceiveAd(InneractiveAdView arg0) {
		
	}
	public void inneractiveOnReceiveAd(InneractiveAdView arg0) {
		Log.i("InnerActive Ad","InnerActive Ad recieved");
	}
	public void inneractiveOnReceiveDefaultAd(InneractiveAdView arg0) {
		
	}
	public void onAdRequestCompleted(IMAdView arg0) {
	Log.i("InMobi Ad","InMobi Ad recieved");
	}
	public void onAdRequestFailed(IMAdView arg0, IMAdRequest.ErrorCode arg1) {
		
	}
	public void onDismissAdScreen(IMAdView arg0) {
		
	}
	public void onShowAdScreen(IMAdView arg0) {
		
	}
	/**
	 * Keeps the delivered view and posts the swap to mHandler. mHandler was created on the main
	 * thread with the activity, so the layout change runs there whatever thread delivers the
	 * callback.
	 */
	public void getDisplayAdResponse(View view) {
		tapjoyView = view ;
		update_display_ad = true;
		mHandler.post(mUpdateResults);
	}
	final Runnable mUpdateResults = new Runnable() {
		public void run() {
			updateTapJoyAds();
		}
	};
	/**
 	 * updates tapjoy ads
 	**/
	private void updateTapJoyAds() {
		// The flag ensures each delivered view is added once, replacing whatever the banner layout
		// held before.
		if(update_display_ad == true){
			addBannerRelative.removeAllViews();
			Log.i("Tapjoy advertisement","Tapjoy advertisement received");
			addBannerRelative.addView(tapjoyView);
			update_display_ad = false;
		}
	}
	
	/**
	 * shows a random advertisement
	 */
	private void showRandomAdvertisement() { 
		// The constant from RandomUtil picks one ad method. Case 7 leaves the banner empty, and
		// any value outside 1-7 falls back to the same method as case 1.
		int randomAdConstant = RandomUtil.getRandomAdvertiseConstant();
		switch(randomAdConstant){
		case 1 : 
			showAdmobAdvertisement();
			break;
		case 2:
			showInnerActiveAdvertisement();  
			break;
		case 3: 
			showMobgoldAdvertisements();
			break;
		case 4 :
			showTapjoyAdvertisement();
			break;
		case 5 : 
			showInmobiAdvertisement();
			break;
		case 6 :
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
	 * shows admob advertisement
	 */
	private void showAdmobAdvertisement(){
		// Converts a 320x50 dp banner to pixels with +0.5 rounding; at density 1.5 that is 480x75
		// px, centred horizontally. The other banner methods size their views the same way.
		Log.i("Admob Chosen","Admob Chosen"); 
		adView = new AdView(this, AdSize.BANNER, getString(R.string.admobpublisherID));
		float scale = getResources().getDisplayMetrics().density;
		int width =   (int) (320 *scale + 0.5f);
		int height =  (int) (50 *scale  + 0.5f); 
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		addBannerRelative.removeAllViews();
		addBannerRelative.addView(adView);
		adView.setLayoutParams(params);
		adView.loadAd(new AdRequest());
	}
	
	/**
	 * shows innerActive advertisement
	 */ 
	private void showInnerActiveAdvertisement(){
		// Registers this activity as the listener, then replaces the banner layout's children with
		// the new ad view.
		Log.i("Inneractive Chosen","Inneractive Chosen");
		iaAdView  = InneractiveAdComponent.getAdView(this, getString(R.string.inneractiveAPPID), (byte) 0, 60, null);
		float scale = getResources().getDisplayMetrics().density;
		int width =   (int) (320 *scale + 0.5f);
		int height =  (int) (50 *scale  + 0.5f); 
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		iaAdView.setListener(this);
		addBannerRelative.removeAllViews();
		iaAdView.setLayoutParams(params);
		addBannerRelative.addView(iaAdView);
	}

	/**
	 * shows mobgold advertisement
	 */
	private void showMobgoldAdvertisements(){
		// The ad view is created clickable, sized like the other banners, and added after the
		// banner layout is cleared.
		Log.i("Mobgold Chosen","Mobgold chosen");
		float scale = getResources().getDisplayMetrics().density;
		int width =   (int) (320 *scale + 0.5f);
		int height =  (int) (50 *scale  + 0.5f); 
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		MobRequest mobRequest = new MobRequest(this); 
		mobRequest.setClickable(true);
		mobRequest.setLayoutParams(params);
		addBannerRelative.removeAllViews();
		addBannerRelative.addView(mobRequest);
	}
	 
	/**
	 * shows Tapjoy advertisement
	 */
	private void showTapjoyAdvertisement(){
		// Nothing is added here. The view arrives later through getDisplayAdResponse, which puts
		// it in the banner through updateTapJoyAds.
		Log.i("Tapjoy Chosen","Tapjoy Chosen");
		TapjoyConnect.requestTapjoyConnect(getApplicationContext(),getString(R.string.tapjoyAPPID),getString(R.string.tapjoyAPPSECRET));
		TapjoyConnect.getTapjoyConnectInstance().getDisplayAd(this);
	}

	/**
	 * shows InMobi advertisement
	 */
	private void showInmobiAdvertisement(){
		// Sets up the banner view with a request, a 60 refresh interval and this activity as its
		// listener, then puts it in the cleared banner layout.
		Log.i("Inmobi Chosen","Inmobi Chosen");
		imAdView = new IMAdView(this,  
				15,getString(R.string.inmobiAPPID));    
		float scale = getResources().getDisplayMetrics().density;
		int width = (int) (320 *scale + 0.5f);
		int height = (int) (50 *scale  + 0.5f);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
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

	/**
	 * shows mAadvertisement advertisement
	 */
	private void showMaAdvertisementAdvertisement(){
		Log.i("Maadvertisement Chosen","Maadvertisement Chosen");
	}
	
	/**
	 * Detaches drawable callbacks and empties every view group under the root layout so that the
	 * views and their drawables can be collected; any error here is ignored.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();

		try {
			unbindDrawables(findViewById(R.id.backgroundRelative));
			System.gc();
		} catch (Exception e) {
		}
	}

	/**
	 * unbinds all resources
	 * @param view
	 */
	private void unbindDrawables(View view) {
		// Clears each view's background callback, then recurses into the children before removing
		// them from their parent.
		if (view.getBackground() != null) {
			view.getBackground().setCallback(null);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i <((ViewGroup) view).getChildCount(); i++) {
				unbindDrawables(((ViewGroup) view).getChildAt(i));
			}
			((ViewGroup) view).removeAllViews();
		}
	}
	
	/**
	 * Back sends the whole task to the background, and the key is still passed on to the default
	 * handler afterwards.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			moveTaskToBack(true);
		}
		return super.onKeyDown(keyCode, event);
	}
}
