/*
 * Presents and edits the app's general alarm settings: it loads the DBHelper record into
 * checkboxes, labels and a brightness seek bar, and writes them back only when Save is pressed.
 * onCreate copies the bundled manual to external storage and checks the exact screen size to
 * decide whether the landscape layout may be used. It then calls onConfigurationChanged, which
 * inflates the layout and wires the views, dialogs and ad banner through initializeElements, and
 * only after that calls loadGeneralSettings, which reads those views. Sound and theme choices come
 * back through onActivityResult into fields that updateGeneralSettings saves. The notification
 * icon is written to preferences as soon as it is picked, and oldValue is written back on Cancel,
 * Back and the navigation-bar exits, so leaving those ways discards a new pick.
 */
package com.welrifen.free;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.welrifen.free.pojo.AlarmGeneralSettingsData;
import com.welrifen.free.util.DBHelper;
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

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Serves as the click listener for its own rows, buttons and checkboxes, and as the callback
 * target for three ad SDK listener interfaces, so most user and ad events arrive at methods of
 * this one class.
 */
public class GeneralSettingsScreen extends Activity implements View.OnClickListener,
		TapjoyDisplayAdNotifier, IMAdListener, InneractiveAdEventsListener,
		CompoundButton.OnCheckedChangeListener {

	private RelativeLayout tw4hourRelative;
	private RelativeLayout backgroundRelative;
	private RelativeLayout nightModeRelative;
	private RelativeLayout vacationModeRelative;
	private RelativeLayout alarmSound_quicknapRelative;
	private RelativeLayout alarmsound_countdownRelative;
	private RelativeLayout addBannerRelative;
	private RelativeLayout doubletapflashRelative;
	private RelativeLayout userguideRelative, advanceSettingsRelative;
	private RelativeLayout notificationRelative;
	private CheckBox vacationModeChkBox;
	private CheckBox tw4hourCheckbox;
	private TextView backgroundText;
	private CheckBox nightModeCheckbox;
	private TextView alarmSound_quicknapText;
	private TextView alarmSound_countdownText;
	private Button saveBtn;
	private Button cancelBtn;
	private SeekBar brightnessSeekbar;
	/**
	 * Working copies of the chosen sound files: they are loaded from the stored record, replaced
	 * by the sound picker's result and written back on Save.
	 */
	private String soundPathQuickNap;
	private String soundPathCountDown;
	/**
	 * Whether each chosen sound came from the music library; the flag is passed to the picker and
	 * stored as 1 or 0.
	 */
	private boolean quickNapSoundFromMusic = false;
	private boolean countDownSoundFromMusic = false;
	/**
	 * Full sound names; the labels may show a shortened form, but these untruncated names go to
	 * the picker and to the saved record.
	 */
	private String quickNapSoundName = null;
	private String countDownSoundName = null;
	private DBHelper dbHelper = null;
	private ImageView notificationIconImg;
	private CheckBox doubletapCheckbox;

	private ImageView transp1;
	private ImageView transp2;
	private ImageView transp3;
	private ImageView transp4;
	private ImageView transp5;
	private ImageView transp6;
	private RelativeLayout tryOutRelative;
	private AlertDialog iconsDialog;
	private TextView nightmode_instructions;
	private RelativeLayout landscapeView = null;
	/**
	 * Created while the activity is constructed, so posts to it run on the UI thread; the
	 * display-ad callback uses it to add its banner view there.
	 */
	final Handler mHandler = new Handler();
    private RelativeLayout horizontalBarLayout;
	/**
	 * Brightness as a whole percentage, set only by setBrightnessLevel; for example 0.5 becomes
	 * 50.
	 */
	private int selectedBrightnessVal;
	private RelativeLayout shakeSensitivityRelative = null;
	private TextView shakeSensitivityVal = null;
	private AlertDialog sensitivityDialog;
	/**
	 * The order matters: initializeElements maps the stored label to index 0, 1 or 2 of this
	 * array, and the dialog returns indexes into it.
	 */
	private String[] sensitivityVals = { "Very Sensitive", "Normal",
			"Least Sensitive" };
	/**
	 * Pending choice from the sensitivity dialog; it reaches the label, and so the saved record,
	 * only when that dialog's OK is pressed.
	 */
	private String selectedSensitivityVal = null;
	/**
	 * Ends with a slash once onCreate runs, so the folder and file names appended later form a
	 * full path.
	 */
	private String externalStorageDirectory = "";
	private AlertDialog flashlightDialog = null;
	private TextView doneText;
	private RelativeLayout shareRelative = null;
	/**
	 * Drawable id of the notification icon as it was when the views were set up; it is written
	 * back to preferences on every exit that does not save.
	 */
	private int oldValue;
	private int currentOrientation = 0;
	
	private View tapjoyView;
	/**
	 * Set when a display-ad view arrives and cleared once that view is in the banner container, so
	 * each response is added once.
	 */
	private boolean update_display_ad;
	private SharedPreferences prefs;
	private InneractiveAdView iaFSAdView;
	private AdView adView;
	private InneractiveAdView iaAdView;
	private IMAdView imAdView;
	private AlertDialog vacationModeDialog;
	/**
	 * Pixel width read in onCreate; it stays 0 if reading the display metrics throws.
	 */
	private int width =0;
	/**
	 * 260 for a 600-pixel-wide eligible screen, 300 for an 800-pixel one, otherwise 0.
	 */
	private int marginVal = 0;
	/**
	 * True only when the reported metrics are exactly 600x1024 or 800x1280; the same panel
	 * reported as 1024x600 because it started in landscape does not match.
	 */
	private boolean isEligible = false;
    
	@Override
	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.generalsettings);
		// Must exist before onConfigurationChanged runs below, because initializeElements reads
		// the shake sensitivity and notification icon from it.
		dbHelper = new DBHelper(this);
		// Also needed inside initializeElements, which writes the default icon to preferences when
		// none is stored.
		prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		externalStorageDirectory = Environment.getExternalStorageDirectory()
				.getPath();
		externalStorageDirectory = externalStorageDirectory + "/";

		// Needs externalStorageDirectory, so it must follow the two assignments above.
		copyPDFtoSDcard();
		try {
			// Metrics are reported for the current orientation, so width and height swap between
			// portrait and landscape starts.
			DisplayMetrics displaymetrics = new DisplayMetrics();
			this.getWindowManager().getDefaultDisplay()
					.getMetrics(displaymetrics);
			width = displaymetrics.widthPixels;
			int height = displaymetrics.heightPixels;
	    	if(width == 600 && height == 1024){
				isEligible = true;
			} else if(width == 800 && height == 1280){
				isEligible = true;
			}
		} catch (Exception e) {
			
		}
		// Called with null so handleConfiguration takes the orientation from the current
		// resources; ineligible screens are locked to portrait here instead.
		onConfigurationChanged(null);		
		// Runs last because it fills the widgets that initializeElements looked up.
		loadGeneralSettings();
		 
	}

	private void copyPDFtoSDcard() {
		// Opened before the existence check so the final close below covers both the copy and
		// no-copy paths.
		InputStream in = getResources().openRawResource(R.raw.free_manual);
		File file = new File(externalStorageDirectory
				+ "WelriFen_Free_backup");

		// mkdir creates only the last folder level and its result is not checked; if the folder is
		// missing, opening the output stream throws and is caught below.
		if (!file.exists()) {
			file.mkdir();
		}

		File manualPDF = new File(externalStorageDirectory
				+ "WelriFen_Free_backup" + "/manual_1.pdf");
		boolean isPdfCreated = manualPDF.exists();
		// The manual is copied only once; an existing file is left as it is.
		if (!isPdfCreated) {
			OutputStream out = null;
			try {
				out = new FileOutputStream(externalStorageDirectory
						+ "WelriFen_Free_backup" + "/manual_1.pdf");
				// Copies in 1024-byte chunks and writes only the bytes read each time; a 2500-byte
				// manual goes out as 1024, 1024 and 452 bytes, then read returns -1.
				byte[] buf = new byte[1024];
				int len = 0;

				while ((len = in.read(buf)) != -1) {
					out.write(buf, 0, len);
				}

				out.flush();
				out.close();
				in.close();
			} catch (Exception e) {
				try {
					if (out != null)
						out.close();
				} catch (Exception e2) {
				}
			}
		}
		// Runs on every path; on success the input is already closed, and any exception from
		// closing again is swallowed.
		try {
			in.close();
		} catch (Exception e) {
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		// Eligible screens get a width-based margin and the orientation-aware layout; any other
		// screen keeps the portrait layout set in onCreate.
		if(isEligible){
			if(width == 600){
				marginVal = 260;
			} else if(width == 800){
				marginVal = 300;
			}
		handleConfiguration(newConfig);
		} else {
			// Pins both the field and the requested orientation to portrait, so
			// handleConfiguration and the landscape layout are never used on these screens.
			currentOrientation = Configuration.ORIENTATION_PORTRAIT;
			setRequestedOrientation(OrientationsUtil.getPortraitOrientation());
		}
		// Each inflation creates new view objects, so listeners, dialogs and the ad banner are
		// built again for the new views on every call.
		initializeElements();
		
	}

	/**
	 * With null, the orientation comes from the current resources. Otherwise it comes from the new
	 * configuration, and anything that is not portrait gets the landscape layout.
	 */
	private void handleConfiguration(Configuration newConfig) {
		// Read first, then overwritten in every branch below, so the field always ends as either
		// portrait or landscape.
		currentOrientation = getResources().getConfiguration().orientation;

		if (newConfig == null) {
			
			if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
				currentOrientation = Configuration.ORIENTATION_LANDSCAPE;
				setContentView(R.layout.generalsettings_landscape);
			} else {
				currentOrientation = Configuration.ORIENTATION_PORTRAIT;
				setContentView(R.layout.generalsettings);
			}
			
		} else {
			
			// Any value other than portrait, including an undefined orientation, takes the
			// landscape layout.
			if (Configuration.ORIENTATION_PORTRAIT == newConfig.orientation) {
				
				currentOrientation = Configuration.ORIENTATION_PORTRAIT;

				setContentView(R.layout.generalsettings);

			} else {

				currentOrientation = Configuration.ORIENTATION_LANDSCAPE;

				setContentView(R.layout.generalsettings_landscape);
			}

		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// The sound picker's Save returns soundName, soundPath and alarmFromMusic; its Cancel returns
		// no name, and then all three stay as they were.
		if (requestCode == IConstants.ALARMSOUND_COUNTDOWN_REQUESTCODE) {

			if (data != null && data.getExtras()!=null && data.getExtras().getString("soundName") != null) {
				countDownSoundName = data.getExtras().getString("soundName");

				// Names longer than 15 characters are cut to the first 15 with no ellipsis;
				// loadGeneralSettings instead shows 14 characters plus "..", so a 20-character
				// name shows as 15 characters here and 16 after a reload.
				if (countDownSoundName.length() > 15) {
					alarmSound_countdownText.setText(data.getExtras()
							.getString("soundName").substring(0, 15));
				} else {
					alarmSound_countdownText.setText(data.getExtras()
							.getString("soundName"));
				}

				// Copied as delivered; a missing path extra makes it null, and that null is what
				// Save stores.
				soundPathCountDown = data.getExtras().getString("soundPath");
				// A missing extra counts as not from music.
				countDownSoundFromMusic = data.getBooleanExtra(
						"alarmFromMusic", false);
			}

		} else if (requestCode == IConstants.ALARMSOUND_QUICKNAP_REQUESTCODE) {
			if (data != null && data.getExtras()!=null && data.getExtras().getString("soundName") != null) {
				quickNapSoundName = data.getExtras().getString("soundName");

				if (quickNapSoundName.length() > 15) {
					alarmSound_quicknapText.setText(data.getExtras()
							.getString("soundName").substring(0, 15));
				} else {
					alarmSound_quicknapText.setText(data.getExtras()
							.getString("soundName"));
				}

				soundPathQuickNap = data.getExtras().getString("soundPath");
				quickNapSoundFromMusic = data.getBooleanExtra(
						"alarmFromMusic", false);
			}

		} else if (requestCode == IConstants.THEMESELECTION_REQUESTCODE) {
			// Only the label changes here; Save stores whatever text the label holds.
			if (data != null && data.getExtras()!=null && data.getExtras().getString("selectedTheme") != null) {
				backgroundText
						.setText(data.getExtras().getString("selectedTheme"));
			}
		}

	}

	private void initializeElements() {

		shareRelative = (RelativeLayout) this
				.findViewById(R.id.shareRelative);
		shareRelative.setOnClickListener(this);
		vacationModeChkBox = (CheckBox) this
				.findViewById(R.id.vacationModeStatusVal);
		// The checked-change listener does nothing; the confirmation dialog is driven from
		// onClick.
		vacationModeChkBox.setOnClickListener(this);
		vacationModeChkBox.setOnCheckedChangeListener(this);
		vacationModeRelative = (RelativeLayout) this
				.findViewById(R.id.vacationModeRelative);
		vacationModeRelative.setOnClickListener(this);
		shakeSensitivityRelative = (RelativeLayout) this
				.findViewById(R.id.shakeSensitivityRelative);
		shakeSensitivityVal = (TextView) this
				.findViewById(R.id.shakeSensitivityValText);
		shakeSensitivityRelative.setOnClickListener(this);
		shakeSensitivityVal.setOnClickListener(this);
		
		// Must be found before showRandomAdvertisement, which adds the chosen banner into this
		// container.
		addBannerRelative = (RelativeLayout) this.findViewById(R.id.addbanner);
		
		// Runs on every inflation, so each configuration change picks a new ad network at random.
		showRandomAdvertisement();
	
		horizontalBarLayout = (RelativeLayout) this
				.findViewById(R.id.relativebar);
		tryOutRelative = (RelativeLayout) this.findViewById(R.id.tryoutRelative);
		tryOutRelative.setOnClickListener(this);
		advanceSettingsRelative = (RelativeLayout) this
				.findViewById(R.id.gotoAdvanceRelative);
		advanceSettingsRelative.setOnClickListener(this);
		transp1 = (ImageView) this.findViewById(R.id.transp1);
		transp2 = (ImageView) this.findViewById(R.id.transp2);
		transp3 = (ImageView) this.findViewById(R.id.transp3);
		transp4 = (ImageView) this.findViewById(R.id.transp4);
		transp5 = (ImageView) this.findViewById(R.id.transp5);
		transp6 = (ImageView) this.findViewById(R.id.transp6);
		
		// The landscape bar image is used only on eligible screens that are in landscape.
		if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE && isEligible) {
			horizontalBarLayout
			.setBackgroundResource(R.drawable.hbar6_landscape);			
		} else {
			horizontalBarLayout
					.setBackgroundResource(R.drawable.hbar6);
		}
		
		
		// inner strip
		
		transp1.setOnClickListener(this);
		// Clicks on these strip images reach onClick, which hands them to
		// handleHorizontalBarClickEvents.
		transp2.setOnClickListener(this);
		transp3.setOnClickListener(this);
		transp4.setOnClickListener(this);
		transp5.setOnClickListener(this);
		transp6.setOnClickListener(this);
		
		// The OK button only closes this dialog; the checkbox state is set by onClick.
		flashlightDialog = new AlertDialog.Builder(this)
		.create();

		flashlightDialog.setTitle("Instuctions");
		flashlightDialog
				.setMessage("Double tap on blank area on Clock Screen to turn on the flashlight and then double tap on white screen to go back to Clock Screen. Note that this flashlight may not work on all devices.");

		flashlightDialog.setButton("OK",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(
							DialogInterface dialog,
							int which) {
					}
				});

		backgroundRelative = (RelativeLayout) this
				.findViewById(R.id.backgroundRelative);
		tw4hourRelative = (RelativeLayout) this
				.findViewById(R.id.tw4hourRelative);
		alarmSound_quicknapRelative = (RelativeLayout) this
				.findViewById(R.id.alarmsound_quicknaprelative);
		alarmsound_countdownRelative = (RelativeLayout) this
				.findViewById(R.id.alarmsound_countdownrelative);
		doubletapflashRelative = (RelativeLayout) this
				.findViewById(R.id.flashlightRelative);
		nightModeRelative = (RelativeLayout) this
				.findViewById(R.id.nightModeRelative);

		tw4hourCheckbox = (CheckBox) this
				.findViewById(R.id.tw4hourStatusVal);
		doubletapCheckbox = (CheckBox) this
				.findViewById(R.id.flashlightStatusVal);
		doubletapCheckbox.setOnClickListener(this);
		nightModeCheckbox = (CheckBox) this
				.findViewById(R.id.nightModeStatusVal);
		alarmSound_countdownText = (TextView) this
				.findViewById(R.id.alarmSoundVal_countdown);
		alarmSound_quicknapText = (TextView) this
				.findViewById(R.id.alarmSoundVal_quicknap);
		backgroundText = (TextView) this.findViewById(R.id.themeValText);

		brightnessSeekbar = (SeekBar) this
				.findViewById(R.id.brightnessSeekBar);
		// With a maximum of 100, progress reads directly as a percentage.
		brightnessSeekbar.setMax(100);

		brightnessSeekbar
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onProgressChanged(SeekBar seekBar, int progress,
							boolean fromUser) {

						// Maps progress to the 0..1 window brightness: progress 50 gives 0.5, and
						// progress 0 is raised to 0.1, so dragging fully left applies 0.1 and
						// records 10 percent rather than 0.
						float backLightValue = progress / (float) 100;

						if (backLightValue == 0) {
							backLightValue = 0.1f;
						}

						// Applies the level to this window at once, and also records the
						// percentage that Save stores.
						setBrightnessLevel(backLightValue);
					}
				});

		// initialize vacationModeDialog.

		vacationModeDialog = new AlertDialog.Builder(this)
				.create();

		vacationModeDialog.setTitle("Vacation Mode On/Off");
		vacationModeDialog
				.setMessage("Enabling vacation mode will dismiss all the repeat alarms. Are you sure you want to enable vacation mode?");

		// OK leaves the checkbox checked, as onClick already set it; only Cancel below changes it.
		vacationModeDialog.setButton("Ok",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(
							DialogInterface dialog,
							int which) {
					}
				});

		vacationModeDialog
				.setButton2(
						"Cancel",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(
									DialogInterface dialog,
									int which) {
								// Undoes the check that onClick made before showing this dialog.
								vacationModeChkBox.setChecked(false);
							}
						});

		nightmode_instructions = (TextView) this
				.findViewById(R.id.nightmode_instructions);
		saveBtn = (Button) this.findViewById(R.id.saveBtn);
		cancelBtn = (Button) this.findViewById(R.id.cancelBtn);

		saveBtn.setOnClickListener(this);
		cancelBtn.setOnClickListener(this);
		backgroundRelative.setOnClickListener(this);
		tw4hourRelative.setOnClickListener(this);
		alarmSound_quicknapRelative.setOnClickListener(this);
		alarmsound_countdownRelative.setOnClickListener(this);
		doubletapflashRelative.setOnClickListener(this);
		nightModeRelative.setOnClickListener(this);
		// Stays 0 when the stored label matches none of the three labels, so the dialog then
		// preselects "Very Sensitive".
		int sensitivityIndex = 0;

		AlarmGeneralSettingsData data = dbHelper.getGeneralSettings();
		if (data.getShakeSensitivity().equalsIgnoreCase("Normal")) {
			sensitivityIndex = 1;
		} else if (data.getShakeSensitivity().equalsIgnoreCase(
				"Very Sensitive")) {
			sensitivityIndex = 0;
		} else if (data.getShakeSensitivity().equalsIgnoreCase(
				"Least Sensitive")) {
			sensitivityIndex = 2;
		}
		selectedSensitivityVal = sensitivityVals[sensitivityIndex];

		sensitivityDialog = new AlertDialog.Builder(this)
				.setTitle("Shake Sensitivity")
				.setSingleChoiceItems(sensitivityVals, sensitivityIndex,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
								// List items report indexes 0 to 2; the guard keeps any negative
								// value from indexing the array.
								if (whichButton >= 0) {
									handleShakeSensitivity(sensitivityVals[whichButton]);
								}
							}
						})
				.setPositiveButton(R.string.alert_dialog_ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
								// Cancel leaves the label unchanged, so a choice made before
								// cancelling is not saved unless OK is pressed later.
								shakeSensitivityVal
										.setText(selectedSensitivityVal);
							}
						})
				.setNegativeButton(R.string.alert_dialog_cancel,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {

							}
						}).create();

		userguideRelative = (RelativeLayout) this
				.findViewById(R.id.manualRelative);
		notificationRelative = (RelativeLayout) this
				.findViewById(R.id.notificationRelative);
		notificationIconImg = (ImageView) this
				.findViewById(R.id.notificationImg);
		userguideRelative.setOnClickListener(this);
		notificationRelative.setOnClickListener(this);
		// 0 means no icon is stored; the bell is then shown, remembered as the value to restore,
		// and written to preferences.
		int iconValue = dbHelper.getNotificationIcon();
		if(iconValue == 0){
			notificationIconImg.setImageResource(R.drawable.bell);
			oldValue = R.drawable.bell;
			prefs.edit().putInt("NOTIFICATION_ICON",R.drawable.bell).commit();
		} else {
			oldValue = iconValue;
			notificationIconImg.setImageResource(iconValue);
		}
		
		
		// Built after notificationIconImg is found, because the dialog's handlers update that
		// image.
		createIconsDialog();
	}

	@Override
	public void onStop() {
		if (prefs != null) {
			// Records 9 under LAST_ACTIVITY every time this screen stops.
			prefs.edit().putInt(IConstants.LAST_ACTIVITY, 9).commit();
		}

		super.onStop();
	}

	private void createIconsDialog() {
		final Icons alarmIcon = new Icons();
		alarmIcon.setIconVal(R.drawable.alarm);
		final Icons bellIcon = new Icons();
		bellIcon.setIconVal(R.drawable.bell);
		final Icons clockIcon = new Icons();
		clockIcon.setIconVal(R.drawable.clock);
		// The order of this array is the order shown in the list, and the dialog's which value
		// indexes into it.
		final Icons[] icons = { alarmIcon, bellIcon, clockIcon };
		final ListAdapter adapter = new IconsAdapter(this, icons);
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setTitle("Choose an Alarm Notification Icon");
		// -1 means no row is preselected.
		builder.setSingleChoiceItems(adapter, -1,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						notificationIconImg
								.setImageResource(icons[which].iconVal);
						// The pick is written to preferences right away, before Save; the exit
						// paths that write oldValue back undo it.
						prefs.edit().putInt("NOTIFICATION_ICON", icons[which].iconVal).commit();
						dialog.dismiss();
					}
				}).setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		iconsDialog = builder.create();
	}

	private void handleShakeSensitivity(String value) {
		selectedSensitivityVal = value;
	}

	/**
	 * Holds the drawable id of one icon choice, 0 until set.
	 */
	static class Icons {
		private int iconVal = 0;

		public void setIconVal(int iconVal) {
			this.iconVal = iconVal;
		}

		public int getIconVal() {
			return iconVal;
		}
	}

	/**
	 * Renders each Icons entry with the notification row layout, keeping the row's ImageView in a
	 * tag holder so recycled rows skip the lookup.
	 */
	private class IconsAdapter extends ArrayAdapter {
		private LayoutInflater inflater;
		private static final int RESOURCE = R.layout.notification;

		public IconsAdapter(Context context, Icons[] objects) {
			super(context, RESOURCE, objects);
			inflater = LayoutInflater.from(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final Icons icon = (Icons) getItem(position);
			ViewHolder holder;
			// A new row is inflated only when no recycled view is given; the holder in its tag is
			// reused afterwards.
			if (convertView == null) {
				convertView = inflater.inflate(RESOURCE, null);
				holder = new ViewHolder();
				holder.imageView = (ImageView) convertView
						.findViewById(R.id.notificationIcon);
				convertView.setTag(holder);
				// Attached only when the row is first inflated: tapping the image stores that
				// icon, updates the preview and closes the icons dialog.
				holder.imageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						prefs.edit().putInt("NOTIFICATION_ICON", icon.getIconVal()).commit();
						notificationIconImg.setImageResource(icon.getIconVal());
						iconsDialog.dismiss();
					}
				});

			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Set on every bind, whether the row is new or recycled, so a reused row shows the
			// icon of its current position.
			holder.imageView.setImageResource(icon.getIconVal());

			return convertView;
		}

		private class ViewHolder {
			ImageView imageView;
		}
	}

	private void setBrightnessLevel(float brightness) {
		try {
			WindowManager.LayoutParams layout = this.getWindow()
					.getAttributes();
			// Window brightness is a fraction from 0 to 1.
			layout.screenBrightness = brightness;
			this.getWindow().setAttributes(layout);
			// Truncates to a whole percentage, for example 0.1 becomes 10; if the window call
			// throws, the previous percentage stays.
			selectedBrightnessVal = (int) (brightness * 100);
		} catch (Exception e) {

		}
	}

	private void updateGeneralSettings() {
		// Starts from the stored record, so fields not set here keep their saved values.
		AlarmGeneralSettingsData data = dbHelper.getGeneralSettings();
		data.setBackgroundTheme(backgroundText.getText().toString());

		if (tw4hourCheckbox.isChecked()) {
			data.setIs24hourFormat(1);
		} else {
			data.setIs24hourFormat(0);
		}

		// Replaced further down by setBrightnessLevel(selectedBrightnessVal), so the stored
		// brightness is the last percentage applied by the slider or the load.
		data.setBrightnessLevel(brightnessSeekbar.getKeyProgressIncrement());

		if (nightModeCheckbox.isChecked()) {
			data.setIsNightMode(1);
		} else {
			data.setIsNightMode(0);
		}

		data.setQuickNapAlarmSoundName(quickNapSoundName);
		data.setCountDownAlarmSoundName(countDownSoundName);

		if (doubletapCheckbox.isChecked()) {
			data.setIsDoubleTapFlashLignt(1);
		} else {
			data.setIsDoubleTapFlashLignt(0);
		}

		if (countDownSoundFromMusic) {
			data.setIsCountDownAlarmSoundFromMusic(1);
		} else {
			data.setIsCountDownAlarmSoundFromMusic(0);
		}

		if (quickNapSoundFromMusic) {
			data.setIsQuickNapAlarmSoundFromMusic(1);
		} else {
			data.setIsQuickNapAlarmSoundFromMusic(0);
		}

		data.setQuickNapAlarmSoundPath(soundPathQuickNap);
		data.setCountDownAlarmSoundPath(soundPathCountDown);
		data.setBrightnessLevel(selectedBrightnessVal);
		// Also published in a static field for other screens.
		IConstants.brightnessValue = selectedBrightnessVal;
		// Taken from the label, which only the sensitivity dialog's OK changes.
		data.setShakeSensitivity(shakeSensitivityVal.getText().toString());
		// Vacation mode is kept in this separate preferences file as well as in the record.
		SharedPreferences pref = getSharedPreferences("com.pref", MODE_PRIVATE);

		if (vacationModeChkBox.isChecked()) {
			data.setIsVacationModeOn(1);
			pref.edit().putBoolean("vacationmode", true).commit();
		} else {
			pref.edit().putBoolean("vacationmode", false).commit();
			data.setIsVacationModeOn(0);
		}

		dbHelper.updateGeneralSettingsData(data);
		// The 24-hour flag is also copied to the default preferences after the record is written.
		prefs.edit().putBoolean("IS24HOURFORMAT", tw4hourCheckbox.isChecked()).commit();
		
	}

	private void loadGeneralSettings() {
		AlarmGeneralSettingsData data = dbHelper.getGeneralSettings();
		backgroundText.setText(data.getBackgroundTheme());

		if (data.getIs24hourFormat() == 1) {
			tw4hourCheckbox.setChecked(true);
		} else {
			tw4hourCheckbox.setChecked(false);
		}

		// The key increment is set to the stored brightness level.
		brightnessSeekbar
				.setKeyProgressIncrement(data.getBrightnessLevel());
		String quickNap_alarmSound = data.getQuickNapAlarmSoundName();
		String countDown_alarmSound = data.getCountDownAlarmSoundName();
		// A 20-character name becomes its first 14 characters plus "..", 16 in all; a name of
		// exactly 15 characters is shown whole.
		if (quickNap_alarmSound.length() > 15) {
			quickNap_alarmSound = quickNap_alarmSound.substring(0, 14) + "..";
		}

		if (countDown_alarmSound.length() > 15) {
			countDown_alarmSound = countDown_alarmSound.substring(0, 14) + "..";
		}

		// The full, untruncated names and paths are kept for the picker and for Save.
		quickNapSoundName = data.getQuickNapAlarmSoundName();
		countDownSoundName = data.getCountDownAlarmSoundName();
		soundPathQuickNap = data.getQuickNapAlarmSoundPath();
		soundPathCountDown = data.getCountDownAlarmSoundPath();
		alarmSound_quicknapText.setText(quickNap_alarmSound);
		alarmSound_countdownText.setText(countDown_alarmSound);

		if (data.getIsNightMode() == 1) {
			nightModeCheckbox.setChecked(true);
		} else {
			nightModeCheckbox.setChecked(false);
		}

		if (data.getIsDoubleTapFlashLignt() == 1) {
			doubletapCheckbox.setChecked(true);
		} else {
			doubletapCheckbox.setChecked(false);
		}

		if (data.getIsCountDownAlarmSoundFromMusic() == 1) {
			countDownSoundFromMusic = true;
		} else {
			countDownSoundFromMusic = false;
		}

		if (data.getIsQuickNapAlarmSoundFromMusic() == 1) {
			quickNapSoundFromMusic = true;
		} else {
			quickNapSoundFromMusic = false;
		}

		if (data.getIsVacationModeOn() == 1) {
			vacationModeChkBox.setChecked(true);
		} else {
			vacationModeChkBox.setChecked(false);
		}

		shakeSensitivityVal.setText(data.getShakeSensitivity());
		// setProgress calls the listener only when the value changes, so the direct call below
		// applies the stored level either way; it passes the raw fraction, so a stored 0 is
		// applied as 0 rather than raised to 0.1.
		brightnessSeekbar.setProgress(data.getBrightnessLevel());
		setBrightnessLevel((data.getBrightnessLevel() / (float) 100));
	}

	@Override
	public void onClick(View v) {
		// Every click passes through the bar handler first; the bar images match none of the
		// branches below.
		handleHorizontalBarClickEvents(v);

		// A separate if, so this check runs alongside the chain below.
		if (v == tryOutRelative) {
			showMoreApps();
		}

		// Save stores the record and opens the startup screen; the icon already written to
		// preferences is kept.
		if (v == saveBtn) {
			updateGeneralSettings();
			Intent intent = new Intent(this,
					AlarmClockStartupActivity.class);
			startActivity(intent);
		} else if (v == cancelBtn) {
			// Cancel writes back the icon from when the views were set up; other edits are not
			// saved.
			prefs.edit().putInt("NOTIFICATION_ICON", oldValue).commit();
			Intent intent = new Intent(this,
					AlarmClockStartupActivity.class);
			startActivity(intent);
		}

		if (v == backgroundRelative) {
			Intent intent = new Intent(this,
					BackgroundSelectionScreen.class);
			// Passes the current theme label to the theme picker.
			intent.putExtra("selectedTheme", backgroundText.getText()
					.toString());
			startActivityForResult(intent,
					IConstants.THEMESELECTION_REQUESTCODE);
		} else if (v == tw4hourRelative) {
			// Tapping the row toggles the checkbox, just as tapping the box itself does.
			if (tw4hourCheckbox.isChecked()) {
				tw4hourCheckbox.setChecked(false);
			} else {
				tw4hourCheckbox.setChecked(true);
			}
		} else if (v == doubletapflashRelative) {
			if (this.doubletapCheckbox.isChecked()) {
				this.doubletapCheckbox.setChecked(false);
			} else {
				// Turning the feature on shows the flashlight instructions; turning it off shows
				// nothing.
				flashlightDialog.show();
				this.doubletapCheckbox.setChecked(true);
			}
		} else if (v == this.doubletapCheckbox) {
			if (this.doubletapCheckbox.isChecked()) {
				flashlightDialog.show();
			}

		} else if (v == alarmSound_quicknapRelative) {
			Intent intent = new Intent(this,
					AlarmSoundsScreen.class);
			intent.putExtra("soundFromMusic", quickNapSoundFromMusic);
			intent.putExtra("soundName", quickNapSoundName);
			intent.putExtra("soundPath", soundPathQuickNap);
			startActivityForResult(intent,
					IConstants.ALARMSOUND_QUICKNAP_REQUESTCODE);
		} else if (v == alarmsound_countdownRelative) {
			Intent intent = new Intent(this,
					AlarmSoundsScreen.class);
			intent.putExtra("soundFromMusic", countDownSoundFromMusic);
			intent.putExtra("soundName", countDownSoundName);
			intent.putExtra("soundPath", soundPathCountDown);
			startActivityForResult(intent,
					IConstants.ALARMSOUND_COUNTDOWN_REQUESTCODE);
		} else if (v == nightModeRelative) {
			if (nightModeCheckbox.isChecked()) {
				nightModeCheckbox.setChecked(false);
			} else {
				nightModeCheckbox.setChecked(true);
			}
		} else if (v == vacationModeRelative) {
			if (this.vacationModeChkBox.isChecked()) {
				this.vacationModeChkBox.setChecked(false);
			} else {
				// Turning vacation mode on asks for confirmation; that dialog's Cancel clears the
				// checkbox again.
				vacationModeDialog.show();
				this.vacationModeChkBox.setChecked(true);
			}
		} else if (v == this.vacationModeChkBox) {
			if (this.vacationModeChkBox.isChecked()) {
				vacationModeDialog.show();
			}

		} else if (v == shakeSensitivityRelative) {
			sensitivityDialog.show();
		} else if (v == notificationRelative) {
			iconsDialog.show();
		} else if (v == userguideRelative) {
			// Opens the copied manual; startActivity throws when no app handles PDF, and the catch
			// shows a message instead.
			try {
				Intent objIntent = new Intent(
						android.content.Intent.ACTION_VIEW);
				Uri manualUri = Uri
						.fromFile(new File(
								externalStorageDirectory
										+ "WelriFen_Free_backup"
										+ "/manual_1.pdf"));
				objIntent.setDataAndType(manualUri, "application/pdf");
				// Keeps the viewer out of the back stack once the user leaves it.
				objIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
				this.startActivity(objIntent);
			} catch (Exception e) {
				AlertDialog at = new AlertDialog.Builder(this)
						.create();
				at.setTitle("Pdf Application Missing");
				at.setMessage("Please install PDF viewer application to view user manual");
				at.show();
			}
		} else if (v == advanceSettingsRelative) {
			Intent intent = new Intent(this,
					AdvancedSettingsScreen.class);
			startActivity(intent);
		}else if (v == shareRelative) {
			// Only the MIME type is set before the chooser opens; a failure to start it is
			// ignored.
			try {
                Intent i = new Intent(android.content.Intent.ACTION_SEND);
                i.setType("text/plain");
                startActivity(Intent.createChooser(i, "Share with your friends!"));
			} catch (Exception e) {
				
			}
			
			
		}
	}

	/**
	 * Each of the first five strip images writes the remembered icon back, then opens its screen.
	 */
	private void handleHorizontalBarClickEvents(View v) {
		if (v == transp1) {
			prefs.edit().putInt("NOTIFICATION_ICON", oldValue).commit();
			Intent intent = new Intent(this,
					AlarmClockStartupActivity.class);
			startActivity(intent);
		} else if (v == transp2) {
			prefs.edit().putInt("NOTIFICATION_ICON", oldValue).commit();
			Intent intent = new Intent(this,
					AlarmListingPageScreen.class);
			startActivity(intent);
		} else if (v == transp3) {
			prefs.edit().putInt("NOTIFICATION_ICON", oldValue).commit();
			Intent intent = new Intent(this, QuickNapScreen.class);
			startActivity(intent);
		} else if (v == transp4) {
			prefs.edit().putInt("NOTIFICATION_ICON", oldValue).commit();
			Intent intent = new Intent(this,
					StopwatchNTimerWelcomeScreen.class);
			startActivity(intent);
		} else if (v == transp5) {
			prefs.edit().putInt("NOTIFICATION_ICON", oldValue).commit();
			Intent intent = new Intent(this, EggTimerScreen.class);
			startActivity(intent);
		}
		
	}

	/**
	 * Builds a title-less dialog of six app rows; each row closes the dialog first, then opens a
	 * store link, and a failure when no app handles the link is ignored.
	 */
	private void showTryAppsDialog() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.appsmenu, null);

		final Dialog appsDialog = new Dialog(
				this);
		// Window features must be requested before setContentView, so this line comes first.
		appsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		appsDialog.setContentView(layout);

		RelativeLayout alarmAppRelative = (RelativeLayout) layout
				.findViewById(R.id.firstAppRelative);
		RelativeLayout animatedAppRelative = (RelativeLayout) layout
				.findViewById(R.id.secondAppRelative);
		RelativeLayout clockAppRelative = (RelativeLayout) layout
				.findViewById(R.id.thirdAppRelative);
		RelativeLayout hornAppRelative = (RelativeLayout) layout
				.findViewById(R.id.fourthAppRelative);
		RelativeLayout flashlightAppRelative = (RelativeLayout) layout
				.findViewById(R.id.fifthAppRelative);
		RelativeLayout flashlightUltraAppRelative = (RelativeLayout) layout
				.findViewById(R.id.sixthAppRelative);

		alarmAppRelative.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				appsDialog.dismiss();

				try {
					Intent appIntent = new Intent(Intent.ACTION_VIEW,
							Uri.parse("samsungapps://ProductDetail/com.welrifen.paid"));
					startActivity(appIntent);
				} catch (Exception e) {
					

				}
			}
		});
		animatedAppRelative.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				appsDialog.dismiss();

				try {
					Intent appIntent = new Intent(Intent.ACTION_VIEW,
							Uri.parse("samsungapps://ProductDetail/com.animated.batterywidget"));
					startActivity(appIntent);
				} catch (Exception e) {
					

				}
			}
		});

		clockAppRelative.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				appsDialog.dismiss();

				try {
					Intent appIntent = new Intent(Intent.ACTION_VIEW,
							Uri.parse("samsungapps://ProductDetail/com.appsdev.analogclockwidgets"));
					startActivity(appIntent);
				} catch (Exception e) {
					
				}
			}
		});
		hornAppRelative.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				appsDialog.dismiss();

				try {
					Intent appIntent = new Intent(Intent.ACTION_VIEW,
							Uri.parse("samsungapps://ProductDetail/com.appsdev.airhorn"));
					startActivity(appIntent);
				} catch (Exception e) {
				}
			}
		});
		flashlightAppRelative.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				appsDialog.dismiss();

				try {
					Intent appIntent = new Intent(Intent.ACTION_VIEW,
							Uri.parse("samsungapps://ProductDetail/com.appsdev.flashlight"));
					startActivity(appIntent);
				} catch (Exception e) {
					
				}
			}
		});
		flashlightUltraAppRelative.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				appsDialog.dismiss();

				try {
					Intent appIntent = new Intent(Intent.ACTION_VIEW,
							Uri.parse("samsungapps://ProductDetail/com.appsdev.flashlight.adfree"));
					startActivity(appIntent);
				} catch (Exception e) {

				}
			}
		});
		appsDialog.show();
	}

	private void showMoreApps() {
		try {
			// Opens a store search; if no app handles the market scheme, the exception is ignored.
			Intent marketIntent = new Intent(Intent.ACTION_VIEW,
					Uri.parse("market://search?q=pub:\"Sample Publisher\""));
			startActivity(marketIntent);
		} catch (Exception e) {
			
		}
	}

	@Override
	public void getDisplayAdResponseFailed(String error) {

	}

	@Override
	public void inneractiveOnClickAd(InneractiveAdView ad) {

	}

	@Override
	public void inneractiveOnFailedToReceiveAd(InneractiveAdView ad) {

	}

	@Override
	public void inneractiveOnReceiveAd(InneractiveAdView ad) {
		// Only logs; the banner view already holds the ad.
		Log.i("InnerActive Ad","InnerActive Ad recieved");
	}

	@Override
	public void inneractiveOnReceiveDefaultAd(InneractiveAdView ad) {

	}

	@Override
	public void onAdRequestCompleted(IMAdView adView) {
		Log.i("InMobi Ad","InMobi Ad recieved");
	}

	@Override
	public void onAdRequestFailed(IMAdView adView, IMAdRequest.ErrorCode errorCode) {

	}

	@Override
	public void onDismissAdScreen(IMAdView adView) {

	}

	@Override
	public void onShowAdScreen(IMAdView adView) {

	}

	/**
	 * Lets the ad callback hand its work to mHandler, so the view is added on the UI thread.
	 */
	final Runnable mUpdateResults = new Runnable() {
		public void run() {
			updateTapJoyAds();
		}
	};

	@Override
	public void getDisplayAdResponse(View view) {
		// Stores the view and sets the flag before posting, so the runnable finds both when it
		// runs.
		tapjoyView = view;
		update_display_ad = true;
		mHandler.post(mUpdateResults);

	}

	private void updateTapJoyAds() {
		// The flag keeps each response from being added twice.
		if (update_display_ad) {
			// The container is cleared first, so the new banner replaces whatever was there.
			addBannerRelative.removeAllViews();
			Log.i("Tapjoy advertisement","Tapjoy advertisement received");
			addBannerRelative.addView(tapjoyView);
			update_display_ad = false;
		}
	} 
	
	/**
	 * Values 1 to 6 choose an ad network, 7 shows no banner, and any other value falls back to the
	 * first network.
	 */
	private void showRandomAdvertisement(){
		int randomAdConstant = RandomUtil.getRandomAdvertiseConstant();
		
		switch(randomAdConstant){
		case 1 : showAdmobAdvertisement(); break;
		case 2 : showInnerActiveAdvertisement(); break;
		case 3 : showMobgoldAdvertisements(); break;
		case 4 : showTapjoyAdvertisement(); break;
		case 5 : showInmobiAdvertisement(); break;
		case 6 : showMaAdvertisementAdvertisement(); break;
		case 7 : break;
		default : showAdmobAdvertisement();break;
		}		
	}
	
	private void showAdmobAdvertisement(){
		Log.i("Admob Chosen","Admob Chosen");
		adView = new AdView(this, AdSize.BANNER, getString(R.string.admobpublisherID));
		float scale = this.getResources().getDisplayMetrics().density;
		// Converts a 320x50 dp banner to pixels, rounding to nearest: at density 1.5, 320*1.5+0.5
		// = 480.5 gives 480 and 50*1.5+0.5 = 75.5 gives 75.
		int bannerWidth = (int) (320 * scale + 0.5f);		
		int bannerHeight = (int) (50 * scale + 0.5f);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(bannerWidth,bannerHeight);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL,RelativeLayout.TRUE);
		addBannerRelative.removeAllViews();
		addBannerRelative.addView(adView);
		adView.setLayoutParams(params);
		adView.loadAd(new AdRequest());
	}	
	
	private void showInnerActiveAdvertisement(){
		Log.i("Inneractive Chosen","Inneractive Chosen");
		 // The banner is created, sized to 320x50 dp like the others and added; its events come
		 // back to this activity through setListener.
		 iaAdView = InneractiveAdComponent.getAdView(this, getString(R.string.inneractiveAPPID), (byte) 0, 60, null);                        
		 float scale = this.getResources().getDisplayMetrics().density;
			int bannerWidth = (int) (320 * scale + 0.5f);		
			int bannerHeight = (int) (50 * scale + 0.5f);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(bannerWidth,bannerHeight);
			params.addRule(RelativeLayout.CENTER_HORIZONTAL,RelativeLayout.TRUE);
			iaAdView.setListener(this);
			addBannerRelative.removeAllViews();
			iaAdView.setLayoutParams(params);
			addBannerRelative.addView(iaAdView);
		
	}
	
	private void showMobgoldAdvertisements(){
		 Log.i("Mobgold Chosen","Mobgold chosen");
		 float scale = this.getResources().getDisplayMetrics().density;
			int bannerWidth = (int) (320 * scale + 0.5f);		
			int bannerHeight = (int) (50 * scale + 0.5f);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(bannerWidth,bannerHeight);
			params.addRule(RelativeLayout.CENTER_HORIZONTAL,RelativeLayout.TRUE);    
	    MobRequest mobRequest=new MobRequest(this);
	    mobRequest.setClickable(true);
	    mobRequest.setLayoutParams(params);
	    addBannerRelative.removeAllViews();
	    addBannerRelative.addView(mobRequest);
	}
	
	private void showTapjoyAdvertisement(){
		Log.i("Tapjoy Chosen","Tapjoy Chosen");
		// Connects first, then asks for a display ad; the banner view arrives later in
		// getDisplayAdResponse.
		TapjoyConnect.requestTapjoyConnect(getApplicationContext(), getString(R.string.tapjoyAPPID), getString(R.string.tapjoyAPPSECRET));
		TapjoyConnect.getTapjoyConnectInstance().getDisplayAd(this);
	}
	
	private void showInmobiAdvertisement(){
		Log.i("Inmobi Chosen","Inmobi Chosen");
		imAdView = new IMAdView(this, 15, getString(R.string.inmobiAPPID));
		
		float scale = this.getResources().getDisplayMetrics().density;
		int bannerWidth = (int) (320 * scale + 0.5f);		
		int bannerHeight = (int) (50 * scale + 0.5f);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(bannerWidth,bannerHeight);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL,RelativeLayout.TRUE); 		
		
		// The banner refreshes every 60 and its request comes back to this activity as listener;
		// UDID hashing is turned off for the request.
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
     * Only logs; this choice adds no banner.
     */
    private void showMaAdvertisementAdvertisement(){
    	Log.i("Maadvertisement Chosen","Maadvertisement Chosen");
	}

	public void onDestory() {
		super.onDestroy();
	}

	/**
	 * Empty; checkbox clicks are handled in onClick instead.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		
	
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back writes the remembered icon back and moves the task to the background, then the
		// default key handling still runs through super.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			prefs.edit().putInt("NOTIFICATION_ICON", oldValue).commit();
			this.moveTaskToBack(true);
		}
		
		return super.onKeyDown(keyCode, event);
		
	}

}
