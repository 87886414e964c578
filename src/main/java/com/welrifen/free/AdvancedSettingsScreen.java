/*
 * Runs a settings screen that backs up alarms, per-alarm settings and general settings to one JSON
 * file on external storage and restores them, toggles the splash sound and the next-alarm
 * notification, and opens other screens from a six-slot bar. onCreate loads general settings from
 * DBHelper and checks for two tablet resolutions, then goes through onConfigurationChanged, which
 * picks a layout and calls initializeElements to rebind every view, listener, dialog and worker
 * runnable to the current content view. Backup and restore run on a new thread behind a
 * non-cancelable progress dialog and report back through the shared message field and showAlert,
 * posted to the UI thread. Each initialization fills the banner container from a randomly chosen
 * ad network.
 */
package com.welrifen.free;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.welrifen.free.backup.AlarmSettingsList;
import com.welrifen.free.backup.AlarmsList;
import com.welrifen.free.pojo.AlarmData;
import com.welrifen.free.pojo.AlarmGeneralSettingsData;
import com.welrifen.free.pojo.AlarmSettingsData;
import com.welrifen.free.services.AlarmReceiver;
import com.welrifen.free.util.DBHelper;
import com.welrifen.free.util.HelpUtil;
import com.welrifen.free.util.IConstants;
import com.welrifen.free.util.OrientationsUtil;
import com.welrifen.free.util.RandomUtil;
import com.android.sdk.mobgold.MobRequest;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.google.gson.Gson;
import com.inmobi.androidsdk.IMAdListener;
import com.inmobi.androidsdk.IMAdRequest;
import com.inmobi.androidsdk.IMAdView;
import com.inneractive.api.ads.InneractiveAdComponent;
import com.inneractive.api.ads.InneractiveAdEventsListener;
import com.inneractive.api.ads.InneractiveAdView;
import com.tapjoy.TapjoyConnect;
import com.tapjoy.TapjoyDisplayAdNotifier;

import java.io.File;
import java.io.FileWriter;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements the listener interfaces of three ad SDKs so it can pass itself as their callback;
 * most of those callbacks are empty or only log.
 */
