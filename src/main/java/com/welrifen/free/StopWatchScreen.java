/*
 * Shows a stopwatch with a running lap time, a lap list and a row of buttons that open the app's
 * other screens. The counting itself lives in static fields of StopWatchService; this activity
 * copies them at start, then runs a 100 ms timer that reads them, advances the copy by one tenth
 * and redraws on the UI thread. Start, lap and reset clicks update the service, the database lap
 * table and the screen background image, and each lap change reloads the list from the database on
 * a background thread. A banner from one randomly chosen ad source fills the top area, and a wake
 * lock is held only while the screen is in the foreground.
 */
package com.welrifen.free;

import android.app.ListActivity;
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welrifen.free.pojo.AlarmGeneralSettingsData;
import com.welrifen.free.services.StopWatchService;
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
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class StopWatchScreen extends ListActivity implements View.OnClickListener, IMAdListener, TapjoyDisplayAdNotifier, InneractiveAdEventsListener{

	private DBHelper dbHelper = null;
	private RelativeLayout horizontalBarLayout,stopWatchRelative,backgroundRelative,addBannerRelative;
	private TextView minuteText,secondText,miliSecondText,minuteText_lap,secondText_lap,miliSecondText_lap; 
	/**
	 * Created in initializeElements, acquired in onResume and released in onPause, so the two
	 * calls stay paired across every pause and resume.
	 */
	private PowerManager.WakeLock wl;
	private Timer timer = null;
    private SharedPreferences prefs;
	private int minuteVal = 0; private int secondVal = 0; private int tenthSecondVal = 0; 
	private int minuteVal_lap = 0; private int secondVal_lap = 0; private int tenthSecondVal_lap = 0;
	private Intent stopWatchService = null;
	/**
	 * startSelected is true while the watch runs; resetSelected is true after a reset and blocks a
	 * second reset until start or stop clears it.
	 */
	private boolean startSelected = false,resetSelected = false;
	final Handler mHandler = new Handler();
	/**
	 * Posted through mHandler, which is built when the activity object is built, so the banner
	 * swap runs on the main thread even when the ad callback arrives on another thread.
	 */
	final Runnable mUpdateResults = new Runnable(){
        public void run() {
        	updateTapJoyAds();
        }
    };
	private ArrayList<String> m_elements = null;
	private LapsAdapter m_adapter = null;	
	/**
	 * Loads laps from the database; it is run on a new thread each time so the query stays off the
	 * UI thread, and returnRes then hands the result back.
	 */
	private Runnable viewElements;
	private ImageView transp1,transp2,transp3,transp4,transp5,transp6,startImg,lapImg,resetImg;
	private Runnable uiRunnableLap = new Runnable(){
        public void run() {
        	updateUILap();
        }
    };
    private Runnable uiRunnable = new Runnable(){
        public void run() {
        	updateUI();
        }
    };
	private AdView adView;
	private IMAdView imAdView;
	private InneractiveAdView iaAdView,iaFSAdView;
	private View tapjoyView;
	private boolean update_display_ad;
	private AlarmGeneralSettingsData settings;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.stopwatch);
		// Called with no configuration so that portrait orientation is requested as soon as the
		// activity is created, not only after a rotation.
		onConfigurationChanged(null);
	     prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        dbHelper = new DBHelper(this);
		initializeElements(); 
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		setRequestedOrientation(OrientationsUtil.getPortraitOrientation());
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Keeps the screen fully on while the stopwatch is visible; wl must already exist, which
		// holds because onCreate builds it before any resume.
		wl.acquire();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		wl.release();
	}
	@Override
	public void onStop() {
		if(prefs!=null)
	        prefs.edit().putInt(IConstants.LAST_ACTIVITY, 12).commit();
		super.onStop();
	}
	
	private void initializeElements() {
		settings=dbHelper.getGeneralSettings();
		addBannerRelative = (RelativeLayout) findViewById(R.id.addbanner);
		
		// Runs before the other views are set up, because each ad path adds its view into
		// addBannerRelative, which must already be looked up.
		showRandomAdvertisement();
		
		wl = ((PowerManager)getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.FULL_WAKE_LOCK,"DoNotDimScreen");		
		horizontalBarLayout = (RelativeLayout) findViewById(R.id.relativebar);
		horizontalBarLayout.setBackgroundResource(R.drawable.hbar4);
		transp1 = (ImageView) findViewById(R.id.transp1);
		transp2 = (ImageView) findViewById(R.id.transp2);
		transp3 = (ImageView) findViewById(R.id.transp3);
		transp4 = (ImageView) findViewById(R.id.transp4);
		transp5 = (ImageView) findViewById(R.id.transp5);
		transp6 = (ImageView) findViewById(R.id.transp6);
		// The six transparent images sit over the horizontal bar, and all of them go to onClick,
		// which passes each one on to handleHorizontalBarClickEvents.
		transp1.setOnClickListener(this);
		transp2.setOnClickListener(this);
		transp3.setOnClickListener(this);
		transp4.setOnClickListener(this);
		transp5.setOnClickListener(this);
		transp6.setOnClickListener(this);
		stopWatchRelative = (RelativeLayout) findViewById(R.id.stopwatchRelative);
		startImg = (ImageView) findViewById(R.id.startBlankImg);
		lapImg = (ImageView) findViewById(R.id.stopBlankImg);
		resetImg = (ImageView) findViewById(R.id.resetBlankImg);
		startImg.setOnClickListener(this);
		lapImg.setOnClickListener(this);
		resetImg.setOnClickListener(this);
		minuteText = (TextView) findViewById(R.id.minuteTextVal);
		secondText = (TextView) findViewById(R.id.secondTextVal);
		miliSecondText = (TextView) findViewById(R.id.milisecondTextVal);
		minuteText_lap = (TextView) findViewById(R.id.minuteTextVal_lap);
		secondText_lap = (TextView) findViewById(R.id.secondTextVal_lap);
		miliSecondText_lap = (TextView) findViewById(R.id.milisecondTextVal_lap);
		m_elements = new ArrayList<String>();
		// The adapter starts out with the empty m_elements list; the real laps arrive later
		// through getLaps and returnRes.
		m_adapter = new LapsAdapter(this,R.layout.laprow, m_elements);
		setListAdapter(m_adapter);
		viewElements = new Runnable(){
			public void run() {
				// Any exception from the load is ignored, so the list simply keeps whatever it
				// showed before.
				try {
					getElements();
				} catch (Exception e) {}
			}
		};
		Thread thread =  new Thread(null, viewElements, "MagentoBackground");
		thread.start();
		backgroundRelative = (RelativeLayout) findViewById(R.id.backgroundRelative);
		ThemeUtil.setTheme(backgroundRelative, dbHelper.getGeneralSettings());
		stopWatchService = new Intent(this,StopWatchService.class);
		// The stored brightness is a percentage, so 75 becomes 0.75f for the window brightness
		// field.
		setBrightnessLevel(settings.getBrightnessLevel()/100f);
		// Must come last, since it needs the text views, the background layout and the service
		// intent set above.
		startPreviouslyStopped();
	}
	
	private void setBrightnessLevel(float brightness) {
		try{
			 // Failures are ignored, leaving the window at its current brightness.
			 WindowManager.LayoutParams lp = getWindow().getAttributes();
			 lp.screenBrightness = brightness;
			 getWindow().setAttributes(lp);
		}catch (Exception e) {}
	}

	/**
	 * Rebuilds the screen from the service's static state, so reopening the activity shows the
	 * running or frozen time and restarts the local timer if needed.
	 */
	private void startPreviouslyStopped () {
		minuteVal = StopWatchService.minuteVal; 
		secondVal = StopWatchService.secondVal; 
		tenthSecondVal = StopWatchService.tenthSecondVal;
		minuteVal_lap = StopWatchService.minuteVal_lap;
		secondVal_lap = StopWatchService.secondVal_lap;
		tenthSecondVal_lap = StopWatchService.tenthSecondVal_lap;
		
		updateUI();
		
		// When more than one flag is set, started wins over reset and reset wins over stopped; if
		// none is set, only the restored time is drawn.
		if(StopWatchService.started) {
			startSelected = true;
			stopWatchRelative.setBackgroundResource(R.drawable.stopwatch_stop); 
			startStopWatch();
		}
		else if(StopWatchService.reset) {
			stopWatchRelative.setBackgroundResource(R.drawable.stopwatch_reset); 
			resetStopWatch();
		}
		else if(StopWatchService.stopped) {
			startSelected = false;
			stopWatchRelative.setBackgroundResource(R.drawable.stopwatch_start); 
			stopStopWatch();
		}
			
	}

	/**
	 * Each bar image opens a fresh activity; any other view falls through without effect, so
	 * onClick can call this for every click.
	 */
	private void handleHorizontalBarClickEvents(View v) {
		if(v==transp1) {
			Intent intent = new Intent(this,AlarmClockStartupActivity.class);
			startActivity(intent);
		}
		else if(v==transp2) {
			Intent intent = new Intent(this,AlarmListingPageScreen.class);
			startActivity(intent);
		}
		else if(v==transp3) {
			Intent intent = new Intent(this,QuickNapScreen.class);
			startActivity(intent);
		}
		else if(v==transp4) {
			Intent intent = new Intent(this,StopwatchNTimerWelcomeScreen.class);
			startActivity(intent);
		}
		else if(v==transp5) {
			Intent intent = new Intent(this,EggTimerScreen.class);
			startActivity(intent);
		}
		else if(v==transp6) {
			Intent intent = new Intent(this,GeneralSettingsScreen.class);
			startActivity(intent);
		}
	}
	
	//update timer - invoked by the timertask
	private class UpdateTimeTask extends TimerTask {
	    /**
	     * Runs every 100 ms on the Timer's own thread. It copies the service's count and adds one
	     * tenth, carrying into seconds and minutes: 3:59.9 becomes 4:00.0. The local copy is not
	     * written back, so each tick starts again from the service's fields.
	     */
	    public void run() {
			minuteVal = StopWatchService.minuteVal; 
			secondVal = StopWatchService.secondVal; 
			tenthSecondVal = StopWatchService.tenthSecondVal;
	   	  	if(tenthSecondVal<9)
	   	  		tenthSecondVal++;
	   	  	else {
	   	  		tenthSecondVal=0;
	   	  		if(secondVal<59)
	   	  			secondVal++;
	   	  		else {
	   	  			secondVal=0;
	   	  			minuteVal++;
	   	  		}
	   	  	}
	   	  	updateLapData();
	   	 // Views may only be touched on the UI thread, so drawing is posted there instead of done
	   	 // on the timer thread.
	   	 runOnUiThread(uiRunnable);
	    }
	};

	
	/**
	 * Uses the same one-tenth step and carry as the total time, but starts from the service's lap
	 * fields, which processLapInsert sets to zero on each new lap.
	 */
	private void updateLapData() {
		minuteVal_lap = StopWatchService.minuteVal_lap;
		secondVal_lap = StopWatchService.secondVal_lap;
		tenthSecondVal_lap = StopWatchService.tenthSecondVal_lap;
		if(tenthSecondVal_lap<9)
  			tenthSecondVal_lap++;
  		else {
  			tenthSecondVal_lap=0;
  			if(secondVal_lap<59)
  				secondVal_lap++;
  			else {
  				secondVal_lap=0;
  				minuteVal_lap++;
  			}
  		}
	}
	
	private void updateUILap() {
		// Minutes and seconds are padded to two digits, so 7 shows as 07, while the tenths digit
		// is always a single digit from 0 to 9.
		if(minuteVal_lap<10)
			minuteText_lap.setText("0"+minuteVal_lap);
		else
			minuteText_lap.setText(""+minuteVal_lap);
		if(secondVal_lap<10)
			secondText_lap.setText("0"+secondVal_lap);
		else
			secondText_lap.setText(""+secondVal_lap);
		miliSecondText_lap.setText(""+tenthSecondVal_lap);
	}
	
	/**
	 * Draws the total time and then the lap time, so one call refreshes both rows.
	 */
	private void updateUI() {
		if(minuteVal<10)
			minuteText.setText("0"+minuteVal);
		else
			minuteText.setText(""+minuteVal);
		if(secondVal<10)
			secondText.setText("0"+secondVal);
		else
			secondText.setText(""+secondVal);
		miliSecondText.setText(""+tenthSecondVal);
		
		updateUILap();
	}
	
	/**
	 * Any earlier timer is cancelled first so two tasks never tick at once. The new one fires at
	 * once and then every 100 ms, and the service is started and told to count.
	 */
	private void startStopWatch() {
		//cancel the timer if already existing
		if(timer!=null) {
			timer.cancel();
			timer = null;
		}
		timer = new Timer();
		timer.schedule(new UpdateTimeTask(), 0,100);
		//start stopwatch service
		startService(stopWatchService);
		StopWatchService.startStopWatch();
	}
	
	/**
	 * Clears the fields and text directly so the screen shows zero even with no timer running,
	 * then reloads the lap list and stops the service.
	 */
	private void resetStopWatch() {
		//reset all values to zero
		minuteVal = 0; secondVal = 0; tenthSecondVal = 0; 
		minuteText.setText("00"); secondText.setText("00"); miliSecondText.setText("0");
		minuteVal_lap = 0; secondVal_lap = 0; tenthSecondVal_lap = 0; 
		minuteText_lap.setText("00"); secondText_lap.setText("00"); miliSecondText_lap.setText("0");
		//cancel the timer if already existing
		if(timer!=null) {
			timer.cancel();
			timer = null;
		}
		// Reloads laps so the list matches the table; onClick deletes the laps before calling
		// this, so the list comes back empty.
		Thread thread =  new Thread(null, viewElements, "MagentoBackground");
		thread.start();
		//stop stopwatch service
		StopWatchService.resetStopWatch();
		stopService(stopWatchService);
	}
	
	/**
	 * Only the local timer stops; the service keeps its fields, so the frozen time can be shown
	 * again or resumed later.
	 */
	private void stopStopWatch() {
		//cancel the timer if already existing
		if(timer!=null) {
			timer.cancel();
			timer = null;
		}
		//stop stopwatch service
		StopWatchService.stopStopWatch();
	}

	public void onClick(View v) {
		// Every click first goes through the bar handler; the checks below match only the start,
		// lap and reset images, so a bar click does nothing more.
		handleHorizontalBarClickEvents(v);
		if(v==startImg && startSelected==false) {
			stopWatchRelative.setBackgroundResource(R.drawable.stopwatch_stop);
			startSelected=true; resetSelected=false;
			startStopWatch();
		}
		else if(v==startImg && startSelected==true) { 
			stopWatchRelative.setBackgroundResource(R.drawable.stopwatch_start);
			stopStopWatch();
			insertLap();
			startSelected=false; resetSelected=false;
		}
		else if(v==lapImg) 
			insertLap();
		else if(v==resetImg && resetSelected==false) {
			stopWatchRelative.setBackgroundResource(R.drawable.stopwatch_reset);
			startSelected=false; resetSelected=true;
			deleteLap(); 
			resetStopWatch();
		}
	}
	
	/**
	 * Zeroes the lap count in both the service and the local copy so the next tick counts the new
	 * lap from 0.0, then reloads the list to show the inserted row.
	 */
	private void processLapInsert() {
		StopWatchService.minuteVal_lap = 0;
		StopWatchService.secondVal_lap = 0;
		StopWatchService.tenthSecondVal_lap = 0;
		
		minuteVal_lap = 0;
		secondVal_lap = 0;
		tenthSecondVal_lap = 0;
		
		Thread thread =  new Thread(null, viewElements, "MagentoBackground");
		thread.start();
		
	}
	private void insertLap() {
		if(startSelected) {
			// Both times are built from the text on screen, giving strings such as 01:05.2, so
			// they match exactly what the user saw at the moment of the press.
			String totalTime = minuteText.getText().toString()+":"+secondText.getText().toString()+"."+miliSecondText.getText().toString();
			String currentTime = minuteText_lap.getText().toString()+":"+secondText_lap.getText().toString()+"."+miliSecondText_lap.getText().toString();
			dbHelper.insertLap(totalTime,currentTime);
			processLapInsert();
		}
	}
	
	private void deleteLap() {
		dbHelper.deleteAllLaps();
	}
	
	/**
	 * Each item is one comma-separated lap string holding its index, total time and lap time, and
	 * each row shows those three parts.
	 */
	private class LapsAdapter extends ArrayAdapter<String> {
        private ArrayList<String> items;
        public LapsAdapter(Context context, int textViewResourceId, ArrayList<String> items) {
                super(context, textViewResourceId, items);
                this.items = items;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
                // Reuses the recycled row view when the list offers one and inflates a new row
                // only when it does not.
                View v = convertView;
                if (v == null) {
                    LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    v = inflater.inflate(R.layout.laprow, null);
                }
    		    String data = items.get(position);
    		    if (data != null) {
    		    	TextView indexVal, totalTimeVal, currentTimeVal;
    		    	indexVal = (TextView) v.findViewById(R.id.lapIndexVal);
    		    	totalTimeVal = (TextView) v.findViewById(R.id.totalIndexVal);
    		    	currentTimeVal = (TextView) v.findViewById(R.id.currentIndexVal);
    		    	String []vals = data.split(",");
    		    	
    		    	// Indexes up to 9 get a leading zero: a row of 3,01:05.2,00:20.4 shows 03,
    		    	// 01:05.2 and 00:20.4.
    		    	if(Integer.parseInt(vals[0])<=9)
    		    		indexVal.setText("0"+vals[0]);
    		    	else
    		    		indexVal.setText(vals[0]);
    		    	totalTimeVal.setText(vals[1]);
    		    	currentTimeVal.setText(vals[2]);
    		    }
                return v;
        }
	}
	
	 public void getDisplayAdResponseFailed(String arg0) {
	}
	 
	public void inneractiveOnClickAd(InneractiveAdView arg0) {		
	}

	public void inneractiveOnFailedToReceiveAd(InneractiveAdView arg0) {
	}

	public void inneractiveOnReceiveAd(InneractiveAdView arg0) {
		Log.i("InnerActive Ad", "InnerActive Ad recieved");	
	}

	public void inneractiveOnReceiveDefaultAd(InneractiveAdView arg0) {		
	}
	
	 public void onAdRequestCompleted(IMAdView arg0) {
         Log.i("InMobi Ad", "InMobi Ad recieved");
	}

	public void onAdRequestFailed(IMAdView arg0, IMAdRequest.ErrorCode arg1) {
	}

	public void onDismissAdScreen(IMAdView arg0) {
	}

	public void onShowAdScreen(IMAdView arg0) {
	}
    
	/**Get the response from TapJoy banner advertisements*/
	public void getDisplayAdResponse(View view) {
		tapjoyView = view;
       update_display_ad = true;
       mHandler.post(mUpdateResults);
	}
	
    private void updateTapJoyAds() {
        // The flag ensures one delivered banner is added only once; it is cleared after the view
        // goes in.
        if (update_display_ad == true) {
        	addBannerRelative.removeAllViews();
		      Log.i("Tapjoy advertisement", "Tapjoy advertisement received");
        	addBannerRelative.addView(tapjoyView);
        	update_display_ad = false;	
       }
    }
    
    private void showRandomAdvertisement(){
		// The chosen number picks one ad source; 7 places no banner, and any number outside 1 to 7
		// falls back to the default case.
		int constant=RandomUtil.getRandomAdvertiseConstant();
		  switch (constant) {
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
	     float scale = this.getResources().getDisplayMetrics().density;
	     // 320 by 50 density-independent pixels is converted to real pixels with rounding; at
	     // density 1.5 that gives 480.5 and 75.5, which truncate to 480 and 75.
	     int adwidth = (int) (320 * scale + 0.5f);
	     int adheight = (int) (50 * scale + 0.5f); 
	     RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(adwidth,adheight);
	     params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		 addBannerRelative.removeAllViews();
	     addBannerRelative.addView(adView);
	     adView.setLayoutParams(params);
	     adView.loadAd(new AdRequest());
	}
	
	private void showInnerActiveAdvertisement() {
		Log.i("Inneractive Chosen", "Inneractive Chosen");
		// The banner is given a layout size, centred and registered with this activity as
		// listener, so its receive and click callbacks land in the methods above.
		iaAdView = InneractiveAdComponent.getAdView(this,getString(R.string.inneractiveAPPID),(byte) 0,60,null);
		float scale = this.getResources().getDisplayMetrics().density;
	    int adwidth = (int) (320 * scale + 0.5f);
	    int adheight = (int) (50 * scale + 0.5f); 	
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(adwidth,adheight);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		iaAdView.setListener(this);
		addBannerRelative.removeAllViews();
		iaAdView.setLayoutParams(params);
		addBannerRelative.addView(iaAdView);
		
	}
	
	private void showMobgoldAdvertisements() {
		Log.i("Mobgold Chosen", "Mobgold chosen");
	    float scale = this.getResources().getDisplayMetrics().density;
	    int adwidth = (int) (320 * scale + 0.5f);
	    int adheight = (int) (50 * scale + 0.5f); 
	    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(adwidth,adheight);
	    params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		MobRequest req = new MobRequest(this);
		req.setClickable(true);
		req.setLayoutParams(params);
		addBannerRelative.removeAllViews();
		addBannerRelative.addView(req);
	}
	
	private void showTapjoyAdvertisement() {
		Log.i("Tapjoy Chosen", "Tapjoy Chosen");
		// The connection is set up first, and the display-ad request then answers asynchronously
		// through getDisplayAdResponse.
		TapjoyConnect.requestTapjoyConnect(getApplicationContext(), getString(R.string.tapjoyAPPID), getString(R.string.tapjoyAPPSECRET));
		TapjoyConnect.getTapjoyConnectInstance().getDisplayAd(this);
	}
	
	private void showInmobiAdvertisement() {
	    Log.i("Inmobi Chosen", "Inmobi Chosen");
	    // Built in code with the same centred 320 by 50 size, refreshing every 60 seconds and
	    // reporting back through this activity's listener methods.
	    imAdView = new IMAdView(this, 15, this.getString(R.string.inmobiAPPID));
	    float scale = this.getResources().getDisplayMetrics().density;
	    int adwidth = (int) (320 * scale + 0.5f);
	    int adheight = (int) (50 * scale + 0.5f); 
	    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(adwidth,adheight); 
	    params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
	    imAdView.setRefreshInterval(60);
	    imAdView.setLayoutParams(params);
	    IMAdRequest request = new IMAdRequest();
	    request.setTestMode(true);
	    imAdView.setIMAdListener(this);
	    request.setUDIDHashingAllowed(false);
	    imAdView.setIMAdRequest(request);
	    addBannerRelative.removeAllViews();
	    addBannerRelative.addView(imAdView);
	}
	
	private void showMaAdvertisementAdvertisement() {
		Log.i("Maadvertisement Chosen", "Maadvertisement Chosen");
	}
	
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancelling the timer stops ticks that would otherwise keep posting updates to views that
		// are being torn down.
		if(timer!=null)
			timer.cancel();
		try{
		// Errors while releasing views are ignored so the rest of destruction is not interrupted.
		unbindDrawables(this.findViewById(R.id.backgroundRelative));
		System.gc();
		}catch (Exception e) {

		}
	}
	
		private void unbindDrawables(View view) {
		    // Clearing the background callback stops each drawable from keeping a reference back
		    // to its view. Children are handled before removeAllViews, since after that call
		    // getChildAt would no longer reach them.
		    if (view.getBackground() != null) {
		        view.getBackground().setCallback(null);
		    }
		    if (view instanceof ViewGroup) {
		        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)  
		            unbindDrawables(((ViewGroup) view).getChildAt(i));
		        ((ViewGroup) view).removeAllViews();
		    }
		    else
		    return;
		}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    if (keyCode == KeyEvent.KEYCODE_BACK) {
	        // Back moves the whole task behind others instead of closing this screen; the key is
	        // still passed on to the superclass.
	        moveTaskToBack(true);
	    }
	    return super.onKeyDown(keyCode, event);
	}
	
	private void getElements() throws Exception {
		getLaps();
	}	
	
	/**
	 * Runs on the UI thread, since the adapter's data may only change there. It empties the
	 * adapter, copies each lap from m_elements in order and then tells the list to redraw.
	 */
	private Runnable returnRes = new Runnable() {
        public void run() {
                m_adapter.clear();
                if(m_elements != null && m_elements.size() > 0){
                    	m_adapter.notifyDataSetChanged();
                        for(int i=0;i<m_elements.size();i++)
                        m_adapter.add(m_elements.get(i));
                }
                m_adapter.notifyDataSetChanged();
        }
	};
	
	private void getLaps() throws ParseException {
		// Runs on the background thread started by viewElements. The query result replaces
		// m_elements, and only the copy into the adapter is moved to the UI thread.
		List<String> laps = dbHelper.getLaps();		
		m_elements = (ArrayList<String>) laps;		
		runOnUiThread(returnRes);
	}
}
