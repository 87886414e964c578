/*
 * Lets the user edit one alarm, or the template used for new alarms, then saves it to the database
 * and schedules it with the system AlarmManager. The records are loaded through DBHelper into the
 * fields alarm and data. onConfigurationChanged picks a layout and calls initializeElements, which
 * rebuilds every widget reference and dialog from those two fields, so both must be set before it
 * runs. Edits live only in the widgets and the selected* fields until Save, when saveAlarmSettings
 * parses the visible text back into fresh records, writes them and schedules the alarm. A randomly
 * chosen ad banner is placed in the same layout each time the widgets are rebuilt.
 */
package com.welrifen.free;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;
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
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * A single onClick dispatches taps from every row, text and button by comparing view identity.
 * onCheckedChanged enforces which challenge checkboxes may be on together. The remaining interface
 * methods receive callbacks from the banner ad views.
 */
public class AlarmSettingScreen extends Activity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener,
		InneractiveAdEventsListener, IMAdListener, TapjoyDisplayAdNotifier {

	private TextView alarmTimeText;
	private TextView repeatValueText;
	private TextView soundValText;
	private TextView alarmLabelText;
	private TextView snoozeDurationValText;
	private TextView maxSnoozeAmountValText;
	private TextView gradualLengthText;
	private TextView mathDifficultyText;
	private TextView noOfCorrectMathText;
	private AudioManager amanager;
	private SeekBar alarmVolumeSeekbar;
	private CheckBox isShakeToDismiss;
	private CheckBox isPuzzleToDismiss;
	private CheckBox isShakeToSnooze;
	private CheckBox isPuzzleToSnooze;
	private CheckBox isMaxSnoozeLimit;
	private CheckBox isShowSnoozePresets;
	private CheckBox isGradualIncrease;
	private CheckBox isMathToDismiss;
	private CheckBox isMathToSnooze;
	private CheckBox isDisableSnooze;
	private CheckBox vibratingCheckbox;
	private CheckBox isPlayAlarmInSilent;
	/**
	 * Static, so every instance of this screen shares it; each onCreate replaces it with a helper
	 * bound to the newest activity.
	 */
	private static DBHelper dbHelper = null;
	/**
	 * Stored as the sound path on save; filled from the loaded settings or from the sound picker
	 * result, and null until one of those sets it.
	 */
	private String alarmSoundPath = null;

	private RelativeLayout timeRelative;
	private RelativeLayout repeatRelative;
	private RelativeLayout soundRelative;
	private RelativeLayout labelRelative;
	private RelativeLayout alarmVolumeRelative;
	private RelativeLayout snoozeDurationRelative;
	private RelativeLayout maxSnoozeAmountRelative;
	private RelativeLayout gradualAlarmIncreaseRelative;
	private RelativeLayout gradualAlarmLengthRelative;
	private RelativeLayout disableSnoozeRelative;

	private RelativeLayout shakeToDismissRelative;
	private RelativeLayout puzzleToDismissRelative;
	private RelativeLayout shakeToSnoozeRelative;
	private RelativeLayout puzzleToSnoozeRelative;
	private RelativeLayout maxSnoozeLimitRelative;
	private RelativeLayout showSnoozePresetsRelative;
	private RelativeLayout mathToDismissRelative;
	private RelativeLayout mathToSnoozeRelative;
	private RelativeLayout alarmInSilentModeRelative;

	private RelativeLayout mathDifficultyLevelRelative;
	private RelativeLayout noofCorrectMathRelative;
	private RelativeLayout inCallAlarmBehaviourRelative;

	private TextView inCallAlarmValText;

	private AlertDialog gradualLengthDialog;
	private AlertDialog difficultylevelDialog;
	private AlertDialog correctMathDialog;
	private AlertDialog inCallAlarmDialog;
	private AlarmManager alarmManager;

	private Button saveBtn;
	private Button deleteBtn;

	private TextView soundText;

	/**
	 * Index i stands for i+1 minutes. The dialog preselects (seconds / 60) - 1, so the default 540
	 * seconds opens on index 8, "9 mins". Saving parses the leading number and multiplies by 60.
	 */
	private String[] snoozeDurationItems = { "1 min", "2 mins", "3 mins", "4 mins", "5 mins", "6 mins",
			"7 mins", "8 mins", "9 mins", "10 mins", "11 mins", "12 mins", "13 mins", "14 mins" };
	/**
	 * Index is the amount minus one, so the default of 3 preselects index 2.
	 */
	private String[] maxSnoozeAmountItems = { "1", "2", "3", "4", "5", "6", "7", "8", "9", "10" };
	private AlertDialog snoozeDurationDialog;
	private AlertDialog maxSnoozeAmountDialog;
	private AlertDialog vibratingAlertDialog;
	private AlertDialog soundTypeDialog;

	/**
	 * These hold the item last tapped in their dialog; OK copies it into the visible text, Cancel
	 * leaves the text alone. Null means nothing has been tapped yet, so OK then changes nothing.
	 * They are never reset, so a choice tapped before a Cancel is applied by a later OK.
	 */
	private String selectedSnoozeDuration;
	private String selectedMaxSnooze;
	private String[] selectedDays;
	/**
	 * Repeat days as a comma-joined string; it is sent to the repeat screen and saved with the
	 * settings whether or not repeat is on.
	 */
	private String selectedDaysFromSettings = "";
	private String mathDifficultyLevelVal;
	private String inCallAlarmBehaviourVal;
	private String noofCorrectMathVal;
	private TextView saveText = null;
	private TextView deleteText = null;
	/**
	 * 0 makes Save insert a new row; any other value is the row id to update. Opening the default
	 * alarm through the extra sets 1, while loadDefaultSavedAlarm sets 0 so a new alarm copied
	 * from the defaults gets its own row.
	 */
	private Integer alarmId = 0;
	private boolean alarmFromMusic = false;
	/**
	 * General settings, read again in every initializeElements; supplies the 24-hour flag and the
	 * screen brightness.
	 */
	private AlarmGeneralSettingsData settings = null;
	/**
	 * alarm and data are the loaded or built-in records. initializeElements reads them to
	 * preselect dialog items, so a null here fails there.
	 */
	private AlarmSettingsData data = null;
	private AlarmData alarm = null;
	private RelativeLayout vibratingRelative = null;
	/**
	 * Created with the activity, so runnables posted to it run on the thread that built the views.
	 */
	final Handler mHandler = new Handler();
	private String toastText = "";
	private RelativeLayout horizontalBarLayout;

	/**
	 * Six tap targets laid over the horizontal navigation bar; handleHorizontalBarClickEvents maps
	 * each one to a screen.
	 */
	private ImageView transp1;
	private ImageView transp2;
	private ImageView transp3;
	private ImageView transp4;
	private ImageView transp5;
	private ImageView transp6;
	private AlertDialog editDialog = null;
	/**
	 * Dialog item lists; getDifficultyLevel, getAlarmBehaviour and getCorrectnessMathVal turn a
	 * stored value back into an index into them.
	 */
	private String[] difficultylevels = { "Easy", "Medium", "Hard" };
	private String[] alarmBehaviours = { "Silent", "Vibrate", "Quiet" };
	private String[] noofcorrectvalues = { "1 prob", "2 probs", "3 probs" };
	/**
	 * Seconds are derived from the text: items ending in "sec" are taken as is, the rest are
	 * multiplied by 60, so "2 min" becomes 120. getSelectedGradualValue maps the stored seconds
	 * back to an index.
	 */
	private String[] gradualLengths = { "5 sec", "10 sec", "15 sec", "30 sec",
			"45 sec", "60 sec", "90 sec", "2 min", "3 min", "4 min", "5 min",
			"10 min", "15 min", "20 min", "30 min" };

	/**
	 * Index 0 is random, 1 is a chosen sound; the stored alarmSoundType uses the same numbers.
	 */
	private String[] soundTypes = { "Random Sound", "Selected Sound" };

	private RelativeLayout soundTypeRelative = null;
	/**
	 * Taken from the FROM_DEFAULT_ALARM extra; relabels the buttons and sends Save and Delete to
	 * the default-alarm tables with no scheduling.
	 */
	private boolean fromDefaultAlarm = false;
	private TextView alarmsSettingsTitleText = null;
	private TextView soundTypeValText = null;
	private String selectedGraduationAlarmLength;
	private String soundName;

	private AdView adView;
	private InneractiveAdView iaAdView;
	private InneractiveAdView iaFSAdView;
	private IMAdView imAdView;
	private View tapjoyView;

	private RelativeLayout landscapeView;

	private RelativeLayout addBannerRelative;

	private int currentOrientation = 0;
	private SharedPreferences prefs;

	/**
	 * width is the pixel width captured in onCreate; marginVal is derived from it in
	 * onConfigurationChanged, 260 for 600 and 300 for 800.
	 */
	private int width = 0;
	private int marginVal = 0;

	/**
	 * Set when a Tapjoy view arrives and cleared once it has been added, so a repeated post does
	 * not add the view again.
	 */
	private boolean update_display_ad;

	/**
	 * True only for displays reporting exactly 600x1024 or 800x1280 pixels; only those get the
	 * landscape layout, every other display is held in portrait.
	 */
	private boolean isEligible = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alarmssettings);
		// Replaced on each creation so the helper uses this activity as its context.
		dbHelper = new DBHelper(this);
		prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		// If reading the metrics fails, the exception is dropped and isEligible stays false, so
		// the screen is treated as portrait only.
		try {
			DisplayMetrics displaymetrics = new DisplayMetrics();
			this.getWindowManager().getDefaultDisplay()
					.getMetrics(displaymetrics);
			width = displaymetrics.widthPixels;
			int height = displaymetrics.heightPixels;
			// widthPixels and heightPixels follow the orientation at launch, so a device started
			// in landscape reports the pair swapped and does not match.
			if (width == 600 && height == 1024) {
				isEligible = true;
			} else if (width == 800 && height == 1280) {
				isEligible = true;
			}
		} catch (Exception ex) {

		}
		if (getIntent().getExtras() != null) {
			fromDefaultAlarm = getIntent().getExtras().getBoolean(
					"FROM_DEFAULT_ALARM", false);
		}
		if (getIntent().getExtras() != null
				&& getIntent().getExtras().getString("ALARMID") != null) {
			// The id arrives as a string; a value that is not a number throws
			// NumberFormatException, which nothing here catches.
			alarmId = Integer.parseInt(getIntent().getExtras().getString(
					"ALARMID"));
			// Both records are fetched before onConfigurationChanged because initializeElements
			// reads them while building the dialogs.
			data = dbHelper.getAlarmSettingsByAlarmId(alarmId);
			alarm = dbHelper.getAlarmById(alarmId);
			try {
				Log.i("ALARMID", "" + alarmId);
				// Called with null only to pick the layout and build the widgets; the reload
				// inside it is skipped for null, so loadAlarmSettingsData is called next.
				onConfigurationChanged(null);
				loadAlarmSettingsData();
			} catch (ParseException e) {

			}
		} else {
			if (fromDefaultAlarm) {
				alarm = dbHelper.getDefaultAlarm();
				if (alarm == null) {
					loadDefaultData();
				} else {
					// A nonzero id makes Save update the stored default through
					// updateDefaultAlarmData instead of inserting one.
					alarmId = 1;
					data = dbHelper.getDefaultAlarmSettings();
					try {
						Log.i("ALARMID", "" + alarmId);
						onConfigurationChanged(null);
						loadAlarmSettingsData();
					} catch (ParseException e) {

					}
				}
			} else {
				try {
					// No id and not the template: a new alarm is prefilled from the saved
					// defaults, or from built-in values if none are stored.
					loadDefaultSavedAlarm();
				} catch (ParseException e) {

				}
			}
		}
	}

	/**
	 * Writes 5 under LAST_ACTIVITY with commit, which writes synchronously before the activity
	 * stops.
	 */
	public void onStop() {
		if (prefs != null) {
			prefs.edit().putInt(IConstants.LAST_ACTIVITY, 5).commit();
		}
		super.onStop();
	}

	/**
	 * alarmId is forced to 0 so the defaults only prefill the screen and Save inserts a new alarm
	 * instead of overwriting the template.
	 */
	private void loadDefaultSavedAlarm() throws ParseException {
		alarm = dbHelper.getDefaultAlarm();
		if (alarm == null) {
			loadDefaultData();
		} else {
			alarmId = 0;
			data = dbHelper.getDefaultAlarmSettings();
			onConfigurationChanged(null);
			loadAlarmSettingsData();
		}
	}

	/**
	 * Built-in values used when no default alarm is stored: 60 seconds of gradual increase, 540
	 * seconds (9 minutes) of snooze, 3 snoozes, one Easy math problem and a chosen sound.
	 * initializeElements is called directly, so the layout choice and portrait request in
	 * onConfigurationChanged are not applied on this path.
	 */
	private void loadDefaultData() {
		alarm = new AlarmData();
		data = new AlarmSettingsData();
		data.setGradualLengthTime(60);
		alarm.setSnoozeDuration(540);
		data.setMaxSnoozeAmount(3);
		data.setInCallAlarmBehaviour("Silent");
		data.setMathDifficultyLevel("Easy");
		data.setNoOfCorrectionsMath(1);
		data.setAlarmSoundType(1);
		// Kept as the full name that the sound-type dialog restores when "Selected Sound" is
		// confirmed.
		selectedSoundVal = "Traditional Alarm Clock";
		initializeElements();
	}

	@SuppressWarnings("unused")
	@Override
	protected Dialog onCreateDialog(int id) {
		final TimePickerDialog dialog_time;
		final Calendar c = Calendar.getInstance();
		int hour = c.get(Calendar.HOUR_OF_DAY);
		int minute = c.get(Calendar.MINUTE);
		final SimpleDateFormat hourFormat = new SimpleDateFormat("HH");
		final SimpleDateFormat minuteFormat = new SimpleDateFormat("mm");
		try {
			// Any failure while formatting the stored time is ignored and the current time is used
			// instead.
			if (alarm.getAlarmTime() != null) {
				hour = Integer.parseInt(hourFormat.format(alarm.getAlarmTime()));
				minute = Integer.parseInt(minuteFormat.format(alarm
						.getAlarmTime()));
			}
		} catch (Exception ex) {

		}
		switch (id) {

		case TIME_DIALOG_ID:
			// 0 opens a 12-hour picker and every other value a 24-hour one, while
			// initializeElements shows 24-hour text only for 1.
			if (settings.getIs24hourFormat() == 0) {
				dialog_time = new TimePickerDialog(this, mTimeSetListener,
						hour, minute, false);
			} else {
				dialog_time = new TimePickerDialog(this, mTimeSetListener,
						hour, minute, true);
			}
			return dialog_time;

		}
		return null;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (isEligible) {
			if (width == 600) {
				marginVal = 260;
			} else if (width == 800) {
				marginVal = 300;
			}
			handleConfiguration(newConfig);
		} else {
			currentOrientation = Configuration.ORIENTATION_PORTRAIT;
			// Non-eligible displays stay in the portrait orientation returned by OrientationsUtil.
			setRequestedOrientation(OrientationsUtil.getPortraitOrientation());
		}
		initializeElements();
		// initializeElements shows the current time and defaults, so a loaded alarm is shown again
		if (newConfig != null && alarm.getAlarmTime() != null) {
			try {
				loadAlarmSettingsData();
			} catch (ParseException e) {
			}
		}
	}

	/**
	 * Chooses the layout for eligible displays. With null it reads the current resources
	 * configuration; otherwise it uses the new configuration's orientation, and any value other
	 * than portrait gets the landscape layout.
	 */
	private void handleConfiguration(Configuration newConfig) {
		currentOrientation = this.getResources().getConfiguration().orientation;
		if (newConfig == null) {
			if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
				currentOrientation = Configuration.ORIENTATION_LANDSCAPE;
				setContentView(R.layout.alarmssettings_landscape);
			} else {
				currentOrientation = Configuration.ORIENTATION_PORTRAIT;
				setContentView(R.layout.alarmssettings);
			}
		} else if (Configuration.ORIENTATION_PORTRAIT == newConfig.orientation) {
			currentOrientation = Configuration.ORIENTATION_PORTRAIT;
			setContentView(R.layout.alarmssettings);
		} else {
			currentOrientation = Configuration.ORIENTATION_LANDSCAPE;
			setContentView(R.layout.alarmssettings_landscape);
		}
	}

	/**
	 * The parameter named data is the result Intent and hides the settings field of the same name.
	 * The repeat screen answers with a yes or no result code plus a space-separated list of days;
	 * the sound screen returns a name, a path and a music flag.
	 */
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == IConstants.REPEATACTIVITY_CODE
				&& resultCode == IConstants.REPEATACTIVITY_YESCODE) {
			repeatValueText.setText("Yes");
			if (data != null && data.getExtras() != null
					&& data.getExtras().getString("selectedDays") != null) {
				Log.i("Selected Days", data.getExtras().getString(
						"selectedDays"));
				// The returned list is rebuilt with a comma before every day, so "Mon Tue" becomes
				// ",Mon,Tue". By the time the loop runs the field has always been emptied, so it
				// holds only the days just returned.
				selectedDays = data.getExtras()
						.getString("selectedDays").split(" ");
				if (selectedDaysFromSettings == null) {
					selectedDaysFromSettings = "";
				}
				if (selectedDaysFromSettings.trim() != "") {
					selectedDaysFromSettings = "";
				}
				if (selectedDays != null) {
					for (int i = 0; i < selectedDays.length; i++) {
						if (selectedDays.length == i - 1) {
							selectedDaysFromSettings += selectedDays[i];
						} else {
							selectedDaysFromSettings += ","
									+ selectedDays[i];
						}
					}
				}
			}
		} else if (requestCode == IConstants.REPEATACTIVITY_CODE
				&& resultCode == IConstants.REPEATACTIVITY_NOCODE) {
			repeatValueText.setText("No");
		} else if (requestCode == IConstants.SOUNDACTIVITY_REQUESTCODE && data != null) {
			if (data != null && data.getExtras() != null
					&& data.getExtras().getString("soundName") != null) {
				soundValText.setText(data.getExtras().getString(
						"soundName"));
				alarmSoundPath = data.getExtras().getString("soundPath");
				alarmFromMusic = data.getExtras().getBoolean(
						"alarmFromMusic");
				// The full name is kept apart from the visible text, which loadAlarmSettingsData
				// may shorten.
				selectedSoundVal = data.getExtras().getString("soundName");
			}
		}
	}

	@SuppressWarnings("unused")
	private void initializeElements() {
		settings = dbHelper.getGeneralSettings();
		addBannerRelative = (RelativeLayout) findViewById(R.id.addbanner);
		// Runs on every rebuild, so each rotation places a freshly chosen banner.
		showRandomAdvertisement();
		vibratingCheckbox = (CheckBox) findViewById(R.id.vibratingChkBox);
		vibratingCheckbox.setOnCheckedChangeListener(this);
		vibratingCheckbox.setOnClickListener(this);
		soundTypeRelative = (RelativeLayout) findViewById(R.id.soundTypeRelative);
		soundTypeRelative.setOnClickListener(this);
		soundText = (TextView) findViewById(R.id.soundText);
		vibratingRelative = (RelativeLayout) findViewById(R.id.vibratingRelative);
		vibratingRelative.setOnClickListener(this);
		horizontalBarLayout = (RelativeLayout) findViewById(R.id.relativebar);
		transp1 = (ImageView) findViewById(R.id.transp1);
		transp2 = (ImageView) findViewById(R.id.transp2);
		transp3 = (ImageView) findViewById(R.id.transp3);
		transp4 = (ImageView) findViewById(R.id.transp4);
		transp5 = (ImageView) findViewById(R.id.transp5);
		transp6 = (ImageView) findViewById(R.id.transp6);
		// The landscape bar image is used only where the landscape layout can be shown.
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
		timeRelative = (RelativeLayout) findViewById(R.id.alarmTimeRelative);
		repeatRelative = (RelativeLayout) findViewById(R.id.repeatRelative);
		soundRelative = (RelativeLayout) findViewById(R.id.soundRelative);
		labelRelative = (RelativeLayout) findViewById(R.id.labelRelative);
		alarmVolumeRelative = (RelativeLayout) findViewById(R.id.volumeRelative);
		snoozeDurationRelative = (RelativeLayout) findViewById(R.id.snoozeDurationRelative);
		maxSnoozeAmountRelative = (RelativeLayout) findViewById(R.id.maxSnoozeAmountRelative);
		gradualAlarmIncreaseRelative = (RelativeLayout) findViewById(R.id.gradualAlarmRelative);
		gradualAlarmLengthRelative = (RelativeLayout) findViewById(R.id.gradualAlarmLengthRelative);
		disableSnoozeRelative = (RelativeLayout) findViewById(R.id.disableSnoozeRelative);

		alarmTimeText = (TextView) findViewById(R.id.alarmTimeText);
		repeatValueText = (TextView) findViewById(R.id.alarmRepeatValText);
		soundValText = (TextView) findViewById(R.id.alarmSoundValText);
		alarmLabelText = (TextView) findViewById(R.id.alarmLabelValText);
		alarmVolumeSeekbar = (SeekBar) findViewById(R.id.volumeBar);
		snoozeDurationValText = (TextView) findViewById(R.id.snoozeDurationVal);
		maxSnoozeAmountValText = (TextView) findViewById(R.id.maxSnoozeAmountVal);
		gradualLengthText = (TextView) findViewById(R.id.gradualAlarmLengthValText);

		mathDifficultyText = (TextView) findViewById(R.id.difficultylevalVal);
		noOfCorrectMathText = (TextView) findViewById(R.id.noofcorrectmathVal);
		inCallAlarmValText = (TextView) findViewById(R.id.incallAlarmVal);
		// Written with the singular suffix here; loadAlarmSettingsData uses "probs" for counts
		// other than 1.
		noOfCorrectMathText.setText(data.getNoOfCorrectionsMath() + " prob");
		// getSelectedGradualValue, called while building the gradual dialog below, replaces this
		// text with the item matching data.
		gradualLengthText.setText("60" + " sec");
		saveBtn = (Button) findViewById(R.id.saveBtn);
		deleteBtn = (Button) findViewById(R.id.deleteBtn);
		saveBtn.setOnClickListener(this);
		deleteBtn.setOnClickListener(this);

		soundTypeValText = (TextView) findViewById(R.id.soundTypeValText);
		alarmsSettingsTitleText = (TextView) findViewById(R.id.alarmsSettingsTitleText);
		// Only the labels change here; onClick and saveAlarmSettings branch on fromDefaultAlarm
		// for the actions themselves.
		if (fromDefaultAlarm) {
			saveBtn.setText("Change Defaults");
			alarmsSettingsTitleText.setText("Default Alarm Settings");
			deleteBtn.setText("Restore Defaults");
		}
		isShakeToDismiss = (CheckBox) findViewById(R.id.shakeToDismissChkBox);
		isPuzzleToDismiss = (CheckBox) findViewById(R.id.puzzleToDismissChkBox);
		isShakeToSnooze = (CheckBox) findViewById(R.id.shakeTosnoozeChkBox);
		isPuzzleToSnooze = (CheckBox) findViewById(R.id.puzzleTosnoozeChkBox);
		isMaxSnoozeLimit = (CheckBox) findViewById(R.id.maxSnoozeChkBox);
		isShowSnoozePresets = (CheckBox) findViewById(R.id.showSnoozePresetsChkBox);
		isDisableSnooze = (CheckBox) findViewById(R.id.disableSnoozeChkBox);
		isGradualIncrease = (CheckBox) findViewById(R.id.gradualAlarmChkBox);
		isMathToDismiss = (CheckBox) findViewById(R.id.mathToDismissChkBox);
		isMathToSnooze = (CheckBox) findViewById(R.id.mathTosnoozeChkBox);
		isPlayAlarmInSilent = (CheckBox) findViewById(R.id.alaminsilentmodeChkBox);
		// On until loadAlarmSettingsData sets it from the stored value, so built-in defaults play
		// in silent mode.
		isPlayAlarmInSilent.setChecked(true);
		shakeToDismissRelative = (RelativeLayout) findViewById(R.id.shakeToDismissRelative);
		puzzleToDismissRelative = (RelativeLayout) findViewById(R.id.puzzeleToDismissRelative);
		shakeToSnoozeRelative = (RelativeLayout) findViewById(R.id.shakeToSnoozeRelative);
		puzzleToSnoozeRelative = (RelativeLayout) findViewById(R.id.puzzleToSnoozeRelative);
		maxSnoozeLimitRelative = (RelativeLayout) findViewById(R.id.maxSnoozeRelative);
		showSnoozePresetsRelative = (RelativeLayout) findViewById(R.id.showSnoozePresetsRelative);
		mathToDismissRelative = (RelativeLayout) findViewById(R.id.mathToDismissRelative);
		mathToSnoozeRelative = (RelativeLayout) findViewById(R.id.mathToSnoozeRelative);
		mathDifficultyLevelRelative = (RelativeLayout) findViewById(R.id.mathdifficultyRelative);
		noofCorrectMathRelative = (RelativeLayout) findViewById(R.id.numtocorrectRelative);
		inCallAlarmBehaviourRelative = (RelativeLayout) findViewById(R.id.incallalarmRelative);
		alarmInSilentModeRelative = (RelativeLayout) findViewById(R.id.alarminsilentmodeRelative);
		timeRelative.setOnClickListener(this);
		repeatRelative.setOnClickListener(this);
		soundRelative.setOnClickListener(this);
		labelRelative.setOnClickListener(this);
		alarmVolumeRelative.setOnClickListener(this);
		snoozeDurationRelative.setOnClickListener(this);
		maxSnoozeAmountRelative.setOnClickListener(this);
		gradualAlarmIncreaseRelative.setOnClickListener(this);
		gradualAlarmLengthRelative.setOnClickListener(this);
		disableSnoozeRelative.setOnClickListener(this);
		mathToDismissRelative.setOnClickListener(this);
		mathToSnoozeRelative.setOnClickListener(this);
		mathDifficultyLevelRelative.setOnClickListener(this);
		noofCorrectMathRelative.setOnClickListener(this);
		inCallAlarmBehaviourRelative.setOnClickListener(this);
		alarmInSilentModeRelative.setOnClickListener(this);
		alarmTimeText.setOnClickListener(this);
		repeatValueText.setOnClickListener(this);
		soundValText.setOnClickListener(this);
		alarmLabelText.setOnClickListener(this);
		alarmVolumeSeekbar.setOnClickListener(this);
		snoozeDurationValText.setOnClickListener(this);
		maxSnoozeAmountValText.setOnClickListener(this);
		isShakeToDismiss.setOnCheckedChangeListener(this);
		isPuzzleToDismiss.setOnCheckedChangeListener(this);
		isShakeToSnooze.setOnCheckedChangeListener(this);
		isPuzzleToSnooze.setOnCheckedChangeListener(this);
		isMaxSnoozeLimit.setOnCheckedChangeListener(this);
		isShowSnoozePresets.setOnCheckedChangeListener(this);
		isDisableSnooze.setOnCheckedChangeListener(this);
		isMathToDismiss.setOnCheckedChangeListener(this);
		isMathToSnooze.setOnCheckedChangeListener(this);
		shakeToDismissRelative.setOnClickListener(this);
		puzzleToDismissRelative.setOnClickListener(this);
		shakeToSnoozeRelative.setOnClickListener(this);
		puzzleToSnoozeRelative.setOnClickListener(this);
		maxSnoozeLimitRelative.setOnClickListener(this);
		showSnoozePresetsRelative.setOnClickListener(this);
		alarmTimeText.setFocusable(true);
		repeatValueText.setFocusable(true);
		soundValText.setFocusable(true);
		alarmLabelText.setFocusable(true);
		alarmVolumeSeekbar.setFocusable(true);
		snoozeDurationValText.setFocusable(true);
		maxSnoozeAmountValText.setFocusable(true);
		gradualLengthText.setFocusable(true);
		alarmTimeText.setOnClickListener(this);
		soundValText.setOnClickListener(this);
		repeatValueText.setOnClickListener(this);
		alarmLabelText.setOnClickListener(this);
		gradualLengthText.setOnClickListener(this);
		snoozeDurationValText.setOnClickListener(this);
		maxSnoozeAmountValText.setOnClickListener(this);
		amanager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// The range is taken from the music stream's maximum and the bar starts full. The progress
		// is read only at save time as the alarm volume, so the listener below has nothing to do.
		alarmVolumeSeekbar.setMax(amanager
				.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
		alarmVolumeSeekbar.setKeyProgressIncrement(1);
		alarmVolumeSeekbar.setProgress(amanager
				.getStreamMaxVolume(AudioManager.STREAM_MUSIC));

		alarmVolumeSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){
			@Override public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
			}
	
			@Override public void onStartTrackingTouch(SeekBar seekBar) {
			}
	
			@Override public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});

		
	    // OK keeps the vibrate box checked and Cancel unchecks it; onClick shows this dialog
	    // whenever vibration is turned on.
	    vibratingAlertDialog = new AlertDialog.Builder(AlarmSettingScreen.this).create();
        vibratingAlertDialog.setTitle("Vibrating Alert");
	   	vibratingAlertDialog.setMessage("Vibrating will affect the shake functionality are you sure you want to enable vibration?");
	    vibratingAlertDialog.setButton("Ok", new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int which) {

	        return;
	        } });
	    vibratingAlertDialog.setButton2("Cancel", new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int which) {
	        	vibratingCheckbox.setChecked(false);
	        return;
	        } });

		// A stored amount of 3 preselects index 2, "3". Tapping only records the item; OK writes
		// it to the text that saveAlarmSettings later parses.
		maxSnoozeAmountDialog = new AlertDialog.Builder(AlarmSettingScreen.this).setTitle("Max Snooze Amount")
				.setSingleChoiceItems(maxSnoozeAmountItems, data.getMaxSnoozeAmount()-1, new DialogInterface.OnClickListener() {
			@Override public void onClick(DialogInterface dialog, int whichButton) {
		    	handleMaxSnoozeVal(maxSnoozeAmountItems[whichButton]);
		    	}
		   }).setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
		    	public void onClick(DialogInterface dialog, int whichButton) {
		    		if (selectedMaxSnooze != null) maxSnoozeAmountValText.setText(selectedMaxSnooze);
		    	}
		   }).setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
		    	public void onClick(DialogInterface dialog, int whichButton) {   		
		    	}
		   }).create();
		
		// Seconds are converted to a zero-based index; 540 seconds gives 540 / 60 - 1 = 8, "9
		// mins". A duration that is not a whole number of minutes is truncated by the integer
		// division.
		snoozeDurationDialog = new AlertDialog.Builder(AlarmSettingScreen.this).setTitle("Set Snooze Duration")
				.setSingleChoiceItems(snoozeDurationItems, (alarm.getSnoozeDuration()/60)-1, new DialogInterface.OnClickListener() {
		    	public void onClick(DialogInterface dialog, int whichButton) {
		    	handleSnoozeDurationVal(snoozeDurationItems[whichButton]);
		    	}
		    }).setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
		    	public void onClick(DialogInterface dialog, int whichButton) {
		    		if (selectedSnoozeDuration != null) snoozeDurationValText.setText(selectedSnoozeDuration);
		    	}
		    }).setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
		    	public void onClick(DialogInterface dialog, int whichButton) {   		
		    	}
		    }).create();
		
		// getSelectedGradualValue also sets gradualLengthText as a side effect while supplying the
		// preselected index.
		gradualLengthDialog = new AlertDialog.Builder(AlarmSettingScreen.this).setTitle("Set Gradual Length")
				.setSingleChoiceItems(gradualLengths, getSelectedGradualValue(data), new DialogInterface.OnClickListener() {
		    	public void onClick(DialogInterface dialog, int whichButton) {
		    	handleGraduationVal(gradualLengths[whichButton]);
		    	}
		      }).setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
		    	public void onClick(DialogInterface dialog, int whichButton) {
		    		if (selectedGraduationAlarmLength != null) gradualLengthText.setText(selectedGraduationAlarmLength);
		    	}
		      }).setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
		    	public void onClick(DialogInterface dialog, int whichButton) {   		
		    	}
		      }).create();
		
		// An unknown stored level preselects index 0, "Easy".
		difficultylevelDialog = new AlertDialog.Builder(AlarmSettingScreen.this).setTitle("Math Difficulty Level")
				.setSingleChoiceItems(difficultylevels, getDifficultyLevel(data), new DialogInterface.OnClickListener() {
		    	public void onClick(DialogInterface dialog, int whichButton) {
		    	handleDifficultyVal(difficultylevels[whichButton]);
		    	}
		      }).setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
		    	public void onClick(DialogInterface dialog, int whichButton) {
		    		if (mathDifficultyLevelVal != null) mathDifficultyText.setText(mathDifficultyLevelVal);
		    	}
		      }).setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
		    	public void onClick(DialogInterface dialog, int whichButton) {   		
		    	}
		      }).create();
		
		// An unknown stored behaviour preselects index 0, "Silent".
		inCallAlarmDialog = new AlertDialog.Builder(AlarmSettingScreen.this).setTitle("In Call Behavior")
				.setSingleChoiceItems(alarmBehaviours, getAlarmBehaviour(data), new DialogInterface.OnClickListener() {
        	public void onClick(DialogInterface dialog, int whichButton) {
        	handleIncallAlarmVal(alarmBehaviours[whichButton]);
        	}
          }).setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
        	public void onClick(DialogInterface dialog, int whichButton) {
        		if (inCallAlarmBehaviourVal != null) inCallAlarmValText.setText(inCallAlarmBehaviourVal);
        	}
          }).setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
        	public void onClick(DialogInterface dialog, int whichButton) {   		
        	}
          }).create();
		
		// A stored count outside 1 to 3 preselects index 0, "1 prob".
		correctMathDialog = new AlertDialog.Builder(AlarmSettingScreen.this).setTitle("Number Of Correct Math Problems To Dismiss/Snooze Alarm")
				.setSingleChoiceItems(noofcorrectvalues, getCorrectnessMathVal(data), new DialogInterface.OnClickListener() {
        	public void onClick(DialogInterface dialog, int whichButton) {
        	handleNoOfCorrectMathVal(noofcorrectvalues[whichButton]);
        	}
          }).setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
        	public void onClick(DialogInterface dialog, int whichButton) {
        		if (noofCorrectMathVal != null) noOfCorrectMathText.setText(noofCorrectMathVal);
        	}
          }).setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
        	public void onClick(DialogInterface dialog, int whichButton) {   		
        	}
          }).create();
		
		// OK applies selectedSoundType, which starts at 1 and is changed by taps or by
		// loadAlarmSettingsData. Random sound disables the sound row, greys its label and clears
		// the name; a chosen sound re-enables the row and shows the full remembered name.
		soundTypeDialog = new AlertDialog.Builder(AlarmSettingScreen.this).setTitle("Select Sound Type")
				.setSingleChoiceItems(soundTypes, data.getAlarmSoundType(), new DialogInterface.OnClickListener() {
        	public void onClick(DialogInterface dialog, int whichButton) {
        		handleSelectedSoundType(whichButton);
        	}
          }).setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
        	public void onClick(DialogInterface dialog, int whichButton) {
        		soundTypeValText.setText(soundTypes[selectedSoundType]);
        		if (selectedSoundType == 0) {
        			soundRelative.setEnabled(false);
        			soundText.setTextColor(Color.GRAY);
        			soundValText.setText("");
        		} else {
        			soundText.setTextColor(Color.WHITE);
        			soundRelative.setEnabled(true);
        		}
        		if (selectedSoundType == 1) {
        			soundValText.setText(selectedSoundVal);
        		}
        	}
          }).setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
        	public void onClick(DialogInterface dialog, int whichButton) {   		
        	}
          }).create();

		// The stored type indexes the array directly, so a value other than 0 or 1 throws
		// ArrayIndexOutOfBoundsException.
		soundTypeValText.setText(soundTypes[data.getAlarmSoundType()]);

		final Date currDate = new Date();
		final SimpleDateFormat minuteFormat = new SimpleDateFormat("mm");
		final SimpleDateFormat hourFormat = new SimpleDateFormat("hh");
		final SimpleDateFormat hour24Format = new SimpleDateFormat("HH");
		final String hour24 = hour24Format.format(currDate);
		final String minute = minuteFormat.format(currDate);
		final String hour = hourFormat.format(currDate);
		String amPM = "";
		// The AM/PM marker comes from the 24-hour value: 14:05 shows as "02:05pm", 09:05 as
		// "09:05am". saveAlarmSettings relies on this "hh:mmam" shape when it parses the text.
		if (Integer.parseInt(hour24) >= 12) {
			amPM = "pm";
		} else {
			amPM = "am";
		}
		if (settings.getIs24hourFormat() == 1) {
			alarmTimeText.setText(hour24 + ":" + minute);
		} else {
			alarmTimeText.setText(hour + ":" + minute + amPM);
		}

		alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		// Brightness is stored as a percentage and the window expects 0 to 1, so 50 becomes 0.5.
		setBrightnessLevel(((float) settings.getBrightnessLevel()) / 100);	
	}

	/**
	 * 0 for random, 1 for a chosen sound; set by taps in the sound-type dialog and by
	 * loadAlarmSettingsData, read when that dialog's OK is pressed.
	 */
	private int selectedSoundType = 1;
	
	private void handleSnoozeDurationVal(String val) {
		 selectedSnoozeDuration = val;
	}

	private void handleGraduationVal(String val) {
		selectedGraduationAlarmLength = val;
	}

	/**
	 * Turns a gradual-length label into seconds: "45 sec" gives 45, "5 min" gives 300. If the
	 * leading number cannot be parsed, 60 is returned.
	 */
	private int processGraduationVal(String val) {
		if (val.contains("sec")) {
			int i = 60;
			try {
				i = Integer.parseInt(val.split(" ")[0]);
			} catch (Exception ex) {

			}
			return i;
		} else {
			int i = 60;
			try {
				i = Integer.parseInt(val.split(" ")[0]) * 60;
			} catch (Exception ex) {

			}
			return i;
		}

	}

	/**
	 * Maps the visible sound-type label back to its stored number; any unknown label counts as a
	 * chosen sound, 1.
	 */
	private int processSoundTypeVal(String val) {
		if (val.equalsIgnoreCase("Random Sound")) {
			return 0;
		} else if (val.equalsIgnoreCase("Selected Sound")) {
			return 1;
		}
		return 1;
	}

	/**
	 * Maps stored seconds to the gradualLengths index, for example 120 to 7, "2 min". A value not
	 * in the list falls back to index 0, "5 sec". It also writes the matching label into
	 * gradualLengthText.
	 */
	private int getSelectedGradualValue(AlarmSettingsData data) {
		int selectedVal = 0;
		switch (data.getGradualLengthTime()) {
		case 5:
			selectedVal = 0;
			break;
		case 10:
			selectedVal = 1;
			break;
		case 15:
			selectedVal = 2;
			break;
		case 30:
			selectedVal = 3;
			break;
		case 45:
			selectedVal = 4;
			break;
		case 60:
			selectedVal = 5;
			break;
		case 90:
			selectedVal = 6;
			break;
		case 120:
			selectedVal = 7;
			break;
		case 180:
			selectedVal = 8;
			break;
		case 240:
			selectedVal = 9;
			break;
		case 300:
			selectedVal = 10;
			break;
		case 600:
			selectedVal = 11;
			break;
		case 900:
			selectedVal = 12;
			break;
		case 1200:
			selectedVal = 13;
			break;
		case 1800:
			selectedVal = 14;
			break;
		}
		gradualLengthText.setText(gradualLengths[selectedVal]);
		return selectedVal;
	}

	/**
	 * A new dialog is built on every tap, prefilled with the current label; OK stores the trimmed
	 * text only in the label view until Save.
	 */
	private void handleAlarmLabelClick() {
		LayoutInflater factory = LayoutInflater.from(AlarmSettingScreen.this);
		final View view_edit_view = factory.inflate(R.layout.alert_dialog_text_entry, null);
		final TextView view = (TextView) view_edit_view.findViewById(R.id.label_edit);
		view.setText(alarmLabelText.getText().toString());
		editDialog = new AlertDialog.Builder(AlarmSettingScreen.this)
				.setTitle("Enter Alarm Label")
				.setView(view_edit_view)
				.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int whichButton) {
						alarmLabelText.setText(view.getText().toString()
								.trim());

					}

				})

				.setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int whichButton) {

					}
				}).create();
		editDialog.show();
	}

	private void handleMaxSnoozeVal(String val) {
		selectedMaxSnooze = val;
	}

	private void handleDifficultyVal(String val) {
		mathDifficultyLevelVal = val;
	}
	
	private void handleIncallAlarmVal(String val) {
		inCallAlarmBehaviourVal = val;
	}

	private void handleNoOfCorrectMathVal(String val) {
		noofCorrectMathVal = val;
	}

	private void handleSelectedSoundType(int selectedType) {
		selectedSoundType = selectedType;
	}
	
	/**
	 * Only the visible text changes; the alarm time is parsed from it at save time, so
	 * HelpUtil.getTimerDialogTime must produce the shape saveAlarmSettings splits on ':'.
	 */
	private TimePickerDialog.OnTimeSetListener mTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			String time_selected = HelpUtil.getTimerDialogTime(settings, hourOfDay, minute);
			alarmTimeText.setText(time_selected);
		}
	};

	/**
	 * Any failure to change the window attributes is ignored and the brightness stays as it was.
	 */
	private void setBrightnessLevel(float value) {
		try {
			WindowManager.LayoutParams layoutParams = this.getWindow().getAttributes();
			layoutParams.screenBrightness = value;
			this.getWindow().setAttributes(layoutParams);
	    } catch (Exception ex) {

	    }

	}

	/**
	 * Matches case-insensitively, so "medium" gives 1; no match gives 0, and a null stored level
	 * throws NullPointerException.
	 */
	private int getDifficultyLevel(AlarmSettingsData settings) {
		int index = 0;
		for (int i = 0; i < difficultylevels.length; i++) {
			if (settings.getMathDifficultyLevel().equalsIgnoreCase(difficultylevels[i])) {
				index = i;
				break;
			}
		}
		return index;
	}

	/**
	 * Compares the stored count with the leading number of each label: 2 matches "2 probs" at
	 * index 1, and no match gives 0.
	 */
	private int getCorrectnessMathVal(AlarmSettingsData settings) {
		int index = 0;
		for (int i = 0; i < noofcorrectvalues.length; i++) {
			if (settings.getNoOfCorrectionsMath() == Integer.parseInt(noofcorrectvalues[i].split(" ")[0])) {
				index = i;
				break;
			}
		}
		return index;
	}

	/**
	 * Case-insensitive match against the behaviour labels; no match gives 0 and a null stored
	 * value throws.
	 */
	private int getAlarmBehaviour(AlarmSettingsData settings) {
		int index = 0;
		for (int i = 0; i < alarmBehaviours.length; i++) {
			if (settings.getInCallAlarmBehaviour().equalsIgnoreCase(alarmBehaviours[i])) {
				index = i;
				break;
			}
		}
		return index;
	}

	/**
	 * The full sound name, since the visible text may be shortened to 24 characters plus "..".
	 */
	private String selectedSoundVal = "";

	/**
	 * Builds new AlarmData and AlarmSettingsData from the widget text rather than editing the
	 * alarm and data fields; the local settings hides the general-settings field, which is reached
	 * as this.settings. The alarm date is today, and the time comes from the time text.
	 */
	private void saveAlarmSettings() throws ParseException {
		final Calendar calendar = Calendar.getInstance();
		final int set_year = calendar.get(Calendar.YEAR);
		final int set_month = calendar.get(Calendar.MONTH) + 1;
		final int set_day = calendar.get(Calendar.DAY_OF_MONTH);
		// Month and day are zero padded so the text fits "MM/dd": month 3 and day 7 give "03/07".
		final String set_monthVal = set_month < 10 ? "0" + set_month : (set_month) + "";
		final String set_dayVal = set_day < 10 ? "0" + set_day : (set_day) + "";
		String dateTimeText = set_monthVal + "/" + set_dayVal + "/" + set_year;
		final SimpleDateFormat df = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.US);
		AlarmSettingsData settings = new AlarmSettingsData();
		AlarmData alarm = new AlarmData();
		Integer hourVal = 0;
		String timeVal = alarmTimeText.getText().toString();
		String[] splitTime = timeVal.split(":");
		// In 24-hour mode the text is "HH:mm"; single digits are padded, so "7:5" becomes
		// "07:05:00".
		if (this.settings.getIs24hourFormat() == 1) {
			String hourTmp = splitTime[0];
			String minTmp = splitTime[1];
			if (Integer.parseInt(hourTmp) < 10) {
				hourTmp = "0" + Integer.parseInt(hourTmp);
			}
			if (Integer.parseInt(minTmp) < 10) {
				minTmp = "0" + Integer.parseInt(minTmp);
			}
			if (Integer.parseInt(hourTmp) >= 12) {
				dateTimeText = dateTimeText + " " + hourTmp + ":" + minTmp + ":"
						+ "00";
			} else {
				dateTimeText = dateTimeText + " " + hourTmp + ":" + minTmp + ":"
						+ "00";
			}
			alarm.setAlarmTime(df.parse(dateTimeText));
		} else {
			// 12-hour text looks like "hh:mmam" / "hh:mmpm"
			String hourTmp = splitTime[0];
			// Characters 2 to 4 of the part after ':' are the am/pm marker. 12am maps to hour 0,
			// 1pm to 11pm add 12, and 12pm stays 12, so "07:30pm" becomes 19:30. The hour is not
			// padded, and SimpleDateFormat accepts the single digit in "0:30:00". A ParseException
			// goes back to onClick, which ignores it and nothing is saved.
			if (splitTime[1].substring(2, 4).equalsIgnoreCase("am")) {
				hourVal = Integer.parseInt(hourTmp);
				if (hourVal == 12) {
					hourVal = 0;
				}
			} else {
				if (Integer.parseInt(hourTmp) != 12) {
					hourVal = (Integer.parseInt(hourTmp) + 12);
				} else {
					hourVal = 12;
				}
			}
			String minTmp = splitTime[1].substring(0, 2);
			dateTimeText = dateTimeText + " " + hourVal + ":"
					+ Integer.parseInt(minTmp) + ":" + "00";
			alarm.setAlarmTime(df.parse(dateTimeText));
		}
		// The days string is saved even when repeat is off; only the repeat flag differs.
		if (repeatValueText.getText().toString().equalsIgnoreCase("No")) {
			alarm.setIsRepeat(0);
			settings.setRepeatDays(selectedDaysFromSettings);
		} else {
			settings.setRepeatDays(selectedDaysFromSettings);
			alarm.setIsRepeat(1);
		}
		// The sound type is read from the label shown, not from selectedSoundType.
		int soundType = processSoundTypeVal(soundTypeValText.getText().toString());
		settings.setAlarmSoundType(soundType);
		if (alarmFromMusic) {
			settings.setIsAlarmFromMusic(1);
		} else {
			settings.setIsAlarmFromMusic(0);
		}
		// A random sound never counts as coming from music, whatever the picker last returned.
		if (soundType == 1) {
			settings.setAlarmSoundName(soundValText.getText().toString());
			settings.setAlarmSoundPath(alarmSoundPath);
		} else {
			settings.setIsAlarmFromMusic(0);
		}
		// The shown name may be shortened, selectedSoundVal holds it whole
		settings.setAlarmSoundName(soundType == 1 ? selectedSoundVal : soundValText.getText().toString());
		settings.setAlarmSoundPath(alarmSoundPath);
		alarm.setAlarmLabel(alarmLabelText.getText().toString());
		settings.setAlarmVolume(alarmVolumeSeekbar.getProgress());
		// With snooze disabled, the shake and puzzle snooze flags are not written at all.
		if (isDisableSnooze.isChecked()) {
			settings.setIsDisableSnooze(1);
		} else {
			settings.setIsDisableSnooze(0);
			if (isShakeToSnooze.isChecked()) {
				settings.setIsShakeToSnooze(1);
			} else {
				settings.setIsShakeToSnooze(0);
			}

			if (isPuzzleToSnooze.isChecked()) {
				settings.setIsPuzzleToSnooze(1);
			} else {
				settings.setIsPuzzleToSnooze(0);
			}
		}
		if (isShakeToDismiss.isChecked()) {
			settings.setIsShakeToDismiss(1);
		} else {
			settings.setIsShakeToDismiss(0);
		}
		if (isPuzzleToDismiss.isChecked()) {
			settings.setIsPuzzleToDismiss(1);
		} else {
			settings.setIsPuzzleToDismiss(0);
		}
		// The leading number of the text is taken as minutes, so "9 mins" is stored as 540
		// seconds.
		alarm.setSnoozeDuration((Integer.parseInt(snoozeDurationValText
				.getText().toString().split(" ")[0]) * 60));
		if (isMaxSnoozeLimit.isChecked()) {
			settings.setIsMaxSnoozeLimit(1);
		} else {
			settings.setIsMaxSnoozeLimit(0);
		}
		// Blank text falls back to 3; non-numeric text throws NumberFormatException.
		if (!maxSnoozeAmountValText.getText().toString().trim().equals("")) {
			settings.setMaxSnoozeAmount(Integer.parseInt(maxSnoozeAmountValText
					.getText().toString()));
		} else {
			settings.setMaxSnoozeAmount(3);
		}
		if (isShowSnoozePresets.isChecked()) {
			settings.setIsShowSnoozePresets(1);
		} else {
			settings.setIsShowSnoozePresets(0);
		}
		if (isGradualIncrease.isChecked()) {
			settings.setIsGradualIncrease(1);
		} else {
			settings.setIsGradualIncrease(0);
		}
		if (vibratingCheckbox.isChecked()) {
			settings.setIsVibrating(1);
		} else {
			settings.setIsVibrating(0);
		}
		if (isMathToDismiss.isChecked()) {
			settings.setIsMathToDismiss(1);
		} else {
			settings.setIsMathToDismiss(0);
		}
		if (isMathToSnooze.isChecked()) {
			settings.setIsMathToSnooze(1);
		} else {
			settings.setIsMathToSnooze(0);
		}
		if (isPlayAlarmInSilent.isChecked()) {
			settings.setIsAlarmInSilentMode(1);
		} else {
			settings.setIsAlarmInSilentMode(0);
		}
		settings.setMathDifficultyLevel(mathDifficultyText.getText().toString());
		settings.setInCallAlarmBehaviour(inCallAlarmValText.getText().toString());
		// If the leading number cannot be parsed, one correct problem is required.
		try {
			settings.setNoOfCorrectionsMath(Integer.parseInt(noOfCorrectMathText
					.getText().toString().split(" ")[0]));
		} catch (Exception ex) {
			settings.setNoOfCorrectionsMath(1);
		}
		// A saved alarm starts with all its snoozes left, for example 3 of 3.
		alarm.setSnoozeLeft(settings.getMaxSnoozeAmount());
		settings.setGradualLengthTime(processGraduationVal(gradualLengthText
				.getText().toString()));
		if (!fromDefaultAlarm) {
			// An existing alarm is updated in place: updateAlarmStatus writes the row and
			// schedules it under the same id, which replaces the earlier system alarm, and then
			// the row and settings are written.
			if (alarmId != 0) {
				alarm.setId(alarmId);
				alarm.setIsAlarmStatus(1);
				settings.setAlarmId(alarmId);
				updateAlarmStatus(alarm, settings);
				dbHelper.updateAlarmData(alarm);
				dbHelper.updateAlarmSettingsData(settings);
				showToast(alarm);
			} else {
				alarm.setIsAlarmStatus(1);
				// A new alarm is inserted first because its id is needed for the settings row and
				// as the PendingIntent request code. Scheduling reads the settings object in
				// memory, so it can run before the settings row exists.
				int alarmID = dbHelper.insertAlarmData(alarm);
				alarm.setId(alarmID);
				settings.setAlarmId(alarmID);
				updateAlarmStatus(alarm, settings);
				dbHelper.insertAlarmSettingsData(settings);
				showToast(alarm);
			}
			// Runs after the database writes so the next-alarm notification sees the new state.
			HelpUtil.prepareNextAlarmNotification(dbHelper, prefs, getApplicationContext());
			showNextAlarmNotification();
		} else {
			// The template is only stored; it is not scheduled and no notification is shown.
			if (alarmId != 0) {
				alarm.setId(alarmId);
				settings.setAlarmId(alarmId);
				dbHelper.updateDefaultAlarmData(alarm);
				dbHelper.updateDefaultAlarmSettingsData(settings);
			} else {
				int alarmID = dbHelper.insertDefaultAlarmData(alarm);
				alarm.setId(alarmID);
				settings.setAlarmId(alarmID);
				dbHelper.insertDefaultAlarmSettingsData(settings);
			}
		}
	}

	/**
	 * The notification content comes from HelpUtil using the database; tapping it opens
	 * AlarmClockStartupActivity.
	 */
	private void showNextAlarmNotification() {
		int icon = R.drawable.next_alarm;
		Intent notificationIntent = new Intent(this, AlarmClockStartupActivity.class);
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		HelpUtil.generateNextAlarmNotification(icon, mNotificationManager, this, notificationIntent, dbHelper);
	}

	/**
	 * Marks the alarm as scheduled and writes it before the system alarm is set. getTimeDifference
	 * fills hoursUntilAlarm and minutesUntilAlarm.
	 */
	private void updateAlarmStatus(AlarmData alarmData, AlarmSettingsData settings) {
		String timeDifference = getTimeDifference(alarmData.getAlarmTime());
		alarmData.setIsAlarmScheduled(1);
		// alarmData must already carry its id, because scheduleAlarm uses it as the PendingIntent
		// request code.
		dbHelper.updateAlarmData(alarmData);
		scheduleAlarm(alarmData, settings);
	}

	/**
	 * Replaces the given alarm's time with the closest occurrence from DBHelper, using the repeat
	 * version when repeat is on. The caller's object is changed, but saveAlarmSettings calls this
	 * after its writes, so the new time is not stored.
	 */
	private void showToast(AlarmData alarmData) {
		AlarmData alarm = alarmData;
		if (alarm.getIsRepeat() == 1) {
			Date closestdate = dbHelper.getClosestDate(alarm);
			alarm.setAlarmTime(closestdate);
		} else {
			Date closestdate = dbHelper.getClosestDateForSimpleAlarm(alarm);
			alarm.setAlarmTime(closestdate);
		}
		toastText = dbHelper.getActualString(alarm);
		Toast.makeText(AlarmSettingScreen.this, "This Alarm is set for " + getNewToastText(alarm) + " from now.", Toast.LENGTH_LONG).show();
	}

	private String getNewToastText(AlarmData alarm) {
		// Whole units are cut by integer division. A gap of 27 hours gives 1 day, 3 hours and 0
		// minutes, which reads "1 day and 3 hours"; a gap under 60 seconds gives all zeros and
		// "less than 1 minute".
		long diffTime = alarm.getAlarmTime().getTime() - System.currentTimeMillis();
		long hours = diffTime / (1000 * 60 * 60);
		long minutes = (diffTime / (1000 * 60)) % 60;

		long days = hours / 24;
		long remainderhours = hours % 24;
		String day = "";
		String hour = "";
		String minute = "";
		if (days == 0) {
			day = "";
		} else if (days == 1) {
			day = "1 day and ";
		} else {
			day = days + " days and ";
		}
		if (minutes == 0) {
			minute = "";
		} else if (minutes == 1) {
			minute = "1 minute";
		} else {
			minute = (minutes + " minutes ");
		}
		if (remainderhours == 0) {
			hour = "";
		} else if (remainderhours == 1) {
			hour = "1 hour and ";
		} else {
			hour = remainderhours + " hours and ";
		}
		if (day.equals("") && minute.equals("") && hour.equals("")) {
			return "less than 1 minute ";
		} else {
			// Whole hours or days leave a trailing " and " with nothing after it
			return (day + hour + minute).replaceAll(" and $", "");
		}
	}

	/**
	 * Builds a "set for" line and posts it with FLAG_NO_CLEAR under ALARMSPAGE_NOTIFY_ID,
	 * replacing any earlier one with that id; tapping it opens the alarm list.
	 */
	private void setNotificationBar(AlarmData alarm) {
		SimpleDateFormat hour24format = new SimpleDateFormat("HH");
		SimpleDateFormat minuteformat = new SimpleDateFormat("mm");
		String hour24 = hour24format.format(alarm.getAlarmTime());
		String minute = minuteformat.format(alarm.getAlarmTime());
		String AMPM = "";
		int hour;
		int min;
		if (settings.getIs24hourFormat() == 1) {
			hour = Integer.parseInt(hour24);
			min = Integer.parseInt(minute);
			if (hour < 10) {
				hour24 = "0" + hour24;
			}
		} else {
			hour = Integer.parseInt(hour24) - 12;
			if (Integer.parseInt(hour24) > 12) {
				if (hour < 10) {
					hour24 = "0" + hour;
				}
				AMPM = " PM";
			} else if (Integer.parseInt(hour24) == 0) {
				AMPM = " AM";
			} else if (Integer.parseInt(hour24) < 12) {
				if (hour < 10) {
					hour24 = "0" + hour;
				}
				AMPM = " AM";
			}
			min = Integer.parseInt(minute);
		}
		CharSequence text;
		if (alarm.getIsRepeat() == 0) {
			text = "Alarm is set for " + hour24 + ":" + min + AMPM;
		} else {
			text = "Repeat Alarm is set for " + hour24 + ":" + min + AMPM;
		}
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		int icon = R.drawable.alarmexpired;
		CharSequence tickerText = text;
		long when = System.currentTimeMillis();
		Notification notification = new Notification(icon, tickerText, when);
		notification.flags = Notification.FLAG_NO_CLEAR;
		Context context = getApplicationContext();
		CharSequence contentTitle = "Alarm Clock Ultra Free"; 
		CharSequence contentText = text;
		Intent notificationIntent = new Intent(this, AlarmListingPageScreen.class);
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent,
				Intent.FLAG_ACTIVITY_NEW_TASK);
		notification.setLatestEventInfo(context, contentTitle, contentText, contentIntent);
		mNotificationManager.notify(IConstants.ALARMSPAGE_NOTIFY_ID, notification);

	}

	// Next occurrence of the given hour and minute, today or tomorrow.
	private long getCalendarTime(Date date) {
		// Only the hour and minute of the date are used. A time equal to the current minute moves
		// to tomorrow: at 08:30 an alarm for 08:30 fires tomorrow, while 08:31 fires today.
		final SimpleDateFormat hourFormat = new SimpleDateFormat("HH");
		final SimpleDateFormat minuteFormat = new SimpleDateFormat("mm");
		final int hour = Integer.parseInt(hourFormat.format(date));
		final int minute = Integer.parseInt(minuteFormat.format(date));
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(System.currentTimeMillis());
		final int nowHour = c.get(Calendar.HOUR_OF_DAY);
		final int nowMinute = c.get(Calendar.MINUTE);
		if (hour < nowHour || (hour == nowHour && minute <= nowMinute)) {
			c.add(Calendar.DAY_OF_YEAR, 1);
		}
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, minute);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}

	/**
	 * Holds the last PendingIntent built by scheduleAlarm or unScheduleAlarm; each call overwrites
	 * it.
	 */
	private PendingIntent pendingIntent;

	/**
	 * Filled by getTimeDifference as whole hours and minutes until the alarm.
	 */
	private int hoursUntilAlarm, minutesUntilAlarm;

	/**
	 * Puzzle takes precedence over math, and math over standard, when the alarm type extra is
	 * chosen. The request code is the alarm id and extras play no part in PendingIntent matching,
	 * so scheduling the same id again with FLAG_UPDATE_CURRENT replaces the earlier alarm, and
	 * unScheduleAlarm can cancel it.
	 */
	private void scheduleAlarm(AlarmData alarm, AlarmSettingsData settings) {
		Intent intent = new Intent(this, AlarmReceiver.class);
		if (settings.getIsPuzzleToDismiss() == 1 || settings.getIsPuzzleToSnooze() == 1) {
			intent.putExtra(IConstants.ALARM_TYPE, IConstants.PUZZLE_ALARM);
		} else if (settings.getIsMathToDismiss() == 1 || settings.getIsMathToSnooze() == 1) {
			intent.putExtra(IConstants.ALARM_TYPE, IConstants.MATH_ALARM);
		} else {
			intent.putExtra(IConstants.ALARM_TYPE, IConstants.STANDARD_ALARM);
		}
		if (alarm.getIsRepeat() == 1) {
			intent.putExtra(IConstants.IS_REPEATING, true);
			intent.putExtra(IConstants.REPEAT_DAYS, settings.getRepeatDays());
		} else {
			intent.putExtra(IConstants.IS_REPEATING, false);
		}
		intent.putExtra(IConstants.ALARM_ID, alarm.getId());
		pendingIntent = PendingIntent.getBroadcast(this, alarm.getId(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
		long timeToAlarm = getCalendarTime(alarm.getAlarmTime());
		if (alarm.getIsRepeat() == 1) {
			Calendar calendar = Calendar.getInstance();
			// A repeating alarm fires every day from its next occurrence; the chosen days travel
			// only in the REPEAT_DAYS extra. The alarm id is also recorded as true in the
			// "com.pref" preferences.
			alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, timeToAlarm, AlarmManager.INTERVAL_DAY, pendingIntent);
			SharedPreferences pref = getSharedPreferences("com.pref", MODE_PRIVATE);
			pref.edit().putBoolean("" + alarm.getId(), true).commit();
		} else {
			alarmManager.set(AlarmManager.RTC_WAKEUP, timeToAlarm, pendingIntent);
		}
		// Extra wake-up alarms are given the same trigger time as the main one.
		ExtraWakeUpUtil.setExtraWakeupAlarms(timeToAlarm, alarm, getApplicationContext(), alarmManager);
	}

	/**
	 * Sets hoursUntilAlarm and minutesUntilAlarm from getDifference(set, now). A result of 0:1
	 * returns "less than 1 minute", and 0:0, an alarm at the current minute, is treated as 23
	 * hours 59 minutes. At 22:40, an alarm for 06:15 gives 7 hours and 35 minutes.
	 */
	private String getTimeDifference(Date setTime) {
		Date currentDate = new Date();
		SimpleDateFormat minuteFormat = new SimpleDateFormat("mm");
		SimpleDateFormat hourformat = new SimpleDateFormat("HH");
		String currentHour = hourformat.format(currentDate);
		String currentMinute = minuteFormat.format(currentDate);
		String setHour = hourformat.format(setTime);
		String setMinute = minuteFormat.format(setTime);
		String difference = getDifference(Integer.parseInt(setHour), Integer.parseInt(currentHour),
				Integer.parseInt(setMinute), Integer.parseInt(currentMinute), 0, 0);
		String[] parts = difference.split(":");
		this.hoursUntilAlarm = Integer.parseInt(parts[0]);
		minutesUntilAlarm = Integer.parseInt(parts[1]);
		if (this.hoursUntilAlarm == 0 && minutesUntilAlarm == 1) {
			return "less than 1 minute from now";
		} else if (this.hoursUntilAlarm == 0 && minutesUntilAlarm == 0) {
			this.hoursUntilAlarm = 23;
			minutesUntilAlarm = 59;
			return "23 hours and 59 minutes from now.";
		}
		return this.hoursUntilAlarm + " hours and " + minutesUntilAlarm + " minutes" + " from now.";
	}

	// Returns "h:m:s" from the second time to the first, wrapping over midnight.
	public String getDifference(int hour1, int hour2, int minute1, int minute2, int second1, int second2) {
		// Each unit borrows from the next. For 06:15 minus 22:40, the minutes become 75 - 40 = 35
		// and the hour drops to 5; 5 is below 22, so the hours become 29 - 22 = 7, giving
		// "7:35:0". A borrow at hour 0 wraps to 23.
		int tempSecond1;
		int tempMinute1;
		int tempHour1;
		if (second1 < second2) {
			tempSecond1 = ((60 + second1) - second2);
			if (minute1 == 0) {
				minute1 = 59;
			} else {
				minute1 -= 1;
			}
		} else {
			tempSecond1 = (second1 - second2);
		}
		if (minute1 < minute2) {
			tempMinute1 = ((60 + minute1) - minute2);
			if (hour1 == 0) {
				hour1 = 23;
			} else {
				hour1 -= 1;
			}
		} else {
			tempMinute1 = (minute1 - minute2);
		}
		if (hour1 < hour2) {
			tempHour1 = ((24 + hour1) - hour2);
		} else {
			tempHour1 = (hour1 - hour2);
		}
		return tempHour1 + ":" + tempMinute1 + ":" + tempSecond1;
	}

	/**
	 * Needs the widgets from initializeElements and non-null alarm and data; a null stored sound
	 * name throws when its length is read.
	 */
	private void loadAlarmSettingsData() throws ParseException {
		String timeVal = HelpUtil.getTime(settings, alarm);
		alarmTimeText.setText(timeVal);
		if (alarm.getIsRepeat() == 1 && data.getRepeatDays() != null) {
			selectedDaysFromSettings = data.getRepeatDays();
		}
		if (alarm.getIsRepeat() == 0) {
			repeatValueText.setText("No");
		} else {
			repeatValueText.setText("Yes");
		}
		String soundVal = data.getAlarmSoundName();
		// Names longer than 25 characters keep their first 24 and gain "..", so a 30-character
		// name is shown as 26 characters.
		if (soundVal.length() > 25) {
			soundVal = soundVal.substring(0, 24) + "..";
		}
		soundValText.setText(soundVal);
		alarmLabelText.setText(alarm.getAlarmLabel());
		alarmVolumeSeekbar.setProgress(data.getAlarmVolume());
		selectedDaysFromSettings = data.getRepeatDays();

		// Listeners are already attached, so each setChecked that changes a box runs
		// onCheckedChanged and can clear boxes set earlier. With both shake-to-dismiss and
		// shake-to-snooze stored as 1, checking shake-to-snooze afterwards unchecks
		// shake-to-dismiss again.
		if (data.getIsShakeToDismiss() == 0) {
			isShakeToDismiss.setChecked(false);
		} else {
			isShakeToDismiss.setChecked(true);
		}

		if (data.getIsPuzzleToDismiss() == 0) {
			isPuzzleToDismiss.setChecked(false);
		} else {
			isPuzzleToDismiss.setChecked(true);
		}

		if (data.getIsShakeToSnooze() == 0) {
			isShakeToSnooze.setChecked(false);
		} else {
			isShakeToSnooze.setChecked(true);
		}

		if (data.getIsMaxSnoozeLimit() == 0) {
			isMaxSnoozeLimit.setChecked(false);
		} else {
			isMaxSnoozeLimit.setChecked(true);
		}

		if (data.getIsPuzzleToSnooze() == 0) {
			isPuzzleToSnooze.setChecked(false);
		} else {
			isPuzzleToSnooze.setChecked(true);
		}

		if (data.getIsShowSnoozePresets() == 0) {
			isShowSnoozePresets.setChecked(false);
		} else {
			isShowSnoozePresets.setChecked(true);
		}

		if (data.getIsDisableSnooze() == 0) {
			isDisableSnooze.setChecked(false);
		} else {
			// Checking this box also runs onCheckedChanged, which clears and disables the shake,
			// puzzle and math snooze boxes before the two lines below.
			isDisableSnooze.setChecked(true);
			isShakeToSnooze.setEnabled(false);
			isPuzzleToSnooze.setEnabled(false);
		}

		if (data.getIsGradualIncrease() == 0) {
			isGradualIncrease.setChecked(false);
		} else {
			isGradualIncrease.setChecked(true);
		}

		if (data.getIsAlarmFromMusic() == 1) {
			alarmFromMusic = true;
		} else {
			alarmFromMusic = false;
		}

		if (data.getIsVibrating() == 1) {
			vibratingCheckbox.setChecked(true);
		} else {
			vibratingCheckbox.setChecked(false);
		}

		if (data.getIsMathToDismiss() == 1) {
			isMathToDismiss.setChecked(true);
		} else {
			isMathToDismiss.setChecked(false);
		}

		if (data.getIsMathToSnooze() == 1) {
			isMathToSnooze.setChecked(true);
		} else {
			isMathToSnooze.setChecked(false);
		}

		if (data.getIsAlarmInSilentMode() == 1) {
			isPlayAlarmInSilent.setChecked(true);
		} else {
			isPlayAlarmInSilent.setChecked(false);
		}

		mathDifficultyText.setText(data.getMathDifficultyLevel());
		inCallAlarmValText.setText(data.getInCallAlarmBehaviour());

		if (data.getNoOfCorrectionsMath() == 1) {
			noOfCorrectMathText.setText(data.getNoOfCorrectionsMath() + " prob");
		} else {
			noOfCorrectMathText.setText(data.getNoOfCorrectionsMath() + " probs");
		}
		
		soundTypeValText.setText(soundTypes[data.getAlarmSoundType()]);
		
		// A random sound clears both the shown name and the remembered one and greys the row; a
		// chosen sound re-enables the row and remembers the full stored name for the sound-type
		// dialog.
		if (data.getAlarmSoundType() == 0) {
			soundRelative.setEnabled(false);
			selectedSoundVal = "";
			selectedSoundType = 0;
			soundValText.setText("");
			soundText.setTextColor(Color.GRAY);
		} else {
			soundRelative.setEnabled(true);
			if (data.getAlarmSoundType() == 1) {
				selectedSoundVal = data.getAlarmSoundName();
				selectedSoundType = 1;
			}
		}
		// Stored seconds are shown as whole minutes: 540 becomes "9 mins".
		snoozeDurationValText.setText((alarm.getSnoozeDuration()/60) + " mins");
		gradualLengthText.setText(gradualLengths[getSelectedGradualValue(data)]);
		maxSnoozeAmountValText.setText(data.getMaxSnoozeAmount() + "");

		soundName = data.getAlarmSoundName();
		alarmSoundPath = data.getAlarmSoundPath();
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
	 * Each alarm type posts its notification under its own base id plus the alarm id, so all three
	 * are cancelled.
	 */
	private void cancelAllNotifications(int id) {
		cancelNotification(IConstants.STANDARD_ALARM_NOTIFY_ID + id);
		cancelNotification(IConstants.MATH_ALARM_NOTIFY_ID + id);
		cancelNotification(IConstants.PUZZLE_ALARM_NOTIFY_ID + id);
	}

	private void cancelNotification(int notifyID) {
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.cancel(notifyID);
	}

	/**
	 * Rebuilds an Intent for the same receiver with the same request code as scheduleAlarm; since
	 * extras do not affect matching, cancel removes the alarm set for that id. It reads the
	 * settings row, so it must run before the row is deleted.
	 */
	private void unScheduleAlarm(int ID) {
		Intent intent = new Intent(this, AlarmReceiver.class);
		AlarmSettingsData alarm_settings = dbHelper.getAlarmSettingsByAlarmId(ID);
		if (alarm_settings.getIsPuzzleToDismiss() == 1 || alarm_settings.getIsPuzzleToSnooze() == 1) {
			intent.putExtra(IConstants.ALARM_TYPE, IConstants.PUZZLE_ALARM);
		} else if (alarm_settings.getIsMathToDismiss() == 1 || alarm_settings.getIsMathToSnooze() == 1) {
			intent.putExtra(IConstants.ALARM_TYPE, IConstants.MATH_ALARM);
		} else {
			intent.putExtra(IConstants.ALARM_TYPE, IConstants.STANDARD_ALARM);
		}
		intent.putExtra(IConstants.ALARM_ID, ID);
		pendingIntent = PendingIntent.getBroadcast(this, ID, intent,	PendingIntent.FLAG_UPDATE_CURRENT);
		alarmManager.cancel(pendingIntent);
	}

	@Override
	public void onClick(View view) {
		handleHorizontalBarClickEvents(view);
		if (view == saveBtn) {
			try {
				saveAlarmSettings();
			} catch (ParseException e) {
			}
			Intent intent = new Intent(AlarmSettingScreen.this, AlarmListingPageScreen.class);
			startActivity(intent);
		} else if (view == deleteBtn) {
			if (alarmId != 0) {
				if (!fromDefaultAlarm) {
					unScheduleAlarm(alarmId);
					dbHelper.deleteAlarmAndAlarmSettings(alarmId, prefs);
					HelpUtil.prepareNextAlarmNotification(dbHelper, prefs, getApplicationContext());
					cancelAllNotifications(alarmId);
					showNextAlarmNotification();
					Intent intent = new Intent(AlarmSettingScreen.this, AlarmListingPageScreen.class);
					startActivity(intent);
				} else {
					dbHelper.deleteDefaultAlarm();
					Intent intent = new Intent(AlarmSettingScreen.this, AlarmClockStartupActivity.class);
					startActivity(intent);
				}
			} else {
				if (fromDefaultAlarm) {
					dbHelper.deleteDefaultAlarm();
					Intent intent = new Intent(AlarmSettingScreen.this, AlarmClockStartupActivity.class);
					startActivity(intent);
				}
			}
		} else if (view == timeRelative || view == alarmTimeText) {
			// Shown through the managed dialog id, so onCreateDialog builds the picker only once.
			showDialog(TIME_DIALOG_ID);
		} else if (view == labelRelative || view == alarmLabelText) {
			handleAlarmLabelClick();
		} else if (view == repeatRelative || view == repeatValueText) {
			// The repeat screen receives the current yes or no state and the days string, and
			// answers through onActivityResult.
			Intent intent = new Intent(this, AlarmRepeatScreen.class);
			if (repeatValueText.getText().toString().equalsIgnoreCase("No")) {
				intent.putExtra(IConstants.IS_REPEATING, false);
			} else {
				intent.putExtra(IConstants.IS_REPEATING, true);
			}
			intent.putExtra("selectedDaysFromSettings", selectedDaysFromSettings);
			startActivityForResult(intent, IConstants.REPEATACTIVITY_CODE);
		} else if (view == snoozeDurationRelative || view == snoozeDurationValText) {
			snoozeDurationDialog.show();
		} else if (view == maxSnoozeAmountRelative || view == maxSnoozeAmountValText) {
			maxSnoozeAmountDialog.show();
		} else if (view == soundRelative || view == soundValText) {
			Intent intent = new Intent(this, AlarmSoundsScreen.class);
			intent.putExtra("soundFromMusic", alarmFromMusic);
			intent.putExtra("soundName", soundValText.getText().toString());
			if (data != null) {
				intent.putExtra("soundPath", data.getAlarmSoundPath());
			}
			startActivityForResult(intent, IConstants.SOUNDACTIVITY_REQUESTCODE);
		} else if (view == shakeToSnoozeRelative) {
			if (isShakeToSnooze.isChecked()) {
				isShakeToSnooze.setChecked(false);
			} else {
				isShakeToSnooze.setChecked(true);
			}
		} else if (view == shakeToDismissRelative) {
			if (isShakeToDismiss.isChecked()) {
				isShakeToDismiss.setChecked(false);
			} else {
				isShakeToDismiss.setChecked(true);
			}
		} else if (view == puzzleToSnoozeRelative) {
			if (isPuzzleToSnooze.isChecked()) {
				isPuzzleToSnooze.setChecked(false);
			} else {
				isPuzzleToSnooze.setChecked(true);
			}
		} else if (view == puzzleToDismissRelative) {
			if (isPuzzleToDismiss.isChecked()) {
				isPuzzleToDismiss.setChecked(false);
			} else {
				isPuzzleToDismiss.setChecked(true);
			}
		} else if (view == maxSnoozeLimitRelative) {
			if (isMaxSnoozeLimit.isChecked()) {
				isMaxSnoozeLimit.setChecked(false);
			} else {
				isMaxSnoozeLimit.setChecked(true);
			}
		} else if (view == showSnoozePresetsRelative) {
			if (isShowSnoozePresets.isChecked()) {
				isShowSnoozePresets.setChecked(false);
			} else {
				isShowSnoozePresets.setChecked(true);
			}
		} else if (view == gradualAlarmLengthRelative) {
			gradualLengthDialog.show();
		} else if (view == gradualAlarmIncreaseRelative) {
			if (isGradualIncrease.isChecked()) {
				isGradualIncrease.setChecked(false);
			} else {
				isGradualIncrease.setChecked(true);
			}
		} else if (view == disableSnoozeRelative) {
			if (isDisableSnooze.isChecked()) {
				isDisableSnooze.setChecked(false);
			} else {
				isDisableSnooze.setChecked(true);
			}
		} else if (view == vibratingCheckbox) {
			if (vibratingCheckbox.isChecked()) {
				vibratingAlertDialog.show();
			}
		} else if (view == vibratingRelative) {
			if (vibratingCheckbox.isChecked()) {
				vibratingCheckbox.setChecked(false);
			} else {
				vibratingAlertDialog.show();
				vibratingCheckbox.setChecked(true);
			}
		} else if (view == mathDifficultyLevelRelative) {
			difficultylevelDialog.show();
		} else if (view == inCallAlarmBehaviourRelative) {
			inCallAlarmDialog.show();
		} else if (view == noofCorrectMathRelative) {
			correctMathDialog.show();
		} else if (view == mathToDismissRelative) {
			if (isMathToDismiss.isChecked()) {
				isMathToDismiss.setChecked(false);
			} else {
				isMathToDismiss.setChecked(true);
			}
		} else if (view == mathToSnoozeRelative) {
			if (isMathToSnooze.isChecked()) {
				isMathToSnooze.setChecked(false);
			} else {
				isMathToSnooze.setChecked(true);
			}
		} else if (view == soundTypeRelative) {
			soundTypeDialog.show();
		}
	}

	/**
	 * transp2 opens no screen and only resets the bar background to hbar2; each of the other five
	 * starts its own activity.
	 */
	private void handleHorizontalBarClickEvents(View view) {
		if (view == transp1) {
			Intent intent = new Intent(this,AlarmClockStartupActivity.class);
			startActivity(intent);
		} else if (view == transp2) {
			horizontalBarLayout.setBackgroundResource(R.drawable.hbar2);
		} else if (view == transp3) {
			Intent intent = new Intent(this,QuickNapScreen.class);
			startActivity(intent);
		} else if (view == transp4) {
			Intent intent = new Intent(this,StopwatchNTimerWelcomeScreen.class);
			startActivity(intent);
		} else if (view == transp5) {
			Intent intent = new Intent(this,EggTimerScreen.class);
			startActivity(intent);
		} else if (view == transp6) {
			Intent intent = new Intent(this,GeneralSettingsScreen.class);
			startActivity(intent);
		}
	}

	/**
	 * Acts only when a box becomes checked, clearing the combinations not allowed with it. For
	 * example, checking math-to-dismiss clears shake-to-dismiss, puzzle-to-dismiss and
	 * puzzle-to-snooze but leaves shake-to-snooze. Boxes unchecked here re-enter with isChecked
	 * false and do nothing, except disable-snooze, which re-enables the three snooze boxes when it
	 * is cleared.
	 */
	public void onCheckedChanged(CompoundButton view, boolean isChecked) {
		if (isChecked) {
			if (view == isShakeToDismiss) {
				isShakeToSnooze.setChecked(false);
				isPuzzleToDismiss.setChecked(false);
				isMathToDismiss.setChecked(false);
			} else if (view == isPuzzleToDismiss) {
				isShakeToDismiss.setChecked(false);
				isMathToSnooze.setChecked(false);
				isMathToDismiss.setChecked(false);
			} else if (view == isPuzzleToSnooze) {
				isShakeToSnooze.setChecked(false);
				isMathToSnooze.setChecked(false);
				isMathToDismiss.setChecked(false);
			} else if (view == isShakeToSnooze) {
				isPuzzleToSnooze.setChecked(false);
				isShakeToDismiss.setChecked(false);
			} else if (view == isDisableSnooze) {
				isShakeToSnooze.setChecked(false);
				isPuzzleToSnooze.setChecked(false);
				isMathToSnooze.setChecked(false);
				isShakeToSnooze.setEnabled(false);
				isPuzzleToSnooze.setEnabled(false);
				isMathToSnooze.setEnabled(false);
			} else if (view == isMathToDismiss) {
				isShakeToDismiss.setChecked(false);
				isPuzzleToDismiss.setChecked(false);
				isPuzzleToSnooze.setChecked(false);
			} else if (view == isMathToSnooze) {
				isShakeToSnooze.setChecked(false);
				isPuzzleToDismiss.setChecked(false);
				isPuzzleToSnooze.setChecked(false);
			}
		} else {
			if (view == isDisableSnooze) {
				isShakeToSnooze.setEnabled(true);
				isPuzzleToSnooze.setEnabled(true);
				isMathToSnooze.setEnabled(true);
			}
		}
	}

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

	/**
	 * Stores the view and posts mUpdateResults to mHandler, so the banner is added on the thread
	 * that owns the views.
	 */
	@Override
	public void getDisplayAdResponse(View arg0) {
		tapjoyView = arg0;
		update_display_ad = true;
		mHandler.post(mUpdateResults);
	}

	final Runnable mUpdateResults = new Runnable() {
		public void run() {
			updateTapJoyAds();
		}
	};
	
	/**
	 * Replaces whatever the banner container holds with the Tapjoy view and clears the flag so the
	 * same view is added only once.
	 */
	private void updateTapJoyAds() { 
		if (update_display_ad) {
			addBannerRelative.removeAllViews();
			Log.i("Tapjoy advertisement", "Tapjoy advertisement received");
			addBannerRelative.addView(tapjoyView);
			update_display_ad = false;
		}
	 }

	/**
	 * The number comes from RandomUtil. 7 adds nothing, leaving the container as the layout
	 * defines it, and any number not listed falls back to the AdView banner.
	 */
	private void showRandomAdvertisement() {
		int randomAdvertiseConstant = RandomUtil.getRandomAdvertiseConstant();
		switch (randomAdvertiseConstant) {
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
		adView = new AdView(this, AdSize.BANNER, getString(R.string.admobpublisherID));
		final float scale =this.getResources().getDisplayMetrics().density;
		// A 320x50 dp banner is converted to pixels with rounding; at density 1.5 that is 480x75.
		int width = (int) (320 * scale + 0.5f);
		int height = (int) (50 * scale + 0.5f);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		addBannerRelative.removeAllViews();
		addBannerRelative.addView(adView);
		adView.setLayoutParams(params);
		adView.loadAd(new AdRequest());
	}

	private void showInnerActiveAdvertisement() {
		Log.i("Inneractive Chosen", "Inneractive Chosen");
		iaAdView = InneractiveAdComponent.getAdView(this, getString(R.string.inneractiveAPPID),(byte) 0, 60, null);
		final float scale = this.getResources().getDisplayMetrics().density;
		int width = (int) (320 * scale + 0.5f);
		int height = (int) (50 * scale + 0.5f);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		iaAdView.setListener(this);
		addBannerRelative.removeAllViews();
		iaAdView.setLayoutParams(params);
		addBannerRelative.addView(iaAdView);
	}

	private void showMobgoldAdvertisements() {
		Log.i("Mobgold Chosen", "Mobgold chosen");
		final float scale =this.getResources().getDisplayMetrics().density;
		int width = (int) (320 * scale + 0.5f);
		int height = (int) (50 * scale + 0.5f);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		MobRequest mobRequest = new MobRequest(this);
		mobRequest.setClickable(true);
		mobRequest.setLayoutParams(params);
		addBannerRelative.removeAllViews();
		addBannerRelative.addView(mobRequest);
	}

	private void showTapjoyAdvertisement() {
		Log.i("Tapjoy Chosen", "Tapjoy Chosen");
		// The connection is requested before the display ad; the ad view comes back through
		// getDisplayAdResponse with this activity as the notifier.
		TapjoyConnect.requestTapjoyConnect(getApplicationContext(),getString(R.string.tapjoyAPPID),	getString(R.string.tapjoyAPPSECRET));
		TapjoyConnect.getTapjoyConnectInstance().getDisplayAd(this);
	}

	private void showInmobiAdvertisement() {
		Log.i("Inmobi Chosen", "Inmobi Chosen");
		imAdView = new IMAdView(this, 15, getString(R.string.inmobiAPPID));
		final float scale = this.getResources().getDisplayMetrics().density;
		int width = (int) (320 * scale + 0.5f);
		int height = (int) (50 * scale + 0.5f);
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

	private void showMaAdvertisementAdvertisement() {
		Log.i("Maadvertisement Chosen", "Maadvertisement Chosen");
	}
	
	public void onDestory(){
		super.onDestroy();
	}
	/**
	 * The id passed to showDialog for the time picker and matched in onCreateDialog.
	 */
	static final int TIME_DIALOG_ID = 1;
}