public class AdvancedSettingsScreen extends Activity 
implements View.OnClickListener,InneractiveAdEventsListener,IMAdListener,TapjoyDisplayAdNotifier,CompoundButton.OnCheckedChangeListener{

	
	private InneractiveAdView iaAdView;
	private InneractiveAdView iaFSAdView;
	private RelativeLayout horizontalBarLayout;
	/**
	 * The six tap targets of the bottom bar, each mapped to one screen in
	 * handleHorizontalBarClickEvents.
	 */
	private ImageView transp1,transp2,transp3,transp4,transp5,transp6;
	private RelativeLayout addBannerRelative;
	private IMAdView imAdView;
	private RelativeLayout backupRelative;
	private RelativeLayout restoreRelative;
	private RelativeLayout changeAlarmDefaultsRelative;
	private AdView adView;
	private DBHelper dbHelper=null;
	/**
	 * External storage root with a trailing slash, set once in onCreate; backup paths are built by
	 * appending the backup folder name to it.
	 */
	private String externalStorageDirectory="";
	private ProgressDialog progressDialog=null;
	private Runnable backupRunnable;
	private Runnable restoreRunnable;
	/**
	 * Shared between the worker threads and the UI runnables: a worker writes it, then posts
	 * showAlert or runOnUI, which read it on the UI thread.
	 */
	private String message="";
	/**
	 * Created while the activity is constructed, so it is bound to the main thread's Looper and
	 * posts from the Tapjoy callback run there.
	 */
	final Handler mHandler = new Handler();
	private android.app.AlertDialog errorDialog;
	private android.app.AlertDialog warningDialog_backup;
	private android.app.AlertDialog warningDialog_restore;
	private AlarmGeneralSettingsData settings=null;
	private CheckBox isPlaySound=null;
	private RelativeLayout playSoundRelative=null;
	private RelativeLayout showNotificationRelative=null;
	/**
	 * Set by the Tapjoy callback and cleared once the view is added, so each response adds its
	 * view at most once.
	 */
	private boolean update_display_ad;
	private int currentOrientation=0;
	private int width=0;
	/**
	 * Set only in onConfigurationChanged: 260 for a 600-pixel-wide screen, 300 for an
	 * 800-pixel-wide one.
	 */
	private int marginVal=0;
	/**
	 * True only for the exact pixel pairs 600x1024 and 800x1280; only then does the screen follow
	 * rotation and use the landscape layout.
	 */
	private boolean isEligible=false;
	private AlarmManager alarmManager;
	/**
	 * Rebuilt on each unScheduleAlarm call and used only to cancel the matching alarm.
	 */
	private PendingIntent pendingIntent;
	private SharedPreferences prefs;
	private CheckBox isShowNotification;
	private View tapjoyView;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Portrait layout first; handleConfiguration may replace it before any view is looked up.
		setContentView(R.layout.advancesettings);
		alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
		this.prefs=PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		dbHelper=new DBHelper(this);
		settings=dbHelper.getGeneralSettings();
		externalStorageDirectory=Environment.getExternalStorageDirectory().getPath();
		externalStorageDirectory=externalStorageDirectory+"/";

		try{
			DisplayMetrics displaymetrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
			width = displaymetrics.widthPixels;
			int height = displaymetrics.heightPixels;

			// The pair is compared as reported at start-up, so order matters: a 600x1024 tablet
			// that starts in landscape reports 1024x600 and is not eligible.
			if(width==600&&height==1024){		
				isEligible=true;
			}else if(width==800&&height==1280){
				isEligible=true;
			}

		}catch(Exception ex){

		}
		// First setup reuses the configuration path; the null argument tells handleConfiguration
		// to read the orientation from resources.
		this.onConfigurationChanged(null);
	}


	/**
	 * Called with null from onCreate and by the system on configuration changes. Each call
	 * rebuilds all bindings through initializeElements, including a new progress dialog and new
	 * worker runnables.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if(isEligible){
			if(width==600){		
				this.marginVal=260;
			}else if(width==800){
				this.marginVal=300;
			}
			handleConfiguration(newConfig);
		}else{
			// Other screens are locked to portrait and keep the layout set in onCreate.
			currentOrientation=Configuration.ORIENTATION_PORTRAIT;
			setRequestedOrientation(OrientationsUtil.getPortraitOrientation());
		}
		initializeElements();
	}


	/**
	 * Picks the layout from the orientation; with a non-null config, any value other than
	 * portrait, such as square or undefined, gets the landscape layout.
	 */
	private void handleConfiguration(Configuration newConfig) {

		// Overwritten in every branch below; only the null branch uses this value to decide.
		currentOrientation=getResources().getConfiguration().orientation;
		if(newConfig==null) {
			if(currentOrientation==Configuration.ORIENTATION_LANDSCAPE){
				currentOrientation=Configuration.ORIENTATION_LANDSCAPE;
				setContentView(R.layout.advancesettings_landscape);
			}else{
				currentOrientation=Configuration.ORIENTATION_PORTRAIT;
				setContentView(R.layout.advancesettings);
			}
		}else if(Configuration.ORIENTATION_PORTRAIT==newConfig.orientation){
			currentOrientation=Configuration.ORIENTATION_PORTRAIT;
			setContentView(R.layout.advancesettings);
		}else{
			currentOrientation=Configuration.ORIENTATION_LANDSCAPE;
			setContentView(R.layout.advancesettings_landscape);
		}
	}


	@Override
	public void onStop() {
		if(prefs!=null){
			// Records 1 under LAST_ACTIVITY each time this screen stops; commit writes
			// synchronously.
			prefs.edit().putInt(IConstants.LAST_ACTIVITY, 1).commit();
		}
		super.onStop();

	}


	/**
	 * Must run after setContentView, because every findViewById here searches the current content
	 * view and the ad code needs addBannerRelative.
	 */
	private void initializeElements() {
		addBannerRelative=(RelativeLayout) findViewById(R.id.addbanner);	
		showRandomAdvertisement();
		horizontalBarLayout=(RelativeLayout)findViewById(R.id.relativebar);
		transp1=(ImageView)findViewById(R.id.transp1);
		transp2=(ImageView)findViewById(R.id.transp2);
		transp3=(ImageView)findViewById(R.id.transp3);
		transp4=(ImageView)findViewById(R.id.transp4);
		transp5=(ImageView)findViewById(R.id.transp5);
		transp6=(ImageView)findViewById(R.id.transp6);


		// The landscape bar background is used only for eligible tablets in landscape.
		if(currentOrientation==Configuration.ORIENTATION_LANDSCAPE&&isEligible){
			horizontalBarLayout.setBackgroundResource(R.drawable.hbar6_landscape);
		}else{
			horizontalBarLayout.setBackgroundResource(R.drawable.hbar6);
		}

		transp1.setOnClickListener(this);
		transp2.setOnClickListener(this);
		transp3.setOnClickListener(this);
		transp4.setOnClickListener(this);
		transp5.setOnClickListener(this);
		transp6.setOnClickListener(this);


		backupRelative=(RelativeLayout)findViewById(R.id.backupRelative);
		restoreRelative=(RelativeLayout)findViewById(R.id.restoreRelative);
		changeAlarmDefaultsRelative=(RelativeLayout)findViewById(R.id.alarmDefaultsRelative);
		isPlaySound=(CheckBox)findViewById(R.id.playSoundChkBox);
		playSoundRelative=(RelativeLayout)findViewById(R.id.playSoundRelative);
		// The play-sound row is hidden but still wired up, so its checkbox keeps the stored state.
		playSoundRelative.setVisibility(View.GONE);
		playSoundRelative.setOnClickListener(this);
		// Listeners are attached before setChecked below, so restoring the stored state fires
		// onCheckedChanged whenever it differs from the layout's initial state, writing the same
		// value back and showing or cancelling the notification.
		isPlaySound.setOnCheckedChangeListener(this);

		showNotificationRelative=(RelativeLayout)findViewById(R.id.nextAlarmNotificationRelative);
		isShowNotification=(CheckBox)findViewById(R.id.showNotificationChkBox);
		showNotificationRelative.setOnClickListener(this);
		isShowNotification.setOnCheckedChangeListener(this);

		int status=dbHelper.getSplashSoundStatus();
		// A stored 1 means on; any other value leaves the box unchecked.
		if(status==1){
			isPlaySound.setChecked(true);
		}else{
			isPlaySound.setChecked(false);
		}

		int notificationStatus=dbHelper.getNotificationStatus();
		if(notificationStatus==1){
			isShowNotification.setChecked(true);
		}else{
			isShowNotification.setChecked(false);
		}



		backupRelative.setOnClickListener(AdvancedSettingsScreen.this);
		restoreRelative.setOnClickListener(AdvancedSettingsScreen.this);
		changeAlarmDefaultsRelative.setOnClickListener(AdvancedSettingsScreen.this);

		initializeAlertDialogs();
		progressDialog=new ProgressDialog(this);
		// Non-cancelable so the user cannot dismiss it while the worker runs; only the workers
		// dismiss it.
		progressDialog.setCancelable(false);

		// Run on a new thread by backUpSettings; the outcome text, success or exception message,
		// ends up in the shared alert.
		backupRunnable=new Runnable() {
			@Override
			public void run() {

				// Gives the worker thread its own Looper; Looper.prepare fails if a thread already
				// has one, and each run gets a fresh thread.
				Looper.prepare();
				try{	    				
					startBackupProcess();
					message="Backup Completed.";
				}catch(Exception ex){
					progressDialog.dismiss();
					message=ex.getMessage();
				}
				progressDialog.dismiss();
				// The alert must be created on the UI thread, so it is posted there after the
				// message is set.
				runOnUiThread(showAlert);
				Looper.myLooper().quit();
				Looper.loop();
			}
		};

		// Same pattern as backupRunnable, driven by restoreSettings.
		restoreRunnable=new Runnable() {
			@Override
			public void run() {

				Looper.prepare();
				try{	    				

					startRestoreProcess();
					message="Restore Completed.";
				}catch(Exception ex){
					progressDialog.dismiss();
					message=ex.getMessage();

				}
				progressDialog.dismiss();
				runOnUiThread(showAlert);
				Looper.myLooper().quit();
				Looper.loop();
			}
		};

		// Brightness is stored as a percentage and scaled to the 0..1 window range, e.g. a stored
		// 75 becomes 0.75f.
		setBrightnessLevel(settings.getBrightnessLevel().intValue()/100.0f);
	}




	/**
	 * Affects only this activity's window; any failure is ignored and the current brightness
	 * stays.
	 */
	private void setBrightnessLevel(float brightness) {
		try{
			WindowManager.LayoutParams lp =getWindow().getAttributes();
			lp.screenBrightness = brightness;
			getWindow().setAttributes(lp);
		}catch(Exception ex){

		}
	}


	/**
	 * The error dialog gets its title and message later in showAlert. The "No" buttons do nothing,
	 * and the dialog closes itself on any button press.
	 */
	private void initializeAlertDialogs(){
		errorDialog=new android.app.AlertDialog.Builder(AdvancedSettingsScreen.this).create();	
		errorDialog.setButton("Ok", new DialogInterface.OnClickListener() { 
			@Override 
			public void onClick(DialogInterface dialog, int which) { 
				return;
			}
		});

		warningDialog_backup=new android.app.AlertDialog.Builder(AdvancedSettingsScreen.this).create();
		warningDialog_backup.setTitle("Warning");
		// Only the "Yes" buttons start work: backup here, restore below.
		warningDialog_backup.setMessage("This will overwite your previous backup located at /WelriFen_Free_backup/.Are you sure you want to continue?");

		warningDialog_backup.setButton("Yes", new DialogInterface.OnClickListener() { 
			@Override 
			public void onClick(DialogInterface dialog, int which) { 
				backUpSettings();
			}
		});
		warningDialog_backup.setButton2("No", new DialogInterface.OnClickListener() { 
			@Override 
			public void onClick(DialogInterface dialog, int which) { 
				return;
			}
		});


		warningDialog_restore=new android.app.AlertDialog.Builder(AdvancedSettingsScreen.this).create();
		warningDialog_restore.setTitle("Warning");
		warningDialog_restore.setMessage("Current settings and alarms will be deleted and replaced. Are you sure you want to continue?");

		warningDialog_restore.setButton("Yes", new DialogInterface.OnClickListener() { 
			@Override 
			public void onClick(DialogInterface dialog, int which) { 
				restoreSettings();
			}
		});
		warningDialog_restore.setButton2("No", new DialogInterface.OnClickListener() { 
			@Override 
			public void onClick(DialogInterface dialog, int which) { 
				return;
			}
		});
	}


	/**
	 * Shows the progress dialog on the UI thread before starting the worker; each confirmation
	 * starts a new thread.
	 */
	private void backUpSettings(){		
		progressDialog.setMessage("Backing up settings...");
		progressDialog.show();
		Thread thread =  new Thread(backupRunnable);
		thread.start();
	}




	private void restoreSettings() {
		progressDialog.setMessage("Restoring settings...");
		progressDialog.show();
		Thread thread =  new Thread(restoreRunnable);
		thread.start();
	}




	/**
	 * Writes one file in three parts, alarms JSON, per-alarm settings JSON and general settings
	 * JSON, joined by "#####". The settings list is built in alarm order, so entry i belongs to
	 * alarm i. FileWriter without append replaces any earlier backup.
	 */
	private void startBackupProcess() throws Exception {

		boolean isSDOnline=this.checkExternalMedia();		
		if(!isSDOnline){
			throw new Exception("Backup failed.Please make sure your SD card is writable");
		}else{
			try{
				File backupFileName=new File(externalStorageDirectory +"WelriFen_Free_backup");
				if(!backupFileName.exists()){
					// The mkdir result is not checked; if the folder cannot be created, FileWriter
					// throws, and its message reaches the alert.
					backupFileName.mkdir();
				}
				backupFileName = new File(externalStorageDirectory +"WelriFen_Free_backup"+"/freesettings.json");
				List<AlarmData> alarmsList = dbHelper.getAlarms();
				List<AlarmSettingsData> settingsList=new ArrayList<AlarmSettingsData>();
				for(AlarmData alarmData:alarmsList){
					AlarmSettingsData settings=dbHelper.getAlarmSettingsByAlarmId(alarmData.getId());
					settingsList.add(settings);
				}				
				AlarmsList alarmsDataList=new AlarmsList();
				alarmsDataList.setAlarms(alarmsList);
				AlarmSettingsList settingsDataList=new AlarmSettingsList();
				settingsDataList.setSettingsDataList(settingsList);				
				Gson gson=new Gson();
				String alarmsJson = gson.toJson(alarmsDataList);
				String alarmSettingsJson = gson.toJson(settingsDataList);
				String generalSettingsDataJson=gson.toJson(dbHelper.getGeneralSettings());

				String finalJson=alarmsJson+"#####"+alarmSettingsJson+"#####"+generalSettingsDataJson;				
				FileWriter writer = new FileWriter(backupFileName);
				try{
					writer.write(finalJson);
				}finally{
					writer.close();
				}
			}catch(Exception ex){
				// Only the message is kept, because the worker shows just ex.getMessage().
				throw new Exception(ex.getMessage());
			}
		}		
	}




	/**
	 * Reads the three "#####"-separated parts written by startBackupProcess. Alarms are replaced
	 * only when both alarm parts are non-blank; general settings are applied on their own whenever
	 * their part is non-blank. If exactly one alarm part is blank, current alarms are kept.
	 */
	private void startRestoreProcess() throws Exception {
		boolean isSDOnline=this.checkExternalMedia();
		if(!isSDOnline){
			throw new Exception("Restore failed.Please make sure your SD card is readable");
		}else{
			File backupFileName = new File(externalStorageDirectory +"WelriFen_Free_backup"+"/freesettings.json");
			if(!backupFileName.exists()){
				throw new Exception("Backup file not found");
			}else{
				String content=HelpUtil.convertStringFromFile(backupFileName);
				// An empty file is reported as corrupted before any split is tried.
				if(content.equals("")){
					throw new Exception("Back up file is currupted");
				}else{					
					Gson gson=new Gson();
					String alarmsListJson	=	content.split("#####")[0];
					String alarmSettingsListJson	=	content.split("#####")[1];
					String generalSettingsJson	=	content.split("#####")[2];


					if(generalSettingsJson.trim().equals("")&&alarmsListJson.trim().equals("")&&alarmSettingsListJson.trim().equals("")){
						throw new Exception("Backup file is currpted");
					}else if((!alarmsListJson.trim().equals(""))&&(!alarmSettingsListJson.trim().equals(""))){
						AlarmsList alarmsList=gson.fromJson(alarmsListJson, AlarmsList.class);
						AlarmSettingsList alarmsSettingsList=gson.fromJson(alarmSettingsListJson, AlarmSettingsList.class);
						// Must run before deleteAllAlarms, because it reads the alarm ids to
						// cancel from the database.
						this.cancelAllNotifications();
						dbHelper.deleteAllAlarms(prefs);
						// Refreshes the next-alarm notification after deletion and before the
						// restored alarms are inserted.
						HelpUtil.prepareNextAlarmNotification(dbHelper,prefs, getApplicationContext());
						showNextAlarmNotification();
						List<AlarmData> alarmsData=alarmsList.getAlarms();
						List<AlarmSettingsData> alarmSettingsData=alarmsSettingsList.getSettingsDataList();
						for(AlarmSettingsData settings: alarmSettingsData){
							dbHelper.insertAlarmSettingsData(settings);
						}
						for(AlarmData alarm: alarmsData){
							// Restored alarms come back unscheduled and off, so none fires until
							// the user turns it on again.
							alarm.setIsAlarmScheduled(0);
							alarm.setIsAlarmStatus(0);
							dbHelper.insertAlarmData(alarm);
						}
					}
					if(!generalSettingsJson.trim().equals("")){
						AlarmGeneralSettingsData generalSettings=gson.fromJson(generalSettingsJson, AlarmGeneralSettingsData.class);
						dbHelper.updateGeneralSettingsData(generalSettings);
					}
				}
			}
		}
	}

	/**
	 * For each stored alarm, removes the preference keyed by its id (putString with null acts as
	 * remove), cancels its four possible notifications at base constant plus alarm id, then
	 * cancels its scheduled broadcast. If the alarms cannot be parsed, nothing is cancelled.
	 */
	private void cancelAllNotifications() {
		List<AlarmData> alarms=new ArrayList<AlarmData>();
		try{
			alarms = dbHelper.getAlarms();
		}catch(ParseException pe){
			return;
		}
		for(AlarmData alarm:alarms){			
			prefs.edit().putString(""+alarm.getId(),null).commit();
			cancelNotification(IConstants.STANDARD_ALARM_NOTIFY_ID+alarm.getId());
			cancelNotification(IConstants.MATH_ALARM_NOTIFY_ID+alarm.getId());
			cancelNotification(IConstants.PUZZLE_ALARM_NOTIFY_ID+alarm.getId());
			cancelNotification(IConstants.SNOOZE_ALARM_NOTIFY_ID+alarm.getId());			
			unScheduleAlarm(alarm.getId());
		}
	}
	

	/**
	 * AlarmManager.cancel matches a PendingIntent by request code and intent identity (component,
	 * action, data), not by extras, so the alarm id used as request code decides what is
	 * cancelled. Puzzle is checked before math: an alarm with puzzle-to-snooze and math-to-dismiss
	 * gets PUZZLE_ALARM.
	 */
	private void unScheduleAlarm(int ID) {
		Intent intent = new Intent(AdvancedSettingsScreen.this, AlarmReceiver.class);
		AlarmSettingsData settings=dbHelper.getAlarmSettingsByAlarmId(ID);
		if(settings.getIsPuzzleToDismiss()==1||settings.getIsPuzzleToSnooze()==1){
			intent.putExtra(IConstants.ALARM_TYPE, IConstants.PUZZLE_ALARM);
		}else if(settings.getIsMathToDismiss()==1||settings.getIsMathToSnooze()==1){
			intent.putExtra(IConstants.ALARM_TYPE, IConstants.MATH_ALARM);
		}else{
			intent.putExtra(IConstants.ALARM_TYPE, IConstants.STANDARD_ALARM);
		}
		intent.putExtra(IConstants.ALARM_ID, ID);
		pendingIntent = PendingIntent.getBroadcast(this,ID, intent,PendingIntent.FLAG_UPDATE_CURRENT);
		alarmManager.cancel(pendingIntent);
	}


	/**
	 * Cancelling an id that is not showing has no effect.
	 */
	private void cancelNotification(int notifID) {		
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.cancel(notifID);	
	}

	/**
	 * HelpUtil builds the notification, given an intent that opens AlarmClockStartupActivity.
	 */
	private void showNextAlarmNotification() {
		Intent notificationIntent = new Intent(this, AlarmClockStartupActivity.class);
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		HelpUtil.generateNextAlarmNotification(R.drawable.next_alarm,mNotificationManager,this,notificationIntent,dbHelper);	
	}





	/**
	 * Parses the backup like startRestoreProcess, but inserts alarms without cancelling or
	 * deleting existing ones and without clearing their scheduled and status flags.
	 */
	private void startRestoreFreeProcess() throws Exception{
		boolean isSDOnline=this.checkExternalMedia();
		if(!isSDOnline){
			throw new Exception("Restore failed.Please make sure your SD card is readable");
		}else{
			File backupFileName = new File(externalStorageDirectory +"WelriFen_Free_backup"+"/freesettings.json");
			if(!backupFileName.exists()){
				throw new Exception("Backup file for free version not found");
			}else{
				String content=HelpUtil.convertStringFromFile(backupFileName);
				if(content.equals("")){
					throw new Exception("Back up file is currupted");
				}else{					
					Gson gson=new Gson();
					String alarmsListJson	=	content.split("#####")[0];
					String alarmSettingsListJson	=	content.split("#####")[1];
					String generalSettingsJson	=	content.split("#####")[2];


					if(generalSettingsJson.trim().equals("")&&alarmsListJson.trim().equals("")&&alarmSettingsListJson.trim().equals("")){
						throw new Exception("Backup file is currpted");
					}else if((!alarmsListJson.trim().equals(""))&&(!alarmSettingsListJson.trim().equals(""))){
						AlarmsList alarmsList=gson.fromJson(alarmsListJson, AlarmsList.class);
						AlarmSettingsList alarmsSettingsList=gson.fromJson(alarmSettingsListJson, AlarmSettingsList.class);
						List<AlarmData> alarmsData=alarmsList.getAlarms();
						List<AlarmSettingsData> alarmSettingsData=alarmsSettingsList.getSettingsDataList();
						for(AlarmSettingsData settings: alarmSettingsData){
							dbHelper.insertAlarmSettingsData(settings);
						}
						for(AlarmData alarm: alarmsData){
							dbHelper.insertAlarmData(alarm);
						}
					}
					if(!generalSettingsJson.trim().equals("")){
						AlarmGeneralSettingsData generalSettings=gson.fromJson(generalSettingsJson, AlarmGeneralSettingsData.class);
						dbHelper.updateGeneralSettingsData(generalSettings);
					}
				}
			}
		}
	}



	/**
	 * Returns true only for MEDIA_MOUNTED; read-only storage also counts as unavailable, so
	 * restore refuses it. On failure it posts runOnUI with a reason, and the caller then throws
	 * its own message.
	 */
	private boolean checkExternalMedia(){
		boolean mExternalStorageAvailable = false;

		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {   
			// We can read and write the media
			mExternalStorageAvailable = true;
		} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			// We can only read the media
			mExternalStorageAvailable = false;
			this.message="SD card is not writable.";
			runOnUiThread(runOnUI);
		} else {
			message="SD card is not readable and writable.";
			runOnUiThread(runOnUI);
			mExternalStorageAvailable = false;
		}

		return mExternalStorageAvailable;
	}



	/**
	 * Shows the shared message as a toast and then in the alert dialog, both on the UI thread.
	 */
	private Runnable runOnUI=new Runnable() {
		@Override
		public void run() {
			Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
			showAlert.run();
		}
	};

	// The alert is shown on the UI thread only: one shown from a worker cannot be dismissed.
	private Runnable showAlert=new Runnable() {
		@Override
		public void run() {
			errorDialog.setTitle("Alert");
			errorDialog.setMessage(message);
			errorDialog.show();
		}
	};



	/**
	 * Every click goes through the bar handler first. The two setting rows flip their checkbox,
	 * and onCheckedChanged then saves the new value.
	 */
	@Override
	public void onClick(View clickedView) {
		handleHorizontalBarClickEvents(clickedView);
		if(clickedView==playSoundRelative){
			if(isPlaySound.isChecked()){
				isPlaySound.setChecked(false);
			}else{
				isPlaySound.setChecked(true);
			}
		}else if(clickedView==showNotificationRelative){
			if(isShowNotification.isChecked()){
				isShowNotification.setChecked(false);
			}else{
				isShowNotification.setChecked(true);
			}
		}else if(clickedView==backupRelative){
			warningDialog_backup.show();
		}else if(clickedView==restoreRelative){
			warningDialog_restore.show();
		}else if(clickedView==changeAlarmDefaultsRelative){
			Intent intent=new Intent(AdvancedSettingsScreen.this,AlarmSettingScreen.class);
			// Opens AlarmSettingScreen with FROM_DEFAULT_ALARM set to true.
			intent.putExtra("FROM_DEFAULT_ALARM", true);
			startActivity(intent);
		}
	}

	/**
	 * Each bar slot opens its screen as a new activity; this screen stays on the back stack.
	 */
	private void handleHorizontalBarClickEvents(View clickedView) {
		if(clickedView==transp1){
			Intent intent=new Intent(AdvancedSettingsScreen.this,AlarmClockStartupActivity.class);
			startActivity(intent);
		}else if(clickedView==transp2){
			Intent intent=new Intent(AdvancedSettingsScreen.this,AlarmListingPageScreen.class);
			startActivity(intent);
		}else if(clickedView==transp3){
			Intent intent=new Intent(AdvancedSettingsScreen.this,QuickNapScreen.class);
			startActivity(intent);
		}else if(clickedView==transp4){
			Intent intent=new Intent(AdvancedSettingsScreen.this,StopwatchNTimerWelcomeScreen.class);
			startActivity(intent);
		}else if(clickedView==transp5){
			Intent intent=new Intent(AdvancedSettingsScreen.this,EggTimerScreen.class);
			startActivity(intent);
		}else if(clickedView==transp6){
			Intent intent=new Intent(AdvancedSettingsScreen.this,GeneralSettingsScreen.class);
			startActivity(intent);
		}
	}

	/**
	 * The ad failure and click callbacks below do nothing, so a failed ad leaves the banner
	 * container as it is.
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
	 * Stores the Tapjoy view and posts the update through mHandler, so the container is changed on
	 * the main thread.
	 */
	@Override
	public void getDisplayAdResponse(View view) {	
		tapjoyView=view;
		update_display_ad=true;
		mHandler.post(mUpdateResults);
	}



	final Runnable mUpdateResults = new Runnable() {
		public void run() {
			updateTapJoyAds();
		}
	};

	/**
	 * Replaces whatever the banner container holds with the Tapjoy view, then clears the flag.
	 */
	private void updateTapJoyAds() {
		if (update_display_ad) {
			addBannerRelative.removeAllViews();
			Log.i("Tapjoy advertisement","Tapjoy advertisement received");
			addBannerRelative.addView(tapjoyView);
			update_display_ad = false;
		}
	}


	/**
	 * Case 7 does nothing, so the container keeps its current content (empty after a fresh
	 * layout). Case 6 only logs. Any value outside 1..7 falls back to AdMob.
	 */
	private void showRandomAdvertisement() {
		int randomAdConstant = RandomUtil.getRandomAdvertiseConstant();

		switch (randomAdConstant) {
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



	/**
	 * Sizes the banner at 320x50 dp converted to pixels with rounding, e.g. density 1.5 gives
	 * 480x75; the other banner methods use the same sizing.
	 */
	private void showAdmobAdvertisement(){
		Log.i("Admob Chosen","Admob Chosen");
		adView=new AdView(AdvancedSettingsScreen.this, AdSize.BANNER, getString(R.string.admobpublisherID));
		float scale = getResources().getDisplayMetrics().density;
		int widthPixels = (int) (320 * scale + 0.5f);				
		int heightPixels = (int) (50* scale + 0.5f);
		RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(widthPixels, heightPixels);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		addBannerRelative.removeAllViews();
		addBannerRelative.addView(adView);
		adView.setLayoutParams(params);
		adView.loadAd(new AdRequest());
	}

	private void showInnerActiveAdvertisement() {
		Log.i("Inneractive Chosen","Inneractive Chosen");
		iaAdView = InneractiveAdComponent.getAdView(AdvancedSettingsScreen.this, getString(R.string.inneractiveAPPID), (byte)0, 60, null);
		float scale = getResources().getDisplayMetrics().density;
		int widthPixels = (int) (320 * scale + 0.5f);				
		int heightPixels = (int) (50* scale + 0.5f);
		RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(widthPixels, heightPixels);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		iaAdView.setListener(AdvancedSettingsScreen.this);
		addBannerRelative.removeAllViews();
		iaAdView.setLayoutParams(params);
		addBannerRelative.addView(iaAdView);
	}

	private void showMobgoldAdvertisements(){
		Log.i("Mobgold Chosen","Mobgold chosen");
		float scale = getResources().getDisplayMetrics().density;
		int widthPixels = (int) (320 * scale + 0.5f);				
		int heightPixels = (int) (50* scale + 0.5f);
		RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(widthPixels, heightPixels);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		MobRequest mobRequest=new MobRequest(AdvancedSettingsScreen.this);
		mobRequest.setClickable(true);
		mobRequest.setLayoutParams(params);
		addBannerRelative.removeAllViews();
		addBannerRelative.addView(mobRequest);
	}

	/**
	 * Does not touch the container directly; the ad arrives later through getDisplayAdResponse.
	 */
	private void showTapjoyAdvertisement(){
		Log.i("Tapjoy Chosen","Tapjoy Chosen");
		TapjoyConnect.requestTapjoyConnect(getApplicationContext(), getString(R.string.tapjoyAPPID), getString(R.string.tapjoyAPPSECRET));
		TapjoyConnect.getTapjoyConnectInstance().getDisplayAd(AdvancedSettingsScreen.this);
	}

	private void showInmobiAdvertisement() {
		Log.i("Inmobi Chosen","Inmobi Chosen");
		imAdView=new IMAdView(AdvancedSettingsScreen.this, 15, getString(R.string.inmobiAPPID));			
		float scale = getResources().getDisplayMetrics().density;
		int widthPixels = (int) (320 * scale + 0.5f);				
		int heightPixels = (int) (50* scale + 0.5f);
		RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(widthPixels, heightPixels);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);			
		// Refreshes the InMobi banner every 60 seconds; the listener only logs completed requests.
		imAdView.setRefreshInterval(60);
		imAdView.setLayoutParams(params);
		IMAdRequest adRequest=new IMAdRequest();
		adRequest.setTestMode(true);
		imAdView.setIMAdListener(AdvancedSettingsScreen.this);
		adRequest.setUDIDHashingAllowed(false);
		imAdView.setIMAdRequest(adRequest);
		addBannerRelative.removeAllViews();
		addBannerRelative.addView(imAdView);
	}

	private void showMaAdvertisementAdvertisement() {
		Log.i("Maadvertisement Chosen","Maadvertisement Chosen");
		
	}

	public void onDestory(){
		
	}


	/**
	 * Saves each toggle as 1 or 0. It fires on user taps, on row clicks through onClick, and on
	 * the initial setChecked calls. Turning notifications on shows the next-alarm notification at
	 * once; turning them off cancels it.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if(buttonView==isPlaySound){
			if(isChecked){
				dbHelper.insertSplashSoundData(1);
			}else{
				dbHelper.insertSplashSoundData(0);
			}
		}else if(buttonView==isShowNotification){
			if(isChecked){
				dbHelper.insertShowNotificationData(1);
				showNextAlarmNotification();
			}else{
				dbHelper.insertShowNotificationData(0);
				cancelNotification(HelpUtil.NEXT_ALARM_NOTIFY_ID);
			}
		}
	}

}
