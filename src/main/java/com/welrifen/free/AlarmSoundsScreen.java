/*
 * Lets the user pick an alarm tone, either one of the bundled raw sounds or a track from the
 * device's media store, plays a preview of each pick, and returns the choice to the calling
 * activity through setResult. onCreate loads the general settings, decides by exact screen size
 * whether a landscape layout is allowed, then calls onConfigurationChanged(null), which chooses
 * the layout and runs initializeElements to bind every view, listener, the preview MediaPlayer,
 * the song dialog and a randomly chosen banner ad. Intent extras then feed setCheckBoxes, which
 * re-checks the tone passed in. All clicks enter onClick, which hands each view to several
 * handlers that each ignore views they do not own. onCheckedChanged keeps at most one tone box
 * checked and records soundName, and Save packs soundName, alarmFromMusic and soundPath into the
 * result intent.
 */
package com.welrifen.free;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welrifen.free.pojo.AlarmGeneralSettingsData;
import com.welrifen.free.util.DBHelper;
import com.welrifen.free.util.DeviceInfoGetterUtil;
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

/**
 * The activity is its own click, checked-change and ad-SDK listener, so every listener registered
 * in initializeElements and the ad setup methods calls back into this instance.
 */
public class AlarmSoundsScreen extends Activity implements AdapterView.OnItemClickListener,
		View.OnClickListener, CompoundButton.OnCheckedChangeListener, IMAdListener,InneractiveAdEventsListener,TapjoyDisplayAdNotifier {
	// UI Fields
	private ImageView transp1, transp2, transp3, transp4, transp5, transp6;
	/**
	 * Background switches to the landscape drawable only when the screen is landscape and
	 * isEligible is set; otherwise it uses the portrait bar.
	 */
	private RelativeLayout horizontalBarLayout;
	/**
	 * Preview images; handleSoundImageClicks maps soundImg1 to soundImg19 to the same raw
	 * resources that handleCheckBoxClickEvents maps the tone checkboxes to.
	 */
	private ImageView soundImg1, soundImg2, soundImg3, soundImg4, soundImg5,
			soundImg6, soundImg7, soundImg8, soundImg9, soundImg10,
			soundImg11, soundImg12, soundImg13, soundImg14, soundImg15,
			soundImg16, soundImg17, soundImg18, soundImg19;
	/**
	 * Save returns the current choice and Cancel returns an intent with no extras; both use the
	 * same result code.
	 */
	private Button saveBtn, cancelBtn;
	/**
	 * Holds whatever identifies the chosen device track: the "soundPath" extra, the picker's
	 * content URI as a string, or a file path from the song dialog. Save sends it back as
	 * "soundPath" whether or not the my-music box is checked.
	 */
	private String selectedMusicURI = null;
	/**
	 * selectedMusicText shows the device track name, and on Save its text becomes soundName when
	 * myMusicCheckbox is checked.
	 */
	private TextView selectedMusicText = null, mymusicTitleText;
	/**
	 * Checking this box clears every bundled tone box through unCheckAll, and tapping it opens the
	 * audio picker only when the tap leaves it checked.
	 */
	private CheckBox myMusicCheckbox = null;

	/**
	 * Set by onCheckedChanged to the display string of the last bundled tone checked; it stays
	 * null if no bundled box is ever checked and the my-music box is not checked at Save.
	 */
	private String soundName = null;
	/**
	 * Tapping a row toggles its checkbox through handleRelativeLayoutClicks; the my-music row
	 * instead opens the audio picker.
	 */
	private RelativeLayout myMusicRelative,arabianRelative,boomTownRelative,electricRelative,
	ivoryRelative,melodyRelative,slapRelative,sunriseRelative,synthmaniaRelative,
	tranRelative,whoRelative,baverlyRelative,beeperTownRelative,dingALingRelative,
	funkoutRelative,onJazzRelative,socksOffRelative,salsaDipRelative,traditionalClockRelative,
	cuckooRelative;
	/**
	 * The bundled tone boxes; onCheckedChanged and uncheckBoxes leave at most one of them checked.
	 */
	private CheckBox baverlyMountainsChk,beeperTownChk,dingALingChk,funkoutChk,onJazzChk,socksOffChk,salsaDipChk,traditionalChk,
	cuckooChk,arabianChk,boomTownChk,electricChk,ivoryChk,melodyChk,slapChk,sunriseChk,
	synthmaniaChk,tranChk,whoChk;
	
	// Manual Fields
	private String musicName = "";
	/**
	 * Read from the "soundFromMusic" extra; setCheckBoxes uses it to decide whether musicName is a
	 * device track title or the name of a bundled tone.
	 */
	private boolean soundFromMusic = false;
	
	private String selectedVal = "";
	/**
	 * One preview player shared by the image, checkbox and dialog previews; each preview resets it
	 * first, initializeElements replaces it, and onDestroy releases it.
	 */
	private MediaPlayer mediaPlayer = null;
	/**
	 * Built as a field, so it is created while the activity is constructed on the main thread;
	 * mUpdateResults is posted to it so ad views are added on that thread.
	 */
	final Handler mHandler = new Handler();
	private DBHelper dbHelper = null;
	/**
	 * Read in initializeElements for the brightness level, so it must be loaded before
	 * onConfigurationChanged first runs.
	 */
	private AlarmGeneralSettingsData settings = null;
	/**
	 * Only used in onStop to record this screen under LAST_ACTIVITY.
	 */
	private SharedPreferences prefs;
	/**
	 * songsList and songsIds are parallel arrays filled by getAllSongs: index i holds a title and
	 * the media _ID of the same row, and the dialog's item index selects into songsIds.
	 */
	private String[] songsList = null;
	private String[] songsIds = null;
	/**
	 * Built in initializeElements and shown only when launching the audio picker throws.
	 */
	private AlertDialog soundTypeDialog = null;
	private Uri selectedURI = null;
	/**
	 * Set by getAllSongs when the external media store has no rows; the dialog then builds URIs
	 * against the internal store instead.
	 */
	private boolean isInternal = false;
	private String message = "";
	/**
	 * The orientation handleConfiguration last chose; initializeElements reads it to pick the bar
	 * background.
	 */
	private int currentOrientation=0;
	/**
	 * Screen width in pixels captured in onCreate; it decides marginVal.
	 */
	private int width=0;
	/**
	 * 260 for a 600-pixel-wide screen and 300 for an 800-pixel-wide one, set each time
	 * onConfigurationChanged runs on an eligible screen.
	 */
	private int marginVal=0;
	/**
	 * True only when onCreate saw exactly 600x1024 or 800x1280 pixels; every other screen is
	 * locked to portrait.
	 */
	private boolean isEligible=false;
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The portrait layout is set first; handleConfiguration may replace it with the landscape
		// one on an eligible screen.
		setContentView(R.layout.alarmsoundpage);
		dbHelper = new DBHelper(this);
		// Must come before onConfigurationChanged(null), because initializeElements calls
		// settings.getBrightnessLevel().
		settings = dbHelper.getGeneralSettings();
		this.prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		
		// Only the 600x1024 and 800x1280 displays may use the landscape layout
		try{
			DisplayMetrics displaymetrics = new DisplayMetrics();
			// widthPixels and heightPixels follow the current orientation, so a device started in
			// landscape reports 1024x600 or 1280x800, matches neither pair and stays portrait-only
			// for this instance.
			getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
			width = displaymetrics.widthPixels;
			int height = displaymetrics.heightPixels;
			if(width==600 && height==1024){
				isEligible=true;
			}
			else if(width==800 && height==1280){
				isEligible=true;
			}
			
			
		}catch(Exception e){
			//do nothing..
		}
		
		
		// Called with null to run the first layout choice and view binding; a null config makes
		// handleConfiguration read the orientation from the current resources.
		onConfigurationChanged(null);

		// Without extras, musicName stays "" and soundFromMusic false, so setCheckBoxes leaves
		// every tone box unchecked.
		if (this.getIntent().getExtras() != null) {

			soundFromMusic = this.getIntent().getExtras()
					.getBoolean("soundFromMusic", false);
			// A missing name becomes "" so the equalsIgnoreCase calls in setCheckBoxes cannot
			// throw.
			musicName = this.getIntent().getExtras().getString("soundName");
			if (musicName == null) {
				musicName = "";
			}
			// selectedMusicURI is only overwritten when the caller passed a path, so it otherwise
			// keeps its null default.
			if (this.getIntent().getExtras().getString("soundPath")!=null) {
				selectedMusicURI = this.getIntent().getExtras()
						.getString("soundPath");
			}

		}
		// Must follow initializeElements, since checking a box here fires onCheckedChanged, which
		// also sets soundName to the pre-selected tone.
		setCheckBoxes();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// On eligible screens the margin and layout follow the orientation; elsewhere the activity
		// forces portrait and keeps the layout set in onCreate.
		if(isEligible){
			if(width==600){
				marginVal=260;
			}
			else if(width==800){
				marginVal=300;
			}
			handleConfiguration(newConfig);
		}
		else{
			currentOrientation=Configuration.ORIENTATION_PORTRAIT;
			setRequestedOrientation(OrientationsUtil.getPortraitOrientation());
		}
		// Runs on every call because setContentView in handleConfiguration replaces all views, so
		// fields and listeners must be rebound to the new ones.
		initializeElements();

	}
	private void handleConfiguration(Configuration newConfig){
		// For a null config the current resource orientation decides, and anything other than
		// landscape gets the portrait layout.
		currentOrientation = getResources().getConfiguration().orientation;
		if (newConfig == null) {
			if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
				currentOrientation = Configuration.ORIENTATION_LANDSCAPE;
				setContentView(R.layout.alarmsoundpage_landscape);
			}else{
				currentOrientation = Configuration.ORIENTATION_PORTRAIT;
				setContentView(R.layout.alarmsoundpage);
			}
		} else {
			// For a real config only portrait gets the portrait layout; any other value, such as
			// an undefined orientation, gets the landscape layout.
			if (Configuration.ORIENTATION_PORTRAIT == newConfig.orientation) {
				currentOrientation = Configuration.ORIENTATION_PORTRAIT;
				setContentView(R.layout.alarmsoundpage);
			} else {
				currentOrientation = Configuration.ORIENTATION_LANDSCAPE;
				setContentView(R.layout.alarmsoundpage_landscape);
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
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Neither requestCode nor resultCode is checked, so any returned intent carrying a data
		// URI is taken as the chosen track.
		if (data != null) {
			Uri selectedUri = data.getData();
			try {
				if (selectedUri != null) {
					selectedMusicURI = data.getData().toString();
					// This local shadows the musicName field, so the name read here only reaches
					// the text view and the field keeps the value from the intent.
					String musicName = getSongName(selectedMusicURI);
					if (musicName != null && musicName.contains("-")) {
						// Keeps only the text before the first dash, capped at 16 characters:
						// "Morning Songbird Remix - Band" becomes "Morning Songbird Remix " (23
						// chars), then "Morning Songbird.."
						musicName = musicName.split("-")[0];
						
						if(musicName.length()>16){
							musicName = musicName.substring(0, 16)+"..";	
						}
					}
					else if(musicName !=null && musicName.length()>25){
						// A name without a dash is capped at 25 characters plus "..", so a
						// 30-character title shows as its first 25 characters and two dots.
						musicName = musicName.substring(0, 25)+"..";
					}

					// Checking the box fires onCheckedChanged, which clears every bundled tone box
					// so the device track becomes the only selection.
					myMusicCheckbox.setChecked(true);
					selectedMusicText.setText(musicName);

				}
			} catch (Exception e) {

			}
		}

	}

	/**
	 * Returns the file path stored in the media row for contentUri; a null cursor, an empty result
	 * or a missing column throws inside the try, and the method returns "".
	 */
	public String getRealPathFromURI(Uri contentUri) {
		String path = "";
		try {
			String[] proj = { MediaStore.Audio.Media.DATA };
			Cursor cursor = getContentResolver().query(contentUri, proj, null,
					null, null);
			int column_index = cursor
					.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA);
			cursor.moveToFirst();
			path = cursor.getString(column_index);
			cursor.close();
		} catch (Exception e) {
		}
		return path;
	}

	/**
	 * Same lookup as getRealPathFromURI but for the track title; on any failure it returns "".
	 */
	public String getSongNameFromURI(Uri contentUri) {
		String title = "";
		try {

			String[] proj = { MediaStore.Audio.Media.TITLE };
			Cursor cursor = getContentResolver().query(contentUri, proj, null,
					null, null);
			int column_index = cursor
					.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE);
			cursor.moveToFirst();
			title = cursor.getString(column_index);
			cursor.close();
		} catch (Exception e) {
		}
		return title;
	}

	private void initializeElements() {
		// The banner container must be bound before showRandomAdvertisement, since every ad method
		// adds its view to it.
		this.addBannerRelative=(RelativeLayout)findViewById(R.id.addbanner);
		showRandomAdvertisement();
		this.horizontalBarLayout = (RelativeLayout) this
				.findViewById(R.id.relativebar);
		this.myMusicCheckbox = (CheckBox) this
				.findViewById(R.id.myMusicCheckbox);
		this.selectedMusicText = (TextView) this
				.findViewById(R.id.selectedMusic);
		this.myMusicRelative = (RelativeLayout) this
				.findViewById(R.id.myMusicRelative);
		transp1 = (ImageView) findViewById(R.id.transp1);
		transp2 = (ImageView) findViewById(R.id.transp2);
		transp3 = (ImageView) findViewById(R.id.transp3);
		transp4 = (ImageView) findViewById(R.id.transp4);
		transp5 = (ImageView) findViewById(R.id.transp5);
		transp6 = (ImageView) findViewById(R.id.transp6);
		if(currentOrientation==Configuration.ORIENTATION_LANDSCAPE && isEligible){
			horizontalBarLayout.setBackgroundResource(R.drawable.hbar2_landscape);
		}
		else{
			horizontalBarLayout.setBackgroundResource(R.drawable.hbar2);
		}
		// Each of the six bar hotspots opens another screen through
		// handleHorizontalBarClickEvents.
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
		// The my-music row, its title and the selected-track text all reach the picker branch of
		// onClick.
		this.myMusicRelative.setOnClickListener(this);
		this.selectedMusicText.setOnClickListener(this);
		mymusicTitleText = (TextView) findViewById(R.id.myMusicTitle);
		mymusicTitleText.setOnClickListener(this);
		
		baverlyMountainsChk=(CheckBox)findViewById(R.id.baverlyMountainChkBox);
		beeperTownChk=(CheckBox)findViewById(R.id.beeperTownChkBox);
		dingALingChk=(CheckBox)findViewById(R.id.dingALingChkBox);
		funkoutChk=(CheckBox)findViewById(R.id.funkoutChkBox);
		onJazzChk=(CheckBox)findViewById(R.id.onJazzChkBox);
		socksOffChk=(CheckBox)findViewById(R.id.socksOffChkBox);
		salsaDipChk=(CheckBox)findViewById(R.id.salsaDipChkBox);
		traditionalChk=(CheckBox)findViewById(R.id.traditionalAlarmChkBox);
		cuckooChk=(CheckBox)findViewById(R.id.cuckooChkBox);
		arabianChk=(CheckBox)findViewById(R.id.arabianChkBox);
		boomTownChk=(CheckBox)findViewById(R.id.boomTownChkBox);
		electricChk=(CheckBox)findViewById(R.id.electricSoulChkBox);
		ivoryChk=(CheckBox)findViewById(R.id.ivoryChkBox);
		melodyChk=(CheckBox)findViewById(R.id.melodyChkBox);
		slapChk=(CheckBox)findViewById(R.id.slapChkBox);
		sunriseChk=(CheckBox)findViewById(R.id.sunriseChkBox);
		synthmaniaChk=(CheckBox)findViewById(R.id.synthmaniaChkBox);
		tranChk=(CheckBox)findViewById(R.id.tranChkBox);
		whoChk=(CheckBox)findViewById(R.id.whoChkBox);
		
		soundImg1 = (ImageView) findViewById(R.id.soundImg1);
		soundImg2 = (ImageView) findViewById(R.id.soundImg2);
		soundImg3 = (ImageView) findViewById(R.id.soundImg3);
		soundImg4 = (ImageView) findViewById(R.id.soundImg4);
		soundImg5 = (ImageView) findViewById(R.id.soundImg5);
		soundImg6 = (ImageView) findViewById(R.id.soundImg6);
		soundImg7 = (ImageView) findViewById(R.id.soundImg7);
		soundImg8 = (ImageView) findViewById(R.id.soundImg8);
		soundImg9 = (ImageView) findViewById(R.id.soundImg9);
		soundImg10=(ImageView) findViewById(R.id.soundImg10);
		soundImg11=(ImageView) findViewById(R.id.soundImg11);
		soundImg12=(ImageView) findViewById(R.id.soundImg12);
		soundImg13=(ImageView) findViewById(R.id.soundImg13);
		soundImg14=(ImageView) findViewById(R.id.soundImg14);
		soundImg15=(ImageView) findViewById(R.id.soundImg15);
		soundImg16=(ImageView) findViewById(R.id.soundImg16);
		soundImg17=(ImageView) findViewById(R.id.soundImg17);
		soundImg18=(ImageView) findViewById(R.id.soundImg18);
		soundImg19=(ImageView) findViewById(R.id.soundImg19);

		soundImg1.setOnClickListener(this);
		soundImg2.setOnClickListener(this);
		soundImg3.setOnClickListener(this);
		soundImg4.setOnClickListener(this);
		soundImg5.setOnClickListener(this);
		soundImg6.setOnClickListener(this);
		soundImg7.setOnClickListener(this);
		soundImg8.setOnClickListener(this);
		soundImg9.setOnClickListener(this);
		
		soundImg10.setOnClickListener(this);
		soundImg11.setOnClickListener(this);
		soundImg12.setOnClickListener(this);
		soundImg13.setOnClickListener(this);
		soundImg14.setOnClickListener(this);
		soundImg15.setOnClickListener(this);
		soundImg16.setOnClickListener(this);
		soundImg17.setOnClickListener(this);
		soundImg18.setOnClickListener(this);
		soundImg19.setOnClickListener(this);
		
		
		arabianRelative=(RelativeLayout)findViewById(R.id.arabianRelative);
		boomTownRelative=(RelativeLayout)findViewById(R.id.boomTownRelative);
		electricRelative=(RelativeLayout)findViewById(R.id.electicSoulRelative);
		ivoryRelative=(RelativeLayout)findViewById(R.id.ivoryRelative);
		melodyRelative=(RelativeLayout)findViewById(R.id.melodyRelative);
		slapRelative=(RelativeLayout)findViewById(R.id.slapRelative);
		sunriseRelative=(RelativeLayout)findViewById(R.id.sunriseRelative);
		synthmaniaRelative=(RelativeLayout)findViewById(R.id.synthmaniaRelative);
		tranRelative=(RelativeLayout)findViewById(R.id.tranRelative);
		whoRelative=(RelativeLayout)findViewById(R.id.whoRelative);
		baverlyRelative=(RelativeLayout)findViewById(R.id.baverlyMontainsRelative);
		
		beeperTownRelative=(RelativeLayout)findViewById(R.id.beeperTownRelative);
		dingALingRelative=(RelativeLayout)findViewById(R.id.dingALingRelative);
		funkoutRelative=(RelativeLayout)findViewById(R.id.funkoutRelative);
		onJazzRelative=(RelativeLayout)findViewById(R.id.onJazzRelative);
		socksOffRelative=(RelativeLayout)findViewById(R.id.socksOffRelative);
		salsaDipRelative=(RelativeLayout)findViewById(R.id.salsaDipRelative);
		traditionalClockRelative=(RelativeLayout)findViewById(R.id.traditionalAlarmRelative);
		cuckooRelative=(RelativeLayout)findViewById(R.id.cuckooRelative);
		
		arabianRelative.setOnClickListener(this);
		boomTownRelative.setOnClickListener(this);
		electricRelative.setOnClickListener(this);
		ivoryRelative.setOnClickListener(this);
		melodyRelative.setOnClickListener(this);
		slapRelative.setOnClickListener(this);
		sunriseRelative.setOnClickListener(this);
		synthmaniaRelative.setOnClickListener(this);
		tranRelative.setOnClickListener(this);
		whoRelative.setOnClickListener(this);
		
		// Each tone box gets both listeners: a tap toggles the box, so onCheckedChanged enforces
		// the single selection first, and the click listener then sees the new state and plays the
		// preview.
		arabianChk.setOnCheckedChangeListener(this);
		boomTownChk.setOnCheckedChangeListener(this);
		electricChk.setOnCheckedChangeListener(this);
		ivoryChk.setOnCheckedChangeListener(this);
		melodyChk.setOnCheckedChangeListener(this);
		slapChk.setOnCheckedChangeListener(this);
		sunriseChk.setOnCheckedChangeListener(this);
		synthmaniaChk.setOnCheckedChangeListener(this);
		tranChk.setOnCheckedChangeListener(this);
		whoChk.setOnCheckedChangeListener(this);
		
		
		arabianChk.setOnClickListener(this);
		boomTownChk.setOnClickListener(this);
		electricChk.setOnClickListener(this);
		ivoryChk.setOnClickListener(this);
		melodyChk.setOnClickListener(this);
		slapChk.setOnClickListener(this);
		sunriseChk.setOnClickListener(this);
		synthmaniaChk.setOnClickListener(this);
		tranChk.setOnClickListener(this);
		whoChk.setOnClickListener(this);
		
		baverlyRelative.setOnClickListener(this);
		beeperTownRelative.setOnClickListener(this);
		dingALingRelative.setOnClickListener(this);
		funkoutRelative.setOnClickListener(this);
		onJazzRelative.setOnClickListener(this);
		socksOffRelative.setOnClickListener(this);
		salsaDipRelative.setOnClickListener(this);
		traditionalClockRelative.setOnClickListener(this);
		cuckooRelative.setOnClickListener(this);
		
		baverlyMountainsChk.setOnCheckedChangeListener(this);
		beeperTownChk.setOnCheckedChangeListener(this);
		dingALingChk.setOnCheckedChangeListener(this);
		funkoutChk.setOnCheckedChangeListener(this);
		onJazzChk.setOnCheckedChangeListener(this);
		socksOffChk.setOnCheckedChangeListener(this);
		salsaDipChk.setOnCheckedChangeListener(this);
		traditionalChk.setOnCheckedChangeListener(this);
		// The my-music box gets both listeners too: its checked change clears the bundled boxes,
		// and its click may open the picker.
		myMusicCheckbox.setOnCheckedChangeListener(this);
		cuckooChk.setOnCheckedChangeListener(this);
		
		baverlyMountainsChk.setOnClickListener(this);
		beeperTownChk.setOnClickListener(this);
		dingALingChk.setOnClickListener(this);
		funkoutChk.setOnClickListener(this);
		onJazzChk.setOnClickListener(this);
		socksOffChk.setOnClickListener(this);
		salsaDipChk.setOnClickListener(this);
		traditionalChk.setOnClickListener(this);
		myMusicCheckbox.setOnClickListener(this);
		cuckooChk.setOnClickListener(this);
		
		// initializeElements runs again on every configuration change, so the previous player is
		// released before a new one replaces it.
		if (mediaPlayer != null) mediaPlayer.release();
		mediaPlayer = new MediaPlayer();
		// The stored level is divided by 100 to give the window's 0.0 to 1.0 brightness range: a
		// stored 75 becomes 0.75.
		setBrightnessLevel((float) settings.getBrightnessLevel() / 100);
		// getAllSongs runs while the dialog is built, filling songsList, songsIds and isInternal
		// before any item can be tapped; item 0 starts checked.
		soundTypeDialog=new AlertDialog.Builder(this).setTitle(
				"Select Song").setSingleChoiceItems(getAllSongs(), 0,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int whichButton) {
						if(!isInternal){
						// The media _ID at the tapped index is appended to the external or
						// internal audio URI, then resolved to a file path, so from this dialog
						// selectedMusicURI holds a path rather than a content URI.
						selectedURI = Uri.withAppendedPath(
								android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
								songsIds[whichButton]);
						}else{
							selectedURI = Uri.withAppendedPath(
									android.provider.MediaStore.Audio.Media.INTERNAL_CONTENT_URI,
									songsIds[whichButton]);
								
						}
						selectedMusicURI = getRealPathFromURI(selectedURI);
						
						playSound(selectedMusicURI);
						
					}
				}).setPositiveButton(R.string.alert_dialog_ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int whichButton) {
						// OK shows the title of the last tapped row, checks the my-music box and
						// stops the preview by resetting the player.
						selectedMusicText.setText(getSongNameFromURI(selectedURI));
						myMusicCheckbox.setChecked(true);
						mediaPlayer.reset();
					}
				}).setNegativeButton(R.string.alert_dialog_cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int whichButton) {
						// Cancel only stops the preview; the path set by the last tapped item
						// stays in selectedMusicURI.
						mediaPlayer.reset();					}
				}).create();
	}

	
	private void playSound(String path){
		try {
			// reset returns the player to its idle state from any state, which setDataSource
			// requires; prepare is synchronous, so start plays at once. Any failure is logged and
			// nothing plays.
			mediaPlayer.reset();
			mediaPlayer.setDataSource(path);
			mediaPlayer.prepare();
			mediaPlayer.start();
		} catch (Exception ex) {
			Log.i("message",ex.getMessage());
		} 
	}
	/**
	 * Changes only this window's brightness through its layout attributes; any exception leaves
	 * the brightness as it was.
	 */
	private void setBrightnessLevel(float value) {
		try {
			WindowManager.LayoutParams layout = getWindow().getAttributes();
			layout.screenBrightness = value;
			getWindow().setAttributes(layout);
		} catch (Exception e) {

		}
	}
	/**
	 * The incoming tone name is matched case-insensitively against each bundled tone's display
	 * string and the first match is checked; a name matching none leaves all boxes unchecked.
	 */
	private void setCheckBoxes(){
		if (soundFromMusic) {
			myMusicCheckbox.setChecked(true);
			selectedMusicText.setText(musicName);
		}
		else{
			// Unchecking the my-music box fires onCheckedChanged with false, which does nothing.
			myMusicCheckbox.setChecked(false);
			if(musicName.equalsIgnoreCase(getString(R.string.bavarianMountainsText))){
				baverlyMountainsChk.setChecked(true);
			}
			else if(musicName.equalsIgnoreCase(getString(R.string.beeperTownText))){
				beeperTownChk.setChecked(true);
			}
			else if(musicName.equalsIgnoreCase(getString(R.string.dingALingText))){
				dingALingChk.setChecked(true);
			}
			else if(musicName.equalsIgnoreCase(getString(R.string.getTheFunkOutText))){
				funkoutChk.setChecked(true);
			}
			else if(musicName.equalsIgnoreCase(getString(R.string.onTheJazzText))){
				onJazzChk.setChecked(true);
			}
			else if(musicName.equalsIgnoreCase(getString(R.string.rockyourSocksOffText))){
				socksOffChk.setChecked(true);
			}
			else if(musicName.equalsIgnoreCase(getString(R.string.salsaDipText))){
				salsaDipChk.setChecked(true);
			}
			else if(musicName.equalsIgnoreCase(getString(R.string.traditionalAlarmText))){
				traditionalChk.setChecked(true);
			}
			else if(musicName.equalsIgnoreCase(getString(R.string.cuckooText))){
				cuckooChk.setChecked(true);
			}
			
			else if(musicName.equalsIgnoreCase(getString(R.string.arabialDreamsText))){
				arabianChk.setChecked(true);
			}
			else if(musicName.equalsIgnoreCase(getString(R.string.boomTownText))){
				boomTownChk.setChecked(true);
			}
			else if(musicName.equalsIgnoreCase(getString(R.string.electicSoulText))){
				electricChk.setChecked(true);
			}
			else if(musicName.equalsIgnoreCase(getString(R.string.ivoryTinklerText))){
				ivoryChk.setChecked(true);
			}
			else if(musicName.equalsIgnoreCase(getString(R.string.melodyText))){
				melodyChk.setChecked(true);
			}
			else if(musicName.equalsIgnoreCase(getString(R.string.slapdaBassText))){
				slapChk.setChecked(true);
			}
			else if(musicName.equalsIgnoreCase(getString(R.string.sunriseText))){
				sunriseChk.setChecked(true);
			}
			else if(musicName.equalsIgnoreCase(getString(R.string.synthmaniaText))){
				synthmaniaChk.setChecked(true);
			}
			else if(musicName.equalsIgnoreCase(getString(R.string.tranquilText))){
				tranChk.setChecked(true);
			}
			else if(musicName.equalsIgnoreCase(getString(R.string.whoistheBossaText))){
				whoChk.setChecked(true);
			}
		}
		
	}
	/**
	 * Clears every bundled tone box; each change fires onCheckedChanged with false, which returns
	 * without effect, so this does not recurse.
	 */
	private void unCheckAll(){
		baverlyMountainsChk.setChecked(false);
		beeperTownChk.setChecked(false);
		dingALingChk.setChecked(false);
		funkoutChk.setChecked(false);
		onJazzChk.setChecked(false);
		socksOffChk.setChecked(false);
		salsaDipChk.setChecked(false);
		traditionalChk.setChecked(false);
		cuckooChk.setChecked(false);
		arabianChk.setChecked(false);
		boomTownChk.setChecked(false);
		ivoryChk.setChecked(false);
		melodyChk.setChecked(false);
		slapChk.setChecked(false);
		sunriseChk.setChecked(false);
		synthmaniaChk.setChecked(false);
		tranChk.setChecked(false);
		whoChk.setChecked(false);
		electricChk.setChecked(false);
	}
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

	}

	/**
	 * Every click passes through all four handlers, and each acts only on views it owns, so one
	 * tap may toggle, preview and navigate in a single pass.
	 */
	public void onClick(View view) {
		handleSoundImageClicks(view);
		handleRelativeLayoutClicks(view);
		handleCheckBoxClickEvents(view);
		handleHorizontalBarClickEvents(view);
		// The four my-music views go to the picker branch; every other view can only end the
		// activity if it is Save or Cancel.
		if (view != myMusicRelative && view != mymusicTitleText && view != selectedMusicText && view != myMusicCheckbox) {

			if (view == cancelBtn) {

				Intent intent = new Intent();

				this.setResult(IConstants.SOUNDACTIVITY_RESULTCODE, intent);
				finish();
			} else if (view == saveBtn) {
				// With the my-music box checked the displayed track name is returned; otherwise
				// soundName keeps the last bundled tone set by onCheckedChanged.
				if(myMusicCheckbox.isChecked()){
				soundName = selectedMusicText.getText().toString();
				}
				Intent intent = new Intent();
				intent.putExtra("soundName", soundName);
				if(myMusicCheckbox.isChecked()){
					intent.putExtra("alarmFromMusic", true);
				}
				else{
					intent.putExtra("alarmFromMusic", false);
				}
				intent.putExtra("soundPath", selectedMusicURI);
				this.setResult(IConstants.SOUNDACTIVITY_RESULTCODE, intent);
				finish();

			}
		} else {
			try {
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);

				intent.setType("audio/*");
				intent.setAction(Intent.ACTION_GET_CONTENT);
				// The row, title and text views always open the picker; the checkbox opens it only
				// when the tap left it checked, so unchecking it just clears the mark.
				if(view!=myMusicCheckbox){
				startActivityForResult(Intent.createChooser(intent,
						"Select music"), 0);
				}
				if(view==myMusicCheckbox){
					if(this.myMusicCheckbox.isChecked()){
						startActivityForResult(Intent.createChooser(intent,
								"Select music"), 0);
					}
				}
			} catch (Exception e) {
				// No picker available, fall back to the built-in song list
				try{
					// Shown when starting the picker throws; a failure to show the dialog is
					// swallowed too.
					soundTypeDialog.show();
				}catch(Exception ex){
					
				}
			}
		}

	}

	@Override
	protected void onDestroy() {
		// Stops a preview still playing and frees the player
		if (mediaPlayer != null) mediaPlayer.release();
		// The player is released before the superclass teardown runs.
		super.onDestroy();
	}

	@Override
	public void onStop() {
		if (prefs != null) {
			// commit writes the value 6 synchronously before the activity stops.
			prefs.edit().putInt(IConstants.LAST_ACTIVITY, 6).commit();
		}
		super.onStop();
	}
	
	/**
	 * Each hotspot starts its screen on top of this one without finishing it, so this activity
	 * stays on the back stack.
	 */
	private void handleHorizontalBarClickEvents(View view){
		if (view == transp1) {

			Intent intent = new Intent(this, AlarmClockStartupActivity.class);
			this.startActivity(intent);
		} else if (view == transp2) {
			Intent intent = new Intent(this, AlarmListingPageScreen.class);
			this.startActivity(intent);
		} else if (view == transp3) {
			Intent intent = new Intent(this, QuickNapScreen.class);
			this.startActivity(intent);
		} else if (view == transp4) {
			Intent intent = new Intent(this,
					StopwatchNTimerWelcomeScreen.class);
			this.startActivity(intent);
		} else if (view == transp5) {
			Intent intent = new Intent(this, EggTimerScreen.class);
			this.startActivity(intent);
		} else if (view == transp6) {
			Intent intent = new Intent(this, GeneralSettingsScreen.class);
			this.startActivity(intent);
		}
	}
	private void handleSoundImageClicks(View view){
		
		
		// Each image stops the current preview and builds a new player for its raw sound;
		// MediaPlayer.create returns an already prepared player, so start can follow directly.
		if (view == soundImg1) {
			mediaPlayer.reset();
			mediaPlayer = MediaPlayer.create(this, R.raw.bavarian_mountains);
			mediaPlayer.start();
		} 
		else if (view == soundImg2) {
			mediaPlayer.reset();
			mediaPlayer = MediaPlayer.create(this, R.raw.beeper_town);
			mediaPlayer.start();
		}
		else if (view == soundImg3) {
			mediaPlayer.reset();
			mediaPlayer = MediaPlayer.create(this, R.raw.ding_a_ling);
			mediaPlayer.start();
		}
		else if (view == soundImg4) {
			mediaPlayer.reset();
			mediaPlayer = MediaPlayer.create(this, R.raw.get_the_funk_out);
			mediaPlayer.start();
		}
		else if (view == soundImg5) {
			mediaPlayer.reset();
			mediaPlayer = MediaPlayer.create(this, R.raw.on_the_jazz);
			mediaPlayer.start();
		}
		else if (view == soundImg6) {
			mediaPlayer.reset();
			mediaPlayer = MediaPlayer.create(this, R.raw.rock_your_socks_off);
			mediaPlayer.start();
		}
		else if (view == soundImg7) {
			mediaPlayer.reset();
			mediaPlayer = MediaPlayer.create(this, R.raw.salsa_dip);
			mediaPlayer.start();
		}
		else if (view == soundImg8) {
			mediaPlayer.reset();
			mediaPlayer = MediaPlayer.create(this, R.raw.traditional_alarm_clock);
			mediaPlayer.start();
		}
		else if (view == soundImg9) {
			mediaPlayer.reset();
			mediaPlayer = MediaPlayer.create(this, R.raw.cuckoo);
			mediaPlayer.start();
		}
		
		
		
		
		else if (view == soundImg10) {
			mediaPlayer.reset();
			mediaPlayer = MediaPlayer.create(this, R.raw.arabian_dreams);
			mediaPlayer.start();
		}
		else if (view == soundImg11) {
			mediaPlayer.reset();
			mediaPlayer = MediaPlayer.create(this, R.raw.boomtown);
			mediaPlayer.start();
		}
		else if (view == soundImg12) {
			mediaPlayer.reset();
			mediaPlayer = MediaPlayer.create(this, R.raw.electric_soul);
			mediaPlayer.start();
		}
		else if (view == soundImg13) {
			mediaPlayer.reset();
			mediaPlayer = MediaPlayer.create(this, R.raw.ivory_tinkler);
			mediaPlayer.start();
		}
		else if (view == soundImg14) {
			mediaPlayer.reset();
			mediaPlayer = MediaPlayer.create(this, R.raw.melody);
			mediaPlayer.start();
		}
		else if (view == soundImg15) {
			mediaPlayer.reset();
			mediaPlayer = MediaPlayer.create(this, R.raw.slap_da_bass);
			mediaPlayer.start();
		}
		else if (view == soundImg16) {
			mediaPlayer.reset();
			mediaPlayer = MediaPlayer.create(this, R.raw.sunrise);
			mediaPlayer.start();
		}
		else if (view == soundImg17) {
			mediaPlayer.reset();
			mediaPlayer = MediaPlayer.create(this, R.raw.synthmania);
			mediaPlayer.start();
		}
		else if (view == soundImg18) {
			mediaPlayer.reset();
			mediaPlayer = MediaPlayer.create(this, R.raw.tranquil);
			mediaPlayer.start();
		}
		else if (view == soundImg19) {
			mediaPlayer.reset();
			mediaPlayer = MediaPlayer.create(this, R.raw.whos_the_bossa);
			mediaPlayer.start();
		}
	}
	/**
	 * A row tap only flips its checkbox; onCheckedChanged then handles the selection, and no
	 * preview plays because handleCheckBoxClickEvents matches only the checkbox views.
	 */
	private void handleRelativeLayoutClicks(View view){
		if(view==baverlyRelative){
			if(baverlyMountainsChk.isChecked()){
				baverlyMountainsChk.setChecked(false);
			}
			else{
				baverlyMountainsChk.setChecked(true);
			}
		}
		else if(view==beeperTownRelative){
			if(beeperTownChk.isChecked()){
				beeperTownChk.setChecked(false);
			}else{
				beeperTownChk.setChecked(true);
			}
		}
		else if(view==dingALingRelative){
			if(dingALingChk.isChecked()){
				dingALingChk.setChecked(false);
			}else{
				dingALingChk.setChecked(true);
			}
		}
		else if(view==funkoutRelative){
			if(funkoutChk.isChecked()){
				funkoutChk.setChecked(false);
			}
			else{
				funkoutChk.setChecked(true);
			}
		}
		else if(view==onJazzRelative){
			if(onJazzChk.isChecked()){
				onJazzChk.setChecked(false);
			}else{
				onJazzChk.setChecked(true);
			}
		}
		else if(view==socksOffRelative){
			if(socksOffChk.isChecked()){
				socksOffChk.setChecked(false);
			}else{
				socksOffChk.setChecked(true);
			}
		}
		else if(view==salsaDipRelative){
			if(salsaDipChk.isChecked()){
				salsaDipChk.setChecked(false);
			}else{
				salsaDipChk.setChecked(true);
			}
		}
		else if(view==traditionalClockRelative){
			if(traditionalChk.isChecked()){
				traditionalChk.setChecked(false);
			}else{
				traditionalChk.setChecked(true);
			}
		}
		else if(view==cuckooRelative){
			if(cuckooChk.isChecked()){
				cuckooChk.setChecked(false);
			}else{
				cuckooChk.setChecked(true);
			}
		}
		else if(view==arabianRelative){
			if(arabianChk.isChecked()){
				arabianChk.setChecked(false);
			}else{
				arabianChk.setChecked(true);
			}
		}
		else if(view==boomTownRelative){
			if(boomTownChk.isChecked()){
				boomTownChk.setChecked(false);
			}else{
				boomTownChk.setChecked(true);
			}
		}	
		else if(view==electricRelative){
			if(electricChk.isChecked()){
				electricChk.setChecked(false);
			}else{
				electricChk.setChecked(true);
			}
		}
		else if(view==ivoryRelative){
			if(ivoryChk.isChecked()){
				ivoryChk.setChecked(false);
			}else{
				ivoryChk.setChecked(true);
			}
		}
		else if(view==melodyRelative){
			if(melodyChk.isChecked()){
				melodyChk.setChecked(false);
			}else{
				melodyChk.setChecked(true);
			}
		}
		else if(view==slapRelative){
			if(slapChk.isChecked()){
				slapChk.setChecked(false);
			}else{
				slapChk.setChecked(true);
			}
		}
		else if(view==sunriseRelative){
			if(sunriseChk.isChecked()){
				sunriseChk.setChecked(false);
			}else{
				sunriseChk.setChecked(true);
			}
		}
		else if(view==synthmaniaRelative){
			if(synthmaniaChk.isChecked()){
				synthmaniaChk.setChecked(false);
			}else{
				synthmaniaChk.setChecked(true);
			}
		}
		else if(view==tranRelative){
			if(tranChk.isChecked()){
				tranChk.setChecked(false);
			}else{
				tranChk.setChecked(true);
			}
		}
		else if(view==whoRelative){
			if(whoChk.isChecked()){
				whoChk.setChecked(false);
			}else{
				whoChk.setChecked(true);
			}
		}
	}
	/**
	 * A preview plays only when the tapped box is now checked; unchecking a box leaves any preview
	 * already playing running.
	 */
	private void handleCheckBoxClickEvents(View view){
		if(view==baverlyMountainsChk && baverlyMountainsChk.isChecked()){
			mediaPlayer.reset();
			mediaPlayer = MediaPlayer.create(this, R.raw.bavarian_mountains);
			mediaPlayer.start();
		}
		else if(view==beeperTownChk && beeperTownChk.isChecked()){
			mediaPlayer.reset();
			mediaPlayer = MediaPlayer.create(this, R.raw.beeper_town);
			mediaPlayer.start();
		}
		else if(view==dingALingChk && dingALingChk.isChecked()){
			mediaPlayer.reset();
			mediaPlayer = MediaPlayer.create(this, R.raw.ding_a_ling);
			mediaPlayer.start();
		}
		else if(view==funkoutChk && funkoutChk.isChecked()){
			mediaPlayer.reset();
			mediaPlayer = MediaPlayer.create(this, R.raw.get_the_funk_out);
			mediaPlayer.start();
		}
		else if(view==onJazzChk && onJazzChk.isChecked()){
			mediaPlayer.reset();
			mediaPlayer = MediaPlayer.create(this, R.raw.on_the_jazz);
			mediaPlayer.start();
		}
		else if(view==socksOffChk && socksOffChk.isChecked()){
			mediaPlayer.reset();
			mediaPlayer = MediaPlayer.create(this, R.raw.rock_your_socks_off);
			mediaPlayer.start();
		}
		else if(view==salsaDipChk && salsaDipChk.isChecked()){
			mediaPlayer.reset();
			mediaPlayer = MediaPlayer.create(this, R.raw.salsa_dip);
			mediaPlayer.start();
		}
		else if(view==traditionalChk && traditionalChk.isChecked()){
			mediaPlayer.reset();
			mediaPlayer = MediaPlayer.create(this, R.raw.traditional_alarm_clock);
			mediaPlayer.start();
		}
		else if(view==cuckooChk && cuckooChk.isChecked()){
			mediaPlayer.reset();
			mediaPlayer = MediaPlayer.create(this, R.raw.cuckoo);
			mediaPlayer.start();
		}
		else if(view==arabianChk && arabianChk.isChecked()){
			mediaPlayer.reset();
			mediaPlayer = MediaPlayer.create(this, R.raw.arabian_dreams);
			mediaPlayer.start();
		}
		else if(view==boomTownChk && boomTownChk.isChecked()){
			mediaPlayer.reset();
			mediaPlayer = MediaPlayer.create(this, R.raw.boomtown);
			mediaPlayer.start();
		}
		else if(view==electricChk && electricChk.isChecked()){
			mediaPlayer.reset();
			mediaPlayer = MediaPlayer.create(this, R.raw.electric_soul);
			mediaPlayer.start();
		}
		else if(view==ivoryChk && ivoryChk.isChecked()){
			mediaPlayer.reset();
			mediaPlayer = MediaPlayer.create(this, R.raw.ivory_tinkler);
			mediaPlayer.start();
		}
		else if(view==melodyChk && melodyChk.isChecked()){
			mediaPlayer.reset();
			mediaPlayer = MediaPlayer.create(this, R.raw.melody);
			mediaPlayer.start();
		}
		else if(view==slapChk && slapChk.isChecked()){
			mediaPlayer.reset();
			mediaPlayer = MediaPlayer.create(this, R.raw.slap_da_bass);
			mediaPlayer.start();
		}
		else if(view==sunriseChk && sunriseChk.isChecked()){
			mediaPlayer.reset();
			mediaPlayer = MediaPlayer.create(this, R.raw.sunrise);
			mediaPlayer.start();
		}
		else if(view==synthmaniaChk && synthmaniaChk.isChecked()){
			mediaPlayer.reset();
			mediaPlayer = MediaPlayer.create(this, R.raw.synthmania);
			mediaPlayer.start();
		}
		else if(view==tranChk && tranChk.isChecked()){
			mediaPlayer.reset();
			mediaPlayer = MediaPlayer.create(this, R.raw.tranquil);
			mediaPlayer.start();
		}
		else if(view==whoChk && whoChk.isChecked()){
			mediaPlayer.reset();
			mediaPlayer = MediaPlayer.create(this, R.raw.whos_the_bossa);
			mediaPlayer.start();
		}
	}
    /**
     * Clears the my-music box and every bundled tone box except the one passed in; each cleared
     * box calls back with false, which onCheckedChanged ignores.
     */
    private void uncheckBoxes(CompoundButton compoundButton){
    	myMusicCheckbox.setChecked(false);
		if(compoundButton!=baverlyMountainsChk){
			baverlyMountainsChk.setChecked(false);
		}
		if(compoundButton!=beeperTownChk){
			beeperTownChk.setChecked(false);
		}
		if(compoundButton!=dingALingChk){
			dingALingChk.setChecked(false);
		}
		if(compoundButton!=funkoutChk){
			funkoutChk.setChecked(false);
		}
		if(compoundButton!=onJazzChk){
			onJazzChk.setChecked(false);
		}
		if(compoundButton!=socksOffChk){
			socksOffChk.setChecked(false);
		}
		if(compoundButton!=salsaDipChk){
			salsaDipChk.setChecked(false);
		}
		if(compoundButton!=traditionalChk){
			traditionalChk.setChecked(false);
		}
		if(compoundButton!=cuckooChk){
			cuckooChk.setChecked(false);
		}
		
		if(compoundButton!=arabianChk){
			arabianChk.setChecked(false);
		}
		if(compoundButton!=boomTownChk){
			boomTownChk.setChecked(false);
		}
		if(compoundButton!=ivoryChk){
			ivoryChk.setChecked(false);
		}
		if(compoundButton!=melodyChk){
			melodyChk.setChecked(false);
		}
		if(compoundButton!=slapChk){
			slapChk.setChecked(false);
		}
		if(compoundButton!=sunriseChk){
			sunriseChk.setChecked(false);
		}
		if(compoundButton!=synthmaniaChk){
			synthmaniaChk.setChecked(false);
		}
		if(compoundButton!=tranChk){
			tranChk.setChecked(false);
		}
		if(compoundButton!=whoChk){
			whoChk.setChecked(false);
		}
		if(compoundButton!=electricChk){
			electricChk.setChecked(false);
		}
	}
	/**
	 * Only a change to checked does anything: the my-music box clears all tone boxes, while a tone
	 * box records its display string in soundName and clears the others.
	 */
	public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
		if(isChecked){
			// Checking the my-music box leaves soundName as it was; Save reads the displayed track
			// name instead while this box is checked.
			if(compoundButton==myMusicCheckbox)
				unCheckAll();
			// For example, checking the Arabian box while the cuckoo box is checked sets soundName
			// to the Arabian text and unchecks cuckoo, whose false callback is ignored.
			if(compoundButton==baverlyMountainsChk){
				myMusicCheckbox.setChecked(false);
				soundName=getString(R.string.bavarianMountainsText);
				uncheckBoxes(compoundButton);
			}
			else if(compoundButton==beeperTownChk){
				myMusicCheckbox.setChecked(false);
				soundName=getString(R.string.beeperTownText);
				uncheckBoxes(compoundButton);
			}
			else if(compoundButton==dingALingChk){
				myMusicCheckbox.setChecked(false);
				soundName=getString(R.string.dingALingText);
				uncheckBoxes(compoundButton);
			}
			else if(compoundButton==funkoutChk){
				myMusicCheckbox.setChecked(false);
				soundName=getString(R.string.getTheFunkOutText);
				uncheckBoxes(compoundButton);
			}
			else if(compoundButton==onJazzChk){
				myMusicCheckbox.setChecked(false);
				soundName=getString(R.string.onTheJazzText);
				uncheckBoxes(compoundButton);
			}
			else if(compoundButton==socksOffChk){
				myMusicCheckbox.setChecked(false);
				soundName=getString(R.string.rockyourSocksOffText);
				uncheckBoxes(compoundButton);
			}
			else if(compoundButton==salsaDipChk){
				myMusicCheckbox.setChecked(false);
				soundName=getString(R.string.salsaDipText);
				uncheckBoxes(compoundButton);
			}
			else if(compoundButton==traditionalChk){
				myMusicCheckbox.setChecked(false);
				soundName=getString(R.string.traditionalAlarmText);
				uncheckBoxes(compoundButton);
			}
			else if(compoundButton==cuckooChk){
				myMusicCheckbox.setChecked(false);
				soundName=getString(R.string.cuckooText);
				uncheckBoxes(compoundButton);
			}
			else if(compoundButton==cuckooChk){
				myMusicCheckbox.setChecked(false);
				soundName=getString(R.string.cuckooText);
				uncheckBoxes(compoundButton);
			}
			else if(compoundButton==arabianChk){
				myMusicCheckbox.setChecked(false);
				soundName=getString(R.string.arabialDreamsText);
				uncheckBoxes(compoundButton);
			}
			else if(compoundButton==boomTownChk){
				myMusicCheckbox.setChecked(false);
				soundName=getString(R.string.boomTownText);
				uncheckBoxes(compoundButton);
			}	
			else if(compoundButton==electricChk){
				myMusicCheckbox.setChecked(false);
				soundName=getString(R.string.electicSoulText);
				uncheckBoxes(compoundButton);
			}
			else if(compoundButton==ivoryChk){
				myMusicCheckbox.setChecked(false);
				soundName=getString(R.string.ivoryTinklerText);
				uncheckBoxes(compoundButton);
			}
			else if(compoundButton==melodyChk){
				myMusicCheckbox.setChecked(false);
				soundName=getString(R.string.melodyText);
				uncheckBoxes(compoundButton);
			}
			else if(compoundButton==slapChk){
				myMusicCheckbox.setChecked(false);
				soundName=getString(R.string.slapdaBassText);
				uncheckBoxes(compoundButton);
			}
			else if(compoundButton==sunriseChk){
				myMusicCheckbox.setChecked(false);
				soundName=getString(R.string.sunriseText);
				uncheckBoxes(compoundButton);
			}
			else if(compoundButton==synthmaniaChk){
				myMusicCheckbox.setChecked(false);
				soundName=getString(R.string.synthmaniaText);
				uncheckBoxes(compoundButton);
			}
			else if(compoundButton==tranChk){
				myMusicCheckbox.setChecked(false);
				soundName=getString(R.string.tranquilText);
				uncheckBoxes(compoundButton);
			}
			else if(compoundButton==whoChk){
				myMusicCheckbox.setChecked(false);
				soundName=getString(R.string.whoistheBossaText);
				uncheckBoxes(compoundButton);
			}
		}
		
	}
	private String getSongName(String uri) {

		String lastVal = uri.substring(uri.lastIndexOf("/") + 1, uri.length());

		try {
			int index = Integer.parseInt(lastVal);
			String[] projection = new String[] {MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media._ID };
			String selection = MediaStore.Audio.Media._ID + "=?";
			String[] selectionArgs = new String[] { "" + index };
			String sortOrder = MediaStore.Audio.Media.TITLE;

			Cursor mCursor = getContentResolver()
					.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
							projection, selection, selectionArgs, sortOrder);
			// Only a null cursor from the external store leads to the internal-store query; an
			// empty external result makes getString throw, and the raw segment is returned.
			if (mCursor != null) {
				mCursor.moveToFirst(); // first get the cursor to the first
										// entry
				lastVal = mCursor.getString(0); // get the song name
			}
			else{
				mCursor = getContentResolver()
						.query(MediaStore.Audio.Media.INTERNAL_CONTENT_URI,
								projection, selection, selectionArgs, sortOrder);

				if (mCursor != null) {
					mCursor.moveToFirst(); // first get the cursor to the first
											// entry
					lastVal = mCursor.getString(0); // get the song name
				}
				
			}
			// On the normal path the cursor is closed whether the external or the internal store
			// answered.
			if (mCursor != null)
				mCursor.close();

		} catch (Exception e) {
		}

		return lastVal;
	}
	/**
	 * Loads every external audio title and _ID sorted by title; when that store yields no rows or
	 * a null cursor, it loads the internal store instead and sets isInternal.
	 */
	private String[] getAllSongs(){
		Cursor mCursor=null;
		String[] projection = new String[] { MediaStore.Audio.Media.TITLE,
				MediaStore.Audio.Media._ID };
		String sortOrder = MediaStore.Audio.Media.TITLE;

		 mCursor = getContentResolver()
				.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
						projection, null, null, sortOrder);
		int size=0;
		if(mCursor!=null)
		 size=mCursor.getCount();

		if(size==0){
			mCursor=getContentResolver().query(MediaStore.Audio.Media.INTERNAL_CONTENT_URI,
						projection,null,null,sortOrder);
			isInternal=true;
			size=mCursor.getCount();
		}
		 // Both arrays are sized to the row count and filled in the same loop, so a title and its
		 // _ID share an index.
		 songsList = new String[size];
		 songsIds = new String[size];
		int i = 0;
		while (mCursor.moveToNext()) {
			songsList[i] = mCursor.getString(0);
			songsIds[i] = mCursor.getString(1);
			i++;
		}
		mCursor.close();
		return songsList;
	}
	/**
	 * Display ad callbacks that need no action are left empty; only the received callbacks log.
	 */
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
		Log.i("InnerActive Ad","InnerActive Ad recieved");
		
	}

	@Override
	public void inneractiveOnReceiveDefaultAd(InneractiveAdView arg0) {
		
	}

	/**
	 * The banner view is already attached in showInmobiAdvertisement; this callback only logs.
	 */
	@Override
	public void onAdRequestCompleted(IMAdView arg0) {
		Log.i("InMobi Ad","InMobi Ad recieved");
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
	 * Container that every ad method clears before adding its own view.
	 */
	private RelativeLayout addBannerRelative=null;
    private AdView adView=null;
    private IMAdView imAdView=null;
    private InneractiveAdView iaAdView,iaFSAdView=null;
    private View tapjoyView=null;
    /**
     * Set when a display ad view arrives and cleared once it is attached, so a repeated post of
     * mUpdateResults adds nothing new.
     */
    private boolean update_display_ad=false;
	
    /**
     * Stores the delivered view and posts the attach step to mHandler, so the view is added on the
     * main thread that created the handler.
     */
    @Override
	public void getDisplayAdResponse(View view) {
		this.tapjoyView=view;
		update_display_ad=true;
		mHandler.post(mUpdateResults);
	}
    
    final Runnable mUpdateResults = new Runnable() {
        public void run() {
            updateTapJoyAds();
        }
    };
    /**
     * Replaces whatever the container holds with the delivered view, then clears the flag.
     */
    private void updateTapJoyAds(){
    	if(update_display_ad){
    		addBannerRelative.removeAllViews();
    		Log.i("Tapjoy advertisement","Tapjoy advertisement received");
    		addBannerRelative.addView(tapjoyView);
    		update_display_ad=false;
    	}
    }
	/**
	 * RandomUtil picks the provider each time initializeElements runs: 1 to 6 call a method, 7
	 * shows no ad, and any other value falls back to the first provider.
	 */
	private void showRandomAdvertisement(){
		int randomAdConstant=RandomUtil.getRandomAdvertiseConstant();
		switch(randomAdConstant){
		case 1://admob
			this.showAdmobAdvertisement();
			break;
		case 2://innerActive
			this.showInnerActiveAdvertisement();
			break;
		case 3://mobGold
			showMobgoldAdvertisements();
			break;
		case 4://Tapjoy
			showTapjoyAdvertisement();
			break;
		case 5://Inmobi
			showInmobiAdvertisement();
			break;
		case 6://Maad Advertisement
			showMaAdvertisementAdvertisement();
			break;
		case 7:
			break;
		default:
			this.showAdmobAdvertisement();
			break;
		}
	}
	private void showAdmobAdvertisement(){
		Log.i("Admob Chosen","Admob Chosen");
		this.adView =new AdView(this,AdSize.BANNER,getString(R.string.admobpublisherID));
		float scale = getResources().getDisplayMetrics().density;
		// Converts the 320x50 dp banner to pixels, rounding to the nearest: at density 1.5,
		// 320*1.5+0.5 = 480.5 gives 480 and 50*1.5+0.5 = 75.5 gives 75.
		int width_val=(int) (320 * scale + 0.5f);
		int height_val=(int) (50 * scale + 0.5f);
		
		
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width_val,height_val);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
	    addBannerRelative.removeAllViews();
	    addBannerRelative.addView(this.adView);
	    // Layout params set after addView still apply, since setting them triggers a new layout
	    // pass.
	    this.adView.setLayoutParams(params);
	    this.adView.loadAd(new AdRequest());
	}
	private void showInnerActiveAdvertisement(){
		Log.i("Inneractive Chosen","Inneractive Chosen");
			this.iaAdView= InneractiveAdComponent.getAdView(this,getString(R.string.inneractiveAPPID),(byte) 0,60, null);
		float scale = getResources().getDisplayMetrics().density;
		int width_val=(int) (320 * scale + 0.5f);
		int height_val=(int) (50 * scale + 0.5f);
		
		
		// Same dp-to-pixel sizing and centring as the first provider's banner.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width_val,height_val);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		this.iaAdView.setListener(this);
		addBannerRelative.removeAllViews();
		this.iaAdView.setLayoutParams(params);
		addBannerRelative.addView(this.iaAdView);
	}
	private void showMobgoldAdvertisements(){
		Log.i("Mobgold Chosen","Mobgold chosen");
		float scale = getResources().getDisplayMetrics().density;
		int width_val=(int) (320 * scale + 0.5f);
		int height_val=(int) (50 * scale + 0.5f);
		
		
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width_val,height_val);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		 // This banner view is built and added directly, with no listener, and no reference to it
		 // is kept in a field.
		 MobRequest mobAd = new MobRequest(this);
		 mobAd.setClickable(true);
		 mobAd.setLayoutParams(params);
		 addBannerRelative.removeAllViews();
		 addBannerRelative.addView(mobAd);
	}
	private void showTapjoyAdvertisement(){
		Log.i("Tapjoy Chosen","Tapjoy Chosen");
		// Connects with the app id and secret from string resources, then asks for a display ad;
		// the view arrives later through getDisplayAdResponse.
		TapjoyConnect.requestTapjoyConnect(getApplicationContext(), getString(R.string.tapjoyAPPID),getString(R.string.tapjoyAPPSECRET));
		TapjoyConnect.getTapjoyConnectInstance().getDisplayAd(this);
	}
	private void showInmobiAdvertisement(){
		Log.i("Inmobi Chosen","Inmobi Chosen");
		// 15: 320x50 banner unit
		this.imAdView = new IMAdView(this, 15,getString(R.string.inmobiAPPID));
		float scale = getResources().getDisplayMetrics().density;
		int width_val=(int) (320 * scale + 0.5f);
		int height_val=(int) (50 * scale + 0.5f);
		
		
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width_val,height_val);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		// The banner refreshes every 60 seconds, and its request is sent in test mode with UDID
		// hashing off.
		imAdView.setRefreshInterval(60);
		this.imAdView.setLayoutParams(params);
		IMAdRequest request = new IMAdRequest();
		request.setTestMode(true);
		imAdView.setIMAdListener(this);
		request.setUDIDHashingAllowed(false);
		imAdView.setIMAdRequest(request);
	    addBannerRelative.removeAllViews();
	    addBannerRelative.addView(imAdView);

	}
	/**
	 * Only logs the choice; no view is added, so the container stays as the layout defined it.
	 */
	private void showMaAdvertisementAdvertisement(){
		Log.i("Maadvertisement Chosen","Maadvertisement Chosen");
		
	}
	private Runnable thread = new Runnable() {
        public void run() {
        // Looper.prepare gives the thread that runs this a message queue before the call, and
        // Looper.loop then keeps that thread processing messages until its looper quits.
        Looper.prepare();
        DeviceInfoGetterUtil.postFakeData(message);
        Looper.loop();
  }
};
  public void onDestory(){
        super.onDestroy();
  }

}
