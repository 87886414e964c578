/*
 * Runs the full-screen quick-nap alarm screen, which rings only when it is started with an
 * ALARM_ACTION extra. onCreate must load the database helper before initializeElements, because
 * that reads the settings, and initializeElements must run before detectAlarm, because
 * setAlarmSound uses them. When ringing, the screen wakes and unlocks the display, posts a
 * persistent notification and loops the chosen sound at full music volume; the duration images
 * keep at most one selection, and one randomly chosen banner ad fills the ad container.
 * mediaPlayer, currentMediaVolume, isAlarmStarted and keyguardLock are shared by the alarm start,
 * the cancel control and onDestroy, which together undo the volume, lock screen and notification
 * changes.
 */
package com.welrifen.free;

import android.app.Activity;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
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

import com.welrifen.free.pojo.AlarmGeneralSettingsData;
import com.welrifen.free.services.QuickSleepService;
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

public class CancelQuickNapScreen extends Activity implements View.OnClickListener,
		IMAdListener, InneractiveAdEventsListener, TapjoyDisplayAdNotifier {

	/**
	 * Static and reassigned in every onCreate, so the most recently created screen's helper is the
	 * one held here.
	 */
	public static DBHelper dbHelper = null;
	private float actualVolume;
	private AdView adView;
	private RelativeLayout addBannerRelative;
	private AudioManager audioManager;
	private RelativeLayout backgroundRelative;
	private ImageView fifteenImg;
	private RelativeLayout horizontalBarLayout;
	private InneractiveAdView iaAdView;
	private InneractiveAdView iaFSAdView;
	private IMAdView imAdView;
	private float maxVolume;
	private MediaPlayer mediaPlayer;
	private RelativeLayout quickSleeporCancelRelative;
	private AlarmGeneralSettingsData settings;
	private ImageView sixtyImg;
	private View tapjoyView;
	private ImageView thirtyImg;
	private ImageView transp1;
	private ImageView transp2;
	private ImageView transp3;
	private ImageView transp4;
	private ImageView transp5;
	private ImageView transp6;
	private ImageView twohoursImg;
	/**
	 * Set by the display-ad callback and cleared once the received view has been placed, so each
	 * response is added to the banner at most once.
	 */
	private boolean update_display_ad;
	private PowerManager.WakeLock wl;
	private KeyguardManager.KeyguardLock keyguardLock;
	/**
	 * Each onClick branch that selects one duration clears the other three, and the database sets
	 * at most one at start, so at most one of these four flags is true at a time.
	 */
	private boolean fifteenSelected = false;
	private boolean thirtySelected = false;
	private boolean sixtySelected = false;
	private boolean twoHoursSelected = false;
	/**
	 * True only when the launching intent carries a non-null ALARM_ACTION string; it decides
	 * whether sound, notification, unlock and volume changes happen at all.
	 */
	private boolean isAlarmStarted = false;
	/**
	 * Music-stream volume read before it is raised to maximum, restored by cancelQuickNapAlarm or
	 * onDestroy.
	 */
	private int currentMediaVolume = 0;
	/**
	 * Written by the phone-state listener; true for any state other than idle (ringing or
	 * off-hook).
	 */
	private boolean isCallActive = false;
	private TelephonyManager mTelephonyManager = null;

	/**
	 * Pauses the alarm for the length of a phone call and resumes it once the phone goes back to
	 * idle.
	 */
	private PhoneStateListener mPhoneStateListener = new PhoneStateListener() {

		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			// The manager is assigned in onCreate before listening begins, so this guard only
			// skips callbacks that arrive before that assignment.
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
		};
	};

	/**
	 * Does nothing when no player exists, so calls made when the screen is not ringing, or after
	 * the player was released, are harmless.
	 */
	private void setInCallBehaviour() {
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

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.quicknap);
		mTelephonyManager = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE));
		// Registered for call-state changes only; onDestroy unregisters with LISTEN_NONE.
		mTelephonyManager.listen(mPhoneStateListener,
				PhoneStateListener.LISTEN_CALL_STATE);
		// Reuses the configuration handler at startup so portrait orientation is requested before
		// the layout is used.
		onConfigurationChanged(null);
		dbHelper = new DBHelper(this);
		initializeElements();
		setFlags();
		// Both the extras bundle and the ALARM_ACTION string must be non-null; an empty string
		// still counts as a started alarm.
		if (getIntent().getExtras() != null
				&& getIntent().getExtras().getString(IConstants.ALARM_ACTION) != null) {
			isAlarmStarted = true;
		}
		// Any exception raised while starting the sound is dropped here, so the screen still shows
		// even if the alarm fails to play.
		try {
			detectAlarm();
		} catch (Exception ex) {

		}

	}

	/**
	 * These window flags let the screen appear over the lock screen, switch the display on and
	 * keep it on while this window is visible.
	 */
	private void setFlags() {
		final Window win = getWindow();
		win.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		win.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		win.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

	}

	/**
	 * Removes the notification with the given ID; cancelQuickNapAlarm passes the same ID that
	 * setNotificationBar posts with.
	 */
	private void cancelNotification(int notifID) {
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.cancel(notifID);
	}

	/**
	 * Posts the ongoing quick-sleep notification under QUICKNAP_ALARM_NOTIFY_ID, replacing any
	 * earlier one with that ID.
	 */
	private void setNotificationBar() {
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Set icon
		int icon = R.drawable.alarmexpired;
		CharSequence tickerText = "Quick Sleep Alarm"; // ticker-text
		long when = System.currentTimeMillis();
		Notification notification = new Notification(icon, tickerText, when);
		// FLAG_NO_CLEAR keeps the notification from being removed by a clear-all, so it stays
		// until cancelNotification runs.
		notification.flags = Notification.FLAG_NO_CLEAR;
		Context context = getApplicationContext();
		CharSequence contentTitle = "Alarm Clock Ultra Free";
		CharSequence contentText = "Quick Sleep Alarm!";
		// Tapping the notification opens this screen again; that intent has no ALARM_ACTION extra,
		// so an instance it creates does not ring.
		Intent notificationIntent = new Intent(this,
				CancelQuickNapScreen.class);
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
				notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		notification.setLatestEventInfo(context, contentTitle, contentText,
				contentIntent);
		mNotificationManager.notify(IConstants.QUICKNAP_ALARM_NOTIFY_ID, notification);
	}

	/**
	 * The keyguard is disabled only when it is currently shown, and enabled again in onDestroy.
	 */
	private void handleScreenUnlock() {
		KeyguardManager kgm = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
		boolean isKeyguardUp = kgm.inKeyguardRestrictedInputMode();
		KeyguardManager.KeyguardLock kgl = kgm
				.newKeyguardLock("CancelQuickNapScreen");
		if (isKeyguardUp) {
			kgl.disableKeyguard();
			keyguardLock = kgl;
		}
	}

	/**
	 * Sets up audioManager in every case, because cancelQuickNapAlarm and onDestroy may use it
	 * later, then does all ringing work only when the alarm was started.
	 */
	private void detectAlarm() throws Exception {
		audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);

		if (isAlarmStarted) {
			setNotificationBar();
			handleScreenUnlock();
			actualVolume = audioManager
					.getStreamVolume(AudioManager.STREAM_MUSIC);
			maxVolume = audioManager
					.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			dbHelper.deleteQuickNapAlarm();
			// Captured before the volume is forced to maximum below, so the restore paths give
			// back the user's own level.
			currentMediaVolume = audioManager
					.getStreamVolume(AudioManager.STREAM_MUSIC);
			try {
				setAlarmSound();
			} catch (Exception e) {
				mediaPlayer = null;
			}
			// A music file that cannot be played, or a sound that MediaPlayer.create could not load
			// (it gives null), falls back to the bundled tone.
			if (mediaPlayer == null)
				mediaPlayer = MediaPlayer.create(this, R.raw.traditional_alarm_clock);
			// Looping keeps the sound going until the cancel control or onDestroy releases the
			// player.
			mediaPlayer.setLooping(true);
			setVolumeControlStream(AudioManager.STREAM_MUSIC);
			// Raises the music stream to its maximum with no flags, so no volume panel or sound
			// accompanies the change.
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
					audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC),
					0);
			mediaPlayer.start();

		}
	}

	/**
	 * Uses the user's music file when the flag is 1, otherwise a built-in sound picked by name,
	 * case-insensitively. Unknown names and an empty or null path fall back to the traditional
	 * alarm clock. prepare() runs synchronously, and any exception it throws makes detectAlarm play
	 * the traditional alarm clock.
	 */
	private void setAlarmSound() throws Exception {
		if (settings.getIsQuickNapAlarmSoundFromMusic() == 1) {
			String path = settings.getQuickNapAlarmSoundPath();
			// Every occurrence of "/mnt" is removed, so "/mnt/sdcard/a.mp3" becomes
			// "/sdcard/a.mp3" before it is passed to setDataSource.
			if (path != null && path.contains("/mnt")) {
				path = path.replace("/mnt", "").trim();
			}
			if (path != null && !path.equals("")) {
				mediaPlayer = new MediaPlayer();
				mediaPlayer.setDataSource(path);
				mediaPlayer.prepare();
			} else {
				mediaPlayer = MediaPlayer.create(this,
						R.raw.traditional_alarm_clock);
			}
		} else {
			// A null name throws on equalsIgnoreCase; detectAlarm catches that and plays the
			// traditional alarm clock instead.
			String alarmSound = settings.getQuickNapAlarmSoundName();
			if (alarmSound.equalsIgnoreCase("Bavarian Mountains")) {
				mediaPlayer = MediaPlayer.create(this, R.raw.bavarian_mountains);
			} else if (alarmSound.equalsIgnoreCase("Beeper Town")) {
				mediaPlayer = MediaPlayer.create(this, R.raw.beeper_town);
			} else if (alarmSound.equalsIgnoreCase("Ding A Ling")) {
				mediaPlayer = MediaPlayer.create(this, R.raw.ding_a_ling);
			} else if (alarmSound.equalsIgnoreCase("Get The Funk Out")) {
				mediaPlayer = MediaPlayer
						.create(this, R.raw.get_the_funk_out);
			} else if (alarmSound.equalsIgnoreCase("On The Jazz")) {
				mediaPlayer = MediaPlayer.create(this, R.raw.on_the_jazz);
			} else if (alarmSound.equalsIgnoreCase("Rock Your Socks Off")) {
				mediaPlayer = MediaPlayer.create(this, R.raw.rock_your_socks_off);
			} else if (alarmSound.equalsIgnoreCase("Salsa Dip")) {
				mediaPlayer = MediaPlayer.create(this, R.raw.salsa_dip);
			} else if (alarmSound.equalsIgnoreCase(getString(R.string.cuckooText))) {
				mediaPlayer = MediaPlayer.create(this, R.raw.cuckoo);
			}  else if (alarmSound.equalsIgnoreCase(getString(R.string.arabialDreamsText))) {
				mediaPlayer = MediaPlayer.create(this, R.raw.arabian_dreams);
			} else if (alarmSound.equalsIgnoreCase(getString(R.string.boomTownText))) {
				mediaPlayer = MediaPlayer.create(this, R.raw.boomtown);
			} else if (alarmSound.equalsIgnoreCase(getString(R.string.electicSoulText))) {
				mediaPlayer = MediaPlayer.create(this, R.raw.electric_soul);
			} else if (alarmSound.equalsIgnoreCase(getString(R.string.ivoryTinklerText))) {
				mediaPlayer = MediaPlayer.create(this, R.raw.ivory_tinkler);
			} else if (alarmSound.equalsIgnoreCase(getString(R.string.melodyText))) {
				mediaPlayer = MediaPlayer.create(this, R.raw.melody);
			} else if (alarmSound.equalsIgnoreCase(getString(R.string.slapdaBassText))) {
				mediaPlayer = MediaPlayer.create(this, R.raw.slap_da_bass);
			} else if (alarmSound.equalsIgnoreCase(getString(R.string.sunriseText))) {
				mediaPlayer = MediaPlayer.create(this, R.raw.sunrise);
			} else if (alarmSound.equalsIgnoreCase(getString(R.string.synthmaniaText))) {
				mediaPlayer = MediaPlayer.create(this, R.raw.synthmania);
			} else if (alarmSound.equalsIgnoreCase(getString(R.string.tranquilText))) {
				mediaPlayer = MediaPlayer.create(this, R.raw.tranquil);
			} else if (alarmSound.equalsIgnoreCase(getString(R.string.whoistheBossaText))) {
				mediaPlayer = MediaPlayer.create(this, R.raw.whos_the_bossa);
			} else {
				mediaPlayer = MediaPlayer.create(this,
						R.raw.traditional_alarm_clock);
			}
		}
	}

	/**
	 * Requests portrait orientation on every configuration change as well as once from onCreate.
	 */
	@Override
	public void onConfigurationChanged(Configuration config) {
		super.onConfigurationChanged(config);
		setRequestedOrientation(OrientationsUtil.getPortraitOrientation());
	}

	/**
	 * The full wake lock is acquired on each resume and released on each pause, so the lock is
	 * held only while the screen is in the foreground.
	 */
	@Override
	protected void onResume() {
		super.onResume();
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

	/**
	 * Makes all six transparent areas and the four duration images ignore taps, leaving the cancel
	 * control as the only active view.
	 */
	private void disableAll() {
		transp1.setClickable(false);
		transp2.setClickable(false);
		transp3.setClickable(false);
		transp4.setClickable(false);
		transp5.setClickable(false);
		transp6.setClickable(false);
		fifteenImg.setClickable(false);
		thirtyImg.setClickable(false);
		sixtyImg.setClickable(false);
		twohoursImg.setClickable(false);

	}

	/**
	 * Finds the views, wires their click handling, loads settings and the wake lock, and shows the
	 * stored nap duration; it depends on dbHelper already being created.
	 */
	private void initializeElements() {
		addBannerRelative = (RelativeLayout) findViewById(R.id.addbanner);
		// Chooses and places the banner ad before the rest of the layout is wired.
		showRandomAdvertisement();
		// Settings are stored in a field because setAlarmSound and the brightness step below both
		// read them.
		settings = dbHelper.getGeneralSettings();

		// A full wake lock keeps the screen on at full brightness while held; onResume and onPause
		// drive it.
		wl = ((PowerManager) getSystemService(Context.POWER_SERVICE))
				.newWakeLock(PowerManager.FULL_WAKE_LOCK, "DoNotDimScreen");
		horizontalBarLayout = (RelativeLayout) findViewById(R.id.relativebar);
		horizontalBarLayout.setBackgroundResource(R.drawable.hbar3);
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

		fifteenImg = (ImageView) findViewById(R.id.fifteenImg);
		thirtyImg = (ImageView) findViewById(R.id.thirtyImg);
		sixtyImg = (ImageView) findViewById(R.id.sixtyImg);
		twohoursImg = (ImageView) findViewById(R.id.twohoursImg);
		quickSleeporCancelRelative = (RelativeLayout) findViewById(R.id.quickSleeporCancelRelative);
		fifteenImg.setOnClickListener(this);
		thirtyImg.setOnClickListener(this);
		sixtyImg.setOnClickListener(this);
		twohoursImg.setOnClickListener(this);
		quickSleeporCancelRelative.setOnClickListener(this);
		backgroundRelative = (RelativeLayout) findViewById(R.id.backgroundRelative);
		ThemeUtil.setTheme(backgroundRelative, dbHelper.getGeneralSettings());
		quickSleeporCancelRelative.setBackgroundResource(R.drawable.cancel);
		// A stored quick-nap value means a nap is already set: its duration is highlighted and the
		// duration choices are locked.
		String quickNapVal = dbHelper.getQuickNapTime();
		if (quickNapVal != null) {
			// The duration is the second comma-separated field, so a value such as "x,30" gives 30
			// and highlights the thirty-minute image.
			int selectedVal = Integer.parseInt(quickNapVal.split(",")[1]);
			if (selectedVal == 15) {
				fifteenImg.setImageResource(R.drawable.fifteen);
				fifteenSelected = true;
			}
			if (selectedVal == 30) {
				thirtyImg.setImageResource(R.drawable.thirty);
				thirtySelected = true;
			}
			if (selectedVal == 60) {
				sixtyImg.setImageResource(R.drawable.sixty);
				sixtySelected = true;
			}
			// The two-hour choice is stored as 2, not as a count of minutes.
			if (selectedVal == 2) {
				twohoursImg.setImageResource(R.drawable.twoh);
				twoHoursSelected = true;
			}
			quickSleeporCancelRelative.setBackgroundResource(R.drawable.cancel);
			disableAll();
		} else {
			quickSleeporCancelRelative.setBackgroundResource(R.drawable.quicksleep);
		}

		// The stored level is a percentage turned into the window's 0-to-1 brightness scale, so 80
		// becomes 0.8.
		setBrightnessLevel((float) settings.getBrightnessLevel() / 100);
	}

	/**
	 * Any failure while setting window brightness is ignored and the current brightness stays.
	 */
	private void setBrightnessLevel(float value) {
		try {
			WindowManager.LayoutParams layoutParams = getWindow()
					.getAttributes();
			layoutParams.screenBrightness = value;
			getWindow().setAttributes(layoutParams);
		} catch (Exception ep) {

		}
	}

	/**
	 * Matches the stored theme name case-insensitively against seven names; an unmatched name
	 * leaves the background unchanged.
	 */
	private void setTheme() {
		String theme = dbHelper.getGeneralSettings().getBackgroundTheme();
		if (theme.equalsIgnoreCase("Theme 1")) {

			backgroundRelative.setBackgroundResource(R.drawable.theme1);

		}
		if (theme.equalsIgnoreCase("Theme 2")) {

			backgroundRelative.setBackgroundResource(R.drawable.theme2);

		}
		if (theme.equalsIgnoreCase("Theme 3")) {

			backgroundRelative.setBackgroundResource(R.drawable.theme3);

		}
		if (theme.equalsIgnoreCase("Theme 4")) {

			backgroundRelative.setBackgroundResource(R.drawable.theme4);

		}
		if (theme.equalsIgnoreCase("Theme 5")) {

			backgroundRelative.setBackgroundResource(R.drawable.theme5);

		}
		if (theme.equalsIgnoreCase("Theme 6")) {

			backgroundRelative.setBackgroundResource(R.drawable.theme6);
		}
		if (theme.equalsIgnoreCase("Theme 7")) {

			backgroundRelative.setBackgroundResource(R.drawable.theme7);

		}

	}

	/**
	 * Duration images act as an exclusive toggle group, and the cancel control ends the nap.
	 */
	public void onClick(View view) {
		if (view == fifteenImg) {
			// Tapping the selected duration clears it, leaving no duration chosen; tapping another
			// selects it and resets the other three images.
			if (fifteenSelected) {
				fifteenImg.setImageResource(R.drawable.fifteenunselected);
				fifteenSelected = false;
			} else {
				fifteenSelected = true;
				thirtySelected = false;
				sixtySelected = false;
				twoHoursSelected = false;

				fifteenImg.setImageResource(R.drawable.fifteen);
				thirtyImg.setImageResource(R.drawable.thirtyunselected);
				sixtyImg.setImageResource(R.drawable.sixtyunselected);
				twohoursImg.setImageResource(R.drawable.twohunselected);

			}
		} else if (view == thirtyImg) {

			if (thirtySelected) {
				thirtyImg.setImageResource(R.drawable.thirtyunselected);
				thirtySelected = false;
			} else {
				fifteenSelected = false;
				thirtySelected = true;
				sixtySelected = false;
				twoHoursSelected = false;

				thirtyImg.setImageResource(R.drawable.thirty);
				fifteenImg.setImageResource(R.drawable.fifteenunselected);
				sixtyImg.setImageResource(R.drawable.sixtyunselected);
				twohoursImg.setImageResource(R.drawable.twohunselected);

			}
		} else if (view == sixtyImg) {

			if (sixtySelected) {
				sixtyImg.setImageResource(R.drawable.sixtyunselected);
				sixtySelected = false;
			} else {
				fifteenSelected = false;
				thirtySelected = false;
				sixtySelected = true;
				twoHoursSelected = false;
				sixtyImg.setImageResource(R.drawable.sixty);
				fifteenImg.setImageResource(R.drawable.fifteenunselected);
				thirtyImg.setImageResource(R.drawable.thirtyunselected);
				twohoursImg.setImageResource(R.drawable.twohunselected);

			}
		} else if (view == twohoursImg) {

			if (twoHoursSelected) {
				twohoursImg.setImageResource(R.drawable.twohunselected);
				twoHoursSelected = false;
			} else {
				fifteenSelected = false;
				thirtySelected = false;
				sixtySelected = false;
				twoHoursSelected = true;
				twohoursImg.setImageResource(R.drawable.twoh);
				fifteenImg.setImageResource(R.drawable.fifteenunselected);
				thirtyImg.setImageResource(R.drawable.thirtyunselected);
				sixtyImg.setImageResource(R.drawable.sixtyunselected);

			}
		} else if (view == quickSleeporCancelRelative) {
			// The stored nap is deleted before cleanup, so initializeElements finds no stored time
			// on the next screen.
			dbHelper.deleteQuickNapAlarm();
			cancelQuickNapAlarm();

		}

	}

	/**
	 * Releases the player first, so the onDestroy run that follows finish does not restore the
	 * volume a second time.
	 */
	private void cancelQuickNapAlarm() {
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		// Volume and CPU lock are only handled when this screen started the alarm, since only then
		// were they changed.
		if (isAlarmStarted) {
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
					currentMediaVolume, 0);
			AlarmAlertWakeLockUtil.releaseCpuLock();
		}
		// Clears the service's started flag so a new quick sleep can begin.
		QuickSleepService.started = false;
		cancelNotification(IConstants.QUICKNAP_ALARM_NOTIFY_ID);
		finish();
	}

	@Override
	public void onBackPressed() {
		// While the alarm rings, Back is ignored, so Stop is the only way to end it.
		if (!isAlarmStarted) {
			finish();
		}
	}

	/**
	 * Volume keys are consumed on both key down and key up so they cannot change the alarm's
	 * loudness.
	 */
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
				|| keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			return true;
		} else
			return super.onKeyUp(keyCode, event);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
				|| keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			return true;
		} else
			return super.onKeyDown(keyCode, event);
	}

	/**
	 * Stores the received ad view and posts the update through mHandler, so the banner is changed
	 * on the thread that created the handler.
	 */
	@Override
	public void getDisplayAdResponse(View arg0) {

		tapjoyView = arg0;
		update_display_ad = true;
		mHandler.post(mUpdateResults);

	}

	@Override
	public void getDisplayAdResponseFailed(String arg0) {

	}

	/**
	 * Replaces whatever the banner container holds with the received view, once per response.
	 */
	private void updateTapJoyAds() {
		if (update_display_ad) {
			// This displays the tapjoy ad.
			addBannerRelative.removeAllViews();
			Log.i("Tapjoy advertisement", "Tapjoy advertisement received");
			addBannerRelative.addView(tapjoyView);
			update_display_ad = false;
		}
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
	 * Created while the activity is being constructed, so posts run on the main thread's looper,
	 * where views may be changed.
	 */
	final Handler mHandler = new Handler();

	final Runnable mUpdateResults = new Runnable() {
		public void run() {
			updateTapJoyAds();
		}
	};

	/**
	 * Values 1 to 6 each pick one ad source, 7 leaves the banner container as inflated, and any
	 * other value falls back to the first source.
	 */
	private void showRandomAdvertisement() {
		int advertiseConstant = RandomUtil.getRandomAdvertiseConstant();
		switch (advertiseConstant) {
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
		}

	}

	/**
	 * Each placement method clears the banner container before adding its own view, so only one ad
	 * view is shown at a time.
	 */
	private void showAdmobAdvertisement() {
		Log.i("Admob Chosen", "Admob Chosen");
		adView = new AdView(this, AdSize.BANNER,
				getString(R.string.admobpublisherID));
		// Turns the 320 by 50 banner size into pixels with rounding; at density 1.5 that gives
		// 480.5 and 75.5, truncated to 480 and 75.
		float density = getResources().getDisplayMetrics().density;
		int width = (int) (320 * density + 0.5f); // Default Width for Admob
		int height = (int) (50 * density + 0.5f); // Default Height for Admob
		RelativeLayout.LayoutParams rl_params = new RelativeLayout.LayoutParams(width, height);
		rl_params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		addBannerRelative.removeAllViews();
		addBannerRelative.addView(adView);
		adView.setLayoutParams(rl_params);
		adView.loadAd(new AdRequest());
	}

	private void showInnerActiveAdvertisement() {
		Log.i("Inneractive Chosen", "Inneractive Chosen");
		iaAdView = InneractiveAdComponent.getAdView(CancelQuickNapScreen.this,
				getString(R.string.inneractiveAPPID), (byte) 0,
				60, null);
		float density = getResources().getDisplayMetrics().density;
		int width = (int) (320 * density + 0.5f); // Default Width for Admob
		int height = (int) (50 * density + 0.5f); // Default Height for Admob
		RelativeLayout.LayoutParams rl_params = new RelativeLayout.LayoutParams(width, height);
		rl_params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		// Setting this activity as listener routes that view's ad events to the inneractive
		// callbacks below.
		iaAdView.setListener(this);
		addBannerRelative.removeAllViews();
		iaAdView.setLayoutParams(rl_params);
		addBannerRelative.addView(iaAdView);

	}

	private void showMobgoldAdvertisements() {
		Log.i("Mobgold Chosen", "Mobgold chosen");
		float density = getResources().getDisplayMetrics().density;
		int width = (int) (320 * density + 0.5f); // Default Width for Admob
		int height = (int) (50 * density + 0.5f); // Default Height for Admob

		RelativeLayout.LayoutParams rl_params = new RelativeLayout.LayoutParams(
				width, height);
		rl_params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		MobRequest mr = new MobRequest(CancelQuickNapScreen.this);
		mr.setClickable(true);
		mr.setLayoutParams(rl_params);
		addBannerRelative.removeAllViews();
		addBannerRelative.addView(mr);
	}

	/**
	 * Connects with the app ID and secret, then asks for a display ad; the view arrives later
	 * through getDisplayAdResponse.
	 */
	private void showTapjoyAdvertisement() {
		Log.i("Tapjoy Chosen", "Tapjoy Chosen");
		TapjoyConnect.requestTapjoyConnect(getApplicationContext(),
				getString(R.string.tapjoyAPPID),
				getString(R.string.tapjoyAPPSECRET));
		TapjoyConnect.getTapjoyConnectInstance().getDisplayAd(
				CancelQuickNapScreen.this); // We first attempt to get a
											// TapjoyDisplayAd

	}

	/**
	 * The view reports to the InMobi callbacks below through the listener set here.
	 */
	private void showInmobiAdvertisement() {
		Log.i("Inmobi Chosen", "Inmobi Chosen");
		imAdView = new IMAdView(CancelQuickNapScreen.this,
				15,
				getString(R.string.inmobiAPPID));
		float density = getResources().getDisplayMetrics().density;
		int width = (int) (320 * density + 0.5f); // Default Width for Admob
		int height = (int) (50 * density + 0.5f); // Default Height for Admob
		RelativeLayout.LayoutParams rl_params = new RelativeLayout.LayoutParams(width, height);
		rl_params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		imAdView.setRefreshInterval(60);
		imAdView.setLayoutParams(rl_params);
		IMAdRequest imadrequest = new IMAdRequest();
		imadrequest.setTestMode(true);
		imAdView.setIMAdListener(this);
		imadrequest.setUDIDHashingAllowed(false);
		imAdView.setIMAdRequest(imadrequest);
		addBannerRelative.removeAllViews();
		addBannerRelative.addView(imAdView);
	}

	private void showMaAdvertisementAdvertisement() {

		Log.i("Maadvertisement Chosen", "Maadvertisement Chosen");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregistering stops call-state callbacks from touching a destroyed screen's player.
		mTelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
		// A screen closed without the cancel control stops its sound and gives back the music
		// volume and the lock screen.
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentMediaVolume, 0);
		}
		// Non-null only when handleScreenUnlock disabled the lock screen, so it is re-enabled only
		// in that case.
		if (keyguardLock != null)
			keyguardLock.reenableKeyguard();
		try {
			// Any failure while detaching drawables is ignored so destruction completes.
			unbindDrawables(findViewById(R.id.backgroundRelative));
			System.gc();
		} catch (Exception e) {

		}
	}

	/**
	 * Clears each background's callback, then recurses into children before removing them, so
	 * every view in the tree is visited before the tree is taken apart.
	 */
	private void unbindDrawables(View view) {
		if (view.getBackground() != null)
			view.getBackground().setCallback(null);
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				unbindDrawables(((ViewGroup) view).getChildAt(i));
			((ViewGroup) view).removeAllViews();
		}
	}

}
