/*
 * Holds the app-wide settings, as opposed to AlarmSettingsData's per-alarm ones: theme,
 * brightness, time format, button sounds, flashlight, night and vacation modes, shake sensitivity,
 * and the sounds of the countdown and nap alarms. It only stores values with get and set pairs and
 * applies no defaults or checks. PuzzleScreen reads the shake sensitivity, and passes the object
 * on to ThemeUtil and HelpUtil.
 */
package com.welrifen.free.pojo;

public class AlarmGeneralSettingsData {

	/**
	 * Passed whole to ThemeUtil.setTheme by PuzzleScreen.
	 */
	private String backgroundTheme;
	/**
	 * An Integer, so unlike the int fields it can be null rather than 0.
	 */
	private Integer brightnessLevel;
	private int homeBrighnessLevel;
	/**
	 * Handed to HelpUtil.getTime together with the rest of this object when PuzzleScreen formats
	 * the alarm time.
	 */
	private int is24hourFormat;
	private int isButtonSounds;
	private int isDoubleTapFlashLignt;
	private int isNightMode;
	private int isNightModeScreen;
	private int isVacationModeOn;
	/**
	 * PuzzleScreen compares this ignoring case with "Least Sensitive" and "Very Sensitive"; any
	 * other value, null excepted, gets the normal shake threshold, and null fails in
	 * equalsIgnoreCase.
	 */
	private String shakeSensitivity;
	/**
	 * A name, a path and a from-music flag form the sound choice for the countdown alarm.
	 */
	private String countDownAlarmSoundName;
	private String countDownAlarmSoundPath;
	private int isCountDownAlarmSoundFromMusic;
	/**
	 * The same three fields describe the nap alarm's sound.
	 */
	private String quickNapAlarmSoundName;
	private String quickNapAlarmSoundPath;
	private int isQuickNapAlarmSoundFromMusic;

	public String getBackgroundTheme() {
		return backgroundTheme;
	}

	public void setBackgroundTheme(String backgroundTheme) {
		this.backgroundTheme = backgroundTheme;
	}

	public Integer getBrightnessLevel() {
		return brightnessLevel;
	}

	public void setBrightnessLevel(Integer brightnessLevel) {
		this.brightnessLevel = brightnessLevel;
	}

	public int getHomeBrighnessLevel() {
		return homeBrighnessLevel;
	}

	public void setHomeBrighnessLevel(int homeBrighnessLevel) {
		this.homeBrighnessLevel = homeBrighnessLevel;
	}

	public int getIs24hourFormat() {
		return is24hourFormat;
	}

	public void setIs24hourFormat(int is24hourFormat) {
		this.is24hourFormat = is24hourFormat;
	}

	public int getIsButtonSounds() {
		return isButtonSounds;
	}

	public void setIsButtonSounds(int isButtonSounds) {
		this.isButtonSounds = isButtonSounds;
	}

	public int getIsDoubleTapFlashLignt() {
		return isDoubleTapFlashLignt;
	}

	public void setIsDoubleTapFlashLignt(int isDoubleTapFlashLignt) {
		this.isDoubleTapFlashLignt = isDoubleTapFlashLignt;
	}

	public int getIsNightMode() {
		return isNightMode;
	}

	public void setIsNightMode(int isNightMode) {
		this.isNightMode = isNightMode;
	}

	public int getIsNightModeScreen() {
		return isNightModeScreen;
	}

	public void setIsNightModeScreen(int isNightModeScreen) {
		this.isNightModeScreen = isNightModeScreen;
	}

	public int getIsVacationModeOn() {
		return isVacationModeOn;
	}

	public void setIsVacationModeOn(int isVacationModeOn) {
		this.isVacationModeOn = isVacationModeOn;
	}

	public String getShakeSensitivity() {
		return shakeSensitivity;
	}

	public void setShakeSensitivity(String shakeSensitivity) {
		this.shakeSensitivity = shakeSensitivity;
	}

	public String getCountDownAlarmSoundName() {
		return countDownAlarmSoundName;
	}

	public void setCountDownAlarmSoundName(String countDownAlarmSoundName) {
		this.countDownAlarmSoundName = countDownAlarmSoundName;
	}

	public String getCountDownAlarmSoundPath() {
		return countDownAlarmSoundPath;
	}

	public void setCountDownAlarmSoundPath(String countDownAlarmSoundPath) {
		this.countDownAlarmSoundPath = countDownAlarmSoundPath;
	}

	public int getIsCountDownAlarmSoundFromMusic() {
		return isCountDownAlarmSoundFromMusic;
	}

	public void setIsCountDownAlarmSoundFromMusic(int isCountDownAlarmSoundFromMusic) {
		this.isCountDownAlarmSoundFromMusic = isCountDownAlarmSoundFromMusic;
	}

	public String getQuickNapAlarmSoundName() {
		return quickNapAlarmSoundName;
	}

	public void setQuickNapAlarmSoundName(String quickNapAlarmSoundName) {
		this.quickNapAlarmSoundName = quickNapAlarmSoundName;
	}

	public String getQuickNapAlarmSoundPath() {
		return quickNapAlarmSoundPath;
	}

	public void setQuickNapAlarmSoundPath(String quickNapAlarmSoundPath) {
		this.quickNapAlarmSoundPath = quickNapAlarmSoundPath;
	}

	public int getIsQuickNapAlarmSoundFromMusic() {
		return isQuickNapAlarmSoundFromMusic;
	}

	public void setIsQuickNapAlarmSoundFromMusic(int isQuickNapAlarmSoundFromMusic) {
		this.isQuickNapAlarmSoundFromMusic = isQuickNapAlarmSoundFromMusic;
	}
}
