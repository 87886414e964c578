/*
 * Portrait-locked Android launcher screen that opens the stopwatch or timer screen, or other
 * screens of the app through six tap areas laid over a horizontal bar. On creation it reads the
 * general settings from the database to apply the background theme and window brightness, builds a
 * full wake lock that is held between onResume and onPause, and fills the banner container with an
 * ad from one network picked by RandomUtil. Most networks get their banner view built and added
 * right away. Tapjoy instead delivers its view in a callback, which is handed to the UI thread
 * through mHandler and a flag. On destroy it detaches drawable callbacks across the view tree, and
 * the back key sends the task to the background.
 */
package com.welrifen.free;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.welrifen.free.pojo.AlarmGeneralSettingsData;
import com.welrifen.free.util.DBHelper;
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

/**
 * Acts as its own click listener and as the listener for the Inneractive, InMobi and Tapjoy ad
 * SDKs, so every UI and ad callback lands on this single activity instance.
 */
public class StopwatchNTimerWelcomeScreen extends Activity implements View.OnClickListener,IMAdListener,TapjoyDisplayAdNotifier,InneractiveAdEventsListener {
	
	/**
	 * Created in initializeElements, acquired in onResume and released in onPause, so the screen
	 * stays on only while this activity is in the foreground.
	 */
	private PowerManager.WakeLock 		wl;
	/**
	 * Six invisible tap targets over the horizontal bar image; handleHorizontalBarClickEvents
	 * matches them by reference to choose the screen to open.
	 */
	private ImageView 					transp1;
	private ImageView 					transp2;
	private ImageView 					transp3;
	private ImageView 					transp4;
	private ImageView 					transp5;
	private ImageView 					transp6;
	/**
	 * Read for the general settings in initializeElements, and again by setTheme.
	 */
	private DBHelper 					dbHelper					= null;
	private RelativeLayout 				stopWatchRelative;
	private RelativeLayout 				timerRelative;
	private RelativeLayout 				backgroundRelative;
	private RelativeLayout 				horizontalBarLayout;
	/**
	 * Single container for whichever ad banner is shown; each ad path clears it before adding its
	 * own view.
	 */
	private RelativeLayout 				addBannerRelative;
	private AdView						adView;
	private IMAdView					imAdView;	
	private InneractiveAdView			iaAdView;
	private InneractiveAdView			iaFSAdView; 
	/**
	 * Last Tapjoy ad view received; set on the callback thread and added to the layout later on
	 * the UI thread.
	 */
	private View						tapjoyView;
	private AlarmGeneralSettingsData 	settings;
	private SharedPreferences 			prefs;
	/**
	 * Created while the activity object is constructed, so posts to it run on the main thread; the
	 * Tapjoy callback uses it to reach the UI.
	 */
	final Handler 						mHandler 					= new Handler();
	/**
	 * Set when a Tapjoy view arrives and cleared once it is added, so a queued runnable adds each
	 * received view at most once.
	 */
	private boolean						update_display_ad;
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// The layout must be inflated before initializeElements runs, because every findViewById
		// there depends on it.
		setContentView(R.layout.stopwatchtimerwelcome);
		// Called directly so the portrait lock is applied at startup, not only on later
		// configuration changes.
		onConfigurationChanged(null);
		prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		dbHelper = new DBHelper(this);
		initializeElements();
	}
	
	/**
	 * Re-applies the portrait orientation from OrientationsUtil whenever the configuration
	 * changes.
	 */
	@Override public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		setRequestedOrientation(OrientationsUtil.getPortraitOrientation());
	}
	
	/**--------------------------------------------------------------------------------------------------------------------------------------------------
	 * Over riding onResume Method
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// wl is created in initializeElements from onCreate, which always runs before the first
		// onResume.
		wl.acquire();
	}
	
	/**--------------------------------------------------------------------------------------------------------------------------------------------------
	 * Over riding onPause Method
	 */
	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with the acquire in onResume so the wake-lock count stays balanced across pause
		// and resume cycles.
		wl.release();
	}
	
	/**--------------------------------------------------------------------------------------------------------------------------------------------------
	 * Getting references to UI elements from XML
	 */
	private void initializeElements(){
		// Cached here for the brightness value; the theme step below fetches the settings again.
		settings = dbHelper.getGeneralSettings();
		addBannerRelative = (RelativeLayout) findViewById(R.id.addbanner);
		// Runs after addBannerRelative is looked up, because every ad path adds its view to that
		// container.
		showRandomAdvertisement();
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// FULL_WAKE_LOCK keeps the screen and keyboard lit at full level while it is held.
		wl = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "DoNotDimScreen");
		horizontalBarLayout = (RelativeLayout) findViewById(R.id.relativebar);
		// Initial bar image; the transp4 tap later re-applies this same image.
		horizontalBarLayout.setBackgroundResource(R.drawable.hbar4);
		transp1 = (ImageView) findViewById(R.id.transp1);
		transp2 = (ImageView) findViewById(R.id.transp2);
		transp3 = (ImageView) findViewById(R.id.transp3);
		transp4 = (ImageView) findViewById(R.id.transp4);
		transp5 = (ImageView) findViewById(R.id.transp5);
		transp6 = (ImageView) findViewById(R.id.transp6);
		// All six tap targets share this activity as listener, and onClick sends each click on to
		// handleHorizontalBarClickEvents.
		transp1.setOnClickListener(this);
		transp2.setOnClickListener(this);
		transp3.setOnClickListener(this);
		transp4.setOnClickListener(this);
		transp5.setOnClickListener(this);
		transp6.setOnClickListener(this);
		stopWatchRelative = (RelativeLayout) findViewById(R.id.stopwatchRelative);
		timerRelative = (RelativeLayout) findViewById(R.id.timerRelative);
		stopWatchRelative.setOnClickListener(this);
		timerRelative.setOnClickListener(this);
		backgroundRelative = (RelativeLayout) findViewById(R.id.backgroundRelative);
		ThemeUtil.setTheme(backgroundRelative, dbHelper.getGeneralSettings());
		// Converts the stored percentage to the 0 to 1 window range, for example 75 becomes 0.75f.
		setBrightnessLevel(settings.getBrightnessLevel() / 100.0f);
	}
	
	/**--------------------------------------------------------------------------------------------------------------------------------------------------
	 * Set the brightness level of the screen
	 * @param brightness
	 */
	private void setBrightnessLevel(float brightness) {
		try{
			// Brightness is changed on this window's attributes only, so it affects this screen
			// and not the system setting; any exception is ignored, leaving the brightness
			// unchanged.
			WindowManager.LayoutParams lp = getWindow().getAttributes();  
	        lp.screenBrightness = brightness;  
	        getWindow().setAttributes(lp);
		}
		catch(Exception e){}  
	}  
	
	/**--------------------------------------------------------------------------------------------------------------------------------------------------
	 * Method to set the theme for the alarm
	 */
	private void setTheme(){
		// Compares theme names case-insensitively against seven fixed names; any other name leaves
		// the current background as it is.
		String theme = dbHelper.getGeneralSettings().getBackgroundTheme();
		if(theme.equalsIgnoreCase("Theme 1"))
			backgroundRelative.setBackgroundResource(R.drawable.theme1);
		if(theme.equalsIgnoreCase("Theme 2"))
			backgroundRelative.setBackgroundResource(R.drawable.theme2);
		if(theme.equalsIgnoreCase("Theme 3"))
			backgroundRelative.setBackgroundResource(R.drawable.theme3);
		if(theme.equalsIgnoreCase("Theme 4"))
			backgroundRelative.setBackgroundResource(R.drawable.theme4);
		if(theme.equalsIgnoreCase("Theme 5"))
			backgroundRelative.setBackgroundResource(R.drawable.theme5);
		if(theme.equalsIgnoreCase("Theme 6"))
			backgroundRelative.setBackgroundResource(R.drawable.theme6);
		if(theme.equalsIgnoreCase("Theme 7"))
			backgroundRelative.setBackgroundResource(R.drawable.theme7);
	}
	
	/**--------------------------------------------------------------------------------------------------------------------------------------------------
	 * Method to handle click events for horizontal bars
	 * @param v
	 */
	private void handleHorizontalBarClickEvents(View v){
		// Compares by reference against the six bar views; any other view matches no branch and
		// falls through.
		if(v == transp1){
			Intent intent = new Intent(this, AlarmClockStartupActivity.class);
			startActivity(intent);
		}
		else if(v == transp2){
			Intent intent = new Intent(this, AlarmListingPageScreen.class);
			startActivity(intent);
		}
		else if(v == transp3){
			Intent intent = new Intent(this, QuickNapScreen.class);
			startActivity(intent);
		}
		else if(v == transp4){
			// Instead of opening a screen, this tap only restores the bar image set at startup.
			horizontalBarLayout.setBackgroundResource(R.drawable.hbar4);
		}
		else if(v == transp5){
			Intent intent = new Intent(this, EggTimerScreen.class);
			startActivity(intent);
		}
		else if(v == transp6){
			Intent intent = new Intent(this, GeneralSettingsScreen.class);
			startActivity(intent);
		}
	}
	
	/**--------------------------------------------------------------------------------------------------------------------------------------------------
	 * Over riding onClick Method
	 * @param v
	 */
	@Override
	public void onClick(View v) {
		// Called for every click first; stopwatch and timer views match none of its branches, so
		// each click starts at most one activity.
		this.handleHorizontalBarClickEvents(v);
		if(v == stopWatchRelative){
			Intent intent = new Intent(this, StopWatchScreen.class);
			startActivity(intent);
		}
		else if(v == timerRelative){
			Intent intent = new Intent(this, TimerScreen.class);
			startActivity(intent);
		}
	}

	/**
	 * The Inneractive callbacks reach this activity because showInnerActiveAdvertisement registers
	 * it as the listener; only a successful receive is logged.
	 */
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
	
	/**
	 * The InMobi callbacks reach this activity through setIMAdListener in showInmobiAdvertisement;
	 * only a completed request is logged.
	 */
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

	@Override
	public void getDisplayAdResponse(View view) {
		// The view is stored and the flag set before posting, so the runnable finds both when it
		// runs on the main thread.
		this.tapjoyView = view;
		update_display_ad = true;
		mHandler.post(mUpdateResults);
	}

	@Override
	public void getDisplayAdResponseFailed(String error) {
		
	}
	
	/**
	 * Defers the Tapjoy view insertion to the main thread, because views may only be changed
	 * there.
	 */
	final Runnable mUpdateResults = new Runnable() {
		public void run() {
			updateTapJoyAds();
		}
	};
	
	/**
	 * Method to update the Tapjoy views
	 */
	private void updateTapJoyAds() {
		// If two responses arrive before the runnable runs, the later view replaces the earlier
		// one and the second run finds the flag already cleared.
		if(update_display_ad){
			addBannerRelative.removeAllViews();
			Log.i("Tapjoy advertisement", "Tapjoy advertisement received");
			addBannerRelative.addView(tapjoyView);
			update_display_ad = false;
		}
	}
	
	private void showRandomAdvertisement(){
		// Picks exactly one network per creation of this screen.
		int random_advertise_constant = RandomUtil.getRandomAdvertiseConstant();
		switch(random_advertise_constant){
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
		// Value 7 shows no ad and leaves the banner container untouched.
		case 7:
			// advertisements disabled
			break;
		// Any value outside 1 to 7 falls back to AdMob.
		default:
			showAdmobAdvertisement();
		}
	}
	
	
	/**------------------------------------------------------------------------------------------------------------------------------------------------------
	 * Method to show Admob Advertisement
	 */
	private void showAdmobAdvertisement(){
		Log.i("Admob Chosen", "Admob Chosen");
		// Publisher ID comes from a string resource; AdSize.BANNER matches the 320 by 50 dp box
		// computed below.
		this.adView = new AdView(this, AdSize.BANNER, getString(R.string.admobpublisherID));
		// Scale dps to pixels
		float scale = getResources().getDisplayMetrics().density;
		// Converts dp to pixels and rounds by adding 0.5 before truncating; at density 1.5, 320
		// becomes 480 pixels and 50 becomes 75.
		int adWidth = (int)(320 * scale + 0.5f);
		int adHeight = (int)(50 * scale + 0.5f); 
		RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(adWidth, adHeight);       
        relativeParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		// Clearing first keeps only one banner in the container, even if it already holds views.
		addBannerRelative.removeAllViews();
		addBannerRelative.addView(adView);
		adView.setLayoutParams(relativeParams);
		// The request is sent only after the view is attached and sized.
		adView.loadAd(new AdRequest());
	}
	
	/**------------------------------------------------------------------------------------------------------------------------------------------------------
	 * Method to show Inneractive Advertisement
	 */
	private void showInnerActiveAdvertisement(){
		Log.i("Inneractive Chosen", "Inneractive Chosen");
		// The app ID is read from a string resource; the other arguments are passed unchanged to
		// the SDK.
		iaAdView = InneractiveAdComponent.getAdView(this, getString(R.string.inneractiveAPPID), (byte)0, 60, null);
		float scale = getResources().getDisplayMetrics().density;
		int adWidth = (int)(320 * scale + 0.5f);
		int adHeight = (int)(50 * scale + 0.5f); 
		RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(adWidth, adHeight);        
        relativeParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        // Registers this activity before the view is attached, so the Inneractive callbacks above
        // can fire for it.
        iaAdView.setListener(this);
        addBannerRelative.removeAllViews();
        iaAdView.setLayoutParams(relativeParams);
        addBannerRelative.addView(iaAdView);
	}
	
	/**------------------------------------------------------------------------------------------------------------------------------------------------------
	 * Method to show Mobgold Advertisement
	 */
	private void showMobgoldAdvertisements(){
		Log.i("Mobgold Chosen", "Mobgold chosen");
		float scale = getResources().getDisplayMetrics().density;
		int adWidth = (int)(320 * scale + 0.5f);
		int adHeight = (int)(50 * scale + 0.5f); 
		RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(adWidth, adHeight);      
        relativeParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        // MobRequest is itself a view that is sized and added like the other banners.
        MobRequest mrequest = new MobRequest(this);
        mrequest.setClickable(true); 
        mrequest.setLayoutParams(relativeParams); 
        addBannerRelative.removeAllViews();
        addBannerRelative.addView(mrequest);
	}
	
	/**------------------------------------------------------------------------------------------------------------------------------------------------------
	 * Method to show Tapjoy Advertisement
	 */
	private void showTapjoyAdvertisement(){
		Log.i("Tapjoy Chosen", "Tapjoy Chosen");
		// The Tapjoy connection is set up on the application context before the instance is
		// fetched on the next line.
		TapjoyConnect.requestTapjoyConnect(getApplicationContext(), getString(R.string.tapjoyAPPID), getString(R.string.tapjoyAPPSECRET));
		// Asynchronous request: the ad view arrives later through getDisplayAdResponse, not
		// through a return value.
		TapjoyConnect.getTapjoyConnectInstance().getDisplayAd(this);
	}
	
	/**------------------------------------------------------------------------------------------------------------------------------------------------------
	 * Method to show InMobi Advertisement
	 */
	private void showInmobiAdvertisement(){
		Log.i("Inmobi Chosen", "Inmobi Chosen");
		// 15: 320x50 ad unit
		imAdView = new IMAdView(this, 15,getString(R.string.inmobiAPPID));
		float scale = getResources().getDisplayMetrics().density;
		int adWidth = (int)(320 * scale + 0.5f);
		int adHeight = (int)(50 * scale + 0.5f); 
		RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(adWidth, adHeight);        
        relativeParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		imAdView.setRefreshInterval(60);
		imAdView.setLayoutParams(relativeParams);
		IMAdRequest adRequest = new IMAdRequest();
		adRequest.setTestMode(true);
		imAdView.setIMAdListener(this);
		adRequest.setUDIDHashingAllowed(false);
		// The request, with its test mode and hashing flags, is attached to the view before the
		// view is added.
		imAdView.setIMAdRequest(adRequest);
		addBannerRelative.removeAllViews();
		addBannerRelative.addView(imAdView);
	}
	
	/**------------------------------------------------------------------------------------------------------------------------------------------------------
	 * Method to show Ma-Advertisements Advertisement
	 */
	private void showMaAdvertisementAdvertisement(){
		// Only logs; no view is added, so the banner container keeps its layout as inflated.
		Log.i("Maadvertisement Chosen", "Maadvertisement Chosen");
	}
	
	/**--------------------------------------------------------------------------------------------------------------------------------------------------
	 * Over riding onDestroy Method
	 */
	@Override
	public void onDestroy(){
		super.onDestroy();
		// The tree is walked from the root background layout; any exception during teardown is
		// ignored.
		try{
			unbindDrawables(findViewById(R.id.backgroundRelative));
			System.gc();
		}
		catch(Exception e){}
	}
	
	/**--------------------------------------------------------------------------------------------------------------------------------------------------
	 * Method to release resources for garbage collector
	 * @param view
	 */
	private void unbindDrawables(View view) { 
		// Clearing the drawable callback stops the background drawable from holding a reference
		// back to its view.
		if (view.getBackground() != null) { 
			view.getBackground().setCallback(null);
		}
	    if (view instanceof ViewGroup) {
	    	// Children are handled before removeAllViews below, because removing them first would
	    	// leave the child count at zero and skip them.
	    	for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
	    		unbindDrawables(((ViewGroup) view).getChildAt(i));     
	    	}
	    	((ViewGroup) view).removeAllViews();     
	    } 
	}
	
	/**--------------------------------------------------------------------------------------------------------------------------------------------------
	 * Over riding on KeyDown event for going back
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			// Back moves the whole task to the background rather than closing only this screen;
			// the key event is still passed on to the default handling.
			moveTaskToBack(true);
		}
		return super.onKeyDown(keyCode, event);
	}
}
