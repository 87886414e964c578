/*
 * Plays the sound, vibration and music-stream volume of a fired alarm. It acts only when the
 * "com.pref" preferences hold a non-zero alarmID and the default preferences hold ALARM_FIRED set
 * to true. onStartCommand loads that alarm's settings from DBHelper and calls startMediaPlayer,
 * which picks a random media-store song, a user file or a bundled tone, starts vibration, and
 * starts a background thread that keeps setting the STREAM_MUSIC volume. A phone-state listener
 * records whether a call is active and reapplies the alarm's in-call behaviour, which pauses,
 * silences or quietens the alarm. onDestroy restores the saved music volume and stops the player,
 * vibration, listener and volume thread; several fields are shared between the main thread and
 * that volume thread.
 */
package com.welrifen.free.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.IBinder;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.welrifen.free.R;
import com.welrifen.free.pojo.AlarmSettingsData;
import com.welrifen.free.util.DBHelper;
import com.welrifen.free.util.RandomUtil;

import java.io.IOException;

public class AlarmMediaPlayerService extends Service{

	private DBHelper dbHelper=null;
	private SharedPreferences pref=null;
	/**
	 * Current volume step of the gradual thread; reset to 0 when an earlier player is released,
	 * then raised by one per step up to maxVolume.
	 */
	private int increaseBy=1;
	private int isVibrating=0;
	private Vibrator vibrator=null;
	private  Thread thread=null;
	private AlarmSettingsData settings=null;
	private int alarmID=0;
	private MediaPlayer mediaPlayer=null;
	private AudioManager audioManager =null;
	private Integer maxVolume=0;
	/**
	 * Checked by the volume threads before each step; once false, their loop ends at the next
	 * check.
	 */
	private  boolean shouldContinue=false;
	private String inCallBehaviour=null;
	private boolean shouldVibrate=true;
	/**
	 * Set only by the "quiet" in-call behaviour; while true, both volume threads hold the stream
	 * at volume 1.
	 */
	private boolean shouldQuiet=false;
	/**
	 * Milliseconds between gradual volume steps; the default 4000 is replaced from the alarm
	 * settings in onStartCommand.
	 */
	private int gradualLength=4000;
	/**
	 * Id of the alarm already playing; a repeated start for the same id leaves playback alone.
	 * onDestroy clears it.
	 */
	private int previousAlarmID=0;
	private boolean isCallActive=false;
	private boolean isAlarmFired=false;
	private SharedPreferences globalPrefs=null;
	private TelephonyManager mTelephonyManager=null;
	private int currentMediaVolume=0;
	@Override
	public void onCreate() {
		super.onCreate();
		try {
			dbHelper=new DBHelper(this);
			audioManager=(AudioManager) getSystemService(Context.AUDIO_SERVICE);
			// onDestroy restores this, also when the service stopped without playing.
			currentMediaVolume=audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			vibrator=(Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
			mTelephonyManager = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE));
			globalPrefs=PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
			// Call-state changes arrive in mPhoneStateListener, which reapplies the alarm's
			// in-call setting each time; the current state may arrive at once.
			mTelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
		} catch (Exception e) {

		}
	}
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	private PhoneStateListener mPhoneStateListener = new PhoneStateListener() {
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			if (mTelephonyManager != null) {
				switch (state) {
				case TelephonyManager.CALL_STATE_IDLE:{
					Log.i("message", "set call active false");
					isCallActive=false;
					setIncallBehaviour();
					break;
				}
				default:{
					isCallActive=true;	
					setIncallBehaviour();
				}

				}
			}
		}
	};
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags,startId);
		shouldVibrate=true;
		shouldQuiet=false;
		if(intent!=null && intent.getExtras()!=null){
			// A "fake" start only keeps the service running as sticky and touches no alarm state.
			if(intent.getBooleanExtra("fake", false)){
				return START_STICKY;
			}
		}
		pref=getSharedPreferences("com.pref",MODE_PRIVATE);

		alarmID=pref.getInt("alarmID",0);
		if(globalPrefs==null){
			globalPrefs=PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

		}
		isAlarmFired=globalPrefs.getBoolean("ALARM_FIRED",false);
		// With no stored id or without the fired flag, the service stays started but plays
		// nothing.
		if(alarmID!=0 && isAlarmFired){

			settings=dbHelper.getAlarmSettingsByAlarmId(alarmID);
			inCallBehaviour=settings.getInCallAlarmBehaviour();
			isVibrating=settings.getIsVibrating();
			gradualLength=settings.getGradualLengthTime();
			// The stored length is multiplied by 1000 and divided by 15; a setting of 30 gives
			// 30*1000/15 = 2000 ms between volume steps.
			gradualLength=gradualLength*1000/15;

			Log.i("gradual message",gradualLength+"");
			pref.edit().putBoolean("isAlarmActive", true).commit();
			try {
				// Only a new alarm id restarts playback; repeated commands for the same alarm keep
				// the current sound, vibration and volume thread.
				if(alarmID!=previousAlarmID){
					startMediaPlayer();
				}
			} catch (Exception e) {
			}
			// Set even when starting failed inside the swallowed catch, so a later command with
			// the same id does not retry.
			previousAlarmID=alarmID;
		}
		return START_STICKY;
	}
	/**
	 * Requires settings to be loaded. It replaces any current player, chooses the sound, starts
	 * vibration, mutes the stream and hands the volume to a new thread.
	 */
	private void startMediaPlayer() throws Exception {

		if(vibrator!=null)vibrator.cancel();
		// Releasing the earlier player keeps two alarm sounds from playing at once; resetting
		// increaseBy makes the new ramp start from 0.
		if(mediaPlayer!=null){
			increaseBy=0;
			mediaPlayer.release();
			mediaPlayer=null;
		}
		try {
			setAlarmSound();
		} catch (Exception e1) {
			mediaPlayer=MediaPlayer.create(this, R.raw.traditional_alarm_clock);
		}
		// So does a sound that MediaPlayer.create could not load (it gives null).
		if(mediaPlayer==null)
			mediaPlayer=MediaPlayer.create(this, R.raw.traditional_alarm_clock);

		if(isVibrating==1 && shouldVibrate){
			final long[] pattern ={0, 2000, 3000};
			// Pattern: wait 0 ms, vibrate 2000 ms, pause 3000 ms; repeat index 0 loops it until
			// vibrator.cancel is called.
			vibrator.vibrate(pattern,0);
		}
		mediaPlayer.setLooping(true);
		maxVolume=settings.getAlarmVolume();
		// The user's music volume is saved here, before the first alarm's volume thread runs, and
		// restored in onDestroy. The stream is then muted so the volume threads set the level; a
		// thread of an earlier alarm stops.
		if(thread==null) currentMediaVolume=audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
		// The interrupt wakes the old thread from Thread.sleep, so it exits through
		// InterruptedException; shouldContinue is set true again just below and cannot stop it.
		if(thread!=null){
			thread.interrupt();
		}
		if(settings.getIsGradualIncrease()==1){
			shouldContinue=true;
			thread=new Thread(increaseVolume);
			thread.start();

		}else{
			shouldContinue=true;
			thread=new Thread(retainVolume);
			thread.start();
		}
		// If the ringer mode silences this alarm or a call is active, the player is prepared but
		// not started; the idle branch of setIncallBehaviour starts it once a call ends.
		if(!isSilencedByRingerMode() && !isCallActive){
			Log.i("message","call active false");
			mediaPlayer.start();

		}
	}

	/**
	 * Re-reads the alarm id and the fired flag, then applies the call state. During a call,
	 * "vibrate" pauses the sound and keeps vibration, "silent" stops both, and "quiet" stops
	 * vibration while the volume threads hold volume 1. When the call ends, quiet is cleared,
	 * vibration restarts if enabled, and a paused player resumes unless the ringer mode silences
	 * it.
	 */
	private void setIncallBehaviour() {

		pref=getSharedPreferences("com.pref",MODE_PRIVATE);
		alarmID=pref.getInt("alarmID",0);
		isAlarmFired=globalPrefs.getBoolean("ALARM_FIRED",false);
		if(alarmID!=0 && isAlarmFired){

			try {
				if(isCallActive){
					inCallBehaviour=settings.getInCallAlarmBehaviour();
					if(inCallBehaviour.equalsIgnoreCase("vibrate")){
						shouldVibrate=true;
						if(mediaPlayer!=null && mediaPlayer.isPlaying()){
							mediaPlayer.pause();
						}
					}else if(inCallBehaviour.equalsIgnoreCase("silent")){
						shouldVibrate=false;
						if(vibrator!=null){
							try {
								vibrator.cancel();
								vibrator.cancel();
							} catch (Exception e) {

							}
						}
						if(mediaPlayer!=null && mediaPlayer.isPlaying()){
							mediaPlayer.pause();
						}
					}else if (inCallBehaviour.equalsIgnoreCase("quiet")){
						shouldVibrate=false;
						shouldQuiet=true;
						Log.i("message", "keep quiet");
						if(vibrator!=null){
							try {
								vibrator.cancel();
								vibrator.cancel();
							} catch (Exception e) {

							}
						}
					}
				}else{
					shouldQuiet=false;
					shouldVibrate=true;
					Log.i("message","is vibrating?="+settings.getIsVibrating());
					if(settings.getIsVibrating()==1 && shouldVibrate){
						final long[] pattern ={0, 2000, 3000};
						vibrator.cancel();
						if(alarmID!=0){
							vibrator.vibrate(pattern,0);
						}
					}
					if(mediaPlayer!=null && !mediaPlayer.isPlaying()){
						if(!isSilencedByRingerMode()){
							mediaPlayer.start();
						}
					}

				}
			} catch (Exception e) {
			}

		}
	}
	/**
	 * True only when the ringer is in silent mode and the alarm's in-silent-mode flag is 0;
	 * vibrate and normal modes never silence the alarm.
	 */
	private boolean isSilencedByRingerMode() {
		boolean isPhoneInSilent=false;
		switch (audioManager.getRingerMode()) {
		case AudioManager.RINGER_MODE_SILENT:
			isPhoneInSilent=true;
			break;
		case AudioManager.RINGER_MODE_NORMAL:
			isPhoneInSilent=false;
			break;
		case AudioManager.RINGER_MODE_VIBRATE:
			isPhoneInSilent=false;
			break;
		}
		boolean isSilenced=false;
		if(settings.getIsAlarmInSilentMode()==0){
			if(isPhoneInSilent){
				isSilenced=true;
			}
		}
		return isSilenced;
	}
	/**
	 * Each step sets the volume to increaseBy, or to 1 when quiet, then sleeps gradualLength and
	 * raises increaseBy by one while it is below maxVolume. Starting at 0 with maxVolume 5, the
	 * volumes run 0,1,2,3,4,5,5,… for at most 1000 steps.
	 */
	private  Runnable increaseVolume=new Runnable() {
		@Override
		public void run() {

			try {
				for(int i=0;i<1000;i++){

					
						if(shouldContinue){
							if(shouldQuiet){
								audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 1, 0);	
							}else{
								
								audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, increaseBy, 0);
							}
						}else{
							break;
						}
						
						Thread.sleep(gradualLength);
						if(increaseBy<maxVolume){
							increaseBy++;
						}

					}
			} catch (InterruptedException e1) {

			}


		}
	};
	/**
	 * Reapplies maxVolume, or 1 when quiet, every 4 s for up to 1000 steps (about 67 minutes), so
	 * the volume the alarm settings ask for is set again on every step.
	 */
	private  Runnable retainVolume=new Runnable() {
		@Override
		public void run() {
			try {
				for(int i=0;i<1000;i++){
					if(shouldContinue){
						if(shouldQuiet){
							audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 1, 0);
						}else{
							audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume, 0);
						}
					}else{
						break;
					}
					
					Thread.sleep(4000);
				}
			} catch (InterruptedException e1) {
			}

		}
	};
	/**
	 * With the from-music flag at 1, it plays the stored path through setDataSource and a
	 * synchronous prepare, whose IOException reaches startMediaPlayer's fallback. Otherwise the
	 * sound name is matched case-insensitively against fixed names and string resources, and an
	 * unmatched name gets the traditional tone.
	 */
	private void setAlarmTone() throws IllegalStateException, IOException{
		if(settings.getIsAlarmFromMusic()==1){
			String path=settings.getAlarmSoundPath();
			if(path==null || path==""){
				mediaPlayer=MediaPlayer.create(this, R.raw.traditional_alarm_clock);
			}else{
				mediaPlayer=new MediaPlayer();
				mediaPlayer.setDataSource(this, Uri.parse(path));
				mediaPlayer.prepare();
			}
		}else{

			String soundName=settings.getAlarmSoundName();

			if(soundName.equalsIgnoreCase("Bavarian Mountains")){
				mediaPlayer=MediaPlayer.create(this, R.raw.bavarian_mountains);
			}else if(soundName.equalsIgnoreCase("Beeper Town")){
				mediaPlayer=MediaPlayer.create(this, R.raw.beeper_town);
			}else if(soundName.equalsIgnoreCase("Ding A Ling")){
				mediaPlayer=MediaPlayer.create(this, R.raw.ding_a_ling);
			}else if(soundName.equalsIgnoreCase("Get The Funk Out")){
				mediaPlayer=MediaPlayer.create(this, R.raw.get_the_funk_out);
			}else if(soundName.equalsIgnoreCase("On The Jazz")){
				mediaPlayer=MediaPlayer.create(this, R.raw.on_the_jazz);
			}else if(soundName.equalsIgnoreCase("Rock Your Socks Off")){
				mediaPlayer=MediaPlayer.create(this, R.raw.rock_your_socks_off);
			}else if(soundName.equalsIgnoreCase("Salsa Dip")){
				mediaPlayer=MediaPlayer.create(this, R.raw.salsa_dip);
			}else if(soundName.equalsIgnoreCase(getString(R.string.cuckooText))){
				mediaPlayer=MediaPlayer.create(this, R.raw.cuckoo);
			}else if(soundName.equalsIgnoreCase(getString(R.string.arabialDreamsText))){
				mediaPlayer=MediaPlayer.create(this, R.raw.arabian_dreams);
			}else if(soundName.equalsIgnoreCase(getString(R.string.boomTownText))){
				mediaPlayer=MediaPlayer.create(this, R.raw.boomtown);
			}else if(soundName.equalsIgnoreCase(getString(R.string.electicSoulText))){
				mediaPlayer=MediaPlayer.create(this, R.raw.electric_soul);
			}else if(soundName.equalsIgnoreCase(getString(R.string.ivoryTinklerText))){
				mediaPlayer=MediaPlayer.create(this, R.raw.ivory_tinkler);
			}else if(soundName.equalsIgnoreCase(getString(R.string.melodyText))){
				mediaPlayer=MediaPlayer.create(this, R.raw.melody);
			}else if(soundName.equalsIgnoreCase(getString(R.string.slapdaBassText))){
				mediaPlayer=MediaPlayer.create(this, R.raw.slap_da_bass);
			}else if(soundName.equalsIgnoreCase(getString(R.string.sunriseText))){
				mediaPlayer=MediaPlayer.create(this, R.raw.sunrise);
			}else if(soundName.equalsIgnoreCase(getString(R.string.synthmaniaText))){
				mediaPlayer=MediaPlayer.create(this, R.raw.synthmania);
			}else if(soundName.equalsIgnoreCase(getString(R.string.tranquilText))){
				mediaPlayer=MediaPlayer.create(this, R.raw.tranquil);
			}else if(soundName.equalsIgnoreCase(getString(R.string.whoistheBossaText))){
				mediaPlayer=MediaPlayer.create(this, R.raw.whos_the_bossa);
			}else{
				mediaPlayer=MediaPlayer.create(this, R.raw.traditional_alarm_clock);
			}
		}
	}
	/**
	 * Sound type 0 selects a random song from the device; any other value selects a named tone or
	 * a user file.
	 */
	private void setAlarmSound() throws Exception {
		if(settings.getAlarmSoundType().intValue()==0){
			setRandomSong();
		}else{
			setAlarmTone();
		}
	}

	private void setRandomSong() {
		String fileName=null;
		try {
			fileName=getRandomSong();
			Log.i("alarm media player", fileName);
			if(fileName==null){
				mediaPlayer=MediaPlayer.create(this, R.raw.traditional_alarm_clock);
				return;
			}
			mediaPlayer=new MediaPlayer();
		} catch (Exception e1) {
			mediaPlayer=MediaPlayer.create(this, R.raw.traditional_alarm_clock);
			return;
		}
		try {
			// prepare is synchronous, so a failure surfaces here and can be replaced by the
			// bundled tone at once.
			mediaPlayer.setDataSource(fileName);
			mediaPlayer.prepare();
		} catch (Exception e) {
			// An unreadable song plays the bundled tone instead.
			mediaPlayer.release();
			mediaPlayer=MediaPlayer.create(this, R.raw.traditional_alarm_clock);
		}
	}
	/* Returns the path of a random song from external storage, or null if there is none.
	 */
	private String getRandomSong() {

		String music=null;
		String[] proj = new String[] {MediaStore.Audio.Media._ID,MediaStore.Audio.Media.DATA,MediaStore.Audio.Media.DISPLAY_NAME,MediaStore.Audio.Media.SIZE};
		// Queries every audio item on external storage, with no filter or sort order; only the
		// DATA column is read below.
		Cursor musiccursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, proj,null, null, null);
		int count = musiccursor.getCount();
		if((count)!=0){
			int rnd = RandomUtil.getRandomNumber(count, 1);
			int music_column_index = musiccursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA);
			musiccursor.moveToPosition(rnd);
			music = musiccursor.getString(music_column_index);
		}
		musiccursor.close();
		return music;

	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentMediaVolume, 0);
			shouldContinue=false;
			previousAlarmID=0;
			pref.edit().putBoolean("isAlarmActive", false).commit();
			if(mediaPlayer!=null){
				mediaPlayer.release();
				mediaPlayer=null;
			}
			// Unregistering stops further call-state callbacks from restarting sound or vibration
			// after the player is released.
			if(mTelephonyManager!=null){
				mTelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
			}
			mTelephonyManager=null;
			isCallActive=false;
			if(vibrator!=null){
				vibrator.cancel();
				vibrator.cancel();
				vibrator.cancel();
				vibrator.cancel();
				vibrator.cancel();
			}

			// shouldContinue, set false above, ends the loop at its next check; the interrupt also
			// wakes the thread if it is sleeping.
			if(thread!=null && !thread.isInterrupted()){
				thread.interrupt();
			}
			if(increaseVolume!=null){
				increaseVolume=null;
			}
			if(retainVolume!=null){
				retainVolume=null;
			}

		} catch (Exception e) {

		}
	}

}
