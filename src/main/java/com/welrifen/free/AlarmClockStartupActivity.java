/*
 * Shows a full-screen clock with the date, battery level, alarm state and a rotating next-alarm
 * line, and launches the app's other screens from a bottom bar. A one-second Timer hands
 * uiRunnable to the UI thread, which switches between the date panel and the next-alarm text,
 * while time broadcasts and window attachment call updateTime to redraw hour, minute, date and
 * battery. Settings read through dbHelper decide 24-hour display, window brightness, the dim
 * night-mode look and whether a wake lock is held. Every layout change re-inflates the views and
 * runs initializeElements to find them again, then initializeClock restores the cached strings. On
 * first launch, the terms, instructions and launch dialogs appear until the terms flag is stored.
 */
package com.welrifen.free;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.welrifen.free.pojo.AlarmGeneralSettingsData;
import com.welrifen.free.services.AlarmMediaPlayerService;
import com.welrifen.free.util.DBHelper;
import com.welrifen.free.util.DeviceInfoGetterUtil;
import com.welrifen.free.util.HelpUtil;
import com.welrifen.free.util.IConstants;
import com.welrifen.free.util.ThemeUtil;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements OnClickListener itself, so a single onClick receives clicks from the bar images, the
 * moon, brightness and blank images, and tells them apart by object identity.
 */
public class AlarmClockStartupActivity extends Activity implements OnClickListener {

	/**
	 * Only handed to the background device-info thread started in onCreate.
	 */
	private TelephonyManager _telephonyManager;
	/**
	 * Null while the activity is paused; onResume builds a new Timer only when this is null.
	 */
	private Timer timer = null;
	private TextView hourText;
	private TextView minuteText;
	private TextView ampmText;
	private TextView dayText;
	private TextView dayNumberText;
	private TextView monthText;
	private TextView batteryValText;
	private TextView nextAlarmValText;
	private ImageView blankImg;
	private ImageView nightModeIcon;
	private ImageView brightnessIcon;
	private ImageView alarmImg;
	private ImageView moonImg;
	private ImageView brightnessImg;
	private ImageView batteryImg;
	private ImageView transp1;
	private ImageView transp2;
	private ImageView transp3;
	private ImageView transp4;
	private ImageView transp5;
	private ImageView transp6;
	private RelativeLayout timerLeftRelative;
	private RelativeLayout timerRightRelative;
	private RelativeLayout dateTimeRelative;
	/**
	 * Set by setAlarmIcon from the stored settings each time the elements are initialized, and
	 * read by updateTime on every refresh.
	 */
	private boolean is24HourFormat = false;
	private RelativeLayout infoBarRelative;
	private ImageView batteryDivider;

	/**
	 * Indexed directly by Calendar.MONTH, which runs 0 (January) to 11.
	 */
	private String[] months = { "JAN", "FEB", "MAR", "APR", "MAY", "JUN","JUL", "AUG", "SEP", "OCT", "NOV", "DEC" };
	/**
	 * Index 0 is blank because Calendar.DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday); for
	 * example a value of 2 selects MONDAY.
	 */
	private String[] days = { "", "SUNDAY", "MONDAY", "TUESDAY", "WEDNESDAY","THURSDAY", "FRIDAY", "SATURDAY" };
	private RelativeLayout backgroundRelative = null;

	/**
	 * Holds a percentage, or -1 when the battery intent lacks a usable level or scale, which then
	 * shows as "-1%".
	 */
	private int batterylevel;
	private boolean isLandscape = false;
	private AlarmGeneralSettingsData generalsettings = null;
	private AlertDialog brightnessDialog;
	/**
	 * Brightness as a whole percent, rewritten by every setClockBrightnessLevel call; the dialog's
	 * Set button stores it in the settings.
	 */
	private int selectedBrightnessVal = 0;
	private SeekBar sb = null;
	private WakeLock wl;
	private Intent mediaPlayerIntent = null;
	private boolean isActiveAlarm = false;
	/**
	 * Mirrors the night-mode-screen setting; the battery colour and the next-alarm rotation both
	 * read it.
	 */
	private boolean isNightModeScreenOn = false;
	private ImageView alarmDivider = null;
	/**
	 * The six strings below cache the last values updateTime showed, so initializeClock can put
	 * them on freshly inflated views; an empty string means nothing has been computed yet.
	 */
	private String hour = "";
	private String minute = "";
	private String ampmVal = "";
	private String dayVal = "";
	private String dayNumVal = "";
	private String monthVal = "";
	private RelativeLayout nextAlarmRelative = null;

	private ImageView nextAlarmImg = null;
	/**
	 * Counts UI ticks, one per second, and drives the date / next-alarm rotation in uiRunnable.
	 */
	private int counter = 0;
	private SharedPreferences prefs = null;

