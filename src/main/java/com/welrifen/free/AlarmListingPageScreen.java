/*
 * Lists the saved alarms and lets the user switch, skip, edit, duplicate, delete or make default
 * each one, keeping AlarmManager broadcasts, notifications and preferences in step with the
 * database. Alarms are read from the database on a worker thread and handed to the list adapter on
 * the UI thread. Row checkboxes and the long-press menu both index the shared alarms list by list
 * position. An alarm's id is used as its PendingIntent request code and as an offset for its
 * notification ids. Every configuration change rebuilds views, adapter and dialogs, restarts the
 * load and picks a new random banner.
 */
package com.welrifen.free;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welrifen.free.pojo.AlarmData;
import com.welrifen.free.pojo.AlarmGeneralSettingsData;
import com.welrifen.free.pojo.AlarmSettingsData;
import com.welrifen.free.services.AlarmReceiver;
import com.welrifen.free.util.DBHelper;
import com.welrifen.free.util.ExtraWakeUpUtil;
import com.welrifen.free.util.HelpUtil;
import com.welrifen.free.util.IConstants;
import com.welrifen.free.util.OrientationsUtil;
import com.welrifen.free.util.RandomUtil;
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
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * One instance serves as click, item-click, long-click and dialog-dismiss listener, and as
 * callback for the three ad SDKs whose banners it places into the banner container.
 */
