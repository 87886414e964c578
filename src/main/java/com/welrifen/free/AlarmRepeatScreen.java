/*
 * Lets the user pick the weekdays an alarm repeats on and returns the choice to the calling
 * screen. Day numbers run from 1 for Sunday to 7 for Saturday. They arrive as a comma-separated
 * extra that pre-checks the boxes. Tapping a day row toggles its box, and Save returns the checked
 * days as a space-separated string. On the two exact display sizes it accepts, the screen swaps
 * between portrait and landscape layouts; on every other size it is locked to portrait. Each
 * relayout re-finds all views and picks a new random banner ad, so the checked days are read out
 * before the new layout and written back after it.
 */
package com.welrifen.free;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;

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

public class AlarmRepeatScreen extends Activity implements AdapterView.OnItemClickListener,
		View.OnClickListener, InneractiveAdEventsListener, IMAdListener,
		TapjoyDisplayAdNotifier {

	private RelativeLayout horizontalBarLayout, addBannerRelative;
	private ImageView transp1, transp2, transp3, transp4, transp5, transp6;
	/**
	 * Not read anywhere in this class; the day numbers used elsewhere are plain integers, not
	 * indexes into this array.
	 */
	private String[] days = { "Monday", "Tuesday", "Wednesday", "Thursday",
			"Friday", "Saturday", "Sunday" };
	/**
	 * Built by handleSelectedDays, right before the screen finishes or is laid out again.
	 */
	private String selectedDays = "";
	private SharedPreferences prefs;
	private Button saveBtn, cancelBtn;
	private CheckBox mondayChk, tuesdayChk, wedChk, thursChk, fridayChk,
			satChk, sundayChk;
	private RelativeLayout day1Relative, day2Relative, day3Relative,
			day4Relative, day5Relative, day6Relative, day7Relative;
	/**
	 * Day numbers as strings, first split on commas from the intent, later split on spaces from
	 * captured boxes; checkSelectedDays skips entries that do not parse.
	 */
	private String[] selectedDaysFromSettings;
	/**
	 * Created when the activity is constructed, so it posts to the activity's main thread; the
	 * Tapjoy callback uses it to add its banner there.
	 */
	final Handler mHandler = new Handler();
	/**
	 * Gates checkSelectedDays: boxes are pre-checked only when this is true.
	 */
	private boolean isRepeat = false;

	// AdView
	private IMAdView imAdView;
	private AdView adView = null;
	private InneractiveAdView iaAdView;
	private InneractiveAdView iaFSAdView;
	private View tapjoyView;
	/**
	 * Set by the Tapjoy response and cleared once its view is added, so a posted run adds the view
	 * only once per response.
	 */
	private boolean update_display_ad;
	private DBHelper dbHelper = null;
	private AlarmGeneralSettingsData settings = null;
	private int currentOrientation = 0;
	private View landscapeView;
	private int width = 0;
	private int marginVal = 0;
	/**
	 * True only for an exact 600x1024 or 800x1280 pixel display; only then are landscape layouts
	 * and margins used.
	 */
	private boolean isEligible = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.alarmrepeatpage);
		prefs = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		dbHelper = new DBHelper(this);
		settings = dbHelper.getGeneralSettings();
		// The repeat flag is read only when the day list is present, so a caller that sends the
		// flag alone gets no pre-checked boxes.
		if (getIntent().getExtras() != null) {
			if (getIntent().getExtras().getString("selectedDaysFromSettings") != null) {
				selectedDaysFromSettings = getIntent().getExtras()
						.getString("selectedDaysFromSettings").split(",");
				isRepeat = getIntent().getExtras().getBoolean(
						IConstants.IS_REPEATING, false);
			}
		}
		try {
			DisplayMetrics metrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metrics);
			width = metrics.widthPixels;
			int height = metrics.heightPixels;

			// Exact matches only: a display that reports 1024x600 because it starts in landscape
			// does not qualify, and the screen stays portrait-locked.
			if (width == 600 && height == 1024) {
				isEligible = true;
			} else if (width == 800 && height == 1280) {
				isEligible = true;
			}
		} catch (Exception e) {
		}
		// Reuses the configuration path for the first layout. Null tells it there are no boxes yet
		// to capture, since the checkbox fields are still unset before initializeElements runs.
		onConfigurationChanged(null);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Must run before handleConfiguration calls setContentView, which replaces the checkbox
		// objects and loses their state. Example: Monday and Sunday checked gives " 2 1", split
		// into "", "2" and "1".
		if (newConfig != null) {
			// The boxes as the user left them become the days checked again below
			handleSelectedDays();
			selectedDaysFromSettings = selectedDays.split(" ");
			// handleSelectedDays appends, so without this reset the next capture or Save would
			// repeat the old numbers.
			selectedDays = "";
			// Forces checkSelectedDays to apply the captured list even when the intent carried no
			// repeat flag.
			isRepeat = true;
		}
		if (isEligible) {
			// The margin depends only on width here, because isEligible already fixed the width to
			// 600 or 800.
			if (width == 600) {
				marginVal = 260;
			} else if (width == 800) {
				marginVal = 300;
			}
			handleConfiguration(newConfig);
		} else {
			// Non-qualifying screens never swap layouts and keep the layout set in onCreate.
			currentOrientation = Configuration.ORIENTATION_PORTRAIT;
			setRequestedOrientation(OrientationsUtil.getPortraitOrientation());
		}
		// Runs after any setContentView so every findViewById below resolves against the layout
		// now showing.
		initializeElements();
	}

	@Override
	public void onStop() {
		if (prefs != null) {
			// Remember this screen as the last activity
			prefs.edit().putInt(IConstants.LAST_ACTIVITY, 4).commit();
		}
		super.onStop();
	}

	// Handling configuration changes
	private void handleConfiguration(Configuration newConfig) {
		// Used as is only on the first layout. On a real change, newConfig decides, and anything
		// other than portrait loads the landscape layout.
		currentOrientation = this.getResources().getConfiguration().orientation;
		// If the orientation is being set for the first time
		if (newConfig == null) {
			if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
				currentOrientation = Configuration.ORIENTATION_LANDSCAPE;
				setContentView(R.layout.alarmrepeatpage_landscape);
			} else {
				currentOrientation = Configuration.ORIENTATION_PORTRAIT;
				setContentView(R.layout.alarmrepeatpage);
			}
		} else {
			// If the orientation is changing from the default one
			if (Configuration.ORIENTATION_PORTRAIT == newConfig.orientation) {
				currentOrientation = Configuration.ORIENTATION_PORTRAIT;
				setContentView(R.layout.alarmrepeatpage);
			} else {
				currentOrientation = Configuration.ORIENTATION_LANDSCAPE;
				setContentView(R.layout.alarmrepeatpage_landscape);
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

	private void initializeElements() {
		// Must be found before showRandomAdvertisement, which clears this container and adds the
		// chosen banner into it.
		addBannerRelative = (RelativeLayout) findViewById(R.id.addbanner);
		showRandomAdvertisement();
		horizontalBarLayout = (RelativeLayout) findViewById(R.id.relativebar);
		transp1 = ((ImageView) findViewById(R.id.transp1));
		transp2 = ((ImageView) findViewById(R.id.transp2));
		transp3 = ((ImageView) findViewById(R.id.transp3));
		transp4 = ((ImageView) findViewById(R.id.transp4));
		transp5 = ((ImageView) findViewById(R.id.transp5));
		transp6 = ((ImageView) findViewById(R.id.transp6));

		if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE
				&& isEligible) {
			// Landscape on a non-qualifying screen cannot occur here, because those screens are
			// locked to portrait.
			horizontalBarLayout.setBackgroundResource(R.drawable.hbar2_landscape);
		} else {
			horizontalBarLayout.setBackgroundResource(R.drawable.hbar2);
		}

		transp1.setOnClickListener(this);
		transp2.setOnClickListener(this);
		transp3.setOnClickListener(this);
		transp4.setOnClickListener(this);
		transp5.setOnClickListener(this);
		transp6.setOnClickListener(this);

		saveBtn = (Button) findViewById(R.id.saveBtn);
		cancelBtn = (Button) findViewById(R.id.cancelBtn);
		saveBtn.setOnClickListener(this);
		cancelBtn.setOnClickListener(this);

		mondayChk = (CheckBox) findViewById(R.id.mondayChkBox);
		tuesdayChk = (CheckBox) findViewById(R.id.tuesdayChkBox);
		wedChk = (CheckBox) findViewById(R.id.wednesdayChkBox);
		thursChk = (CheckBox) findViewById(R.id.thursdayChkBox);
		fridayChk = (CheckBox) findViewById(R.id.fridayChkBox);
		satChk = (CheckBox) findViewById(R.id.saturdayChkBox);
		sundayChk = (CheckBox) findViewById(R.id.sundayChkBox);

		day1Relative = (RelativeLayout) findViewById(R.id.day1Relative);
		day2Relative = (RelativeLayout) findViewById(R.id.day2Relative);
		day3Relative = (RelativeLayout) findViewById(R.id.day3Relative);
		day4Relative = (RelativeLayout) findViewById(R.id.day4Relative);
		day5Relative = (RelativeLayout) findViewById(R.id.day5Relative);
		day6Relative = (RelativeLayout) findViewById(R.id.day6Relative);
		day7Relative = (RelativeLayout) findViewById(R.id.day7Relative);

		day1Relative.setOnClickListener(this);
		day2Relative.setOnClickListener(this);
		day3Relative.setOnClickListener(this);
		day4Relative.setOnClickListener(this);
		day5Relative.setOnClickListener(this);
		day6Relative.setOnClickListener(this);
		day7Relative.setOnClickListener(this);

		// Runs after the boxes are found so it checks the ones in the layout now shown.
		checkSelectedDays();
		// Set the brightness level
		this.setBrightnessLevel(settings.getBrightnessLevel() / 100.0F);
	}

	// Set display brightness
	private void setBrightnessLevel(float level) {
		try {
			// Change the screen brightness
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			lp.screenBrightness = level;
			getWindow().setAttributes(lp);
		} catch (Exception e) {

		}
	}

	private void checkSelectedDays() {
		// Boxes are pre-checked when the caller passed the day list and set the repeat flag, and
		// after a configuration change from the boxes as they were. isRepeat is read from the
		// intent only when the list extra is present.
		if (selectedDaysFromSettings != null && isRepeat) {
			for (int i = 0; i < selectedDaysFromSettings.length; i++) {
				String val = selectedDaysFromSettings[i];
				// An empty entry, such as the leading "" left by the space split, still enters
				// here and is then skipped by the parse fallback.
				if (!val.trim().equals("") || !val.trim().contains(",")) {
					// 10 is outside 1–7, so an entry that fails to parse leaves every box
					// unchanged.
					int selectedVal = 10;
					try {
						// Boxes are only ever checked here, never unchecked; this relies on fresh
						// views from the newly set layout.
						selectedVal = Integer.parseInt(val);
					} catch (Exception e) {
					}
					if (selectedVal == 2) {
						mondayChk.setChecked(true);
					} else if (selectedVal == 3) {
						tuesdayChk.setChecked(true);
					} else if (selectedVal == 4) {
						wedChk.setChecked(true);
					} else if (selectedVal == 5) {
						thursChk.setChecked(true);
					} else if (selectedVal == 6) {
						fridayChk.setChecked(true);
					} else if (selectedVal == 7) {
						satChk.setChecked(true);
					} else if (selectedVal == 1) {
						sundayChk.setChecked(true);
					}
				}
			}
		}

	}

	@Override
	public void onItemClick(AdapterView<?> list, View view,
			int position, long id) {
	}

	/**
	 * Appends in Monday-to-Saturday order, then Sunday, each with a leading space; Monday and
	 * Friday give " 2 6". The field is not cleared here, so callers reset it between uses.
	 */
	private void handleSelectedDays() {
		if (mondayChk.isChecked())
			selectedDays += " " + 2;
		if (tuesdayChk.isChecked())
			selectedDays += " " + 3;
		if (wedChk.isChecked())
			selectedDays += " " + 4;
		if (thursChk.isChecked())
			selectedDays += " " + 5;
		if (fridayChk.isChecked())
			selectedDays += " " + 6;
		if (satChk.isChecked())
			selectedDays += " " + 7;
		if (sundayChk.isChecked())
			selectedDays += " " + 1;
	}

	@Override
	public void onClick(View view) {
		// Every click goes through both helpers and then the Save and Cancel checks. Each compares
		// the view to its own fields, so at most one branch reacts.
		handleDaysClickRelative(view);

		handleHorizontalBarClickEvents(view);
		if (view == saveBtn) {
			// Send back the selection
			handleSelectedDays();
			Intent intent = new Intent();
			// The returned list is space-separated with a leading space, not comma-separated like
			// the incoming extra.
			intent.putExtra("selectedDays", selectedDays);
			if (selectedDays.trim() != "")
				setResult(IConstants.REPEATACTIVITY_YESCODE, intent);
			else
				setResult(IConstants.REPEATACTIVITY_NOCODE, intent);
			// Cancel below calls finish without setResult, so the caller gets the Activity default
			// result and no extra.
			finish();
		} else if (view == cancelBtn) {
			// Cancel
			finish();
		}
	}

	private void handleDaysClickRelative(View view) {
		// Each row toggles its own box, so a tap anywhere on the row flips the day; Monday's row
		// maps to day number 2 in handleSelectedDays.
		if (view == this.day1Relative) {// Monday
			if (mondayChk.isChecked())
				mondayChk.setChecked(false);
			else
				mondayChk.setChecked(true);
		} else if (view == this.day2Relative) {// Tuesday
			if (tuesdayChk.isChecked())
				tuesdayChk.setChecked(false);
			else
				tuesdayChk.setChecked(true);
		} else if (view == this.day3Relative) {// Wednesday
			if (wedChk.isChecked())
				wedChk.setChecked(false);
			else
				wedChk.setChecked(true);
		} else if (view == this.day4Relative) {// Thursday
			if (thursChk.isChecked())
				thursChk.setChecked(false);
			else
				thursChk.setChecked(true);
		} else if (view == this.day5Relative) {// Friday
			if (fridayChk.isChecked())
				fridayChk.setChecked(false);
			else
				fridayChk.setChecked(true);
		} else if (view == this.day6Relative) {// Saturday
			if (satChk.isChecked())
				satChk.setChecked(false);
			else
				satChk.setChecked(true);
		} else if (view == this.day7Relative) {// Sunday
			if (sundayChk.isChecked())
				sundayChk.setChecked(false);
			else
				sundayChk.setChecked(true);
		}
	}

	// Horizontal bar clicks (Change straight into all activities)
	private void handleHorizontalBarClickEvents(View view) {
		if (view == transp1) {
			// Startup screen
			Intent intent = new Intent(this, AlarmClockStartupActivity.class);
			startActivity(intent);
		} else if (view == transp2) {
			// Alarm setting tab
			Intent intent = new Intent(this, AlarmSettingScreen.class);
			startActivity(intent);
		} else if (view == transp3) {
			// Quick Nap tab
			Intent intent = new Intent(this, QuickNapScreen.class);
			startActivity(intent);
		} else if (view == transp4) {
			// Stopwatch and Timer
			Intent intent = new Intent(this, StopwatchNTimerWelcomeScreen.class);
			startActivity(intent);
		} else if (view == transp5) {
			// Egg timer
			Intent intent = new Intent(this, EggTimerScreen.class);
			startActivity(intent);
		} else if (view == transp6) {
			// General settings tab
			Intent intent = new Intent(this, GeneralSettingsScreen.class);
			startActivity(intent);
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
		Log.i("InnerActive Ad", "InnerActive Ad recieved");
	}

	@Override
	public void inneractiveOnReceiveDefaultAd(InneractiveAdView ad) {

	}

	@Override
	public void onAdRequestCompleted(IMAdView adView) {
		Log.i("InMobi Ad", "InMobi Ad recieved");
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

	// TapJoy Delegates Used for loading an advertisement
	@Override
	public void getDisplayAdResponse(View view) {
		// Keeps the view and posts the add to the main thread through mHandler instead of touching
		// the layout in the callback.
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
			// Clears any earlier banner first so the container holds only this ad view.
			addBannerRelative.removeAllViews();
			Log.i("Tapjoy advertisement", "Tapjoy advertisement received");
			addBannerRelative.addView(tapjoyView);
			update_display_ad = false;
		}
	}

	/* This method is used to show the random advertisement */
	private void showRandomAdvertisement() {
		// 7 shows nothing, 1 to 6 pick an ad SDK, and any other value falls back to AdMob.
		int randomAdvertiseConstant = RandomUtil.getRandomAdvertiseConstant();
		switch (randomAdvertiseConstant) {
		case 7:
			// Do nothing
			break;
		case 1:
			// Admob Ad
			showAdmobAdvertisement();
			break;
		case 2:
			// InnerActive
			showInnerActiveAdvertisement();
			break;
		case 3:
			// MobGold
			showMobgoldAdvertisements();
			break;
		case 4:
			// Tapjoy
			showTapjoyAdvertisement();
			break;
		case 5:
			// InMobi advertisement
			showInmobiAdvertisement();
			break;
		case 6:
			// Mobile App Advertisement
			showMaAdvertisementAdvertisement();
			break;
		default:
			// Admob Ad
			showAdmobAdvertisement();
			break;
		}
	}

	/* This method is used to show the admob advertisement */
	private void showAdmobAdvertisement() {
		Log.i("Admob Chosen", "Admob Chosen");
		// Create the adView
		adView = new AdView(this, AdSize.BANNER,
				getString(R.string.admobpublisherID));
		// Turns the 320x50 dp banner size into pixels, rounding to nearest; at density 1.5,
		// 320*1.5+0.5 = 480.5 gives 480 and 50*1.5+0.5 = 75.5 gives 75.
		float scale = this.getResources().getDisplayMetrics().density;
		int width = (int) ((320 * scale) + 0.5f);
		int height = (int) ((50 * scale) + 0.5f);
		// Locate the ad to the center
		RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(
				width, height);
		relativeParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		// Clears the container before adding, so a relayout or repeated pick never stacks banners.
		addBannerRelative.removeAllViews();
		addBannerRelative.addView(adView);
		adView.setLayoutParams(relativeParams);
		// Request the advertisment
		adView.loadAd(new AdRequest());
	}

	/* This method is used to show inneractive advertisement */
	private void showInnerActiveAdvertisement() {
		Log.i("Inneractive Chosen", "Inneractive Chosen");
		iaAdView = InneractiveAdComponent.getAdView(this,
				getString(R.string.inneractiveAPPID), (byte) 0, 60,
				null/* keywords */);
		float scale = this.getResources().getDisplayMetrics().density;
		int width = (int) ((320 * scale) + 0.5f);
		int height = (int) ((50 * scale) + 0.5f);
		RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(
				width, height);
		relativeParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		// Registers this activity for the Inneractive callbacks above, which only log or do
		// nothing.
		iaAdView.setListener(this);
		addBannerRelative.removeAllViews();
		iaAdView.setLayoutParams(relativeParams);
		addBannerRelative.addView(iaAdView);
	}

	/* This method is used to show the mobgold advertisement */
	private void showMobgoldAdvertisements() {
		Log.i("Mobgold Chosen", "Mobgold chosen");
		float scale = this.getResources().getDisplayMetrics().density;
		int width = (int) ((320 * scale) + 0.5f);
		int height = (int) ((50 * scale) + 0.5f);
		RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(
				width, height);
		relativeParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		MobRequest mobRequest = new MobRequest(this);
		mobRequest.setClickable(true);
		mobRequest.setLayoutParams(relativeParams);
		addBannerRelative.removeAllViews();
		addBannerRelative.addView(mobRequest);
	}

	/* This method is used to show the tapjoy advertisement */
	private void showTapjoyAdvertisement() {
		Log.i("Tapjoy Chosen", "Tapjoy Chosen");

		// Connects first so the instance fetched next exists. The ad arrives later through
		// getDisplayAdResponse, and until then the container keeps whatever it held.
		TapjoyConnect.requestTapjoyConnect(getApplicationContext(),
				getString(R.string.tapjoyAPPID),
				getString(R.string.tapjoyAPPSECRET));
		// Request the add info
		TapjoyConnect.getTapjoyConnectInstance().getDisplayAd(this);
	}

	/* This method is used to show the inmobi advertisement */
	private void showInmobiAdvertisement() {
		Log.i("Inmobi Chosen", "Inmobi Chosen");
		// 15: 320x50 ad unit
		imAdView = new IMAdView(this, 15,
				getString(R.string.inmobiAPPID));
		float scale = this.getResources().getDisplayMetrics().density;
		int width = (int) ((320 * scale) + 0.5f);
		int height = (int) ((50 * scale) + 0.5f);
		RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(
				width, height);
		relativeParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		imAdView.setRefreshInterval(60);
		imAdView.setLayoutParams(relativeParams);
		IMAdRequest adRequest = new IMAdRequest();
		adRequest.setTestMode(true);
		// Sends request results to onAdRequestCompleted and onAdRequestFailed above.
		imAdView.setIMAdListener(this);
		adRequest.setUDIDHashingAllowed(false);
		// The banner receives its request through setIMAdRequest and is then added; this method
		// makes no explicit load call.
		imAdView.setIMAdRequest(adRequest);
		addBannerRelative.removeAllViews();
		addBannerRelative.addView(imAdView);
	}

	/*
	 * This method is used to show the mobile app advertisement
	 */
	private void showMaAdvertisementAdvertisement() {
		Log.i("Maadvertisement Chosen", "Maadvertisement Chosen");
	}

	public void onDestory() {
		super.onDestroy();
	}
}