	/**
	 * Replaced with a new helper on every onCreate of this activity.
	 */
	public static DBHelper dbHelper = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.timescreen);
		prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		// Must exist before insertDefaultSettings and getGeneralSettings below, and before any
		// method that reads the settings.
		dbHelper = new DBHelper(AlarmClockStartupActivity.this);
		// The time receiver is registered and unregistered through this same application context,
		// so both calls match.
		mContext = getApplicationContext();
		
		_telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		_wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		// Device details are gathered off the UI thread; any exception there is swallowed inside
		// the runnable.
		new Thread(deviceInfoRunnable).start();
		
		// Inserting defaults first means the settings read on the next line have values even on a
		// first launch.
		AlarmListingPageScreen.insertDefaultSettings();
		generalsettings = dbHelper.getGeneralSettings();
		// In night mode the window flags let the clock show over the keyguard, turn the screen on
		// and keep it on; the wake lock is only created here and is acquired in onResume and
		// released in onPause.
		if (generalsettings.getIsNightMode() == 1) {
			setFlags();
			PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
			wl = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "DoNotDimScreen");
		}
		// Passing null makes handleConfiguration choose the layout from the current orientation;
		// this also finds batteryValText, which initializeTimerNBattery writes to, so it has to
		// come first.
		onConfigurationChanged(null);
		initializeTimerNBattery();

		// Receives its events through onTouchEvent.
		mGestureDetector = new GestureDetector(AlarmClockStartupActivity.this, new GestureListener());
		mediaPlayerIntent = new Intent(AlarmClockStartupActivity.this, AlarmMediaPlayerService.class);

		// Any exception while building the terms dialog is swallowed so the rest of startup still
		// runs.
		try {
			openTermsNConditionsDialog();
		} catch (Exception e) {
		}
		
		handleNextAlarmNotification();
		// Checks the same terms flag as the dialog above, so on a first launch both dialogs are
		// opened.
		openDialog();
	}

	/**
	 * Calls prepareNextAlarmNotification before generating the notification, passing both the same
	 * dbHelper.
	 */
	private void handleNextAlarmNotification() {
		 HelpUtil.prepareNextAlarmNotification(dbHelper, prefs,
				 getApplicationContext());
		
		 showNextAlarmNotification();	
		
	}

	private void showNextAlarmNotification() {
		 // The notification's intent targets this activity, so tapping it returns to the clock.
		 Intent notificationIntent = new Intent(AlarmClockStartupActivity.this,
				 AlarmClockStartupActivity.class);
		
		 NotificationManager mNotificationManager = (NotificationManager)
				 getSystemService(Context.NOTIFICATION_SERVICE);
		
		 HelpUtil.generateNextAlarmNotification(R.drawable.next_alarm,
				 mNotificationManager, AlarmClockStartupActivity.this,
				 notificationIntent, dbHelper);
		
	}

	private void setFlags() {
		Window window = getWindow();
		window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	@Override
	public void onStop() {

		super.onStop();
		if (prefs != null) {
			prefs.edit().putInt(IConstants.LAST_ACTIVITY, 2).commit();
		}

	}

	private void initializeTimerNBattery() {
		timer = new Timer();
		// First run right away, then once every 1000 ms on the Timer's own thread; UpdateTimeTask
		// passes the work to the UI thread.
		timer.schedule(new UpdateTimeTask(), 0, 1000);
		// Shows a battery reading at once instead of waiting for the first tick.
		getCurrentBatteryLevel(AlarmClockStartupActivity.this);
	}

	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		handleConfiguration(newConfig);
	}

	private RelativeLayout horizontalBarLayout;

	/**
	 * Each branch calls setContentView, which replaces every view, so all view fields have to be
	 * found again through initializeElements; only the portrait branches find the banner container
	 * and load a new ad.
	 */
	private void handleConfiguration(Configuration newConfig) {

		// Read only when newConfig is null, i.e. the call made from onCreate.
		int currentOrientation = getResources().getConfiguration().orientation;
		if (newConfig == null) {

			if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE) {

				setContentView(R.layout.timescreen_landscape);
				horizontalBarLayout = (RelativeLayout) findViewById(R.id.relativebar);
				horizontalBarLayout.setBackgroundResource(R.drawable.vbar1);

				isPortrait = false;
				initializeElements();
			} else {

				setContentView(R.layout.timescreen);
				horizontalBarLayout = (RelativeLayout) findViewById(R.id.relativebar);
				horizontalBarLayout.setBackgroundResource(R.drawable.hbar1);

				isPortrait = true;
				addBannerRelative=(RelativeLayout)findViewById(R.id.addbanner);
				showAdmobAdvertisement();
				initializeElements();
			}
		} else if (Configuration.ORIENTATION_PORTRAIT == newConfig.orientation) {
			setContentView(R.layout.timescreen);
			horizontalBarLayout = (RelativeLayout) findViewById(R.id.relativebar);
			horizontalBarLayout.setBackgroundResource(R.drawable.hbar1);
			isPortrait = true;
			addBannerRelative=(RelativeLayout)findViewById(R.id.addbanner);
			showAdmobAdvertisement();
			initializeElements();
		} else {
			setContentView(R.layout.timescreen_landscape);
			horizontalBarLayout = (RelativeLayout) findViewById(R.id.relativebar);
			horizontalBarLayout.setBackgroundResource(R.drawable.vbar1);
			isPortrait = false;
			initializeElements();
		}
		// Puts the cached time and date onto the new views so they show at once instead of waiting
		// for the next update.
		initializeClock();
	}

	private void initializeClock() {
		// Empty values are skipped so the layout's default text stays until updateTime has run
		// once.
		if (!hour.equals("")) {
			hourText.setText(hour);
		}
		if (!minute.equals("")) {
			minuteText.setText(minute);
		}
		if (!ampmVal.equals("")) {
			ampmText.setText(ampmVal);
		}
		if (!dayNumVal.equals("")) {
			dayNumberText.setText(dayNumVal);
		}
		if (!dayVal.equals("")) {
			dayText.setText(dayVal);
		}
		if (!monthVal.equals("")) {
			monthText.setText(monthVal);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Settings saved on another screen meanwhile are the ones this screen writes back
		generalsettings = dbHelper.getGeneralSettings();
		if (generalsettings.getIsNightMode() == 1) {
			try {
				wl.acquire();
			} catch (Exception e) {
			}
		}
		// onCreate already built a timer, so on the first resume this is skipped and nothing is
		// scheduled twice; after onPause it is null and a new one is made.
		if (timer == null) {
			timer = new Timer();
			// The task writes to the date views, so it is scheduled only once they have been
			// found.
			if (dayText != null) {
				timer.schedule(new UpdateTimeTask(), 0, 1000);
			}

		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Mirrors the acquire in onResume; any exception from the release is swallowed.
		if (generalsettings.getIsNightMode() == 1) {
			try {
				wl.release();
			} catch (Exception e) {
			}
		}

		// A cancelled java.util.Timer cannot take new tasks, so the field is cleared and onResume
		// creates a fresh one.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	private Context mContext = null;
	private WifiManager _wifiManager = null;
	private Runnable deviceInfoRunnable = new Runnable() {
		
		public void run()  {
			try {
				DeviceInfoGetterUtil.setDeviceDetails(_telephonyManager, _wifiManager, getContentResolver());
			} catch (Exception e) {
			}

		}
	};
	/**
	 * Unregisters itself on its first delivery, so each registration made in initializeElements
	 * handles a single battery update; the broadcast is sticky, so that delivery arrives right
	 * after registering.
	 */
	private BroadcastReceiver mBatInfoReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			try {
				context.unregisterReceiver(this);
				int rawlevel = intent.getIntExtra("level", -1);
				int scale = intent.getIntExtra("scale", -1);
				int level = -1;
				batterylevel = level;
				if (rawlevel >= 0 && scale > 0) {
					// Converts to a percentage with integer division, for example level 37 on a
					// scale of 50 gives 3700 / 50 = 74.
					level = (rawlevel * 100) / scale;
					batterylevel = level;
					// At 10 percent or below the value turns red whatever the mode; above that it
					// uses white, or the night-mode colour while the night screen is on.
					if (batterylevel <= 10) {
						batteryValText.setTextColor(Color.RED);
					} else {
						if (isNightModeScreenOn == false) {
							batteryValText.setTextColor(Color.WHITE);
						} else {
							batteryValText.setTextColor(IConstants.NIGHTMODECOLOR);
						}
					}
				}
				// Also runs when the level is unknown, so the text then reads "-1%"; any exception
				// in the receiver is swallowed.
				batteryValText.setText(batterylevel + "%");
			} catch (Exception e) {

			}
		}
	};

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		// mLive is only ever true here, so the receiver is always registered: TIME_TICK arrives
		// each minute, and TIME_SET and TIMEZONE_CHANGED arrive when the clock or zone changes.
		if (mLive) {
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("android.intent.action.TIME_TICK");
			intentFilter.addAction("android.intent.action.TIME_SET");
			intentFilter.addAction("android.intent.action.TIMEZONE_CHANGED");
			this.mContext.registerReceiver(mIntentReceiver, intentFilter);
		}
		// Draws the time once straight away instead of waiting for the first broadcast.
		updateTime();
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (mLive) {
			// Uses the same context as the registration in onAttachedToWindow.
			this.mContext.unregisterReceiver(mIntentReceiver);
		}
	}

	private final BroadcastReceiver mIntentReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// With mLive true every time broadcast gets through this test.
			if ((mLive)
					|| (intent.getAction().equals("android.intent.action.TIMEZONE_CHANGED"))) {
				// The Handler is created with the activity on the main thread, so updateTime runs
				// on the UI thread.
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						updateTime();
					}
				});
			}
		}
	};
	private boolean mLive = true;
	private final Handler mHandler = new Handler();

	@Override
	public void onDestroy() {

		super.onDestroy();
		// Detaches drawable callbacks and empties the view tree from the root; any exception, such
		// as the root not being found, is swallowed.
		try {
			unbindDrawables(findViewById(R.id.backgroundRelative));
			System.gc();
		} catch (Exception e) {
		}
	}

	/**
	 * Walks the tree depth-first and clears each background's callback.
	 */
	private void unbindDrawables(View view) {
		if (view.getBackground() != null) {
			view.getBackground().setCallback(null);
		}
		if (view instanceof ViewGroup) {
			// Children are visited before removeAllViews, because removing them first would make
			// the child count zero and skip them.
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				unbindDrawables(((ViewGroup) view).getChildAt(i));
			}
			((ViewGroup) view).removeAllViews();
		}
	}

	private boolean isPortrait = true;

	private void initializeElements() {
		// Copies the vacation setting into the shared IConstants flag each time the layout is
		// built.
		if (generalsettings.getIsVacationModeOn() == 1) {
			IConstants.isVacationModeOn = true;
		} else {
			IConstants.isVacationModeOn = false;
		}
		nextAlarmImg = (ImageView) findViewById(R.id.nextAlarmImg);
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
		infoBarRelative = (RelativeLayout) findViewById(R.id.infobarRelative);
		timerLeftRelative = (RelativeLayout) findViewById(R.id.timeleftRelative);
		timerRightRelative = (RelativeLayout) findViewById(R.id.timerightRelative);
		alarmDivider = (ImageView) findViewById(R.id.alarmDivider);
		batteryDivider = (ImageView) findViewById(R.id.batteryDivider);

		alarmImg = (ImageView) findViewById(R.id.alarmImg);
		blankImg = (ImageView) findViewById(R.id.blankImg);
		blankImg.setOnClickListener(this);
		moonImg = (ImageView) findViewById(R.id.moonImg);
		moonImg.setOnClickListener(this);
		batteryImg = (ImageView) findViewById(R.id.batteryicon);
		backgroundRelative = (RelativeLayout) findViewById(R.id.backgroundRelative);
		// Also loads the 24-hour preference that updateTime relies on.
		setAlarmIcon();
		dateTimeRelative = (RelativeLayout) findViewById(R.id.dateRelative);
		nextAlarmRelative = (RelativeLayout) findViewById(R.id.nextAlarmRelative);
		nextAlarmValText = (TextView) findViewById(R.id.nextAlarmValText);
		nextAlarmValText.setSingleLine();
		// Registered again for every layout; the receiver unregisters itself after its first
		// update.
		registerReceiver(this.mBatInfoReceiver, new IntentFilter(
				Intent.ACTION_BATTERY_CHANGED));
		// Finds brightnessIcon and nightModeIcon, which handleNightModeScreen uses later in this
		// method, so it has to run before that call.
		initializeBrightnessDialog();
		selectedBrightnessVal = generalsettings.getHomeBrighnessLevel();
		IConstants.brightnessValue = generalsettings.getHomeBrighnessLevel();
		// Stored levels are percentages while window brightness runs 0 to 1, so for example 60
		// becomes 0.6.
		setClockBrightnessLevel((float) selectedBrightnessVal / 100);
		// Shows the last known level until the newly registered receiver delivers one.
		batteryValText.setText(batterylevel + "%");

		// Applies the stored night-screen state to the fresh views, which also fixes colours and
		// icons.
		if (generalsettings.getIsNightModeScreen() == 1) {
			isNightModeScreenOn = true;

			handleNightModeScreen(true);
		} else {

			isNightModeScreenOn = false;
			handleNightModeScreen(false);
		}

	}

	private GestureDetector mGestureDetector;

	/**
	 * Rebuilt with every layout; the seek bar previews brightness live, Set stores the previewed
	 * value and Cancel puts back the stored one.
	 */
	private void initializeBrightnessDialog() {
		brightnessIcon = (ImageView) findViewById(R.id.brightnessIcon);
		brightnessImg = (ImageView) findViewById(R.id.brightnessImg);
		brightnessImg.setOnClickListener(this);
		nightModeIcon = (ImageView) findViewById(R.id.nightModeImg);
		nightModeIcon.setOnClickListener(this);

		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		final View layout = inflater.inflate(R.layout.seekbardialog,
				(ViewGroup) findViewById(R.id.your_dialog_root_element));
		brightnessDialog = new AlertDialog.Builder(AlarmClockStartupActivity.this).setView(layout)
				.setTitle("Set Clock Brighness Level")
				.setPositiveButton("Set",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								// selectedBrightnessVal already holds the previewed percent,
								// because each seek bar change went through
								// setClockBrightnessLevel.
								generalsettings.setHomeBrighnessLevel(selectedBrightnessVal);
								
								dbHelper.updateGeneralSettingsData(generalsettings);
								brightnessDialog.dismiss();
							}
						})
				.setNegativeButton(R.string.alert_dialog_cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								// Reverts the live preview to the value still held in the
								// settings.
								setClockBrightnessLevel((float) generalsettings
										.getHomeBrighnessLevel() / 100);
								brightnessDialog.dismiss();
							}
						}).create();
		sb = (SeekBar) layout.findViewById(R.id.brightnessSkeebar);
		// Starts the bar at the stored percent so the dialog opens showing the current level.
		sb.setProgress(generalsettings.getHomeBrighnessLevel());
		sb.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar arg0) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar arg0) {
			}

			@Override
			public void onProgressChanged(SeekBar arg0, int progress,
					boolean arg2) {
				// Progress 0 to 100 maps to 0 to 1, for example 45 becomes 0.45; 0 is raised to
				// 0.1, which keeps the window from going fully dark and leaves
				// selectedBrightnessVal at 10.
				float backLightValue = (float) progress / 100;
				if (backLightValue == 0) {
					backLightValue = .1f;
				}
				setClockBrightnessLevel(backLightValue);
			}
		});
	}

	/**
	 * screenBrightness changes only this window's brightness, not the system setting; the value is
	 * also stored back as a whole percent, and any failure is swallowed.
	 */
	private void setClockBrightnessLevel(float backLightValue) {
		try {
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			lp.screenBrightness = backLightValue;
			getWindow().setAttributes(lp);
			selectedBrightnessVal = (int) (backLightValue * 100);
		} catch (Exception e) {
		}
	}

	private void getCurrentBatteryLevel(Context context) {

		// Registering a null receiver for the sticky battery broadcast just returns its last
		// intent without keeping a registration.
		final Intent batteryIntent = context.getApplicationContext()
				.registerReceiver(
						null,
						new IntentFilter(
								Intent.ACTION_BATTERY_CHANGED));
		int rawlevel = batteryIntent.getIntExtra("level", -1);
		int scale = batteryIntent.getIntExtra("scale", -1);
		int level = -1;
		batterylevel = level;
		if (rawlevel >= 0 && scale > 0) {
			level = (rawlevel * 100) / scale;
			batterylevel = level;
			if (batterylevel <= 10) {
				// Same thresholds and colours as mBatInfoReceiver.
				batteryValText.setTextColor(Color.RED);
			} else {
				if (isNightModeScreenOn == false) {
					batteryValText.setTextColor(Color.WHITE);
				} else {
					batteryValText.setTextColor(IConstants.NIGHTMODECOLOR);
				}
			}
		}
		batteryValText.setText(batterylevel + "%");
	}

	/**
	 * Reads the active-alarm state and the 24-hour setting together; isActiveAlarm is reused by
	 * handleNightModeScreen to pick the matching icon.
	 */
	private void setAlarmIcon() {
		isActiveAlarm = dbHelper.isActiveAlarm();
		AlarmGeneralSettingsData settings = dbHelper.getGeneralSettings();
		if (settings.getIs24hourFormat() == 1) {
			is24HourFormat = true;
		} else {
			is24HourFormat = false;
		}
		if (isActiveAlarm == false) {
			alarmImg.setImageResource(R.drawable.alarmoff);
		} else {
			alarmImg.setImageResource(R.drawable.alarmon);
		}
	}

	private void updateTime() {
		Calendar calendar = Calendar.getInstance();
		int day = calendar.get(Calendar.DAY_OF_WEEK);
		int month = calendar.get(Calendar.MONTH);
		int date = calendar.get(Calendar.DATE);

		Date currDate = new Date();
		SimpleDateFormat timeFormat = new SimpleDateFormat("HH");
		// The AM/PM marker comes from the 0-23 hour whatever display format is chosen, so 12:00 to
		// 23:59 are PM; for example 14:05 gives PM.
		int hour = Integer.parseInt(timeFormat.format(currDate));
		if (hour >= 12) {
			ampmVal = "PM";
			ampmText.setText("PM");
		} else {
			ampmVal = "AM";
			ampmText.setText("AM");
		}
		// In 24-hour mode the AM/PM text is hidden; "HH" already gives two digits, so the padding
		// does not change the result.
		if (is24HourFormat == true) {
			timeFormat = new SimpleDateFormat("HH");
			SimpleDateFormat minuteFormat = new SimpleDateFormat("mm");
			ampmText.setVisibility(View.INVISIBLE);
			this.hour = timeFormat.format(currDate);
			this.minute = minuteFormat.format(currDate);
			int hr = Integer.parseInt(this.hour);
			if (hr < 10) {
				this.hour = "0" + hr;
			}
		} else {
			// "hh" gives 01 to 12, so 14:05 shows as "02" and "05" with PM.
			timeFormat = new SimpleDateFormat("hh");
			SimpleDateFormat minuteFormat = new SimpleDateFormat("mm");
			ampmText.setVisibility(View.VISIBLE);

			this.hour = timeFormat.format(currDate);
			this.minute = minuteFormat.format(currDate);
			int hr = Integer.parseInt(this.hour);
			if (hr < 10) {
				this.hour = "0" + hr;
			}

		}
		// Keeps the values in the cache fields so initializeClock can restore them after a layout
		// change.
		dayVal = days[day];
		dayNumVal = String.valueOf(date);
		monthVal = months[month];

		hourText.setText(this.hour);
		minuteText.setText(this.minute);

		dayText.setText(days[day]);
		dayNumberText.setText(date + "");
		monthText.setText(months[month]);

		try {
			// The battery reading is refreshed with every time update; any failure is swallowed.
			getCurrentBatteryLevel(getApplicationContext());
		} catch (Exception e) {
		}

	}

	private void handleHorizontalBarClickEvents(View v) {
		// Compared by identity against the fields, which hold the views of the current layout
		// only.
		if (v == transp1) {
			// already on the clock screen
		} else if (v == transp2) {
			Intent intent = new Intent(AlarmClockStartupActivity.this,
					AlarmListingPageScreen.class);
			startActivity(intent);
		} else if (v == transp3) {
			Intent intent = new Intent(AlarmClockStartupActivity.this, QuickNapScreen.class);
			startActivity(intent);
		} else if (v == transp4) {
			Intent intent = new Intent(AlarmClockStartupActivity.this,
					StopwatchNTimerWelcomeScreen.class);
			startActivity(intent);
		} else if (v == transp5) {
			Intent intent = new Intent(AlarmClockStartupActivity.this, EggTimerScreen.class);
			startActivity(intent);
		} else if (v == transp6) {
			Intent intent = new Intent(AlarmClockStartupActivity.this, GeneralSettingsScreen.class);
			startActivity(intent);
		}
	}

	public void onClick(View v) {
		// The bar handler runs first; no bar image equals the other views tested below, so a
		// single click matches at most one branch.
		handleHorizontalBarClickEvents(v);
		if (v == blankImg) {
			Intent intent = new Intent(AlarmClockStartupActivity.this,
					AlarmListingPageScreen.class);
			startActivity(intent);
		} else if (v == nightModeIcon) {
			// Flips the night-mode screen and saves it at once, so the next layout build and the
			// next launch keep the choice.
			if (generalsettings.getIsNightModeScreen() == 1) {
				handleNightModeScreen(false);
				generalsettings.setIsNightModeScreen(0);

			} else {
				handleNightModeScreen(true);
				generalsettings.setIsNightModeScreen(1);
			}
			dbHelper.updateGeneralSettingsData(generalsettings);
		} else if (v == brightnessImg) {
			brightnessDialog.show();
		}
	}

	private void handleNightModeScreen(boolean isNightModeOn) {

		// Leaving night mode puts back the theme, the stored brightness, the system key backlight,
		// the bar and the ad; entering it forces full brightness on a black background with
		// dim-coloured text and hides the bar, dividers and ad.
		if (!isNightModeOn) {

			// The settings are read fresh from the database here instead of using the cached
			// generalsettings.
			ThemeUtil.setTheme(backgroundRelative, dbHelper.getGeneralSettings());
			isNightModeScreenOn = false;
			setClockBrightnessLevel((float) dbHelper.getGeneralSettings()
					.getHomeBrighnessLevel() / 100);
			changeButtonsLights(-1);
			infoBarRelative.setBackgroundResource(R.drawable.infobar);
			timerLeftRelative.setBackgroundResource(R.drawable.timebgleft1);
			timerRightRelative.setBackgroundResource(R.drawable.timebgright1);

			batteryDivider.setVisibility(View.VISIBLE);
			alarmDivider.setVisibility(View.VISIBLE);
			horizontalBarLayout.setVisibility(View.VISIBLE);
			hourText.setTextColor(Color.WHITE);
			minuteText.setTextColor(Color.WHITE);
			ampmText.setTextColor(Color.WHITE);
			dayText.setTextColor(Color.WHITE);
			dayNumberText.setTextColor(Color.WHITE);
			monthText.setTextColor(Color.WHITE);
			batteryValText.setTextColor(Color.WHITE);
			moonImg.setImageResource(R.drawable.moon_white);
			batteryImg.setImageResource(R.drawable.battery);

			if (isActiveAlarm == false) {
				alarmImg.setImageResource(R.drawable.alarmoff);
			} else {
				alarmImg.setImageResource(R.drawable.alarmon);

			}
			brightnessIcon.setVisibility(View.VISIBLE);
			if (isPortrait == true) {
				try {
					addBannerRelative.setVisibility(View.VISIBLE);
				} catch (Exception e) {
				}
			}
		} else {

			setClockBrightnessLevel(1f);
			brightnessIcon.setVisibility(View.INVISIBLE);
			dateTimeRelative.setVisibility(View.VISIBLE);
			// While night mode is on the date panel stays in view; uiRunnable also keeps it there
			// every tick.
			nextAlarmRelative.setVisibility(View.INVISIBLE);
			isNightModeScreenOn = true;
			changeButtonsLights(0);
			batteryDivider.setVisibility(View.INVISIBLE);
			alarmDivider.setVisibility(View.INVISIBLE);
			infoBarRelative.setBackgroundResource(R.drawable.blank);
			timerLeftRelative.setBackgroundResource(R.drawable.blank);
			timerRightRelative.setBackgroundResource(R.drawable.blank);
			horizontalBarLayout.setVisibility(View.GONE);
			backgroundRelative.setBackgroundResource(R.color.black);
			hourText.setTextColor(IConstants.NIGHTMODECOLOR);
			minuteText.setTextColor(IConstants.NIGHTMODECOLOR);
			ampmText.setTextColor(IConstants.NIGHTMODECOLOR);
			dayText.setTextColor(IConstants.NIGHTMODECOLOR);
			dayNumberText.setTextColor(IConstants.NIGHTMODECOLOR);
			monthText.setTextColor(IConstants.NIGHTMODECOLOR);
			batteryValText.setTextColor(IConstants.NIGHTMODECOLOR);
			moonImg.setImageResource(R.drawable.moon);
			batteryImg.setImageResource(R.drawable.battery_nightmode);
			if (isActiveAlarm == false) {
				alarmImg.setImageResource(R.drawable.alarmoff_nightmode);
			} else {
				alarmImg.setImageResource(R.drawable.alarmon_nightmode);
			}
			if (isPortrait == true) {
				try {
					addBannerRelative.setVisibility(View.GONE);
				} catch (Exception e) {
				}
			}

		}
	}

	/**
	 * buttonBrightness 0 turns the key backlight off, and -1 leaves it to the system. Only the
	 * two fullscreen flags change; the other window flags are kept.
	 */
	private void changeButtonsLights(float buttonBrightnessValue) {
		try {
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			lp.buttonBrightness = buttonBrightnessValue;
			if (buttonBrightnessValue == 0) {
				lp.flags = (lp.flags & ~WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN)
						| WindowManager.LayoutParams.FLAG_FULLSCREEN;
			} else {
				lp.flags = (lp.flags & ~WindowManager.LayoutParams.FLAG_FULLSCREEN)
						| WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN;
			}
			getWindow().setAttributes(lp);
		} catch (Exception e) {
		}
	}

	private AlertDialog instructionsAlertDialog;
	private RelativeLayout addBannerRelative;
	private AdView adView;

	private void openInstructionsDialog() {
		// Opened from the terms dialog's OK button.
		instructionsAlertDialog = new AlertDialog.Builder(
				AlarmClockStartupActivity.this).create();
		instructionsAlertDialog.setTitle("Instruction");
		instructionsAlertDialog
				.setMessage("Do not install this app on your SD card as the app will not work correctly. Also ensure you add Alarm Clock Ultra Free to the exception list of any task killers.");
		instructionsAlertDialog.setButton("OK",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Do nothing
					}
				});
		instructionsAlertDialog.show();
	}

	private void openTermsNConditionsDialog() {
		// Shown only until the terms flag is stored; the dialog cannot be cancelled, so only OK
		// closes it.
		boolean isShown = dbHelper.isTermsShown();

		if (isShown == false) {
			LayoutInflater factory = LayoutInflater.from(this);
			final View view = factory.inflate(R.layout.termsconditions, null);
			AlertDialog.Builder adb;
			adb = new AlertDialog.Builder(AlarmClockStartupActivity.this).setView(view)
					.setIcon(R.drawable.icon_small)
					.setTitle(getString(R.string.app_name));
			final AlertDialog dialog = adb.create();
			TextView linkText = (TextView) view.findViewById(R.id.termsText);
			linkText.setTextColor(IConstants.LINKCOLOR);
			linkText.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent browserIntent = new Intent(Intent.ACTION_VIEW,
							Uri.parse("http://www.clockvendor.example/termsconditions.html"));
					startActivity(browserIntent);
				}
			});
			linkText.setMovementMethod(LinkMovementMethod.getInstance());
			dialog.setCancelable(false);
			dialog.setButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					// Stores the flag first and then opens the instructions, so neither dialog
					// appears on later launches.
					dbHelper.insertISTERMSSHOWN(1);
					openInstructionsDialog();
				}
			});

			dialog.show();
		}

	}

	private static final int SWIPE_MIN_DISTANCE = 120;
	private static final int SWIPE_MAX_OFF_PATH = 250;
	private static final int SWIPE_THRESHOLD_VELOCITY = 200;

	/**
	 * Handles touches that reach the activity itself: a double tap may open the torch and a single
	 * tap leaves the night-mode screen.
	 */
	private class GestureListener extends GestureDetector.SimpleOnGestureListener {
		/**
		 * Returning true for the down event is what lets the detector go on to report taps and
		 * double taps.
		 */
		public boolean onDown(MotionEvent e) {
			return true;
		}

		public boolean onDoubleTap(MotionEvent e) {
			float x = e.getX();
			float y = e.getY();
			Log.d("Double Tap", "Tapped at: (" + x + "," + y + ")");
			if (generalsettings.getIsDoubleTapFlashLignt() == 1) {
				Intent intent = new Intent(AlarmClockStartupActivity.this, Torch.class);
				// NO_HISTORY keeps the torch screen out of the back stack once the user leaves it.
				intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
				startActivity(intent);
			}
			return true;
		}

		public boolean onSingleTapUp(MotionEvent e) {
			// A tap anywhere brings the normal look back while the night screen is on, and the
			// change is saved.
			if (generalsettings.getIsNightModeScreen() == 1) {
				handleNightModeScreen(false);
				generalsettings.setIsNightModeScreen(0);

				dbHelper.updateGeneralSettingsData(generalsettings);
			}
			return true;
		}

		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			return true;
		}

		public void onLongPress(MotionEvent e) {
		}

		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			return false;
		}

		public void onShowPress(MotionEvent e) {

		}
	}

	public boolean onTouchEvent(MotionEvent event) {
		// Only touches that the child views do not consume arrive here.
		return mGestureDetector.onTouchEvent(event);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// on back press
			moveTaskToBack(true);
		}
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * Runs once a second on the UI thread; counter values 11 to 20 show the next-alarm text when
	 * one is stored and all others show the date, so after the first round each view stays for 10
	 * ticks (the first round shows the date for 11).
	 */
	private Runnable uiRunnable = new Runnable() {

		@Override
		public void run() {
			if (counter > 10 && counter <= 20 && isNightModeScreenOn == false) {
				// The next-alarm text is read from the shared preferences under NEXT_ALARM; when
				// it is absent the date stays in view.
				String nextAlarmTxt = prefs.getString("NEXT_ALARM", null);

				if (nextAlarmTxt != null) {
					// A text ending in "will be skipped." has that phrase cut off and gets the
					// skip icon in its place.
					if (nextAlarmTxt.contains("will be skipped.")) {
						nextAlarmTxt = nextAlarmTxt.replace(
								"will be skipped.", "");
						nextAlarmImg.setImageResource(R.drawable.skip);
					} else {
						nextAlarmImg.setImageResource(R.drawable.next_alarm);
					}
					nextAlarmValText.setText(nextAlarmTxt);
					dateTimeRelative.setVisibility(View.INVISIBLE);
					nextAlarmRelative.setVisibility(View.VISIBLE);
				} else {
					dateTimeRelative.setVisibility(View.VISIBLE);
					nextAlarmRelative.setVisibility(View.INVISIBLE);
				}

				// Reset to 0 and then raised to 1 below, so the next round shows the date for
				// counter values 1 to 10.
				if (counter == 20) {
					counter = 0;
				}

			} else {
				dateTimeRelative.setVisibility(View.VISIBLE);
				nextAlarmRelative.setVisibility(View.INVISIBLE);
				Log.i("date visible", "date visible");
			}
			// With the night screen on the rotation is held at 0 and only the date is shown.
			if(isNightModeScreenOn == false){
				counter++;
			} else {
				counter = 0;
				dateTimeRelative.setVisibility(View.VISIBLE);
				nextAlarmRelative.setVisibility(View.INVISIBLE);
			}

		}
	};

	/**
	 * TimerTask runs on the Timer's background thread, so the view work is passed to the UI thread
	 * through runOnUiThread.
	 */
	private class UpdateTimeTask extends TimerTask {

		public void run() {
			runOnUiThread(uiRunnable);
		}

	}

	/**
	 * Shows the launch dialog with the website link, more apps and help.
	 * */
	private void openDialog() {
		// Uses the same terms flag as the terms dialog; it also stores ISDIALOGSHOWN as true in
		// the preferences.
		boolean isShown = dbHelper.isTermsShown();

		if (isShown == false) {
			LayoutInflater factory = null;
			AlertDialog.Builder adb;
			factory = LayoutInflater.from(this);
			final View view = factory.inflate(R.layout.ratedialogtext,
					null);
			adb = new AlertDialog.Builder(AlarmClockStartupActivity.this).setView(view);
			prefs.edit().putBoolean("ISDIALOGSHOWN", true).commit();
			final AlertDialog dialog = adb.create();

			TextView linkText = (TextView) view
					.findViewById(R.id.websiteText);
			linkText.setTextColor(Color.rgb(23, 86, 157));
			linkText.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						startActivity(new Intent(Intent.ACTION_VIEW,
								Uri
										.parse("http://vendorgroup.example/")));
					} catch (Exception e) {
					}
				}
			});
			linkText.setMovementMethod(LinkMovementMethod.getInstance());
			dialog.setCancelable(false);
			// setButton, setButton3 and setButton2 fill the positive, neutral and negative slots,
			// here More Apps, Help and Close.
			dialog.setButton("More Apps",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							try {
								showMoreApps();
							} catch (Exception e) {
							}

						}
					});
			dialog.setButton3("Help", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					try {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri
								.parse("http://vendorgroup.example/support/")));
					} catch (Exception e) {

					}
				}
			});
			dialog.setButton2("Close", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.dismiss();
				}
			});
			dialog.show();
		}

	}

	private void showTryAppsDialog() {
		LayoutInflater factory = null;
		factory = LayoutInflater.from(this);
		final View view = factory.inflate(R.layout.appsmenu, null);
		final Dialog appsDialog = new Dialog(AlarmClockStartupActivity.this);
		appsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		appsDialog.setContentView(view);
		RelativeLayout alarmAppRelative = (RelativeLayout) view
				.findViewById(R.id.firstAppRelative);
		RelativeLayout animatedAppRelative = (RelativeLayout) view
				.findViewById(R.id.secondAppRelative);
		RelativeLayout clockAppRelative = (RelativeLayout) view
				.findViewById(R.id.thirdAppRelative);
		RelativeLayout hornAppRelative = (RelativeLayout) view
				.findViewById(R.id.fourthAppRelative);
		RelativeLayout flashlightAppRelative = (RelativeLayout) view
				.findViewById(R.id.fifthAppRelative);
		RelativeLayout flashlightUltraAppRelative = (RelativeLayout) view
				.findViewById(R.id.sixthAppRelative);
		alarmAppRelative.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				appsDialog.dismiss();
				try {
					startActivity(new Intent(Intent.ACTION_VIEW,
							Uri
									.parse("samsungapps://ProductDetail/com.welrifen.paid")));

				} catch (Exception e) {
				}
			}
		});
		animatedAppRelative.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				appsDialog.dismiss();
				try {
					startActivity(new Intent(Intent.ACTION_VIEW,
							Uri
									.parse("samsungapps://ProductDetail/com.animated.batterywidget")));
				} catch (Exception e) {
				}
			}
		});
		clockAppRelative.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				appsDialog.dismiss();
				try {
					startActivity(new Intent(Intent.ACTION_VIEW,
							Uri
									.parse("samsungapps://ProductDetail/com.appsdev.analogclockwidgets")));
				} catch (Exception e) {
				}
			}
		});
		hornAppRelative.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				appsDialog.dismiss();
				try {
					startActivity(new Intent(Intent.ACTION_VIEW,
							Uri
									.parse("samsungapps://ProductDetail/com.appsdev.airhorn")));
				} catch (Exception e) {
				}
			}
		});
		flashlightAppRelative.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				appsDialog.dismiss();
				try {
					startActivity(new Intent(Intent.ACTION_VIEW,
							Uri
									.parse("samsungapps://ProductDetail/com.appsdev.flashlight")));
				} catch (Exception e) {
				}
			}
		});
		flashlightUltraAppRelative.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				appsDialog.dismiss();
				try {
					startActivity(new Intent(Intent.ACTION_VIEW,
							Uri
									.parse("samsungapps://ProductDetail/com.appsdev.flashlight.adfree")));
				} catch (Exception e) {
				}
			}
		});
		appsDialog.show();
	}

	private void showMoreApps() {
		try {

			// Opens a market search; if no app can handle the link the exception is swallowed.
			startActivity(new Intent(Intent.ACTION_VIEW,
					Uri.parse("market://search?q=pub:\"Example Studio\"")));
		} catch (Exception e) {
		}

	}

	/**
	 * Builds a new banner ad for the portrait layout's container and loads it.
	 */
	private void showAdmobAdvertisement() {
		Log.i("Admob Chosen", "Admob Chosen");
		adView = new AdView(this, AdSize.BANNER, getString(R.string.admobpublisherID));

		final float scale = getResources().getDisplayMetrics().density;
		// Turns the 320 by 50 dp banner size into pixels, rounding with +0.5; at density 2.0 that
		// gives 640.5, so 640, and 100.5, so 100.
		int width = (int) (320 * scale + 0.5f);
		int height = (int) (50 * scale + 0.5f);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				width, height);
		lp.addRule(RelativeLayout.CENTER_HORIZONTAL,
				RelativeLayout.TRUE);

		// Clearing the container first leaves exactly one ad view in it.
		addBannerRelative.removeAllViews();
		
		addBannerRelative.addView(adView);
		adView.setLayoutParams(lp);
		AdRequest adRequest = new AdRequest();
		adView.loadAd(adRequest);
	}

}