public class AlarmListingPageScreen extends ListActivity implements
		DialogInterface.OnDismissListener, OnItemClickListener, OnClickListener,
		TapjoyDisplayAdNotifier, InneractiveAdEventsListener, IMAdListener, OnItemLongClickListener {
	/**
	 * Replaced by the list read from the database on each load; the adapter keeps the list it was
	 * built with and is refilled from this one in returnRes.
	 */
	private ArrayList<AlarmData> m_elements = null;
	private AlarmsAdapter m_adapter = null;
	/**
	 * Reused by every reload: initializeElements and updateList each start a new thread running
	 * it.
	 */
	private Runnable viewElements;
	private ProgressDialog dataloading_ProgressDialog = null;
	/**
	 * Static so that insertDefaultSettings and other screens can reach it; replaced by a new
	 * helper each time this screen is created.
	 */
	public static DBHelper dbHelper = null;
	private AlertDialog error_alertDialog;
	private RelativeLayout addAlarmRelative;
	/**
	 * Same list object as m_elements after a load, so adapter positions map straight to indexes
	 * here; updateAlarmStatus, onItemClick and the options dialog all rely on that.
	 */
	private List<AlarmData> alarms = null;
	/**
	 * Holds the formatted time of the row most recently rendered by getView, and is passed on when
	 * a new alarm is added.
	 */
	private String alarmTime = null;
	/**
	 * Written only as a side effect of getTimeDifference and read by scheduleRepeatAlarms to
	 * decide whether the alarm falls on the next weekday.
	 */
	private int hoursUntilAlarm = 0;
	private int minutesUntilAlarm = 0;
	private int secondsUntilAlarm = 0;
	/**
	 * Fetched in initializeElements; scheduling and cancelling both go through it.
	 */
	private AlarmManager alarmManager = null;
	private SharedPreferences prefs;
	/**
	 * Overwritten by each schedule or cancel call and used only within that call.
	 */
	private PendingIntent pendingIntent = null;
	/**
	 * Scratch text for the toast, overwritten several times inside updateAlarmStatus.
	 */
	private String toastText;
	/**
	 * Set by the Tapjoy callback and cleared once the view is placed, so a queued runnable adds
	 * the received view at most once.
	 */
	private boolean update_display_ad;
	private AdView adView;
	private RelativeLayout addBannerRelative;
	private RelativeLayout horizontalBarLayout;
	private ImageView transp1, transp2, transp3, transp4, transp5, transp6;
	private View tapjoyView;
	private IMAdView imAdView;
	private InneractiveAdView iaAdView;
	/**
	 * Created when the activity is constructed on the UI thread, so runnables posted to it from
	 * SDK callbacks touch views on that thread.
	 */
	final Handler mHandler = new Handler();
	/**
	 * Static general settings read once in onCreate; brightness and vacation mode shown on this
	 * screen come from this copy, so a configuration change alone does not reread them.
	 */
	public static AlarmGeneralSettingsData settings = null;
	private TextView vacationModeText = null;
	/**
	 * Portrait or landscape as decided by onConfigurationChanged; chooses the landscape bar
	 * background.
	 */
	private int currentOrientation = 0;
	private InneractiveAdView iaFSAdView;
	private int width = 0;
	private int marginVal = 0;
	private RelativeLayout landscapeView;
	/**
	 * True only for the two exact screen sizes checked in onCreate; those screens may rotate, all
	 * others are held in portrait.
	 */
	private boolean isEligible = false;

	/**
	 * Loads the database helper and settings before any view setup, because initializeElements,
	 * reached via onConfigurationChanged, reads settings straight away.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alarmspage);
		prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		dbHelper = new DBHelper(AlarmListingPageScreen.this);
		settings = dbHelper.getGeneralSettings();
		// Any failure reading display metrics leaves isEligible false, so the screen falls back to
		// portrait-only.
		try {
			DisplayMetrics displaymetrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
			width = displaymetrics.widthPixels;
			int height = displaymetrics.heightPixels;
			// Width and height must match exactly, e.g. 600 by 1024 or 800 by 1280; 600 by 1000 is
			// not eligible.
			if (width == 600 && height == 1024) {
				isEligible = true;
			} else if (width == 800 && height == 1280) {
				isEligible = true;
			}
		} catch (Exception e) {
		}
		// Called by hand with a null configuration so the first layout choice and the element
		// setup go through the same path as a real change.
		onConfigurationChanged(null);
	}

	@Override
	protected void onResume() {
		super.onResume();
		
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Runs for the initial call from onCreate with null and for system configuration changes; in
	 * both cases the whole screen is rebuilt by initializeElements.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// marginVal depends on the matched width: 600 gives 260 and 800 gives 300.
		if (isEligible) {
			if (width == 600) {
				marginVal = 260;
			} else if (width == 800) {
				marginVal = 300;
			}
			handleConfiguration(newConfig);
		} else {
			// Non-eligible screens are pinned to the portrait orientation supplied by
			// OrientationsUtil, so the portrait layout set in onCreate stays.
			currentOrientation = Configuration.ORIENTATION_PORTRAIT;
			setRequestedOrientation(OrientationsUtil.getPortraitOrientation());
		}
		// Must follow the setContentView calls, since every findViewById inside it looks in the
		// layout just set.
		initializeElements();

	}

	/**
	 * Picks the portrait or landscape layout: with a null config it trusts the current resources,
	 * otherwise the orientation in the new config; any value other than portrait in the new
	 * config, including undefined, gets the landscape layout.
	 */
	private void handleConfiguration(Configuration newConfig) {
		currentOrientation = getResources().getConfiguration().orientation;
		if (newConfig == null) {
			if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
				currentOrientation = Configuration.ORIENTATION_LANDSCAPE;
				setContentView(R.layout.alarmspage_landscape);
			} else {
				currentOrientation = Configuration.ORIENTATION_PORTRAIT;
				setContentView(R.layout.alarmspage);
			}
		} else {
			if (Configuration.ORIENTATION_PORTRAIT == newConfig.orientation) {
				currentOrientation = Configuration.ORIENTATION_PORTRAIT;
				setContentView(R.layout.alarmspage);
			} else {
				currentOrientation = Configuration.ORIENTATION_LANDSCAPE;
				setContentView(R.layout.alarmspage_landscape);

			}
		}

	}

	/**
	 * Binds all views of the current layout, so it must run after each setContentView; it also
	 * starts a background reload and shows the progress dialog each time.
	 */
	private void initializeElements() {
		addBannerRelative = (RelativeLayout) findViewById(R.id.addbanner);
		// Needs addBannerRelative from the current layout, so the ad is placed only after that
		// lookup.
		showRandomAdvertisement();

		horizontalBarLayout = (RelativeLayout) findViewById(R.id.relativebar);
		vacationModeText = (TextView) findViewById(R.id.vacationModeText);
		// A stored value of 1 means vacation mode; it sets the global flag other classes read and
		// shows the banner text, any other value hides it.
		if (settings.getIsVacationModeOn() == 1) {
			IConstants.isVacationModeOn = true;
			vacationModeText.setVisibility(View.VISIBLE);
		} else {
			IConstants.isVacationModeOn = false;
			vacationModeText.setVisibility(View.GONE);
		}

		transp1 = (ImageView) findViewById(R.id.transp1);
		transp2 = (ImageView) findViewById(R.id.transp2);
		transp3 = (ImageView) findViewById(R.id.transp3);
		transp4 = (ImageView) findViewById(R.id.transp4);
		transp5 = (ImageView) findViewById(R.id.transp5);
		transp6 = (ImageView) findViewById(R.id.transp6);
		// The landscape bar image is used only when the screen is both eligible and in landscape.
		if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE
				&& isEligible) {
			horizontalBarLayout
					.setBackgroundResource(R.drawable.hbar2_landscape);
		} else {
			horizontalBarLayout.setBackgroundResource(R.drawable.hbar2);
		}
		transp1.setOnClickListener(this);
		transp2.setOnClickListener(this);
		transp3.setOnClickListener(this);
		transp4.setOnClickListener(this);
		transp5.setOnClickListener(this);
		transp6.setOnClickListener(this);

		// A fresh empty list and adapter each time; returnRes later clears this adapter and fills
		// it from the loaded list.
		m_elements = new ArrayList<AlarmData>();
		this.m_adapter = new AlarmsAdapter(this, R.layout.myalarmsrow,
				m_elements);
		setListAdapter(this.m_adapter);

		getListView().setFocusable(true);
		getListView().setOnItemClickListener(this);
		getListView().setOnItemLongClickListener(this);

		addAlarmRelative = (RelativeLayout) findViewById(R.id.addAlarmRelative);
		addAlarmRelative.setOnClickListener(this);

		// Pressing Ok on this error dialog finishes the activity, so a failed load leaves the
		// screen.
		error_alertDialog = new AlertDialog.Builder(this).create();
		error_alertDialog.setTitle("Error");
		error_alertDialog
				.setMessage("Some Error Has Occured While Retrieving Alarms.");
		error_alertDialog.setButton("Ok",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				});
		// Runs off the UI thread. getAlarms hands the result back through
		// runOnUiThread(returnRes). The progress dialog is dismissed whether or not loading threw,
		// and a failure shows the error dialog with its message.
		viewElements = new Runnable() {
			public void run() {
				try {
					getElements();
				} catch (Exception e) {
					error_alertDialog.setMessage(e.getMessage());
					runOnUiThread(new Runnable() {
						public void run() {
							error_alertDialog.show();
						}
					});
				}
				dataloading_ProgressDialog.dismiss();
			}
		};

		// Created before the thread starts, because the worker calls dismiss on it when loading
		// ends.
		dataloading_ProgressDialog = new ProgressDialog(
				AlarmListingPageScreen.this);
		dataloading_ProgressDialog.setOnDismissListener(this);
		alarmManager = (AlarmManager) this
				.getSystemService(Context.ALARM_SERVICE);

		// Loading runs off the UI thread; the dialog below is shown after start, and the worker
		// dismisses it when done.
		Thread thread = new Thread(null, viewElements, "MagentoBackground");
		thread.start();
		dataloading_ProgressDialog.setMessage("Retrieving Alarms ...");
		dataloading_ProgressDialog.show();
		// Stored brightness is a percentage scaled to the 0 to 1 range of screenBrightness: e.g. 3
		// becomes 0.03, 100 becomes 1.0.
		setBrightnessLevel(settings.getBrightnessLevel() / (float) 100);

	}

	/**
	 * Changes brightness for this activity's window only; any exception leaves the current
	 * brightness unchanged.
	 */
	private void setBrightnessLevel(float value) {
		try {
			WindowManager.LayoutParams lp = AlarmListingPageScreen.this
					.getWindow().getAttributes();
			lp.screenBrightness = value;
			AlarmListingPageScreen.this.getWindow().setAttributes(lp);
		} catch (Exception e) {
		}
	}

	/**
	 * Runs on the UI thread after getAlarms: empties the adapter, copies every loaded alarm in,
	 * closes the progress dialog and redraws; any exception is swallowed.
	 */
	private Runnable returnRes = new Runnable() {
		public void run() {
			try {
				// Clearing first means a reload after delete or duplicate never leaves stale rows
				// behind.
				m_adapter.clear();
				if (m_elements != null && m_elements.size() > 0) {
					m_adapter.notifyDataSetChanged();
					for (int i = 0; i < m_elements.size(); i++) {
						m_adapter.add(m_elements.get(i));
					}
				} else {
					dataloading_ProgressDialog.dismiss();
				}
				// The dialog is dismissed on both paths; dismissing a dialog that is already
				// closed does nothing.
				dataloading_ProgressDialog.dismiss();
				m_adapter.notifyDataSetChanged();
			} catch (Exception e) {
			}
		}
	};

	protected void onListItemClick(ListView l, View v, int position, long id) {
		String item = (String) getListAdapter().getItem(position);
		Toast.makeText(this, item + " selected", Toast.LENGTH_LONG).show();
	}

	/**
	 * Points the next-alarm notification at AlarmClockStartupActivity and leaves the text and
	 * timing to HelpUtil.
	 */
	private void showNextAlarmNotification() {
		Intent notificationIntent = new Intent(getApplicationContext(),
				AlarmClockStartupActivity.class);
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		HelpUtil.generateNextAlarmNotification(R.drawable.next_alarm,
				mNotificationManager, AlarmListingPageScreen.this,
				notificationIntent, dbHelper);
	}

	private void getElements() throws Exception {
		getAlarms();
	}

	/**
	 * Called on the worker thread; the first assignment is replaced at once by the database
	 * result.
	 */
	private void getAlarms() throws ParseException {
		alarms = new ArrayList<AlarmData>();
		alarms = dbHelper.getAlarms();
		// The cast requires getAlarms to return an ArrayList; anything else throws, and
		// viewElements then shows the error dialog.
		m_elements = (ArrayList<AlarmData>) alarms;
		runOnUiThread(returnRes);
	}

	/**
	 * Turns the stored comma list of day indexes into short day names. Example: "1,3,5" gives
	 * weekdays_short[1] + ", " + weekdays_short[3] + ", " + weekdays_short[5]; a trailing comma as
	 * in "1,3," drops out in split, so the result ends at [3] with no separator.
	 */
	private String getRepeatDays(AlarmData alarm) {
		AlarmSettingsData alarmSettings = dbHelper
				.getAlarmSettingsByAlarmId(alarm.getId());
		if (alarmSettings.getRepeatDays() != null) {
			// Each part must be an integer index inside weekdays_short, otherwise parseInt or the
			// array lookup throws.
			String repeatDays[] = alarmSettings.getRepeatDays().split(",");
			String returnVal = "";
			for (int i = 0; i < repeatDays.length; i++) {
				// The last part is written without a separator and empty parts are skipped; every
				// other part is followed by ", ".
				if (i == repeatDays.length - 1
						|| repeatDays[i].equalsIgnoreCase("")
						|| repeatDays[i].equalsIgnoreCase(",")) {
					if (!repeatDays[i].equalsIgnoreCase("")
							&& !repeatDays[i].equalsIgnoreCase(",")) {
						returnVal = returnVal
								+ IConstants.weekdays_short[Integer
										.parseInt(repeatDays[i])];
					}
				} else {
					returnVal = returnVal
							+ IConstants.weekdays_short[Integer
									.parseInt(repeatDays[i])] + ", ";
				}
			}
			return returnVal;
		} else
			return "";
	}

	/**
	 * The six transparent images over the bottom bar act as buttons, and each one but transp2
	 * starts another screen; transp2 does nothing.
	 */
	private void handleHorizontalBarClickEvents(View view) {
		if (view == transp1) {
			Intent intent = new Intent(AlarmListingPageScreen.this,
					AlarmClockStartupActivity.class);
			startActivity(intent);
		} else if (view == transp2) {

		} else if (view == transp3) {
			Intent intent = new Intent(AlarmListingPageScreen.this,
					QuickNapScreen.class);
			startActivity(intent);
		} else if (view == transp4) {
			Intent intent = new Intent(AlarmListingPageScreen.this,
					StopwatchNTimerWelcomeScreen.class);
			startActivity(intent);

		} else if (view == transp5) {
			Intent intent = new Intent(AlarmListingPageScreen.this,
					EggTimerScreen.class);
			startActivity(intent);
		} else if (view == transp6) {
			Intent intent = new Intent(AlarmListingPageScreen.this,
					GeneralSettingsScreen.class);
			startActivity(intent);
		}
	}

	/**
	 * Builds the first general-settings row with fixed defaults and writes it through whichever
	 * helper exists.
	 */
	public static void insertDefaultSettings() {
		AlarmGeneralSettingsData defaultSettings = new AlarmGeneralSettingsData();
		defaultSettings.setBackgroundTheme("Theme 1");
		defaultSettings.setBrightnessLevel(3);
		defaultSettings.setCountDownAlarmSoundName("Traditional Alarm Clock");
		defaultSettings.setCountDownAlarmSoundPath("/data/bell.wav");
		defaultSettings.setIs24hourFormat(0);
		defaultSettings.setIsButtonSounds(0);
		defaultSettings.setIsCountDownAlarmSoundFromMusic(0);
		defaultSettings.setIsDoubleTapFlashLignt(0);
		defaultSettings.setIsQuickNapAlarmSoundFromMusic(0);
		defaultSettings.setQuickNapAlarmSoundName("Traditional Alarm Clock");
		defaultSettings.setQuickNapAlarmSoundPath("/data/chime.wav");
		// Falls back to the startup activity's helper when this screen has not been created yet.
		if (dbHelper == null)
			dbHelper = AlarmClockStartupActivity.dbHelper;
		dbHelper.insertAlarmGeneralSettingsData(defaultSettings);
	}

	/**
	 * Turns an alarm on or off from its list position; switching on writes the flags, schedules
	 * the broadcast, toasts the time left and refreshes the next-alarm notification, while
	 * switching off goes through unScheduleAlarm.
	 */
	private void updateAlarmStatus(int position, boolean isChecked) {
		AlarmData alarmData = alarms.get(position);
		if (isChecked)
			alarmData.setIsAlarmStatus(1);
		else
			alarmData.setIsAlarmStatus(0);
		// Called for its side effect of setting hoursUntilAlarm and minutesUntilAlarm; its text is
		// replaced before the toast.
		String timeDiff = getTimeDifference(alarmData.getAlarmTime());
		if (isChecked) {
			dbHelper.getAlarmSettingsByAlarmId(alarmData.getId());
			alarmData.setIsAlarmScheduled(1);
			alarmData.setIsAlarmStatus(1);
			toastText = timeDiff;
			// Scheduling uses the stored clock time through getCalendarTime, before the time is
			// changed below.
			scheduleAlarm(alarmData);
			dbHelper.updateAlarmData(alarmData);
			// tempAlarm is the same object as the list entry, so the closest date set below also
			// changes the row in memory, while the database keeps the value written just above.
			AlarmData tempAlarm = alarmData;
			if (alarmData.getIsRepeat() == 1) {
				Date date = dbHelper.getClosestDate(tempAlarm);
				tempAlarm.setAlarmTime(date);
			} else {
				Date date = dbHelper.getClosestDateForSimpleAlarm(tempAlarm);
				tempAlarm.setAlarmTime(date);
			}
			// Repeating alarms get their next matching day from getClosestDate and one-time alarms
			// from getClosestDateForSimpleAlarm; the toast then counts time to that date.
			toastText = dbHelper.getActualString(tempAlarm);
			Toast.makeText(AlarmListingPageScreen.this,
					"This Alarm is set for " + getNewToastText(tempAlarm)+" from now.",
					Toast.LENGTH_LONG).show();
			// Refreshes the stored next-alarm data first, then posts the notification, the same
			// order the skip handler uses.
			HelpUtil.prepareNextAlarmNotification(dbHelper, prefs,
					getApplicationContext());
			showNextAlarmNotification();
		} else {
			// Shows the "unscheduled" toast and recomputes the next alarm.
			unScheduleAlarm(alarmData, true);
		}
	}

	/**
	 * Splits the time until the alarm into days, hours and minutes with integer division. Example:
	 * 90,060,000 ms gives 25 hours and 1501 minutes, so 1 day, 1 hour and 1 minute, shown as "1
	 * day and 1 hour and 1 minute".
	 */
	private String getNewToastText(AlarmData alarm) {
		long delta = alarm.getAlarmTime().getTime() - System.currentTimeMillis();
		long hrs = delta / (3600000); // from milli to hours (60 * 60 * 1000);
		long min = (delta / 60000) % 60; // 60 * 1000
		String days = "";
		String mins = "";
		String hours = "";
		long numDays = 0;
		// Days come from whole hours, then hours keep only the rest: 25 hours becomes 1 day and 1
		// hour.
		numDays = hrs / 24;
		hrs = hrs % 24;
		// add days
		if (numDays == 0) {
			days = "";
		} else if (numDays == 1) {
			days += "1 day" + " and ";
		} else {
			days += numDays + " days" + " and ";
		}
		if (min == 0) {
			mins = "";
		} else if (min == 1)
			mins = "1 minute";
		else
			mins = min + " minutes ";
		// add hours
		if (hrs == 0) {
			hours = "";
		} else if (hrs == 1) {
			hours = "1 hour and ";
		} else {
			hours = hrs + " hours" + " and ";
		}

		// Under a minute all three parts are empty, e.g. a delta of 30,000 ms.
		if (days.equals("") && mins.equals("") && hours.equals("")) {
			return "less than 1 minute ";
		}

		// Whole hours or days leave a trailing " and " with nothing after it
		return (days + hours + mins).replaceAll(" and $", "");
	}

	/**
	 * Clears the status and scheduled flags in the database before cancelling, then points the
	 * next-alarm preference, text fields, notification and widgets at the next remaining alarm.
	 */
	private void unScheduleAlarm(AlarmData alarmData, boolean showToast) {
		alarmData.setIsAlarmStatus(0);
		alarmData.setIsAlarmScheduled(0);
		dbHelper.updateAlarmData(alarmData);
		// The database row must still exist here, because the id-based overload reads the alarm's
		// settings to rebuild the intent.
		unScheduleAlarm(alarmData.getId().intValue());
		if (showToast)
			Toast.makeText(AlarmListingPageScreen.this,
					"This Alarm is unscheduled", Toast.LENGTH_LONG).show();

		// With no alarm left, NEXT_ALARM is stored as null and the string constant cleared.
		AlarmData latestAlarm = dbHelper.getLatestAlarm();
		if (latestAlarm == null) {
			IConstants.NEXT_ALARM_STRING = null;
			prefs.edit().putString("NEXT_ALARM", null).commit();
		} else {
			IConstants.NEXT_ALARM_STRING = latestAlarm.toString();
			prefs.edit().putString("NEXT_ALARM", IConstants.NEXT_ALARM_STRING)
					.commit();
			IConstants.NEXT_ALARM_NOTIFICATION = "Next Alarm set for"
					+ IConstants.NEXT_ALARM_STRING;
			IConstants.NEXT_ALARM_CLOCK = "Next,"
					+ IConstants.NEXT_ALARM_STRING;
		}
		showNextAlarmNotification();
		HelpUtil.updateNextAlarmWidgets(getPackageName(), prefs, this, dbHelper);
	}

	/**
	 * Returns the next time of day, today or tomorrow, that matches the hour and minute of the
	 * date; year, month and day of the date are ignored.
	 */
	private long getCalendarTime(Date date) {
		SimpleDateFormat sdfHr = new SimpleDateFormat("HH");
		SimpleDateFormat sdfMin = new SimpleDateFormat("mm");
		String hour = sdfHr.format(date);
		String min = sdfMin.format(date);
		int hr = Integer.parseInt(hour);
		int minutes = Integer.parseInt(min);
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(System.currentTimeMillis());
		int currentHour = c.get(Calendar.HOUR_OF_DAY);
		int currentMinute = c.get(Calendar.MINUTE);
		// A time equal to the current minute counts as past. Example: at 07:00 an alarm for 07:00
		// is set for 07:00 tomorrow, and one for 07:01 for today.
		if (hr < currentHour || (hr == currentHour && minutes <= currentMinute)) {
			c.add(Calendar.DAY_OF_YEAR, 1);
		}
		c.set(Calendar.HOUR_OF_DAY, hr);
		c.set(Calendar.MINUTE, minutes);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}

	/**
	 * Registers a broadcast to AlarmReceiver for the alarm, with extras telling it the kind of
	 * alarm, the alarm id and, for repeating alarms, the stored repeat days.
	 */
	private void scheduleAlarm(AlarmData alarm) {
		Intent intent = new Intent(this, AlarmReceiver.class);
		AlarmSettingsData alarmSettingData = dbHelper
				.getAlarmSettingsByAlarmId(alarm.getId());
		// Puzzle settings win over math settings; with neither, the alarm is standard.
		if (alarmSettingData.getIsPuzzleToDismiss() == 1
				|| alarmSettingData.getIsPuzzleToSnooze() == 1) {
			intent.putExtra(IConstants.ALARM_TYPE, IConstants.PUZZLE_ALARM);
		} else if (alarmSettingData.getIsMathToDismiss() == 1
				|| alarmSettingData.getIsMathToSnooze() == 1) {
			intent.putExtra(IConstants.ALARM_TYPE, IConstants.MATH_ALARM);
		} else {
			intent.putExtra(IConstants.ALARM_TYPE, IConstants.STANDARD_ALARM);
		}
		intent.putExtra(IConstants.ALARM_ID, alarm.getId());
		if (alarm.getIsRepeat() == 1) {
			intent.putExtra(IConstants.IS_REPEATING, true);
			intent.putExtra(IConstants.REPEAT_DAYS,
					alarmSettingData.getRepeatDays());
		} else {
			intent.putExtra(IConstants.IS_REPEATING, false);
		}
		intent.putExtra(IConstants.ALARM_ID, alarm.getId());
		// The alarm id is the request code, so each alarm owns its own PendingIntent, and
		// FLAG_UPDATE_CURRENT replaces the extras of an earlier one with the same id.
		pendingIntent = PendingIntent.getBroadcast(
				AlarmListingPageScreen.this, alarm.getId(), intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		// Trigger time is the next occurrence of the alarm's clock time, at most a day ahead.
		long time = getCalendarTime(alarm.getAlarmTime());
		if (alarm.getIsRepeat() == 1) {
			Calendar.getInstance();
			// Repeating alarms fire every 24 hours from the first trigger, and a per-id true flag
			// is written into the "com.pref" preferences.
			alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, time,
					AlarmManager.INTERVAL_DAY, pendingIntent);
			SharedPreferences pref = getSharedPreferences("com.pref",
					MODE_PRIVATE);
			pref.edit().putBoolean("" + alarm.getId(), true).commit();
		} else {
			alarmManager.set(AlarmManager.RTC_WAKEUP, time, pendingIntent);
		}
		// Gets the same trigger time and AlarmManager as the main broadcast.
		ExtraWakeUpUtil.setExtraWakeupAlarms(time, alarm,
				getApplicationContext(), alarmManager);
	}

	private String scheduleRepeatAlarms(AlarmData alarm) {
		SimpleDateFormat sdfAlarmTimeHr = new SimpleDateFormat("HH");
		SimpleDateFormat sdfAlarmTimeMin = new SimpleDateFormat("mm");
		Calendar cal = Calendar.getInstance();
		int currHour = cal.get(Calendar.HOUR_OF_DAY);
		cal.get(Calendar.MINUTE);
		String hourText = "", minuteText = "";
		if ((Integer.parseInt(sdfAlarmTimeHr.format(alarm.getAlarmTime()))) < 10) {
			hourText = "0"
					+ Integer.parseInt(sdfAlarmTimeHr.format(alarm
							.getAlarmTime()));
		}
		if ((Integer.parseInt(sdfAlarmTimeMin.format(alarm.getAlarmTime()))) < 10) {
			minuteText = "0"
					+ Integer.parseInt(sdfAlarmTimeMin.format(alarm
							.getAlarmTime()));
		}
		if ((this.hoursUntilAlarm + currHour) >= 24) {
			int day = cal.get(Calendar.DAY_OF_WEEK);
			day++;
			if (day == 8) {
				day = 1;
			}
			String dayStr = IConstants.weekdays[day];
			toastText = dayStr + " at " + hourText + ":" + minuteText;
		} else {
			cal.get(Calendar.DAY_OF_WEEK);
		}
		return toastText;
	}

	/**
	 * Cancels by rebuilding a matching PendingIntent: same receiver class and request code, since
	 * PendingIntent matching ignores extras.
	 */
	private void unScheduleAlarm(int ID) {
		Intent intent = new Intent(this, AlarmReceiver.class);
		AlarmSettingsData alarmSettingData = dbHelper
				.getAlarmSettingsByAlarmId(ID);
		if (alarmSettingData.getIsPuzzleToDismiss() == 1
				|| alarmSettingData.getIsPuzzleToSnooze() == 1) {
			intent.putExtra(IConstants.ALARM_TYPE, IConstants.PUZZLE_ALARM);
		} else {
			intent.putExtra(IConstants.ALARM_TYPE, IConstants.STANDARD_ALARM);
		}
		intent.putExtra(IConstants.ALARM_ID, ID);
		// FLAG_UPDATE_CURRENT only refreshes the extras here; the cancel below is what removes the
		// scheduled broadcast.
		pendingIntent = PendingIntent.getBroadcast(
				AlarmListingPageScreen.this, ID, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		// Cancelling an id with nothing scheduled has no effect.
		alarmManager.cancel(pendingIntent);
	}

	/**
	 * This also writes the fields hoursUntilAlarm and minutesUntilAlarm as a side effect. A
	 * difference of 0:00 is reported as 23:59, a full day ahead, and 0:01 as under a minute.
	 * Example: alarm 07:15 with the clock at 22:40 gives "8:35:0".
	 */
	private String getTimeDifference(Date setTime) {
		Date currentDate = new Date();
		SimpleDateFormat sdfAlarmTimeHr = new SimpleDateFormat("HH");
		SimpleDateFormat sdfAlarmTimeMin = new SimpleDateFormat("mm");
		String currentHrs = sdfAlarmTimeHr.format(currentDate);
		String currentMin = sdfAlarmTimeMin.format(currentDate);
		String aHours = sdfAlarmTimeHr.format(setTime);
		String aMins = sdfAlarmTimeMin.format(setTime);
		String strDiff = getDifference(Integer.parseInt(aHours),
				Integer.parseInt(currentHrs), Integer.parseInt(aMins),
				Integer.parseInt(currentMin), 0, 0);
		String diff[] = strDiff.split(":");
		this.hoursUntilAlarm = Integer.parseInt(diff[0]);
		this.minutesUntilAlarm = Integer.parseInt(diff[1]);
		String returnString = "";
		if (this.hoursUntilAlarm == 0 && minutesUntilAlarm == 1) {
			returnString = "less than 1 minute from now";
		} else if (this.hoursUntilAlarm == 0 && minutesUntilAlarm == 0) {
			this.hoursUntilAlarm = 23;
			this.minutesUntilAlarm = 59;
			returnString = "23 hours and 59 minutes from now.";
		} else {
			returnString = this.hoursUntilAlarm + " hours and " + this.minutesUntilAlarm
					+ " minutes from now.";
		}
		return returnString;
	}

	/**
	 * Subtracts current from alarm time, borrowing from the next unit and wrapping round midnight,
	 * so the result always lies within one day ahead. Example: alarm 00:05 at 23:50: minutes
	 * borrow to 5 + 60 - 50 = 15, hours wrap 0 to 23, and 23 - 23 gives "0:15:0".
	 */
	public String getDifference(int alarmhours, int currenthours,
			int alarmminutes, int currentminutes, int alarmseconds,
			int currentseconds) {
		// Get the components of the time
		int hours2 = alarmhours;
		int hours1 = currenthours;
		int minutes2 = alarmminutes;
		int minutes1 = currentminutes;
		int seconds2 = alarmseconds;
		int seconds1 = currentseconds;
		int diffSeconds;
		// Calculate difference for each numeric value
		if (seconds2 < seconds1) {
			diffSeconds = seconds2 + 60 - seconds1;
			if (minutes2 == 0) {
				minutes2 = 59;
			} else {
				minutes2--;
			}
		} else {
			diffSeconds = seconds2 - seconds1;
		}
		int diffMinutes;
		// A minute borrow takes one hour from the alarm, wrapping 0 to 23.
		if (minutes2 < minutes1) {
			diffMinutes = minutes2 + 60 - minutes1;
			if (hours2 == 0) {
				hours2 = 23;
			} else {
				hours2--;
			}
		} else {
			diffMinutes = minutes2 - minutes1;
		}
		int diffHours;
		// An earlier alarm hour means tomorrow, so 24 is added: alarm 6 at current 22 gives 8.
		if (hours2 < hours1) {
			diffHours = hours2 + 24 - hours1; // add 24 hours for a day
		} else {
			diffHours = hours2 - hours1;
		}
		return diffHours + ":" + diffMinutes + ":" + diffSeconds;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {

	}

	/**
	 * Tapping a row opens the settings screen for that alarm, passing its id as a string.
	 */
	public void onItemClick(AdapterView<?> l, View v, int position, long id) {
		AlarmData data = alarms.get(position);
		Intent intent = new Intent(AlarmListingPageScreen.this,
				AlarmSettingScreen.class);
		intent.putExtra("ALARMID", "" + data.getId());
		startActivity(intent);

	}

	/**
	 * Returning true marks the long press as handled, so no plain click follows; failures while
	 * building the menu are swallowed.
	 */
	public boolean onItemLongClick(AdapterView<?> l, View v, int position,
			long id) {
		try {
			showOptionsDialog(position);
		} catch (Exception e) {

		}
		return true;
	}

	/**
	 * Builds the untitled per-alarm menu. It reaches into the visible row so that skip and
	 * enable/disable can update the row text colour and checkbox at once, before the list reloads.
	 */
	private void showOptionsDialog(final int position) {
		Log.i("show dialog",position+"");
		// getChildAt counts only visible rows, so the first visible position is subtracted; the
		// long-pressed row is visible, so the index is valid.
		View listItem = getListView().getChildAt(position - getListView().getFirstVisiblePosition());
		final CheckBox chkBox = (CheckBox) listItem
				.findViewById(R.id.statusCheckbox);
		final TextView repeatStatusText = (TextView) listItem
				.findViewById(R.id.statusText);
		final AlarmData data = alarms.get(position);
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.alarmmenu, null);
		final Dialog optionsDialog = new Dialog(AlarmListingPageScreen.this);
		optionsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		optionsDialog.setContentView(layout);
		boolean isChecked = data.getIsAlarmStatus() == 1;
		RelativeLayout enableDisableRelative = (RelativeLayout) layout
				.findViewById(R.id.enableDisableRelative_options);
		RelativeLayout editRelative = (RelativeLayout) layout
				.findViewById(R.id.editRelative_options);
		RelativeLayout deleteRelative = (RelativeLayout) layout
				.findViewById(R.id.deleteRelative_options);

		RelativeLayout setDefaultRelative = (RelativeLayout) layout
				.findViewById(R.id.setdefaultRelative_options);

		RelativeLayout skipnextRelative = (RelativeLayout) layout
				.findViewById(R.id.skipnextRelative_options);

		RelativeLayout duplicateRelative = (RelativeLayout) layout
				.findViewById(R.id.duplicateRelative_options);

		TextView alarmTimeLabel = (TextView) layout
				.findViewById(R.id.alarmTimeLabelText_options);
		TextView alarmLabel = (TextView) layout
				.findViewById(R.id.alarmLabel_options);
		TextView enableDisableText = (TextView) layout
				.findViewById(R.id.enableDisableText_options);
		TextView skipnextText = (TextView) layout
				.findViewById(R.id.skipnextText_options);
		// Skip-next is shown only for repeating alarms that are switched on.
		if (data.getIsRepeat() == 0 || !isChecked)
			skipnextRelative.setVisibility(View.GONE);
		String time = HelpUtil.getTime(settings, data);
		alarmTimeLabel.setText(time);
		alarmLabel.setText(data.getAlarmLabel());

		String skipMarker = null;
		// A null marker means the next occurrence is not skipped; an empty string means it is, and
		// the label offers undo.
		skipMarker = (dbHelper.isAlarmSkipped(data.getId()) == 0) ? null : "";

		if (skipMarker == null) {
			skipnextText.setText(getString(R.string.skipnext));
		} else {
			skipnextText.setText(getString(R.string.undoskipnext));
		}
		duplicateRelative.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				handleDuplicate(data);
				optionsDialog.dismiss();
			}
		});

		setDefaultRelative.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				handleDefaultAlarm(data);
				optionsDialog.dismiss();
			}
		});
		final String finalSkipMarker = skipMarker;
		skipnextRelative.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Undo clears the skip in the database and the preference stored under the alarm
				// id; otherwise the skip is recorded and the repeat text turns red.
				if (finalSkipMarker != null) {
					dbHelper.insertSkipAlarm(data.getId(), 0);
					prefs.edit().putString(data.getId() + "", null).commit();
					repeatStatusText.setTextColor(IConstants.REPEATDAYSCOLOR);
				} else {
					dbHelper.insertSkipAlarm(data.getId(), 1);
					repeatStatusText.setTextColor(Color.RED);
				}
				HelpUtil.prepareNextAlarmNotification(dbHelper, prefs, getApplicationContext());
				showNextAlarmNotification();
				updateList();
				optionsDialog.dismiss();
			}
		});
		if (data.getIsAlarmStatus() == 1) {
			enableDisableText.setText(getString(R.string.disable));
		} else {
			enableDisableText.setText(getString(R.string.enable));
		}
		// The checkbox is set from code here; the adapter listens for clicks, not checked changes,
		// so this does not schedule a second time.
		enableDisableRelative.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				optionsDialog.dismiss();
				if (data.getIsAlarmStatus() == 1) {
					chkBox.setChecked(false);
					updateStatusFromDialog(false, position);
				} else {
					chkBox.setChecked(true);
					updateStatusFromDialog(true, position);
				}
				updateList();
			}
		});

		editRelative.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				optionsDialog.dismiss();
				AlarmData data = alarms.get(position);
				Intent intent = new Intent(getApplicationContext(),
						AlarmSettingScreen.class);
				intent.putExtra("ALARMID", "" + data.getId());
				startActivity(intent);
			}
		});

		deleteRelative.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AlarmData data = alarms.get(position);
				// Cancelled before the database delete because the cancel reads the alarm's
				// settings; the toast is suppressed since the row disappears.
				unScheduleAlarm(data, false);
				dbHelper.deleteAlarmAndAlarmSettings(data.getId(), prefs);
				cancelAllNotifications(data.getId());
				updateList();
				optionsDialog.dismiss();
			}
		});

		optionsDialog.show();
	}

	/**
	 * Each kind of alarm has its own notification id range: base constant plus alarm id, e.g.
	 * STANDARD_ALARM_NOTIFY_ID + 7 for alarm 7.
	 */
	private void cancelAllNotifications(int alarmID) {
		cancelNotification(IConstants.STANDARD_ALARM_NOTIFY_ID + alarmID);
		cancelNotification(IConstants.MATH_ALARM_NOTIFY_ID + alarmID);
		cancelNotification(IConstants.PUZZLE_ALARM_NOTIFY_ID + alarmID);
	}

	private void cancelNotification(int notifID) {
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.cancel(notifID);
	}

	/**
	 * Copies the alarm and its settings under a new id and opens the editor on the copy.
	 */
	private void handleDuplicate(AlarmData data) {
		AlarmSettingsData alarmSettingsData = dbHelper
				.getAlarmSettingsByAlarmId(data.getId());

		// The new row's id comes from the insert, and the copied settings are re-keyed to it
		// before being written.
		int id = dbHelper.insertAlarmData(data);
		alarmSettingsData.setAlarmId(id);
		dbHelper.insertAlarmSettingsData(alarmSettingsData);
		Intent intent = new Intent(getApplicationContext(),
				AlarmSettingScreen.class);
		intent.putExtra("ALARMID", String.valueOf(id));
		startActivity(intent);

	}

	/**
	 * Updates the stored default alarm when one exists, otherwise inserts it.
	 */
	private void handleDefaultAlarm(AlarmData data) {
		if (dbHelper.getDefaultAlarm() != null) {
			dbHelper.updateDefaultAlarmData(data);
			AlarmSettingsData alarmsettings = dbHelper
					.getAlarmSettingsByAlarmId(data.getId());
			// Default settings are stored under alarm id 1 on both paths.
			alarmsettings.setAlarmId(1);
			dbHelper.updateDefaultAlarmSettingsData(alarmsettings);
		} else {
			dbHelper.insertDefaultAlarmData(data);
			AlarmSettingsData alarmsettings = dbHelper
					.getAlarmSettingsByAlarmId(data.getId());
			alarmsettings.setAlarmId(1);
			dbHelper.insertDefaultAlarmSettingsData(alarmsettings);
		}
	}

	/**
	 * Reloads on a new worker thread; the progress dialog is dismissed but not shown again.
	 */
	private void updateList() {
		Thread thread = new Thread(null, viewElements, "MagentoBackground");
		thread.start();
	}

	private void updateStatusFromDialog(boolean isChecked, int position) {
		updateAlarmStatus(position, isChecked);
	}

	/**
	 * Routes bar clicks first, then opens the editor for a new alarm with id 0 and the last
	 * rendered time.
	 */
	public void onClick(View view) {
		handleHorizontalBarClickEvents(view);
		if (view == addAlarmRelative) {
			Intent i = new Intent(AlarmListingPageScreen.this,
					AlarmSettingScreen.class);
			i.putExtra("ALARMID", 0);
			i.putExtra("alarmTime", alarmTime);
			startActivity(i);
		}
	}

	/**
	 * Tapjoy callback: keeps the view and posts the insertion to the UI thread through mHandler.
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
	 * Replaces whatever banner is present with the received view.
	 */
	private void updateTapJoyAds() {
		if (update_display_ad) {
			addBannerRelative.removeAllViews();
			Log.i("Tapjoy advertisement", "Tapjoy advertisement received");
			addBannerRelative.addView(tapjoyView);
			update_display_ad = false;
		}
	}

	@Override
	public void getDisplayAdResponseFailed(String error) {

	}

	
	
	/***************************INNERACTIVE CALLBACKS************************************/
	
	@Override
	public void inneractiveOnClickAd(InneractiveAdView ad) {

	}

	@Override
	public void inneractiveOnFailedToReceiveAd(InneractiveAdView ad) {

	}

	@Override
	public void inneractiveOnReceiveAd(InneractiveAdView ad) {
		Log.i("InnerActive Ad", "InnerActive Ad recieved");

	}

	@Override
	public void inneractiveOnReceiveDefaultAd(InneractiveAdView ad) {
		
	}
	
	
	/********************INMOBI CALLBACKS**********************************************/
	
	@Override
	public void onAdRequestCompleted(IMAdView adView) {
		Log.i("InMobi Ad", "InMobi Ad recieved");
	}

	@Override
	public void onAdRequestFailed(IMAdView adView,
			com.inmobi.androidsdk.IMAdRequest.ErrorCode errorCode) {
	
	}

	@Override
	public void onDismissAdScreen(IMAdView adView) {
		
	}

	@Override
	public void onShowAdScreen(IMAdView adView) {
		
	}

	/**
	 * Chooses one ad network from RandomUtil's value; 6 and 7 show no banner, and any value
	 * outside 1 to 7 shows the AdMob one.
	 */
	private void showRandomAdvertisement() {
		int randomNumber = RandomUtil.getRandomAdvertiseConstant();
		switch (randomNumber) {
		case 1:
			//admob
			showAdmobAdvertisement();
			break;
		case 2:
			//inneractive
			showInnerActiveAdvertisement();
			break;
		case 3:
			//mobgold
			showMobgoldAdvertisements();
			break;
		case 4:
			//tapjoy
			showTapjoyAdvertisement();
			break;
		case 5:
			//inmobi
			showInmobiAdvertisement();
			break;
		case 6:
			break;
		case 7:
			break;
		default:
			showAdmobAdvertisement();
			break;
		}
	}

	/**
	 * Each banner is 320 by 50 dp turned into pixels with rounding: at density 1.5 that is 320 *
	 * 1.5 + 0.5 = 480.5, truncated to 480, and 50 * 1.5 + 0.5 = 75.5, truncated to 75.
	 */
	private void showAdmobAdvertisement() {
		Log.i("Admob Chosen", "Admob Chosen");
		adView = new AdView(this, AdSize.BANNER, getString(R.string.admobpublisherID));
		float density = getResources().getDisplayMetrics().density;
		int height = (int) (50.0f * density + 0.5f);
		int width = (int) (320.0f * density + 0.5f);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				width, height);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		// Clearing first keeps a single banner after every rebuild.
		addBannerRelative.removeAllViews();
		addBannerRelative.addView(adView);
		adView.setLayoutParams(params);
		adView.loadAd(new AdRequest());
	}

	/**
	 * Registers this activity as listener before placing the view, so the callbacks below report
	 * its events.
	 */
	private void showInnerActiveAdvertisement() {
		Log.i("Inneractive Chosen", "Inneractive Chosen");
		iaAdView = InneractiveAdComponent.getAdView(this, getString(R.string.inneractiveAPPID),
				(byte) 0, 60, null);
		float density = getResources().getDisplayMetrics().density;
		int height = (int) (50.0f * density + 0.5f);
		int width = (int) (320.0f * density + 0.5f);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				width, height);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		iaAdView.setListener(this);
		addBannerRelative.removeAllViews();
		iaAdView.setLayoutParams(params);
		addBannerRelative.addView(iaAdView);
	}

	private void showMobgoldAdvertisements() {
		Log.i("Mobgold Chosen", "Mobgold chosen");
		float density = getResources().getDisplayMetrics().density;
		int height = (int) (50.0f * density + 0.5f);
		int width = (int) (320.0f * density + 0.5f);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				width, height);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		MobRequest mobRequest = new MobRequest(this);
		mobRequest.setClickable(true);
		mobRequest.setLayoutParams(params);
		addBannerRelative.removeAllViews();
		addBannerRelative.addView(mobRequest);
	}

	/**
	 * Starts the Tapjoy session and asks for a display ad; the view arrives later in
	 * getDisplayAdResponse.
	 */
	private void showTapjoyAdvertisement() {
		Log.i("Tapjoy Chosen", "Tapjoy Chosen");
		TapjoyConnect.requestTapjoyConnect(getApplicationContext(), getString(R.string.tapjoyAPPID),
				getString(R.string.tapjoyAPPSECRET));
		TapjoyConnect.getTapjoyConnectInstance().getDisplayAd(this);
	}

	/**
	 * Sets a 60-second refresh and registers this activity as listener before the view is added.
	 */
	private void showInmobiAdvertisement() {
		Log.i("Inmobi Chosen", "Inmobi Chosen");
		imAdView = new IMAdView(this, 15,
				getString(R.string.inmobiAPPID));
		float density = getResources().getDisplayMetrics().density;
		int height = (int) (50.0f * density + 0.5f);
		int width = (int) (320.0f * density + 0.5f);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				width, height);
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
	public void onStart() {
		super.onStart();
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
	}

	/**
	 * prefs is set only in onCreate, so the null check guards a stop that comes before it.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		if (prefs != null)
			prefs.edit().putInt(IConstants.LAST_ACTIVITY, 3).commit();

	}

	public void onDestory() {
		super.onDestroy();
	}

	/**
	 * Back moves the whole task behind others; the event is still passed to the superclass
	 * afterwards.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			moveTaskToBack(true);
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Renders one alarm per row and forwards checkbox clicks to updateAlarmStatus using the row
	 * position stored in the row itself.
	 */
	private class AlarmsAdapter extends ArrayAdapter<AlarmData> implements
			OnCheckedChangeListener, OnClickListener {

		private ArrayList<AlarmData> items;
		private boolean isChecked = false;
		private AlertDialog alarmAlertDialog = null;

		public AlarmsAdapter(Context context, int textViewResourceId,
				ArrayList<AlarmData> items) {
			super(context, textViewResourceId, items);
			this.items = items;
		}

		/**
		 * Reuses convertView when given; since recycled rows carry old values, every shown field
		 * is written again for each position.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			String skipMarker = null;
			View v = convertView;
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.myalarmsrow, null);
			}
			final AlarmData alarm = items.get(position);
			if (alarm != null) {
				TextView alarmTitle = (TextView) v
						.findViewById(R.id.alarmTitle);
				final TextView alarmRepeatStatus = (TextView) v
						.findViewById(R.id.statusText);
				final TextView positionText = (TextView) v
						.findViewById(R.id.invisible_pos);
				// The position goes into a hidden text view so the click handler can find the row
				// from the checkbox alone.
				positionText.setText(String.valueOf(position));
				final CheckBox statusCheckbox = (CheckBox) v
						.findViewById(R.id.statusCheckbox);
				statusCheckbox.setOnClickListener(this);
				// Also updates the activity's alarmTime field, which the add-alarm click passes
				// on.
				alarmTime = HelpUtil.getTime(settings, alarm);

				if (!alarm.getAlarmLabel().equals(""))
					alarmTitle.setText(alarmTime + "-" + alarm.getAlarmLabel());
				if (alarm.getAlarmLabel().equals(""))
					alarmTitle.setText(alarmTime);

				// Repeating alarms show their days, red when the next one is skipped; one-time
				// alarms show "Once".
				if (alarm.getIsRepeat() == 1) {
					alarmRepeatStatus.setText(getRepeatDays(alarm));
					skipMarker = (dbHelper.isAlarmSkipped(alarm.getId()) == 0) ? null
							: "";

					if (skipMarker == null) {
						alarmRepeatStatus
								.setTextColor(IConstants.REPEATDAYSCOLOR);
					} else {
						alarmRepeatStatus.setTextColor(Color.RED);
					}
				} else
				{
					alarmRepeatStatus.setText("Once");
					alarmRepeatStatus.setTextColor(IConstants.REPEATDAYSCOLOR);
				}
				// Checkbox state comes from the stored status, so recycled rows never keep a
				// previous row's tick.
				if (alarm.getIsAlarmStatus() == 1) {
					statusCheckbox.setChecked(true);
				} else {
					statusCheckbox.setChecked(false);
				}
			}
			return v;
		}

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			this.isChecked = isChecked;
		}

		/**
		 * Runs after the checkbox has toggled, so isChecked already holds the new state.
		 */
		@Override
		public void onClick(View v) {
			// Assumes the checkbox sits directly in the row layout that holds the hidden position
			// view.
			View parentView = (View) v.getParent();
			TextView positionText = (TextView) parentView
					.findViewById(R.id.invisible_pos);
			CheckBox statusCheckbox = (CheckBox) parentView
					.findViewById(R.id.statusCheckbox);
			updateAlarmStatus(Integer.parseInt(positionText.getText().toString()),
					statusCheckbox.isChecked());
		}
	}
}
