/*
 * Full-screen alarm activity for a standard alarm, used both while the alarm is ringing and when
 * it is reopened from a pending snooze. onCreate loads the alarm and its settings through DBHelper
 * according to the intent extras, then builds the layout for the current orientation, starts a
 * one-second clock timer and calls detectAlarm. The stop and snooze buttons and the accelerometer
 * shake handler all lead to dismissAlarm or snoozeAlarm. Those methods save the alarm's state,
 * stop the sound service, cancel or schedule AlarmReceiver broadcasts and finish the screen.
 * initializeVariables must run before onConfigurationChanged(null), because initializeElements
 * reads alarm and settings.
 */
package com.welrifen.free;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welrifen.free.pojo.AlarmData;
import com.welrifen.free.pojo.AlarmGeneralSettingsData;
import com.welrifen.free.pojo.AlarmSettingsData;
import com.welrifen.free.services.AlarmMediaPlayerService;
import com.welrifen.free.services.AlarmReceiver;
import com.welrifen.free.util.AlarmAlertWakeLockUtil;
import com.welrifen.free.util.DBHelper;
import com.welrifen.free.util.ExtraWakeUpUtil;
import com.welrifen.free.util.HelpUtil;
import com.welrifen.free.util.IConstants;
import com.welrifen.free.util.ThemeUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class StandardAlarmScreen extends Activity implements View.OnClickListener, SensorEventListener{
	
	private DBHelper dbHelper = null;
	/**
	 * True when the intent means the alarm is ringing now (a plain alarm action or an expired
	 * snooze). False when the screen is opened with a nonzero SNOOZE_AMOUNT, that is, for a snooze
	 * that is still pending.
	 */
	private boolean isAlarmStarted=false;
	private int alarmID=0;
	private AlarmSettingsData settings=null;
	private PowerManager.WakeLock wl;
	private KeyguardManager.KeyguardLock keyguardLock=null;
	/**
	 * Starting at -1 makes the first sensor event pass the 100 ms gate in onSensorChanged.
	 */
	private long lastUpdate = -1;
	private float last_x;
	private float last_y;
	private float last_z;
	private long currentTime = -1;
    private Sensor sensor;
    /**
     * Static, so every instance shares it. initializeVariables sets it from the shake sensitivity.
     * If the setting matches none of the three names, it keeps its earlier value, which is 0
     * before anything sets it.
     */
    private static int FORCE_THRESHOLD;
    private float currentForce;
    private float current_x;
	private float current_y;
	private float current_z;
	private SensorManager sensorManager;
	private final int DATA_X = 0;
	private final int DATA_Y = 1;
	private final int DATA_Z = 2;
	private List<Sensor> sensors;
	private Vibrator vibrator;
	private TextView hourText;
	private TextView minuteText;
	private TextView ampmText;
	private TextView dayText;
	private TextView dayNumberText;
	private TextView monthText;
	private TextView batteryValText;
	private ImageView alarmImg;
	private RelativeLayout stopBtn;
	private RelativeLayout snoozeBtn;
	private Timer timer= null;
	private boolean is24HourFormat=false;
	/**
	 * Indexed by Calendar.MONTH, which runs from 0 for January to 11.
	 */
	private String[] months = { "JAN", "FEB", "MAR", "APR", "MAY","JUN","JUL",  "AUG", "SEP", "OCT", "NOV", "DEC" }; 
	/**
	 * Calendar.DAY_OF_WEEK runs from 1 (Sunday) to 7, so index 0 is a blank filler.
	 */
	private String[] days = { "", "SUNDAY", "MONDAY", "TUESDAY", "WEDNESDAY", "THURSDAY","FRIDAY",  "SATURDAY" }; 
	private AlarmManager alarmManager=null;
	private AlarmData alarm=null;
	private boolean fromNotification=false;
	private RelativeLayout horizontalBarLayout;	
	private AlarmGeneralSettingsData generalSettings;
	private TextView alarmLabel;
	/**
	 * Comes from the SNOOZE_AMOUNT extra. The snooze paths recompute it from the alarm's snooze
	 * duration in seconds divided by 60, and it is shown in the snooze notification text.
	 */
	private int snoozeMinutes=0;
	private boolean fromSnoozePreset=false;
	private AudioManager audioManager;
	private int maxVolume=0;
	private boolean fromSnooze=false;
	private MediaPlayer  mediaPlayer;
	private RelativeLayout backgroundRelative;
	private ImageView transp1,transp2,transp3,transp4,transp5,transp6,blankImg;
	private Thread thread=null;
	/**
	 * dismissAlarm and snoozeAlarm set this to false, which ends the loops in retainVolume and
	 * increaseVolume.
	 */
	private boolean shouldContinue=true;
	/**
	 * increaseVolume starts at this volume step and raises it by one on each round.
	 */
	private int increaseBy=1;
	private Intent mediaPlayerService=null;
	private int isVibrating=0;
	private SharedPreferences prefs=null;
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	
        super.onCreate(savedInstanceState);
        setContentView(R.layout.standardalarm_landscape);
 
    	alarmManager=(AlarmManager)getSystemService(Context.ALARM_SERVICE);
		dbHelper = new DBHelper(StandardAlarmScreen.this);
		generalSettings=dbHelper.getGeneralSettings();
		prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		// The window flags are added before the layout is shown, so the first frame can appear
		// over the lock screen and wake the display.
		setFlags();
		mediaPlayerService = new Intent(this, AlarmMediaPlayerService.class);
		this.sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		this.sensors = sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER);

		// A device may have no accelerometer. sensor then stays null, and onStart skips
		// registration, so shaking does nothing.
		if (this.sensors.size() > 0) {
			sensor = sensors.get(0);
		}
        
        // A nonzero SNOOZE_AMOUNT is what showSnoozeNotification puts on its tap intent. Opening
        // from that notification therefore loads the alarm without treating it as ringing.
        if (getIntent().getExtras()!=null && getIntent().getExtras().getInt(IConstants.SNOOZE_AMOUNT)!=0)
		{
			isAlarmStarted=false;
			initializeVariables();
		}
        
		// EXPIRED_FROM_SNOOZE is the flag scheduleSnooze puts on its broadcast. The alarm is
		// ringing again after a snooze, so it is treated as started.
		if (getIntent().getExtras()!=null && getIntent().getExtras().getBoolean(IConstants.EXPIRED_FROM_SNOOZE))
		{
			isAlarmStarted=true;
			fromSnooze=true;
			initializeVariables();
		}
		else if (getIntent().getExtras()!=null && getIntent().getExtras().getString(IConstants.ALARM_ACTION)!=null && !getIntent().getExtras().getBoolean(IConstants.EXPIRED_FROM_SNOOZE) && getIntent().getExtras().getInt(IConstants.SNOOZE_AMOUNT)==0)
		{
			isAlarmStarted=true;
			initializeVariables();
		}
	
	
		// With null, handleConfiguration chooses the layout from the current orientation. This
		// replaces the layout set above and looks up every view that later steps use.
		onConfigurationChanged(null);
		
		initializeTimerNBattery();
		// Runs after onConfigurationChanged, because the transp views are only looked up in
		// initializeElements.
		disableAll();
		// Any exception from detectAlarm is swallowed, and the screen stays up.
		try{
		detectAlarm();
		}catch(Exception ex){}
		
    }
    
	
	
	public void onAccuracyChanged(final Sensor sensor, int accuracy) {}
	
	   /**
	    * Throttles accelerometer samples and turns the change in summed axes into a force value.
	    * Above FORCE_THRESHOLD the force dismisses or snoozes the alarm, depending on its
	    * settings.
	    */
	   public void onSensorChanged(SensorEvent event) {
		   if (event.sensor.getType() != Sensor.TYPE_ACCELEROMETER) return;
	        if (event.values.length >= 3){
	        	currentTime=System.currentTimeMillis();
	        	// At most one sample is processed per 100 ms. On the first event lastUpdate is -1,
	        	// so diffTime is the whole clock value and the force comes out near zero.
	        	if ((currentTime - lastUpdate) > 100) {
	    			long diffTime = (currentTime - lastUpdate);
	    			lastUpdate = currentTime;
	    			
	       		current_x=event.values[DATA_X]; 
	    		current_y=event.values[DATA_Y]; 
	    		current_z=event.values[DATA_Z]; 
	    		
	        	   // Example: axes summing to 12.0 now against 10.5 before, 200 ms apart, give 1.5
	        	   // / 200 * 10000 = 75.
	        	   currentForce = Math.abs(current_x + current_y + current_z - last_x - last_y - last_z) / diffTime * 10000;
	
	          // Shake-to-dismiss takes priority. Shake-to-snooze also needs the alarm to be
	          // ringing and snoozes to remain; a snoozeLeft of -1 means none remain.
	          if (currentForce > FORCE_THRESHOLD) {
	        	  if (settings.getIsShakeToDismiss()==1)
	        	  {
	        		dismissAlarm();  
	        	  }
	        	  else if (settings.getIsShakeToSnooze()==1 && isAlarmStarted && alarm.getSnoozeLeft()!=-1)
	        	  {
	        		 snoozeAlarm();
	        	  }
	          }
	          
	          // The baseline is updated on every sampled event, whether or not it triggered, so
	          // the next force is measured against this sample.
	          last_x = current_x;
				last_y = current_y;
				last_z = current_z;
	         
	        }
	        }
	   }
    
	/**
	 * Needs non-null intent extras, which both callers in onCreate check first. It loads the
	 * alarm's settings and record by ALARM_ID and copies the snooze and notification flags from
	 * the extras.
	 */
	private void initializeVariables()
	{
		alarmID=getIntent().getExtras().getInt(IConstants.ALARM_ID);
		settings =dbHelper.getAlarmSettingsByAlarmId(alarmID);
		isVibrating=settings.getIsVibrating();
		alarm=dbHelper.getAlarmById(alarmID);
		snoozeMinutes=getIntent().getExtras().getInt(IConstants.SNOOZE_AMOUNT);
		fromSnoozePreset=getIntent().getExtras().getBoolean(IConstants.FROM_SNOOZE_PRESET);
		if (getIntent().getExtras().getBoolean(IConstants.FROM_NOTIFICATION,false))
		{
			fromNotification=true;
		}
		else
		{
		fromNotification=false;
		}
		if (getIntent().getExtras().getBoolean(IConstants.EXPIRED_FROM_SNOOZE,false))
		{
			fromSnooze=true;
		}
		else
		{
		fromSnooze=false;
		}
	
		// The three sensitivity names are compared ignoring case. Any other value leaves
		// FORCE_THRESHOLD unchanged.
		if (generalSettings.getShakeSensitivity().equalsIgnoreCase("Normal"))
		{
			FORCE_THRESHOLD=IConstants.SHAKE_SENSITIVITY_NORMAL_SENSITIVE;
		}
		else if (generalSettings.getShakeSensitivity().equalsIgnoreCase("Least Sensitive"))
		{
			FORCE_THRESHOLD=IConstants.SHAKE_SENSITIVITY_LEAST_SENSITIVE;
		}
		else if (generalSettings.getShakeSensitivity().equalsIgnoreCase("Very Sensitive"))
		{
			FORCE_THRESHOLD=IConstants.SHAKE_SENSITIVITY_VERY_SENSITIVE;
		}
		
		
		
	}
	
	/**
	 * The Timer thread fires at once and then every 1000 ms. onDestroy cancels the timer.
	 */
	private void initializeTimerNBattery() {
		timer=new Timer();
		timer.schedule(new UpdateTimeTask(), 0, 1000);
	}
	
	/**
	 * Left empty, so the back key cannot close the ringing screen. Only stop, snooze or shaking
	 * leave it.
	 */
	@Override
	public void onBackPressed() {
	}
	
	
	
	/**
	 * Clears ALARM_FIRED, turns a one-time alarm off, marks the alarm unscheduled and gives it its
	 * snoozes back before either branch finishes the screen.
	 */
	private void dismissAlarm()
	{
		// Stops the volume loops before anything else, so they do not keep changing volume after
		// the screen is gone.
		shouldContinue=false;
		prefs.edit().putBoolean("ALARM_FIRED", false).commit();
		 if (alarm.getIsRepeat()==0)
	       	    		  {
	       	    			 alarm.setIsAlarmStatus(0);
	       	    		  }
		 alarm.setIsAlarmScheduled(0);
		 // Restores the full snooze count, so the next occurrence of a repeating alarm starts with
		 // every snooze available.
		 alarm.setSnoozeLeft(settings.getMaxSnoozeAmount());
		 dbHelper.updateAlarmData(alarm);
		
		// While ringing, the CPU lock and the sound service are released. Otherwise the screen was
		// opened for a pending snooze, and that snooze is cancelled instead.
		if (isAlarmStarted)
		{
			AlarmAlertWakeLockUtil.releaseCpuLock();
			stopService(mediaPlayerService); 
			
   			  // alarmID + STANDARD_ALARM_NOTIFY_ID is the same id used by setNotificationBar and
   			  // showSnoozeNotification, so this removes whichever of them is showing.
   			  cancelNotification(alarmID+IConstants.STANDARD_ALARM_NOTIFY_ID);
   			  finish();
		}
		else
		{
			Intent intent = new Intent(this, AlarmReceiver.class);
   	  	     // Request code SNOOZE_ALARM_ID + alarmID and the AlarmReceiver component match what
   	  	     // scheduleSnooze registered. PendingIntent matching ignores extras, so cancel finds
   	  	     // that pending snooze.
   	  	     PendingIntent sender = PendingIntent.getBroadcast(this, IConstants.SNOOZE_ALARM_ID+alarmID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
   	  	     alarmManager.cancel(sender);
   	  	    cancelNotification(IConstants.STANDARD_ALARM_NOTIFY_ID+alarmID);
   	  	    finish();
		}
	}
	
	/**
	 * Ends the current ring and either hands the choice of duration to SnoozeScreen or schedules
	 * the snooze itself. It updates snoozeLeft, where reaching zero is stored as -1 to mean no
	 * snoozes remain.
	 */
	private void snoozeAlarm()
	{
		prefs.edit().putBoolean("ALARM_FIRED", false).commit();
		// This change is saved only in the branches that later call updateAlarmData.
		if (alarm.getIsRepeat()==0)
	       	    		  {
	       	    			 alarm.setIsAlarmStatus(0);
	       	    		  }
		 shouldContinue=false;
		if (isAlarmStarted)
		{
			AlarmAlertWakeLockUtil.releaseCpuLock();
			stopService(mediaPlayerService); 
			 cancelNotification(IConstants.STANDARD_ALARM_NOTIFY_ID+alarmID);
	
      		
      		  // With presets on, the duration is picked in SnoozeScreen.
      		  if(settings.getIsShowSnoozePresets()==1)
      		  {
      			int snoozeAmount=0;
      			  // Example: 3 snoozes left become 2. With 1 left the count hits 0 and is stored
      			  // as -1, which disables the snooze button and shake-to-snooze next time. Without
      			  // a max limit, snoozeLeft is left as it is.
      			  if (settings.getIsMaxSnoozeLimit()==1)
        		  {
                      snoozeAmount=alarm.getSnoozeLeft();
        			  snoozeAmount--;
        			  if (snoozeAmount==0)
        			  {
        				  alarm.setSnoozeLeft(-1);
        			  }
        			  else
        			  {
        				  alarm.setSnoozeLeft( snoozeAmount);
        			  }
        			  
        		  }
				 alarm.setIsSnoozed(1);
	    		 dbHelper.updateAlarmData(alarm);
      			  // SnoozeScreen receives the alarm id and type and takes over scheduling. This
      			  // screen finishes straight away.
      			  Intent intent = new Intent(this, SnoozeScreen.class);
      	  	      intent.putExtra(IConstants.ALARM_ACTION, IConstants.START_ALARM);
      	  	      intent.putExtra(IConstants.ALARM_ID,alarmID);
      	  	     intent.putExtra(IConstants.ALARM_TYPE, IConstants.STANDARD_ALARM);
      	  	      startActivity(intent);
      	  	      finish();
      		  }
      		  else
      		  {
      			  
      	    	// The snooze duration is kept in seconds. Example: 300 gives 5 minutes for the
      	    	// notification text, and 90 gives 1 because of integer division, while
      	    	// scheduleSnooze still gets the full seconds.
      	    	snoozeMinutes=(alarm.getSnoozeDuration().intValue())/60;
      	    	
        		  int snoozeDuration=alarm.getSnoozeDuration();
        		  
        		  if (settings.getIsMaxSnoozeLimit()==1)
        		  {
        			  int snoozeAmount=alarm.getSnoozeLeft();
        			  snoozeAmount--;
        			  if (snoozeAmount==0)
        			  {
        				  alarm.setSnoozeLeft(-1);
        			  }
        			  else
        			  {
        				  alarm.setSnoozeLeft( snoozeAmount);
        			  }
        			  
        		  }
        		  
        		  alarm.setIsSnoozed(1);
        		  dbHelper.updateAlarmData(alarm);
        		  
        		  // The database is updated first, then the broadcast is scheduled, then the
        		  // notification is posted using the snoozeMinutes value set above.
        		  scheduleSnooze(alarmID,snoozeDuration);
                  showSnoozeNotification();  
                  finish();  
      		  }
		}
		else
		{
			Intent receiverIntent = new Intent(this, AlarmReceiver.class);
   	  	     // Uses request code alarmID, not the SNOOZE_ALARM_ID-based code that scheduleSnooze
   	  	     // uses.
   	  	     PendingIntent sender = PendingIntent.getBroadcast(this, alarmID, receiverIntent, PendingIntent.FLAG_UPDATE_CURRENT);
   	  	     alarmManager.cancel(sender);
   	  	     
   	  	     cancelNotification(IConstants.STANDARD_ALARM_NOTIFY_ID+alarmID);
   	  	 if(settings.getIsShowSnoozePresets()==1)
       {
 			  Intent intent = new Intent(this, SnoozeScreen.class);
 	  	      intent.putExtra(IConstants.ALARM_ACTION, IConstants.START_ALARM);
 	  	      intent.putExtra(IConstants.ALARM_ID,alarmID);
 	  	      intent.putExtra(IConstants.ALARM_TYPE, IConstants.STANDARD_ALARM);
 	  	      startActivity(intent);
 		  }
 		  else
 		  {
 			  
 			  snoozeMinutes=(alarm.getSnoozeDuration().intValue())/60;
 			  int snoozeDuration=alarm.getSnoozeDuration();
 			  
 			  // Here the count starts from the settings' maximum rather than the stored
 			  // snoozeLeft. Example: a max of 3 stores 2, and a max of 1 stores -1. Without a
 			  // limit, -1 is stored directly.
 			  if (settings.getIsMaxSnoozeLimit()==1)
 			  {
 				  int snoozeAmount=settings.getMaxSnoozeAmount();
       			  snoozeAmount--;
       			  if (snoozeAmount==0)
       			  {
       				  alarm.setSnoozeLeft(-1);
       			  }
       			  else
       			  {
       				  alarm.setSnoozeLeft( snoozeAmount);
       			  }
       			  
       		  }else
     			  {
     				  alarm.setSnoozeLeft(-1);
     			  }
 			  dbHelper.updateAlarmData(alarm);
 			  
 			  scheduleSnooze(alarmID,snoozeDuration);
 	          showSnoozeNotification();  
 	          finish();
 		  }
		}
		
	}

	/**
	 * A stored value of 0 means no icon is chosen, and the bell is used. Any other value is used
	 * as the drawable resource id.
	 */
	private int getNotificationIcon()
	{
		int icon=R.drawable.bell;
		
		if (dbHelper.getNotificationIcon()==0)
		{
			icon=R.drawable.bell;
		}
		else
		{
			icon=dbHelper.getNotificationIcon();
		}
		
	    return icon;
	}
	
	/**
	 * Posts a notification for the pending snooze that cannot be cleared. Tapping it reopens this
	 * activity with SNOOZE_AMOUNT set, so onCreate takes the not-ringing path, and dismissing
	 * there cancels the snooze.
	 */
	private void showSnoozeNotification()
	{
		
  	    NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
  	    int icon = getNotificationIcon();       
  	    CharSequence tickerText = "Snooze Alarm set for "+snoozeMinutes+" minutes";             
  	    long when = System.currentTimeMillis();
  	    Notification notification = new Notification(icon, tickerText, when);
  	    // FLAG_NO_CLEAR keeps the notification through a clear-all, so the only way to cancel the
  	    // snooze is by tapping it.
  	    notification.flags=Notification.FLAG_NO_CLEAR;
  	    Context context = getApplicationContext();     
  	    CharSequence contentTitle = "Alarm Clock Ultra Free";  
  	    CharSequence contentText = "Snooze Alarm set for "+snoozeMinutes+" minutes"; 
  	    Intent notificationIntent=new Intent(this, StandardAlarmScreen.class);
  	   // NO_HISTORY keeps the reopened screen out of the back stack. The preset path adds
  	   // CLEAR_TOP instead of SINGLE_TOP.
  	   if (!fromSnoozePreset)
 	     {
 	    	 notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NO_HISTORY) ;	 
 	     }
 	     else
 	     {
 	    	notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_TOP) ;	 
 	     }
  	    notificationIntent.putExtra(IConstants.ALARM_ACTION, IConstants.START_ALARM);
 	    notificationIntent.putExtra(IConstants.ALARM_ID,alarmID);
 	    notificationIntent.putExtra(IConstants.FROM_NOTIFICATION,true);
 	    notificationIntent.putExtra(IConstants.SNOOZE_AMOUNT,snoozeMinutes);
	    // Request code alarmID with FLAG_UPDATE_CURRENT makes a later notification for the same
	    // alarm replace the extras of the earlier one.
	    PendingIntent contentIntent = PendingIntent.getActivity(this, alarmID, notificationIntent,
	           PendingIntent.FLAG_UPDATE_CURRENT);

	    notification.setLatestEventInfo(context, contentTitle, contentText, contentIntent);
	    mNotificationManager.notify(alarmID+IConstants.STANDARD_ALARM_NOTIFY_ID , notification);
	    
	    
	}
	
    /**
     * Schedules an RTC_WAKEUP broadcast the given number of seconds from now, marked
     * EXPIRED_FROM_SNOOZE. FLAG_UPDATE_CURRENT on the same request code means a second snooze for
     * one alarm replaces the first instead of adding another.
     */
    private void scheduleSnooze(int snoozeId,int seconds)
	{
		    Calendar cal = Calendar.getInstance();
	  	    cal.add(Calendar.SECOND, seconds);
	  	    
	  	    Intent intent = new Intent(this, AlarmReceiver.class);
	  	    intent.putExtra(IConstants.ALARM_TYPE, IConstants.STANDARD_ALARM);
	  	    // The extra uses the alarmID field, while the request code uses snoozeId. Both callers
	  	    // pass alarmID, so the two agree.
	  	    intent.putExtra(IConstants.ALARM_ID, alarmID);
	  	    intent.putExtra(IConstants.EXPIRED_FROM_SNOOZE, true);
	  	    PendingIntent sender = PendingIntent.getBroadcast(this, IConstants.SNOOZE_ALARM_ID+snoozeId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	  	  alarmManager.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), sender);
	  	   
	  	  // Passes the same trigger time and alarm to ExtraWakeUpUtil, together with the shared
	  	  // AlarmManager.
	  	  ExtraWakeUpUtil.setExtraWakeupAlarms(cal.getTimeInMillis(), alarm, getApplicationContext(), alarmManager);
	  	  
	}
    
    
    /**
     * The system calls this on rotation only when the activity handles that change itself.
     * onCreate also calls it directly with null.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
    super.onConfigurationChanged(newConfig);
    handleConfiguration(newConfig);
    }
    
    
    /**
     * Each branch inflates a whole new layout and calls initializeElements, so every view field is
     * looked up again and points at the new views.
     */
    private void handleConfiguration(Configuration newConfig)
    {
    	
    	 int currentOrientation = getResources().getConfiguration().orientation;
    	 // A null config comes from onCreate. In that case the orientation of the current
    	 // resources decides between landscape and the portrait layout.
    	 if(newConfig==null)
         {
    		 if(currentOrientation == Configuration.ORIENTATION_LANDSCAPE)
    		 {
    		    setContentView(R.layout.standardalarm_landscape);
    		 		horizontalBarLayout=(RelativeLayout)findViewById(R.id.relativebar);
        		horizontalBarLayout.setBackgroundResource(R.drawable.vbar_blank);
        		initializeElements();	 
         	}
    		 else
    		 {
    			 setContentView(R.layout.standardalarm);
     	horizontalBarLayout=(RelativeLayout)findViewById(R.id.relativebar);
    		horizontalBarLayout.setBackgroundResource(R.drawable.hbar_blank);
    		initializeElements();	 
    		 }
         }
    	 else if (Configuration.ORIENTATION_PORTRAIT == newConfig.orientation) 
    	 {
    		 
    	        setContentView(R.layout.standardalarm);
    	     	horizontalBarLayout=(RelativeLayout)findViewById(R.id.relativebar);
    	    horizontalBarLayout.setBackgroundResource(R.drawable.hbar_blank);
    	     	initializeElements();	
    		} 
    	 else
    	 {
    		 setContentView(R.layout.standardalarm_landscape);
    		 horizontalBarLayout=(RelativeLayout)findViewById(R.id.relativebar);
     		horizontalBarLayout.setBackgroundResource(R.drawable.vbar_blank);
     		initializeElements();
         }
         
    	
    }
   
    /**
     * The four flags let the window show over the keyguard, turn the screen on and keep it on
     * while the alarm is visible.
     */
    private void setFlags()
	{
		Window window = this.getWindow();
		window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        	        
	}
	
	
	private void cancelNotification(int notifID)
	{
		 NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);   
	     mNotificationManager.cancel(notifID);
	}
	
	/**
	 * Posts the notification that cannot be cleared and says the alarm has expired, worded
	 * differently for an expired snooze. Tapping it reopens this screen with FROM_NOTIFICATION
	 * set, so detectAlarm does not post it a second time.
	 */
	private void setNotificationBar()
	{
		String wholeTime=HelpUtil.getTime(generalSettings,alarm);
		
  	    NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
  	    int icon = getNotificationIcon(); 
  	    
  	  CharSequence tickerText;
	  if (fromSnooze)
	     {
	    	 tickerText = "Snooze Alarm is expired";
	     }
	     else
	     {
	     	tickerText = "Alarm set for "+wholeTime+" is expired"; 
	     }
  	CharSequence contentText=tickerText;
  	    long when = System.currentTimeMillis();
  	    Notification notification = new Notification(icon, tickerText, when);
  	    notification.flags=Notification.FLAG_NO_CLEAR;
  	    Context context = getApplicationContext();     
  	    CharSequence contentTitle = "Alarm Clock Ultra Free";  
  	    Intent notificationIntent=new Intent(this, StandardAlarmScreen.class);
  	    notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NO_HISTORY) ;
	    notificationIntent.putExtra(IConstants.ALARM_ACTION, IConstants.START_ALARM);
	    notificationIntent.putExtra(IConstants.ALARM_ID,alarmID);
	    notificationIntent.putExtra(IConstants.FROM_NOTIFICATION,true);
	    PendingIntent contentIntent = PendingIntent.getActivity(this, alarmID, notificationIntent,
	           PendingIntent.FLAG_UPDATE_CURRENT);

	    notification.setLatestEventInfo(context, contentTitle, contentText, contentIntent);
	    mNotificationManager.notify(alarmID+IConstants.STANDARD_ALARM_NOTIFY_ID , notification);
	    
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
	}

	/**
	 * Disables the keyguard only when it is currently showing, and keeps the lock object so
	 * onDestroy can re-enable it.
	 */
	private void handleScreenUnlock()
	{
		KeyguardManager kgm=(KeyguardManager)getSystemService(KEYGUARD_SERVICE);
		final boolean isKeyguardUp = kgm.inKeyguardRestrictedInputMode();
		KeyguardManager.KeyguardLock kgl = kgm.newKeyguardLock("StandardAlarmScreen");
		if (isKeyguardUp) {
			kgl.disableKeyguard();
			keyguardLock=kgl;
		}
	}
	
	/**
	 * For a ringing alarm, saves ALARM_FIRED and the alarm id to preferences and starts the sound
	 * service. It then marks the alarm unscheduled and refreshes the next-alarm notification. For
	 * a pending snooze, it disables snoozing again, and a preset snooze is scheduled and the
	 * screen closes.
	 */
	private void detectAlarm() throws Exception
	{
		 
		
		   if (isAlarmStarted)
  		  { 
			   prefs.edit().putBoolean("ALARM_FIRED", true).commit();
			   SharedPreferences pref = getSharedPreferences("com.pref", MODE_PRIVATE);
			   // The alarm id goes into a separate private preferences file named "com.pref",
			   // apart from the default preferences used for ALARM_FIRED.
			   pref.edit().putInt("alarmID", alarmID).commit();
			   	startService(mediaPlayerService);
	    	  
	    	  if (alarm.getIsRepeat()==0)
	    	    		  {
	    	    			 alarm.setIsAlarmStatus(0);
	    	    		  }
	    	  alarm.setIsAlarmScheduled(0);
		      dbHelper.updateAlarmData(alarm);
		      // Called after updateAlarmData, so any read it makes through dbHelper already sees
		      // this alarm as unscheduled.
		      HelpUtil.prepareNextAlarmNotification(dbHelper,prefs,getApplicationContext());
		      showNextAlarmNotification();	
		      handleScreenUnlock();
		      if (!fromNotification)
	    	  {
		    	 setNotificationBar(); 
	    	  }
	    	   
                }
		  
		      else
	    	     {
		    	  // The snooze is already pending, so the snooze button is greyed out and made
		    	  // unclickable.
		    	  snoozeBtn.setBackgroundResource(R.drawable.snooze_inactive_standard);
		    	  snoozeBtn.setClickable(false);
		    	    if (fromSnoozePreset)
	    	    	  {
	    	    		  // Minutes are turned into seconds for scheduleSnooze. Example: 10
	    	    		  // minutes gives 600 seconds.
	    	    		  scheduleSnooze(alarmID,snoozeMinutes*60);
						  showSnoozeNotification();
						  finish();
	    	    	  } 
	    	     }
	  }		 
	
