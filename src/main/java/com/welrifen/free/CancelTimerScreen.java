/*
 * Runs a countdown timer screen and, when opened with an alarm action extra, the alarm that sounds
 * when a countdown ends. The user sets hours, minutes and seconds with wrap-around steppers or
 * from saved presets. Start, pause, reset and cancel go through onClick, which keeps
 * startSelected, cancelSelected and pauseSelected in step with a java.util.Timer whose
 * UpdateTimeTask counts hourVal, minuteVal and secondVal down once a second and posts updateUI to
 * the UI thread. Each start or pause stores the remaining time and the moment in DBHelper with
 * state 0 for running or 1 for paused, so startPreviouslyStopped can rebuild the countdown when
 * the screen is created again. In alarm mode the screen loops the chosen sound at full music
 * volume, pauses it during phone calls and ignores the back key until cancelTimer restores the
 * volume and finishes.
 */
package com.welrifen.free;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welrifen.free.pojo.AlarmGeneralSettingsData;
import com.welrifen.free.services.TimerService;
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

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as its own click listener and as the listener for three ad SDKs; the ad callbacks only log
 * or swap the banner view.
 */
public class CancelTimerScreen extends Activity implements View.OnClickListener,
		IMAdListener, TapjoyDisplayAdNotifier, InneractiveAdEventsListener {
	/**
	 * Created in onCreate before initializeElements, which reads settings, presets and the stored
	 * timer record through it.
	 */
	private DBHelper dbHelper = null;
	private TextView hourText, minuteText, secondText;
	private TextView hourText_dialog, minuteText_dialog, secondText_dialog;
	private ImageView hourPlusImg, hourMinusImg, minutePlusImg, minuteMinusImg,
			secondPlusImg, secondMinusImg;
	private ImageView hourPlusImg_dialog, hourMinusImg_dialog,
			minutePlusImg_dialog, minuteMinusImg_dialog, secondPlusImg_dialog,
			secondMinusImg_dialog;
	private ImageView saveBtn_dialog, cancelBtn_dialog;
	private ImageView plusImg, arrowImg;
	private Dialog presetSetterDialog = null;
	private AdView adView = null;
	private InneractiveAdView iaAdView = null;
	private InneractiveAdView iaFSAdView = null;
	private IMAdView imAdView = null;
	private RelativeLayout resetImg, cancelImg, startImg;
	/**
	 * The live countdown. The stepper handler writes it from the on-screen texts, UpdateTimeTask
	 * decrements it on the Timer's own thread, and updateUI shows it from the UI thread.
	 */
	private int hourVal = 0;
	private int minuteVal = 0;
	private int secondVal = 0;
	/**
	 * Values of the preset setter dialog, parsed from its texts at each click and kept within 0 to
	 * 23 for hours and 0 to 59 for minutes and seconds.
	 */
	private int hourVal_dialog = 0;
	private int minuteVal_dialog = 0;
	private int secondVal_dialog = 0;
	/**
	 * Replaced on each start, because a cancelled Timer accepts no new tasks; pause, reset, cancel
	 * and onDestroy cancel it.
	 */
	private Timer timer = null;
	/**
	 * Built in initializeElements; startTimer starts this service, and pause, reset, cancel and
	 * detectAlarm stop it.
	 */
	private Intent timerService = null;
	/**
	 * startSelected is true while the countdown runs, so the start control pauses it;
	 * cancelSelected or pauseSelected let the start control begin a run from the shown time.
	 */
	private boolean startSelected = false, cancelSelected = true,pauseSelected=false;
	/**
	 * The time a run starts from, filled by setTimerValues from the texts or the stored record, or
	 * by startPreviouslyStopped with the remainder; startTimer copies it into hourVal, minuteVal
	 * and secondVal.
	 */
	private int sethour = 0, setmin = 0, setSeconds = 0;
	private ImageView transp1, transp2, transp3, transp4, transp5, transp6;
	/**
	 * Index last tapped in the presets list; it keeps that value between openings of the dialog.
	 */
	private int selectedPosition;
	private AlertDialog valuesDialog = null;
	private EditText presetLabelEdit;
	private RelativeLayout backgroundRelative;
	private RelativeLayout addBannerRelative;
	/**
	 * Set in onCreate when the intent carries ALARM_ACTION; it switches the screen into alarm mode
	 * and keeps a stored countdown from being restored.
	 */
	private boolean isAlarmStarted = false;
	private MediaPlayer mediaPlayer=null;
	private AlarmGeneralSettingsData settings=null;
	private AudioManager audioManager=null;
	/**
	 * Created in initializeElements; onResume acquires and onPause releases it, so the screen
	 * stays fully on while the activity is in front.
	 */
	private PowerManager.WakeLock wl;
	/**
	 * Bound to the thread that builds the activity's fields, so posting to it moves the Tapjoy
	 * view change onto that thread.
	 */
	final Handler mHandler = new Handler();
	private RelativeLayout horizontalBarLayout;
	/**
	 * Music stream volume from before the alarm raised it, restored by cancelTimer or onDestroy.
	 */
	private int currentMediaVolume=0;
	private boolean isCallActive = false;
	private TelephonyManager mTelephonyManager=null;
	/**
	 * Any call state other than idle pauses the alarm sound and a return to idle plays it again.
	 * Outside alarm mode mediaPlayer is null and both branches do nothing.
	 */
	private PhoneStateListener mPhoneStateListener = new PhoneStateListener() {
		public void onCallStateChanged(int state, String incomingNumber) {
			if (mTelephonyManager != null) {
				if (state != TelephonyManager.CALL_STATE_IDLE) {
					isCallActive = true;
					setInCallBehaviour();
				} else {
					Log.i("message", "set call active false");
					isCallActive = false;
					setInCallBehaviour();
				}
			}
		}
	};
	/**
	 * Acts only on a player that exists and is not already in the wanted state, so a repeated
	 * callback with the same state changes nothing.
	 */
	private void setInCallBehaviour(){
		if (isCallActive) {
			if (mediaPlayer != null && mediaPlayer.isPlaying()) {
				mediaPlayer.pause();
			}
		} else {
			if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
				mediaPlayer.start();
			}
		}
	}
	/**
	 * Posted through runOnUiThread by UpdateTimeTask, because the TextViews may be changed only on
	 * the UI thread.
	 */
	private Runnable uiRunnable = new Runnable() {
		@Override
		public void run() {
			updateUI();
		}
	};
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.timerscreen);

		mTelephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

		mTelephonyManager.listen(mPhoneStateListener,
				PhoneStateListener.LISTEN_CALL_STATE);

		// The window flags come first so that an alarm launch wakes the screen and shows over the
		// keyguard.
		setFlags();
		// Called directly so portrait is requested at creation and not only on later configuration
		// changes.
		onConfigurationChanged(null);
		dbHelper = new DBHelper(this);

		// isAlarmStarted must be known before initializeElements, which skips restoring a stored
		// countdown in alarm mode.
		if (getIntent().getExtras() != null
				&& getIntent().getExtras().getString(IConstants.ALARM_ACTION) != null) {
			isAlarmStarted = true;
		}
		initializeElements();
		// Runs after initializeElements because it needs the views, settings and timerService set
		// there. Any exception it throws is dropped and the screen stays as built.
		try {
			detectAlarm();
		} catch (Exception e) {
			
		}

	}

	/**
	 * Lets an alarm launch turn the screen on, dismiss a non-secure keyguard and keep the screen
	 * on while this window is shown.
	 */
	private void setFlags() {
		Window window = getWindow();
		window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Every configuration change asks again for the portrait orientation that OrientationsUtil
		// supplies.
		setRequestedOrientation(OrientationsUtil.getPortraitOrientation());
	}

	@Override
	protected void onResume() {
		super.onResume();
		// wl is created in initializeElements, called from onCreate, so it exists before the first
		// onResume.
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
		// In alarm mode back does nothing, which leaves the cancel control as the way to stop the
		// sound from this screen.
		if (!isAlarmStarted) {
			finish();
		}
	}

	/**
	 * Always fetches the AudioManager that cancelTimer and onDestroy use. In alarm mode it stops
	 * the countdown service, shows only the cancel control, locks the other controls, then plays
	 * the alarm on a loop at the music stream's maximum volume.
	 */
	private void detectAlarm() throws Exception {
		audioManager=(AudioManager)getSystemService(Activity.AUDIO_SERVICE);
		if (isAlarmStarted) {
			// The countdown has ended, so the background service is no longer needed.
			stopService(timerService);
			startImg.setVisibility(View.GONE);
			resetImg.setVisibility(View.GONE);
			cancelImg.setVisibility(View.VISIBLE);
			disableAll();
			try {
				setAlarmSound();
			} catch (Exception e) {
				mediaPlayer=null;
			}
			// A sound that fails to load, or that MediaPlayer.create could not load (it gives
			// null), falls back to the built-in traditional alarm sound.
			if(mediaPlayer==null)
				mediaPlayer=MediaPlayer.create(this, R.raw.traditional_alarm_clock);
			mediaPlayer.setLooping(true);
			// The level is saved before it is raised so cancelTimer and onDestroy can put it back.
			currentMediaVolume=audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			setVolumeControlStream(AudioManager.STREAM_MUSIC);
			// Flags 0 changes the level without showing the system volume panel.
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
					audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
			mediaPlayer.start();
			// Deleting the record keeps a later reopening from restoring the finished countdown.
			dbHelper.deleteTimerAlarm();
		}
	}
	/**
	 * Chooses the sound from the general settings: a file path when the music flag is 1, otherwise
	 * a built-in sound matched by name, ignoring case. An empty path, and a name that matches no
	 * branch, give the traditional alarm clock sound. Exceptions reach detectAlarm, which falls
	 * back to that same sound.
	 */
	private void setAlarmSound() throws Exception{
		if(settings.getIsCountDownAlarmSoundFromMusic()==1){
			String soundPath=settings.getCountDownAlarmSoundPath();
			if(soundPath!=null && soundPath.contains("/mnt")){
				// Removes every "/mnt" in the path. Example: "/mnt/sdcard/a.mp3" becomes
				// "/sdcard/a.mp3". Failures from setDataSource or prepare propagate to detectAlarm.
				soundPath=soundPath.replace("/mnt", "").trim();
			}
			// A null or empty path uses the built-in sound. MediaPlayer.create returns a player
			// ready to start, while a file source needs prepare before start.
			if(soundPath!=null && soundPath.length()>0){
				mediaPlayer=new MediaPlayer();
				mediaPlayer.setDataSource(soundPath);
				mediaPlayer.prepare();
			}
			else{
				mediaPlayer=MediaPlayer.create(this, R.raw.traditional_alarm_clock);	
			}
			
		}else{
			String soundName=settings.getCountDownAlarmSoundName();
			// The first seven names are compared as literals and the rest against string
			// resources, so those matches follow the current resource strings.
			if(soundName.equalsIgnoreCase("Bavarian Mountains")){
				mediaPlayer=MediaPlayer.create(this, R.raw.bavarian_mountains);
			}
			else if(soundName.equalsIgnoreCase("Beeper Town")){
				mediaPlayer=MediaPlayer.create(this, R.raw.beeper_town);
			}
			else if(soundName.equalsIgnoreCase("Ding A Ling")){
				mediaPlayer=MediaPlayer.create(this, R.raw.ding_a_ling);
			}
			else if(soundName.equalsIgnoreCase("Get The Funk Out")){
				mediaPlayer=MediaPlayer.create(this, R.raw.get_the_funk_out);
			}
			else if(soundName.equalsIgnoreCase("On The Jazz")){
				mediaPlayer=MediaPlayer.create(this, R.raw.on_the_jazz);
			}
			else if(soundName.equalsIgnoreCase("Rock Your Socks Off")){
				mediaPlayer=MediaPlayer.create(this, R.raw.rock_your_socks_off);
			}
			else if(soundName.equalsIgnoreCase("Salsa Dip")){
				mediaPlayer=MediaPlayer.create(this, R.raw.salsa_dip);
			}
			else if(soundName.equalsIgnoreCase(getString(R.string.cuckooText))){
				mediaPlayer=MediaPlayer.create(this, R.raw.cuckoo);
			}
			else if(soundName.equalsIgnoreCase(getString(R.string.arabialDreamsText))){
				mediaPlayer=MediaPlayer.create(this, R.raw.arabian_dreams);
			}
			else if(soundName.equalsIgnoreCase(getString(R.string.boomTownText))){
				mediaPlayer=MediaPlayer.create(this, R.raw.boomtown);
			}
			else if(soundName.equalsIgnoreCase(getString(R.string.electicSoulText))){
				mediaPlayer=MediaPlayer.create(this, R.raw.electric_soul);
			}
			else if(soundName.equalsIgnoreCase(getString(R.string.ivoryTinklerText))){
				mediaPlayer=MediaPlayer.create(this, R.raw.ivory_tinkler);
			}
			else if(soundName.equalsIgnoreCase(getString(R.string.melodyText))){
				mediaPlayer=MediaPlayer.create(this, R.raw.melody);
			}
			else if(soundName.equalsIgnoreCase(getString(R.string.slapdaBassText))){
				mediaPlayer=MediaPlayer.create(this, R.raw.slap_da_bass);
			}
			else if(soundName.equalsIgnoreCase(getString(R.string.sunriseText))){
				mediaPlayer=MediaPlayer.create(this, R.raw.sunrise);
			}
			else if(soundName.equalsIgnoreCase(getString(R.string.synthmaniaText))){
				mediaPlayer=MediaPlayer.create(this, R.raw.synthmania);
			}
			else if(soundName.equalsIgnoreCase(getString(R.string.tranquilText))){
				mediaPlayer=MediaPlayer.create(this, R.raw.tranquil);
			}
			else if(soundName.equalsIgnoreCase(getString(R.string.whoistheBossaText))){
				mediaPlayer=MediaPlayer.create(this, R.raw.whos_the_bossa);
			}
			else{
				mediaPlayer=MediaPlayer.create(this, R.raw.traditional_alarm_clock);	
			}
		}
	}
	/**
	 * Binds every view and listener, builds both dialogs, loads settings, applies theme and
	 * brightness, and outside alarm mode restores a stored countdown. The order matters: settings
	 * and wl must exist before onResume and detectAlarm, and the views before
	 * startPreviouslyStopped touches them.
	 */
	private void initializeElements() {
		addBannerRelative = (RelativeLayout) findViewById(R.id.addbanner);
		// Picks and shows a banner; addBannerRelative must be found before this call.
		showRandomAdvertisement();
		// Read once here; setAlarmSound and the brightness step below use it.
		settings=dbHelper.getGeneralSettings();
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// FULL_WAKE_LOCK keeps the screen and keyboard backlight at full brightness while held.
		this.wl = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "DoNotDimScreen");
		horizontalBarLayout=(RelativeLayout)findViewById(R.id.relativebar);
		horizontalBarLayout.setBackgroundResource(R.drawable.hbar4);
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

		backgroundRelative = (RelativeLayout) findViewById(R.id.backgroundRelative);
		hourText = (TextView) findViewById(R.id.hourTextVal);
		minuteText = (TextView) findViewById(R.id.minuteTextVal);
		secondText = (TextView) findViewById(R.id.secondTextVal);
		hourPlusImg = (ImageView) findViewById(R.id.hourPlusImg);
		hourMinusImg = (ImageView) findViewById(R.id.hourMinusImg);
		minutePlusImg = (ImageView) findViewById(R.id.minutePlusImg);
		minuteMinusImg = (ImageView) findViewById(R.id.minuteMinusImg);
		secondPlusImg = (ImageView) findViewById(R.id.secondPlusImg);
		secondMinusImg = (ImageView) findViewById(R.id.secondMinusImg);
		hourPlusImg.setOnClickListener(this);
		hourMinusImg.setOnClickListener(this);
		minutePlusImg.setOnClickListener(this);
		minuteMinusImg.setOnClickListener(this);
		secondPlusImg.setOnClickListener(this);
		secondMinusImg.setOnClickListener(this);
		startImg = (RelativeLayout) findViewById(R.id.starttimerBtn);
		resetImg = (RelativeLayout) findViewById(R.id.resetTimerBtn);
		cancelImg = (RelativeLayout) findViewById(R.id.canceltimerBtn);
		startImg.setOnClickListener(this);
		resetImg.setOnClickListener(this);
		cancelImg.setClickable(true);
		cancelImg.setFocusable(true);
		cancelImg.setOnClickListener(this);

		plusImg = (ImageView) findViewById(R.id.plusImg);
		arrowImg = (ImageView) findViewById(R.id.arrowImg);
		plusImg.setOnClickListener(this);
		arrowImg.setOnClickListener(this);

		// The preset strings are read once, so a preset saved later through the setter dialog
		// appears in this list only when the screen is built again.
		final String values[] = dbHelper.getAllTimerPresets();
		valuesDialog = new AlertDialog.Builder(this)
				.setTitle("Timer Presets")
				.setSingleChoiceItems(values, 0,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								selectedPosition = whichButton;
							}
						})
				.setPositiveButton("Set",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								// An empty preset list gives nothing to apply.
								if (values.length == 0) {
									return;
								}
								// presets are stored as "<h>h <m>m <s>s"
								String parts[] = values[selectedPosition]
										.split(" ");
								// Example: "2h 30m 5s" splits into "2h", "30m" and "5s", giving 2,
								// 30 and 5, shown as "02", "30" and "05". Only the texts change; a
								// later start reads them through setTimerValues.
								String hour = parts[0].replace("h", "").trim();
								String min = parts[1].replace("m", "").trim();
								String sec = parts[2].replace("s", "").trim();
								if (Integer.parseInt(hour) < 10) {
									hourText.setText("0"
											+ Integer.parseInt(hour));
								} else {
									hourText.setText(""
											+ Integer.parseInt(hour));
								}
								if (Integer.parseInt(min) < 10) {
									minuteText.setText("0"
											+ Integer.parseInt(min));
								} else {
									minuteText.setText(""
											+ Integer.parseInt(min));
								}
								if (Integer.parseInt(sec) < 10) {
									secondText.setText("0"
											+ Integer.parseInt(sec));
								} else {
									secondText.setText(""
											+ Integer.parseInt(sec));
								}
							}
						})
				.setNegativeButton(R.string.alert_dialog_cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
							}
						}).create();
		ThemeUtil.setTheme(backgroundRelative, dbHelper.getGeneralSettings());
		// A Timer must exist before startPreviouslyStopped, because startTimer cancels the current
		// one before making a new one.
		timer = new Timer();
		timerService = new Intent(this, TimerService.class);
		initializePresetSetterDialog();
		// The stored level is a percentage and screenBrightness takes 0 to 1, so 75 becomes 0.75.
		setBrightnessLevel(settings.getBrightnessLevel()/100f);
		if (!isAlarmStarted) {
			try {
				// A malformed stored moment throws ParseException, which is dropped; the screen
				// then shows whatever the restore had set before the throw.
				startPreviouslyStopped();
			} catch (ParseException e) {

			}
		}
	}
	
	/**
	 * Applies only to this window; a failure is dropped and leaves the brightness as it was.
	 */
	private void setBrightnessLevel(float value){
		try {
		    WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
		    layoutParams.screenBrightness = value;
		    getWindow().setAttributes(layoutParams);
		} catch (Exception e) {
		}
	}
	/**
	 * Rebuilds the countdown from the stored record. No record shows zeros; a running record
	 * resumes with the time left after subtracting the time since it was stored; a paused record
	 * is shown paused.
	 */
	private void startPreviouslyStopped() throws ParseException {
		if (getPreviousValues() == null) {
			minuteVal = 0;
			secondVal = 0;
			hourVal = 0;

			startImg.setBackgroundResource(R.drawable.start_timer);

		} else {
			Calendar calendar=Calendar.getInstance();
			String dbTimerVal=dbHelper.getTimerAlarm();
			// The record is "h:m:s,MM/dd/yyyy HH:mm:ss", as written by startTimer and onClick.
			// Only the HH:mm:ss after the space gives the elapsed time; the date counts only below,
			// where a running countdown that has already ended is found.
			String time = dbTimerVal.split(",")[1];
			// split(" ") separates the date from the clock part, and the clock part splits on ":"
			// into hour, minute and second.
			int timerHour=Integer.parseInt(time.split(" ")[1].split(":")[0]);
			int timerMin=Integer.parseInt(time.split(" ")[1].split(":")[1]);
			int timerSec=Integer.parseInt(time.split(" ")[1].split(":")[2]);
			
			// The first part of the record is the time remaining at the stored moment, not the
			// original duration.
			String times[] = getPreviousValues().split(":");
			hourVal = Integer.parseInt(times[0]);
			minuteVal = Integer.parseInt(times[1]);
			secondVal = Integer.parseInt(times[2]);
			
			int hour=calendar.get(Calendar.HOUR_OF_DAY);
			int minute=calendar.get(Calendar.MINUTE);
			int seconds=calendar.get(Calendar.SECOND);
			
			// time elapsed since the timer was stored, then the time still left
			String diff=getDifference(hour, timerHour, minute, timerMin, seconds, timerSec);
			// Example: stored at 14:00:00 and reopened at 14:03:20 gives "0:3:20".
			int gotHour = Integer.parseInt(diff.split(":")[0]);
			int gotMinutes = Integer.parseInt(diff.split(":")[1]);
			int gotSeconds = Integer.parseInt(diff.split(":")[2]);
			
			// Example: with 0:10:0 stored this leaves 0:6:40. With 0:2:0 stored and five minutes
			// gone, getDifference borrows past hour 0 and gives 23:57:0, which the check below
			// sets to zero.
			String totalDiff=getDifference(hourVal, gotHour, minuteVal, gotMinutes, secondVal, gotSeconds);
			
			sethour=Integer.parseInt(totalDiff.split(":")[0]);
			setmin=Integer.parseInt(totalDiff.split(":")[1]);
			setSeconds=Integer.parseInt(totalDiff.split(":")[2]);
			// A running countdown whose end has passed, also on an earlier day, has nothing left;
			// the times of day alone would wrap it to almost a day.
			if(dbHelper.getTimerState()==0 && new SimpleDateFormat("MM/dd/yyyy HH:mm:ss").parse(time).getTime()
					+ ((hourVal*60L+minuteVal)*60+secondVal)*1000 <= System.currentTimeMillis()){
				sethour=0;
				setmin=0;
				setSeconds=0;
			}
			
			// A zero remainder leaves the screen stopped. A running record restarts through
			// startTimer, which writes a new record with the remainder and the current moment, so
			// the next reopening measures from now.
			if(sethour!=0 || setmin!=0 || setSeconds!=0){
				if(dbHelper.getTimerState()==0){
					startImg.setBackgroundResource(R.drawable.pause_timer);
					hourPlusImg.setClickable(false);
					hourMinusImg.setClickable(false);
					minutePlusImg.setClickable(false);
					minuteMinusImg.setClickable(false);
					secondPlusImg.setClickable(false);
					secondMinusImg.setClickable(false);
					startTimer();
				}
				else{
					// hourVal, minuteVal and secondVal still hold the stored values here, so
					// updateUI shows the time at which the countdown was paused.
					pauseTimer();
				}
			}

		}
		
		updateUI();

	}

	/**
	 * Removes the notification shown under this id.
	 */
	private void cancelNotification(int notifID) {
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.cancel(notifID);
	}

	/**
	 * Subtracts the clock time hour2:min2:sec2 from hour1:min1:sec1 with borrowing, wrapping below
	 * zero hours into the previous day. Example: 10:05:03 minus 09:07:10 borrows a minute (diffSec
	 * 53, min1 4) and an hour (diffMin 57, hour1 9), giving "0:57:53". The result is unpadded, as
	 * "h:m:s".
	 */
	public String getDifference(int hour1,int hour2,int min1,int min2,int sec1,int sec2) {
		int diffHour,diffMin,diffSec;
		if(sec1<sec2){
			diffSec=sec1+60-sec2;
			// min1 may drop to -1 here; the minute step below still borrows and yields 59 - min2.
			min1=min1-1;
		}
		else{
			diffSec=sec1-sec2;
		}
		
		if(min1<min2){
			diffMin=min1+60-min2;
			// Borrowing from hour 0 wraps to 23, so a span across midnight stays positive:
			// 00:05:00 minus 23:10:00 gives "0:55:0".
			if(hour1==0){
				hour1=23;
			}
			else{
				hour1=hour1-1;
			}
		}
		else{
			diffMin=min1-min2;
		}
		
		// A negative hour difference wraps by adding 24.
		if(hour1<hour2){
			diffHour=hour1+24-hour2;
		}
		else{
			diffHour=hour1-hour2;
		}
		
		return diffHour + ":" + diffMin + ":" + diffSec;
	}

	/**
	 * Turns off clicks on the time steppers, the two preset controls and the six transp views
	 * while the alarm sounds; the start, reset and cancel controls are left as they are.
	 */
	private void disableAll() {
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
	 * Reverses disableAll; resetTimer calls it.
	 */
	private void enableAll() {
		arrowImg.setClickable(true);
		plusImg.setClickable(true);
		hourPlusImg.setClickable(true);
		hourMinusImg.setClickable(true);
		minutePlusImg.setClickable(true);
		minuteMinusImg.setClickable(true);
		secondPlusImg.setClickable(true);
		secondMinusImg.setClickable(true);

		transp1.setClickable(true);
		transp2.setClickable(true);
		transp3.setClickable(true);
		transp4.setClickable(true);
		transp5.setClickable(true);
		transp6.setClickable(true);

	}

	/**
	 * The dialog's controls use this activity as listener, so their clicks arrive at onClick and
	 * are handled by handleDialogClickEvents.
	 */
	private void initializePresetSetterDialog() {
		presetSetterDialog = new Dialog(this);

		presetSetterDialog.setTitle("Set Preset Time");
		presetSetterDialog.setContentView(R.layout.presetsetterdialog);

		presetLabelEdit = (EditText) presetSetterDialog.findViewById(R.id.presetLabelValText);

		hourText_dialog = (TextView) presetSetterDialog
				.findViewById(R.id.hourTextVal_dialog);
		minuteText_dialog = (TextView) presetSetterDialog
				.findViewById(R.id.minuteTextVal_dialog);
		secondText_dialog = (TextView) presetSetterDialog
				.findViewById(R.id.secondTextVal_dialog);
		hourPlusImg_dialog = (ImageView) presetSetterDialog
				.findViewById(R.id.hourPlusImg_dialog);
		hourMinusImg_dialog = (ImageView) presetSetterDialog
				.findViewById(R.id.hourMinusImg_dialog);
		minutePlusImg_dialog = (ImageView) presetSetterDialog
				.findViewById(R.id.minutePlusImg_dialog);
		minuteMinusImg_dialog = (ImageView) presetSetterDialog
				.findViewById(R.id.minuteMinusImg_dialog);
		secondPlusImg_dialog = (ImageView) presetSetterDialog
				.findViewById(R.id.secondPlusImg_dialog);
		secondMinusImg_dialog = (ImageView) presetSetterDialog
				.findViewById(R.id.secondMinusImg_dialog);
		saveBtn_dialog = (ImageView) presetSetterDialog
				.findViewById(R.id.saveBtn);
		cancelBtn_dialog = (ImageView) presetSetterDialog
				.findViewById(R.id.cancelBtn);
		saveBtn_dialog.setOnClickListener(this);
		cancelBtn_dialog.setOnClickListener(this);

		hourPlusImg_dialog.setOnClickListener(this);
		hourMinusImg_dialog.setOnClickListener(this);
		minutePlusImg_dialog.setOnClickListener(this);
		minuteMinusImg_dialog.setOnClickListener(this);
		secondPlusImg_dialog.setOnClickListener(this);
		secondMinusImg_dialog.setOnClickListener(this);
	}

	/**
	 * When a record exists its stored time replaces the shown texts first, so resuming after a
	 * pause starts from the paused time; then the texts are parsed into sethour, setmin and
	 * setSeconds.
	 */
	private void setTimerValues() {
		if (getPreviousValues() != null) {
			String timerVals[] = getPreviousValues().split(":");
			hourText.setText(timerVals[0]);
			minuteText.setText(timerVals[1]);
			secondText.setText(timerVals[2]);

		}
		sethour=Integer.parseInt(hourText.getText().toString());
		setmin=Integer.parseInt(minuteText.getText().toString());
		setSeconds=Integer.parseInt(secondText.getText().toString());
	}

	/**
	 * Returns the "h:m:s" part before the comma of the stored record, or null when there is none.
	 * Example: a record beginning "00:10:00," gives "00:10:00"; parts come back padded or not, as
	 * stored.
	 */
	private String getPreviousValues() {
		String previousValue=null;
		String time = dbHelper.getTimerAlarm();
		
		if (time == null) {
			previousValue = null;
		} else {
			String parts[] = time.split(",");
			String timerVals[] = parts[0].split(":");
			previousValue = timerVals[0] + ":" + timerVals[1] + ":" + timerVals[2];
		}
		return previousValue;
	}

	/**
	 * Starts counting down from sethour, setmin and setSeconds, stores a running record and starts
	 * the timer service. The callers set the controls' look and clickability.
	 */
	private void startTimer() {
		hourVal=sethour;
		minuteVal=setmin;
		secondVal=setSeconds;
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"MM/dd/yyyy HH:mm:ss");
		String currDate = dateFormat.format(new Date());
		// Stores the remaining time together with the start moment in state 0.
		// startPreviouslyStopped needs both to work out how much time is left after the screen is
		// reopened.
		dbHelper.insertTimerData(hourVal + ":" + minuteVal + ":" + secondVal
				+ "," + currDate,0);
		Calendar cal = Calendar.getInstance();

		cal.add(Calendar.SECOND, secondVal - 1);
		cal.add(Calendar.MINUTE, minuteVal);
		cal.add(Calendar.HOUR, hourVal);
		
		// From now on the start control pauses instead of starting.
		startSelected = true;
		cancelSelected = false;
		// A cancelled java.util.Timer cannot schedule again, so every start builds a fresh one and
		// cancels the one it replaces. The first tick runs at once, with delay 0, and then every
		// 1000 ms.
		timer.cancel();
		timer = new Timer();
		timer.schedule(new UpdateTimeTask(), 0, 1000);
		startService(timerService);
	}
	/**
	 * Stops the ticks and the service and marks the timer paused; the values stay where they are,
	 * and the caller writes the paused record.
	 */
	private void pauseTimer(){
		startImg.setBackgroundResource(R.drawable.start_timer);
		startSelected = false;
		pauseSelected =true;
		cancelSelected = false;
		timer.cancel();
		stopService(timerService);
	}
	/**
	 * Clears the stored record, the shown time and all values, and turns every control back on.
	 * The Timer is cancelled but not replaced; the next start makes a new one.
	 */
	private void resetTimer() {
		stopService(timerService);
		startImg.setBackgroundResource(R.drawable.start_timer);
		dbHelper.deleteTimerAlarm();
		hourText.setText("00");
		minuteText.setText("00");
		secondText.setText("00");
		if (timer != null) {
			timer.cancel();
		}

		hourVal = 0;
		minuteVal = 0;
		secondVal = 0;
		startSelected = false;
		cancelSelected = true;
		sethour=0;
		setmin=0;
		setSeconds=0;
		enableAll();
	}

	/**
	 * Stops the countdown and forgets it. Outside alarm mode it opens AlarmClockStartupActivity
	 * without finishing this screen; in alarm mode it stops the sound, restores the music volume,
	 * releases the CPU lock, removes the timer notification and finishes.
	 */
	private void cancelTimer() {
		Log.i("Inside cancel Timer","Inside cancel Timer");
		startSelected = false;
		cancelSelected = true;
		if (timer != null) {
			timer.cancel();
		}
		stopService(timerService);
		dbHelper.deleteTimerAlarm();

		hourVal = 0;
		minuteVal = 0;
		secondVal = 0;
		if (!isAlarmStarted) {
			Intent intent = new Intent(CancelTimerScreen.this,
					AlarmClockStartupActivity.class);
			startActivity(intent);
		} else {
			Log.i("Inside mediaplayer","Inside mediaplayer");
			if(mediaPlayer!=null){
				// Setting mediaPlayer to null here means onDestroy finds no player and does not
				// restore the volume a second time.
				mediaPlayer.release();
				mediaPlayer=null;
			}
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,currentMediaVolume, 0);
			AlarmAlertWakeLockUtil.releaseCpuLock();
			cancelNotification(IConstants.TIMER_ALARM_NOTIFY_ID);
			finish();
		}
	}

	

	/**
	 * Shows the three values padded to two digits, so 7 becomes "07"; values of 10 and up show as
	 * they are.
	 */
	private void updateUI() {
		if (minuteVal < 10) {
			minuteText.setText("0" + minuteVal);
		} else {
			minuteText.setText("" + minuteVal);
		}

		if (secondVal < 10) {
			secondText.setText("0" + secondVal);
		} else {
			secondText.setText("" + secondVal);
		}

		if (hourVal < 10) {
			hourText.setText("0" + hourVal);
		} else {
			hourText.setText("" + hourVal);
		}
	}

	/**
	 * Maps the names "Theme 1" to "Theme 7", ignoring case, to their backgrounds; any other name
	 * leaves the background unchanged.
	 */
	private void setTheme() {
		String background = dbHelper.getGeneralSettings().getBackgroundTheme();
		if (background.equalsIgnoreCase("Theme 1")) {
			backgroundRelative.setBackgroundResource(R.drawable.theme1);
		}

		if (background.equalsIgnoreCase("Theme 2")) {
			backgroundRelative.setBackgroundResource(R.drawable.theme2);
		}

		if (background.equalsIgnoreCase("Theme 3")) {
			backgroundRelative.setBackgroundResource(R.drawable.theme3);
		}

		if (background.equalsIgnoreCase("Theme 4")) {
			backgroundRelative.setBackgroundResource(R.drawable.theme4);
		}

		if (background.equalsIgnoreCase("Theme 5")) {
			backgroundRelative.setBackgroundResource(R.drawable.theme5);
		}

		if (background.equalsIgnoreCase("Theme 6")) {
			backgroundRelative.setBackgroundResource(R.drawable.theme6);
		}

		if (background.equalsIgnoreCase("Theme 7")) {
			backgroundRelative.setBackgroundResource(R.drawable.theme7);
		}
	}

	/**
	 * Runs once a second on the Timer's thread and takes one second off the values, borrowing from
	 * minutes and hours.
	 */
	private class UpdateTimeTask extends TimerTask {

		public void run() {
			
			// At zero the Timer is cancelled, so this run is the last; the display is still
			// refreshed once more below.
			if (hourVal == 0 && minuteVal == 0 && secondVal == 0) {
				timer.cancel();
			} else if (secondVal > 0) {
				secondVal--;
			} else {
				// Example: 1:00:00 becomes 0:59:59, and 0:01:00 becomes 0:00:59.
				secondVal = 59;
				if (minuteVal > 0) {
					minuteVal--;
				} else {
					minuteVal = 59;
					if (hourVal > 0) {
						hourVal--;
					}
				}
			}
			
			runOnUiThread(uiRunnable);

		}
	}

	/**
	 * Called for every click on the screen, not only dialog clicks; other views leave the dialog
	 * values as parsed and only rewrite the texts. Hours wrap within 0 to 23, so 23 plus one gives
	 * 0, and minutes and seconds within 0 to 59, so 0 minus one gives 59.
	 */
	private void handleDialogClickEvents(final View view) {
		hourVal_dialog = Integer.parseInt(hourText_dialog.getText().toString());
		minuteVal_dialog = Integer.parseInt(minuteText_dialog.getText()
				.toString());
		secondVal_dialog = Integer.parseInt(secondText_dialog.getText()
				.toString());

		if (view == hourPlusImg_dialog) {
			if (hourVal_dialog < 23) {
				hourVal_dialog++;
			} else {
				hourVal_dialog = 0;
			}
		} else if (view == hourMinusImg_dialog) {
			if (hourVal_dialog > 0) {
				hourVal_dialog--;
			} else {
				hourVal_dialog = 23;
			}
		} else if (view == minutePlusImg_dialog) {
			if (minuteVal_dialog < 59) {
				minuteVal_dialog++;
			} else {
				minuteVal_dialog = 0;
			}
		} else if (view == minuteMinusImg_dialog) {
			if (minuteVal_dialog > 0) {
				minuteVal_dialog--;
			} else {
				minuteVal_dialog = 59;
			}
		} else if (view == secondPlusImg_dialog) {
			if (secondVal_dialog < 59) {
				secondVal_dialog++;
			} else {
				secondVal_dialog = 0;
			}
		} else if (view == secondMinusImg_dialog) {
			if (secondVal_dialog > 0) {
				secondVal_dialog--;
			} else {
				secondVal_dialog = 59;
			}
		} else if (view == saveBtn_dialog) {
			// The dialog is dismissed before saving; saveTimerPreset then reads its texts, which
			// keep their values.
			presetSetterDialog.dismiss();
			saveTimerPreset();
		} else if (view == cancelBtn_dialog) {
			presetSetterDialog.dismiss();
		}

		if (hourVal_dialog < 10) {
			hourText_dialog.setText("0" + hourVal_dialog);
		} else {
			hourText_dialog.setText("" + hourVal_dialog);
		}

		if (minuteVal_dialog < 10) {
			minuteText_dialog.setText("0" + minuteVal_dialog);
		} else {
			minuteText_dialog.setText("" + minuteVal_dialog);
		}

		if (secondVal_dialog < 10) {
			secondText_dialog.setText("0" + secondVal_dialog);
		} else {
			secondText_dialog.setText("" + secondVal_dialog);
		}
	}

	/**
	 * Same stepping as the dialog, for the main time. It also runs for start, cancel and every
	 * other control, reloading hourVal, minuteVal and secondVal from the shown texts before
	 * onClick's branches run.
	 */
	private void handleTimerClickEvents(final View view) {
		hourVal = Integer.parseInt(hourText.getText().toString());
		minuteVal = Integer.parseInt(minuteText.getText().toString());
		secondVal = Integer.parseInt(secondText.getText().toString());

		if (view == hourPlusImg) {
			if (hourVal < 23) {
				hourVal++;

			} else {
				hourVal = 0;
			}
		} else if (view == hourMinusImg) {
			if (hourVal > 0) {
				hourVal--;
			} else {
				hourVal = 23;
			}
		} else if (view == minutePlusImg) {
			if (minuteVal < 59) {
				minuteVal++;
			} else {
				minuteVal = 0;
			}
		} else if (view == minuteMinusImg) {
			if (minuteVal > 0) {
				minuteVal--;
			} else {
				minuteVal = 59;
			}
		} else if (view == secondPlusImg) {
			if (secondVal < 59) {
				secondVal++;
			} else {
				secondVal = 0;
			}
		} else if (view == secondMinusImg) {
			if (secondVal > 0) {
				secondVal--;
			} else {
				secondVal = 59;
			}
		}
		
		if (hourVal < 10) {
			hourText.setText("0" + hourVal);
		} else {
			hourText.setText("" + hourVal);
		}

		if (minuteVal < 10) {
			minuteText.setText("0" + minuteVal);
		} else {
			minuteText.setText("" + minuteVal);
		}

		if (secondVal < 10) {
			secondText.setText("0" + secondVal);
		} else {
			secondText.setText("" + secondVal);
		}
	}

	/**
	 * Both step handlers run first, so every click brings the values and texts up to date before
	 * the start, cancel, reset and dialog branches below are checked in order.
	 */
	public void onClick(final View view) {
		handleDialogClickEvents(view);
		handleTimerClickEvents(view);

		Log.i("Inside click event","Inside click event");
		
		// Cancel during a running countdown brings back the start and reset controls, stops and
		// forgets the timer and opens the start screen.
		if (view == cancelImg && startSelected) {
			Log.i("Inside click event","view == cancelImg && startSelected");
			cancelImg.setVisibility(View.GONE);
			startImg.setVisibility(View.VISIBLE);
			resetImg.setVisibility(View.VISIBLE);
			cancelTimer();
		} else if (view == cancelImg && isAlarmStarted) {
			Log.i("Inside click event","view == cancelImg && isAlarmStarted");
			cancelTimer();
		} else if (view == startImg && startSelected) {
			Log.i("Inside click event","view == startImg && startSelected");
			SimpleDateFormat dateFormat = new SimpleDateFormat(
					"MM/dd/yyyy HH:mm:ss");
			String currDate = dateFormat.format(new Date());
			pauseTimer();
			dbHelper.insertTimerData(getTimerValue() + ","+currDate,1);
		} else if (view == startImg && (cancelSelected || pauseSelected) ) {
			Log.i("Inside click event","view == startImg && (cancelSelected || pauseSelected");
			setTimerValues();
			if(sethour!=0 || setmin!=0 || setSeconds!=0){
				SimpleDateFormat dateFormat = new SimpleDateFormat(
					"MM/dd/yyyy HH:mm:ss");
				String currDate = dateFormat.format(new Date());
				startImg.setBackgroundResource(R.drawable.pause_timer);
				cancelImg.setVisibility(View.GONE);
				dbHelper.insertTimerData(getTimerValue()+","+currDate,0);
				hourPlusImg.setClickable(false);
				hourMinusImg.setClickable(false);
				minutePlusImg.setClickable(false);
				minuteMinusImg.setClickable(false);
				secondPlusImg.setClickable(false);
				secondMinusImg.setClickable(false);
				startTimer();
			}
				
		} else if (view == resetImg) {
			resetTimer();
		} else if (view == arrowImg) {
			valuesDialog.show();
		} else if (view == plusImg) {
			presetSetterDialog.show();
		}
	}

	/**
	 * Stores the dialog time as "<h>h <m>m <s>s" with the typed label, the form the presets list's
	 * Set button splits. Example: "01", "30", "00" gives "1h 30m 0s", since parseInt drops the
	 * padding.
	 */
	private void saveTimerPreset() {
		int hour = Integer.parseInt(hourText_dialog.getText().toString());
		int minute = Integer.parseInt(minuteText_dialog.getText().toString());
		int seconds = Integer.parseInt(secondText_dialog.getText().toString());
		String label = presetLabelEdit.getText().toString();
		String value = hour + "h" + " " + minute + "m" + " " + seconds + "s";
		dbHelper.insertTimerPresetData(value, label);
	}

	/**
	 * Reads the shown time and pads each part to two digits, so "7" becomes "07"; parts of 10 and
	 * up stay as shown.
	 */
	private String getTimerValue() {
		String hour = hourText.getText().toString();
		String min = minuteText.getText().toString();
		String second = secondText.getText().toString();
		if(Integer.parseInt(hour)<10){
			hour="0"+Integer.parseInt(hour);
		}
		if(Integer.parseInt(min)<10){
			min="0"+Integer.parseInt(min);
		}
		if(Integer.parseInt(second)<10){
			second="0"+Integer.parseInt(second);
		}
		return hour + ":" + min + ":" + second;

	}

	/**
	 * Returning true for the volume keys marks them handled, so the activity's default key
	 * handling never acts on them; other keys go to the default.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if(keyCode==KeyEvent.KEYCODE_VOLUME_UP || keyCode==KeyEvent.KEYCODE_VOLUME_DOWN){
			return true;
		}
		else{
			return super.onKeyUp(keyCode, event);	
		}
		
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode==KeyEvent.KEYCODE_VOLUME_UP || keyCode==KeyEvent.KEYCODE_VOLUME_DOWN){
			return true;
		}
		else{
			return super.onKeyDown(keyCode, event);	
		}
	}

	/**
	 * A failed Tapjoy display ad leaves the banner area as it is.
	 */
	@Override
	public void getDisplayAdResponseFailed(String arg0) {
	}

	@Override
	public void inneractiveOnClickAd(InneractiveAdView adview) {

	}

	/**
	 * A failed InnerActive request leaves the banner area as it is.
	 */
	@Override
	public void inneractiveOnFailedToReceiveAd(InneractiveAdView adview) {
	}

	@Override
	public void inneractiveOnReceiveAd(InneractiveAdView adview) {
		Log.i("InnerActive Ad", "InnerActive Ad recieved");
	}

	@Override
	public void inneractiveOnReceiveDefaultAd(InneractiveAdView adview) {

	}

	@Override
	public void onAdRequestCompleted(IMAdView adview) {
		Log.i("InMobi Ad", "InMobi Ad recieved");
	}

	@Override
	public void onAdRequestFailed(IMAdView adview, IMAdRequest.ErrorCode err) {
	}

	@Override
	public void onDismissAdScreen(IMAdView adview) {

	}

	@Override
	public void onShowAdScreen(IMAdView adview) {

	}

	/**
	 * Handed from getDisplayAdResponse to updateTapJoyAds; the flag makes each response add its
	 * view once.
	 */
	private View tapjoyView;
	private boolean update_display_ad;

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

	private void updateTapJoyAds() {
		if (update_display_ad) {
			// Removing the old views first keeps one banner in the area at a time.
			addBannerRelative.removeAllViews();
			Log.i("Tapjoy advertisement", "Tapjoy advertisement received");
			addBannerRelative.addView(tapjoyView);
			update_display_ad = false;
		}
	}

	/**
	 * RandomUtil picks the network: 1 to 5 each place a banner, 6 only logs, 7 shows nothing, and
	 * any other value falls back to AdMob.
	 */
	private void showRandomAdvertisement() {
		int randomAdvtConstant = RandomUtil.getRandomAdvertiseConstant();
		switch (randomAdvtConstant) {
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

	private void showAdmobAdvertisement() {
		Log.i("Admob Chosen", "Admob Chosen");
		adView = new AdView(CancelTimerScreen.this, AdSize.BANNER,
				getString(R.string.admobpublisherID));
		// Banners are 320 by 50 density-independent pixels; adding 0.5 before the int cast rounds,
		// so at density 1.5 the width is 480 and the height 75.
		RelativeLayout.LayoutParams params = null;
		final float scale = getResources().getDisplayMetrics().density;
		int width = (int) ((320 * scale) + 0.5f); // converting 320 in to density
													// dependent
		int height = (int) ((50 * scale) + 0.5f);
		params = new RelativeLayout.LayoutParams(width, height);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		addBannerRelative.removeAllViews();
		addBannerRelative.addView(adView);
		adView.setLayoutParams(params);
		adView.loadAd(new AdRequest());
	}

	/**
	 * Adds an InnerActive banner, centred at the same size, with this activity receiving its
	 * events.
	 */
	private void showInnerActiveAdvertisement() {
		Log.i("Inneractive Chosen", "Inneractive Chosen");
		iaAdView = InneractiveAdComponent
				.getAdView(this,
						getString(R.string.inneractiveAPPID), (byte) 0, 60,
						null);
		RelativeLayout.LayoutParams params = null;
		final float scale = getResources().getDisplayMetrics().density;
		int width = (int) ((320 * scale) + 0.5f); // converting 320 in to density
													// dependent
		int height = (int) ((50 * scale) + 0.5f);
		params = new RelativeLayout.LayoutParams(width, height);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		iaAdView.setListener(this);
		addBannerRelative.removeAllViews();
		iaAdView.setLayoutParams(params);
		addBannerRelative.addView(iaAdView);
	}

	/**
	 * Adds a MobGold banner view, centred at the standard banner size and clickable.
	 */
	private void showMobgoldAdvertisements() {
		Log.i("Mobgold Chosen", "Mobgold chosen");
		RelativeLayout.LayoutParams params = null;
		final float scale = getResources().getDisplayMetrics().density;
		int width = (int) ((320 * scale) + 0.5f); // converting 320 in to density
													// dependent
		int height = (int) ((50 * scale) + 0.5f);
		params = new RelativeLayout.LayoutParams(width, height);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);

		MobRequest mobRequest = new MobRequest(CancelTimerScreen.this);
		mobRequest.setClickable(true);
		mobRequest.setLayoutParams(params);
		addBannerRelative.removeAllViews();
		addBannerRelative.addView(mobRequest);
	}

	/**
	 * Adds no view here; the Tapjoy ad view arrives later through getDisplayAdResponse.
	 */
	private void showTapjoyAdvertisement() {
		Log.i("Tapjoy Chosen", "Tapjoy Chosen");
		TapjoyConnect.requestTapjoyConnect(this.getApplicationContext(),
				getString(R.string.tapjoyAPPID),
				getString(R.string.tapjoyAPPSECRET));
		TapjoyConnect.getTapjoyConnectInstance().getDisplayAd(this);
	}

	/**
	 * Adds an InMobi banner, centred at the standard size, with this activity receiving its
	 * events.
	 */
	private void showInmobiAdvertisement() {
		Log.i("Inmobi Chosen", "Inmobi Chosen");
		imAdView = new IMAdView(this, 15,
				getString(R.string.inmobiAPPID));
		RelativeLayout.LayoutParams params = null;
		final float scale = getResources().getDisplayMetrics().density;
		int width = (int) ((320 * scale) + 0.5f); // converting 320 in to density
													// dependent
		int height = (int) ((50 * scale) + 0.5f);
		params = new RelativeLayout.LayoutParams(width, height);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		imAdView.setRefreshInterval(60);
		imAdView.setLayoutParams(params);
		IMAdRequest imAdRequest = new IMAdRequest();
		imAdRequest.setTestMode(true);
		// Sets the listener interface
		imAdView.setIMAdListener(this);
		imAdRequest.setUDIDHashingAllowed(false);
		imAdView.setIMAdRequest(imAdRequest);
		addBannerRelative.removeAllViews();
		addBannerRelative.addView(imAdView);
	}

	private void showMaAdvertisementAdvertisement() {

		Log.i("Maadvertisement Chosen", "Maadvertisement Chosen");
	}

	/**
	 * Cancels the ticks, stops listening for call state and clears drawable callbacks and child
	 * views of the layout tree; failures in that last step are dropped.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (timer != null) {
			timer.cancel();
		}
		mTelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
		// A screen closed without the cancel control stops its sound and gives back the music
		// volume.
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentMediaVolume, 0);
		}
		try{
			unbindDrawables(findViewById(R.id.backgroundRelative));
			System.gc();
		}catch (Exception e) {
		}
	}
	/**
	 * Depth first: every background drawable loses its callback to its view, and children are
	 * visited before removeAllViews detaches them.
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