/**
 * Hands HelpUtil an intent that opens AlarmClockStartupActivity, together with the notification
 * manager and dbHelper, to build the next-alarm notification.
 */
private void showNextAlarmNotification()
		{
		  
      	  Intent notificationIntent=new Intent(this, AlarmClockStartupActivity.class);
 	      NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
 	      HelpUtil.generateNextAlarmNotification(R.drawable.next_alarm,mNotificationManager,this,notificationIntent,dbHelper);
      	  
	}
	
	
	/**
	 * Builds a MediaPlayer from either a music file path or a bundled sound name. Unknown names
	 * fall back to the traditional alarm sound.
	 */
	private void setAlarmSound() throws Exception
	{

		if (settings.getIsAlarmFromMusic()==1)
		{
			String path=settings.getAlarmSoundPath();
			if (path!=null && path.contains("/mnt"))
			{
				// Every "/mnt" in the path is removed. Example: "/mnt/sdcard/song.mp3" becomes
				// "/sdcard/song.mp3".
				path=path.replace("/mnt", "").trim();
			}
			if (path!=null&& path!="")
			{
				 // A player set up from a path needs prepare() before it can play, while
				 // MediaPlayer.create returns one that is already prepared.
				 mediaPlayer = new MediaPlayer();
			        mediaPlayer.setDataSource(path);
			             
			      mediaPlayer.prepare();
			}
			else
			{
				  mediaPlayer = MediaPlayer.create(StandardAlarmScreen.this, R.raw.traditional_alarm_clock);
			}
		}
		else
		{
			String soundName=settings.getAlarmSoundName();
			  
			
			if(soundName.equalsIgnoreCase("Bavarian Mountains"))
			{
				mediaPlayer = MediaPlayer.create(StandardAlarmScreen.this, R.raw.bavarian_mountains);
			}
			else if(soundName.equalsIgnoreCase("Beeper Town"))
			{
				mediaPlayer = MediaPlayer.create(StandardAlarmScreen.this, R.raw.beeper_town);
			}
			else if(soundName.equalsIgnoreCase("Ding A Ling"))
			{
				mediaPlayer = MediaPlayer.create(StandardAlarmScreen.this, R.raw.ding_a_ling);
			}
			else if(soundName.equalsIgnoreCase("Get The Funk Out"))
			{
				mediaPlayer = MediaPlayer.create(StandardAlarmScreen.this, R.raw.get_the_funk_out);
			}
			else if(soundName.equalsIgnoreCase("On The Jazz"))
			{
				mediaPlayer = MediaPlayer.create(StandardAlarmScreen.this, R.raw.on_the_jazz);
			}
			else if(soundName.equalsIgnoreCase("Rock Your Socks Off"))
			{
				mediaPlayer = MediaPlayer.create(StandardAlarmScreen.this, R.raw.rock_your_socks_off);
			}
			else if(soundName.equalsIgnoreCase("Salsa Dip"))
			{
				mediaPlayer = MediaPlayer.create(StandardAlarmScreen.this, R.raw.salsa_dip);
			}
			else
			{
				mediaPlayer = MediaPlayer.create(StandardAlarmScreen.this, R.raw.traditional_alarm_clock);	
			}
		}
		
		
	}
	
	/**
	 * Pairs with onPause, so the full wake lock is held only while the screen is in the
	 * foreground. The try also covers the case where wl has not been created.
	 */
	@Override
	protected void onResume() 
	{
		super.onResume();
		try{
		wl.acquire();
		}catch(Exception ex){}
	}
	
	
	/**
	 * The shake listener is active only between onStart and onStop, so shaking does nothing while
	 * the screen is hidden.
	 */
	@Override
	public void onStart() {
		super.onStart();
		if (sensor!=null)
		{
			try{
			sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
		}catch(Exception ex){}
		}
		
	}
	
	
	@Override
	protected void onPause() {
		super.onPause();
		try{
		wl.release();
		}catch(Exception ex){}
	}
	
	@Override
	protected void onStop() {
		sensorManager.unregisterListener(this);
		super.onStop();
	}
	
   /**
    * Every 4 seconds it resets the music stream to maxVolume. It stops when shouldContinue turns
    * false or after 1000 rounds, which is about 4000 seconds.
    */
   private Runnable retainVolume=new Runnable()
   {

	@Override
	public void run() {
		int count=0;
		try {
			while (count < 1000 && shouldContinue) {
				
					audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume, 0);
					 Thread.sleep(4000);
					 count++;
				
			}
		} catch (InterruptedException e) {
			
		}
		
		
	}
	   
   };
   
   /**
    * Sets the music stream to increaseBy, then raises it by one every 4 seconds until it reaches
    * maxVolume. Example: with a maxVolume of 15, volume 1 is set at once and 15 about 56 seconds
    * later.
    */
   private Runnable increaseVolume = new Runnable() {
		
		@Override
		public void run() {
			int count = 0;
			try {

				while (count < 1000 && shouldContinue) {

						audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,increaseBy, 0);
						Thread.sleep(4000);
						
						if (increaseBy <maxVolume) {
							increaseBy += 1;
						}
						count++;

				}

			} catch (InterruptedException e) {

			}

		}
	};
	
	/**
	 * setOnClickListener in initializeElements makes these views clickable. This turns that off
	 * again after the views are found.
	 */
	private void disableAll()
	{
		this.transp1.setClickable(false);
		this.transp2.setClickable(false);
		this.transp3.setClickable(false);
		this.transp4.setClickable(false);
		this.transp5.setClickable(false);
		this.transp6.setClickable(false);
		this.blankImg.setClickable(false);
	}
	
	/**
	 * Needs alarm, settings and generalSettings to be loaded. It runs again on each orientation
	 * change, keeping the one wake lock and registering the battery receiver again.
	 */
	private void initializeElements()
	{
		PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE); 
		// Created only once, so the repeated calls made on rotation reuse the same lock that
		// onResume and onPause acquire and release.
		if (wl==null) wl = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "DoNotDimScreen"); 
		vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		transp1=(ImageView)findViewById(R.id.transp1);
		transp2=(ImageView)findViewById(R.id.transp2);
		transp3=(ImageView)findViewById(R.id.transp3);
		transp4=(ImageView)findViewById(R.id.transp4);
		transp5=(ImageView)findViewById(R.id.transp5);
		transp6=(ImageView)findViewById(R.id.transp6);
		transp1.setOnClickListener(this);
		transp2.setOnClickListener(this);
		transp3.setOnClickListener(this);
		transp4.setOnClickListener(this);
		transp5.setOnClickListener(this);
		transp6.setOnClickListener(this);
		this.hourText=(TextView)findViewById(R.id.timeTextLeft);
		this.minuteText=(TextView)findViewById(R.id.timeTextRight);
		this.ampmText=(TextView)findViewById(R.id.ampmText);
		this.dayText=(TextView)findViewById(R.id.dayText);
		this.dayNumberText=(TextView)findViewById(R.id.dayNumberText);
		this.monthText=(TextView)findViewById(R.id.monthText);
		this.batteryValText=(TextView)findViewById(R.id.batteryValText);
		alarmImg=(ImageView)findViewById(R.id.alarmImg);	
		blankImg=(ImageView)findViewById(R.id.blankImg);
		blankImg.setOnClickListener(this);
		backgroundRelative=(RelativeLayout)findViewById(R.id.backgroundRelative);
		ThemeUtil.setTheme(backgroundRelative,dbHelper.getGeneralSettings());
		setAlarmIcon();
		alarmLabel=(TextView)findViewById(R.id.alarmLabel_standard);
		stopBtn=(RelativeLayout)findViewById(R.id.stopalarm_standard);
		snoozeBtn=(RelativeLayout)findViewById(R.id.snoozealarm_standard);
		stopBtn.setOnClickListener(this);
		snoozeBtn.setOnClickListener(this);
		// The receiver unregisters itself on its first broadcast. Each call here therefore gives
		// one update, while getCurrentBatteryLevel fills the text straight away.
		registerReceiver(mBatInfoReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		getCurrentBatteryLevel(this);
		// The stored brightness is a percentage, and the window expects 0 to 1. Example: 75
		// becomes 0.75.
		setBrightnessLevel((float)generalSettings.getBrightnessLevel()/100);
	
		// Snoozing is turned off when no snoozes remain (-1) or when the alarm's settings disable
		// it.
		if (alarm.getSnoozeLeft() == -1 || settings.getIsDisableSnooze()==1) {
			snoozeBtn
					.setBackgroundResource(R.drawable.snooze_inactive_standard);
			snoozeBtn.setClickable(false);
		}
		
		
	}
    
	  /**
	   * Changes the brightness of this window only. Any exception while setting it is ignored.
	   */
	  private void setBrightnessLevel(float value)
	    {
	    	try
	    	{
	    		WindowManager.LayoutParams layoutParams = getWindow()
						.getAttributes();
			layoutParams.screenBrightness = value;
			getWindow().setAttributes(layoutParams);
	    	}
	    	catch(Exception ex){}
	    	
	    }

	/**
	 * Each check is independent. A name matching none of them leaves the background as it is.
	 */
	private void setTheme()
	{
		String theme=generalSettings.getBackgroundTheme();
		if (theme.equalsIgnoreCase("Theme 1"))
		{
			backgroundRelative.setBackgroundResource(R.drawable.theme1);
		}
		if (theme.equalsIgnoreCase("Theme 2"))
		{
			backgroundRelative.setBackgroundResource(R.drawable.theme2);
		}
		if (theme.equalsIgnoreCase("Theme 3"))
		{
			backgroundRelative.setBackgroundResource(R.drawable.theme3);
		}
		if (theme.equalsIgnoreCase("Theme 4"))
		{
			backgroundRelative.setBackgroundResource(R.drawable.theme4);
		}
		if (theme.equalsIgnoreCase("Theme 5"))
		{
			backgroundRelative.setBackgroundResource(R.drawable.theme5);
		}
		if (theme.equalsIgnoreCase("Theme 6"))
		{
			backgroundRelative.setBackgroundResource(R.drawable.theme6);
		}
		if (theme.equalsIgnoreCase("Theme 7"))
		{
			backgroundRelative.setBackgroundResource(R.drawable.theme7);
		}
	}
    
  /**
   * Handles one battery broadcast and then unregisters itself. It shows the percentage, in red at
   * 10% or less.
   */
  private BroadcastReceiver mBatInfoReceiver = new BroadcastReceiver() {
	     
	    @Override
	    public void onReceive(Context context, Intent intent) {
	    	try
	    	{
	        context.unregisterReceiver(this);
	        int rawlevel = intent.getIntExtra("level", -1);
	        int scale = intent.getIntExtra("scale", -1);
	        int level = -1;
	        if (rawlevel >= 0 && scale > 0) {
	            // Integer percentage. Example: level 45 out of scale 50 gives 90. A missing or
	            // invalid extra leaves -1 and shows "-1%".
	            level = (rawlevel * 100) / scale;
	            if (level<=10)
	            {
	            	batteryValText.setTextColor(Color.RED);
	            }
	            else
	            {
	            	batteryValText.setTextColor(Color.WHITE);
	            }
	        }
	        batteryValText.setText(level+"%");
	    	}catch(Exception ex){}
	    }
	};
	
	/**
	 * Runs on the Timer's thread, so it only posts uiRunnable to the UI thread, where the views
	 * can be changed.
	 */
	private class UpdateTimeTask extends TimerTask {
		public void run() {
		        
		        runOnUiThread(uiRunnable);
		}

	}
	
	/**
	 * Redraws the clock, weekday, day of month, month and alarm label from the current time on
	 * each tick of the timer.
	 */
	private Runnable uiRunnable = new Runnable() {
		
		@Override
		public void run() {

			Calendar c = Calendar.getInstance(); 

			   int dayofWeek = c.get(Calendar.DAY_OF_WEEK);
				 
					
				    int monthofYear = c.get(Calendar.MONTH);
				    
				    int dayofMonth = c.get(Calendar.DATE);
			    Date now=new Date();
			    SimpleDateFormat formatter;
			    SimpleDateFormat minuteFormatter;
			    
			    formatter = new SimpleDateFormat("HH");	
			    // The 24-hour value decides AM or PM even in 12-hour mode. Example: at 14:05 it
			    // shows "PM", and "hh" gives "02".
			    int hour24=Integer.parseInt(formatter.format(now));
			    if (hour24>=12)
		   	      {
		   	    	  ampmText.setText("PM");
		   	      }
		   	      else
		   	      {
		   	    	  ampmText.setText("AM");
		   	      }
			    
		   	      if(is24HourFormat)
		   	      {
		   	    	  formatter = new SimpleDateFormat("HH");
		   	    	  
		   	    	 minuteFormatter = new SimpleDateFormat("mm");
		   	    	 ampmText.setVisibility(View.INVISIBLE);
		   	      }
		   	      else
		   	      {
		   	    	  formatter = new SimpleDateFormat("hh");
		   	    	  
		   	    	 minuteFormatter = new SimpleDateFormat("mm");
		   	    	 ampmText.setVisibility(View.VISIBLE);
		   	      }
		   	      String hour=formatter.format(now);
		   	      String minute=minuteFormatter.format(now);
		   	      
		   	      int hourVal=Integer.parseInt(hour);
		   	      
		   	      // Hours below 10 are rebuilt with a leading zero, so the hour shows two digits,
		   	      // for example 7 becomes "07".
		   	      if(hourVal<10)
		   	      {
		   	    	  hour="0"+hourVal;
		   	      }
		   	     
			    hourText.setText(hour);
			    minuteText.setText(minute);
			    dayText.setText(days[dayofWeek]);
				dayNumberText.setText(dayofMonth+"");
				monthText.setText(months[monthofYear]);
				
				
				// Example label: "07:30 AM - Work" in 12-hour mode, or "07:30" with no label in
				// 24-hour mode.
				if (is24HourFormat)
				{
					if(!alarm.getAlarmLabel().equals(""))
		      		  {
		      		  alarmLabel.setText(hour+":"+minute+" "+"- "+alarm.getAlarmLabel());  
		      		  }
		      		  else
		      		  {
		      		    alarmLabel.setText(hour+":"+minute);
		      		  }
				}else
				{
					if(!alarm.getAlarmLabel().equals(""))
		      		  {
		      		  alarmLabel.setText(hour+":"+minute+" "+ampmText.getText().toString()+" "+"- "+alarm.getAlarmLabel());  
		      		  }
		      		  else
		      		  { 
		      		    alarmLabel.setText(hour+":"+minute+" "+ampmText.getText().toString());
		      		  } 	
				}
				
		}
		
	};

	/**
	 * Also sets is24HourFormat, which uiRunnable reads. In onCreate it runs, through
	 * onConfigurationChanged, before the timer starts.
	 */
	private void setAlarmIcon() {
		boolean isActiveAlarm = dbHelper.isActiveAlarm();
		
		if (generalSettings.getIs24hourFormat()==1)
		{
			is24HourFormat=true;
		}
		else
		{
			is24HourFormat=false;
		}
		
		if (!isActiveAlarm)
		{
			alarmImg.setImageResource(R.drawable.alarmoff);	
		}
		else
		{
			alarmImg.setImageResource(R.drawable.alarmon);	
		}
	}
	
    /**
     * Registering a null receiver returns the last sticky battery broadcast without registering
     * anything. The sum is done in double, so 45 out of 50 shows "90.0%", not the receiver's
     * "90%".
     */
    private void getCurrentBatteryLevel(Context context) {
    	
    	Intent batteryIntent = context.getApplicationContext().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
      
          int rawlevel = batteryIntent.getIntExtra("level", -1);
          double scale = batteryIntent.getIntExtra("scale", -1);
          double level = -1;
          if (rawlevel >= 0 && scale > 0) {
              level = rawlevel * 100 / scale;
              if (level<=10)
              {
            	  batteryValText.setTextColor(Color.RED);
              }
              else
              {
            	  batteryValText.setTextColor(Color.WHITE);
              }
          }
          batteryValText.setText(level+"%");
          
      
  }

	
	
	
	/**
	 * Only the stop and snooze buttons act. Clicks on the overlay images fall through and do
	 * nothing.
	 */
	@Override
	public void onClick(View v) {
		
		if (v==snoozeBtn)
		{
			snoozeAlarm();
		}
		else if (v==stopBtn)
		{
			dismissAlarm();
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		
		// Volume keys are consumed on key-up as well as key-down, so they cannot change volume or
		// close anything while the alarm is showing.
		if (keyCode==KeyEvent.KEYCODE_VOLUME_UP || keyCode==KeyEvent.KEYCODE_VOLUME_DOWN)
		{
			return true;	
		}
		else
		{
			 return super.onKeyUp(keyCode, event);
		}
	 
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		 
		
		if (keyCode==KeyEvent.KEYCODE_VOLUME_UP || keyCode==KeyEvent.KEYCODE_VOLUME_DOWN)
		{
			return true;	
		}
		else
		{
			 return super.onKeyDown(keyCode, event);
		}
	}
	
	/**
	 * Cancels the clock timer so no more redraws are posted, and re-enables the keyguard if
	 * handleScreenUnlock disabled it. It then detaches the drawables in the background tree.
	 */
	public void onDestroy() {
		super.onDestroy();
		if (timer!=null)
		{
			timer.cancel();
		}
		if (keyguardLock!=null)
		{
			keyguardLock.reenableKeyguard();
		}
		
		try {
			unbindDrawables(findViewById(R.id.backgroundRelative));
			System.gc();
		} catch (Exception ex) {
		}
	}
	
	/**
	 * Walks the tree depth-first, clearing each background drawable's callback. Each group's
	 * children are handled before removeAllViews empties that group.
	 */
	private void unbindDrawables(View view) {
		if (view.getBackground() != null) {
			view.getBackground().setCallback(null);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				unbindDrawables(((ViewGroup) view).getChildAt(i));
			}
			((ViewGroup) view).removeAllViews();
		}
	}
	
	
	
}
