/*
 * Holds one alarm's own settings, joined to its alarm through alarmId: days, sound, volume, snooze
 * rules, challenge rules, gradual volume, vibration and in-call behaviour. The ringing screens
 * read them and never change them. The int flags are compared with 1, so any other value counts as
 * off. Several fields start with defaults that an object created without loading keeps.
 */
package com.welrifen.free.pojo;

public class AlarmSettingsData {

	/**
	 * PuzzleScreen fetches this record by the alarm's id through
	 * DBHelper.getAlarmSettingsByAlarmId.
	 */
	private int alarmId;
	/** Calendar.DAY_OF_WEEK numbers joined by commas; may hold empty tokens */
	private String repeatDays = "";
	/** 0 = random sound, 1 = selected sound */
	private Integer alarmSoundType = 1;
	private String alarmSoundName = "";
	private String alarmSoundPath;
	private int isAlarmFromMusic;
	private int alarmVolume;
	/**
	 * When 1, PuzzleScreen starts with its snooze button disabled, which also blocks
	 * shake-to-snooze.
	 */
	private int isDisableSnooze;
	/**
	 * Read in onSensorChanged; a shake snoozes only when no challenge is required for snoozing.
	 */
	private int isShakeToSnooze;
	/**
	 * The puzzle pair feeds PuzzleScreen.needsChallenge, so 1 makes that action wait for the tile
	 * puzzle.
	 */
	private int isPuzzleToSnooze;
	/**
	 * Checked before the shake-to-snooze flag, so with both set a shake dismisses.
	 */
	private int isShakeToDismiss;
	private int isPuzzleToDismiss;
	/**
	 * When 1, each snooze lowers the alarm's snoozeLeft, and reaching 0 stores -1.
	 */
	private int isMaxSnoozeLimit;
	/**
	 * Copied into the alarm's snoozeLeft on every dismiss, refilling the budget.
	 */
	private int maxSnoozeAmount = 3;
	/**
	 * When 1, a snooze opens SnoozeScreen instead of using the alarm's own snooze duration.
	 */
	private int isShowSnoozePresets;
	private int isGradualIncrease;
	/** seconds */
	private int gradualLengthTime = 60;
	private int isVibrating;
	/**
	 * The math pair takes the place of the puzzle pair in MathScreen.needsChallenge.
	 */
	private int isMathToDismiss;
	private int isMathToSnooze;
	private int isAlarmInSilentMode;
	/**
	 * MathScreen matches "Hard" and "Medium" ignoring case; this default and any other text give
	 * the addition problems.
	 */
	private String mathDifficultyLevel = "Easy";
	private String inCallAlarmBehaviour = "Silent";
	/**
	 * The number of correct answers MathScreen needs; with 1 the first correct answer solves, and
	 * 0 or less behaves the same.
	 */
	private int noOfCorrectionsMath = 1;

	public int getAlarmId() {
		return alarmId;
	}

	public void setAlarmId(int alarmId) {
		this.alarmId = alarmId;
	}

	public String getRepeatDays() {
		return repeatDays;
	}

	public void setRepeatDays(String repeatDays) {
		this.repeatDays = repeatDays;
	}

	public Integer getAlarmSoundType() {
		return alarmSoundType;
	}

	public void setAlarmSoundType(Integer alarmSoundType) {
		this.alarmSoundType = alarmSoundType;
	}

	public String getAlarmSoundName() {
		return alarmSoundName;
	}

	public void setAlarmSoundName(String alarmSoundName) {
		this.alarmSoundName = alarmSoundName;
	}

	public String getAlarmSoundPath() {
		return alarmSoundPath;
	}

	public void setAlarmSoundPath(String alarmSoundPath) {
		this.alarmSoundPath = alarmSoundPath;
	}

	public int getIsAlarmFromMusic() {
		return isAlarmFromMusic;
	}

	public void setIsAlarmFromMusic(int isAlarmFromMusic) {
		this.isAlarmFromMusic = isAlarmFromMusic;
	}

	public int getAlarmVolume() {
		return alarmVolume;
	}

	public void setAlarmVolume(int alarmVolume) {
		this.alarmVolume = alarmVolume;
	}

	public int getIsDisableSnooze() {
		return isDisableSnooze;
	}

	public void setIsDisableSnooze(int isDisableSnooze) {
		this.isDisableSnooze = isDisableSnooze;
	}

	public int getIsShakeToSnooze() {
		return isShakeToSnooze;
	}

	public void setIsShakeToSnooze(int isShakeToSnooze) {
		this.isShakeToSnooze = isShakeToSnooze;
	}

	public int getIsPuzzleToSnooze() {
		return isPuzzleToSnooze;
	}

	public void setIsPuzzleToSnooze(int isPuzzleToSnooze) {
		this.isPuzzleToSnooze = isPuzzleToSnooze;
	}

	public int getIsShakeToDismiss() {
		return isShakeToDismiss;
	}

	public void setIsShakeToDismiss(int isShakeToDismiss) {
		this.isShakeToDismiss = isShakeToDismiss;
	}

	public int getIsPuzzleToDismiss() {
		return isPuzzleToDismiss;
	}

	public void setIsPuzzleToDismiss(int isPuzzleToDismiss) {
		this.isPuzzleToDismiss = isPuzzleToDismiss;
	}

	public int getIsMaxSnoozeLimit() {
		return isMaxSnoozeLimit;
	}

	public void setIsMaxSnoozeLimit(int isMaxSnoozeLimit) {
		this.isMaxSnoozeLimit = isMaxSnoozeLimit;
	}

	public int getMaxSnoozeAmount() {
		return maxSnoozeAmount;
	}

	public void setMaxSnoozeAmount(int maxSnoozeAmount) {
		this.maxSnoozeAmount = maxSnoozeAmount;
	}

	public int getIsShowSnoozePresets() {
		return isShowSnoozePresets;
	}

	public void setIsShowSnoozePresets(int isShowSnoozePresets) {
		this.isShowSnoozePresets = isShowSnoozePresets;
	}

	public int getIsGradualIncrease() {
		return isGradualIncrease;
	}

	public void setIsGradualIncrease(int isGradualIncrease) {
		this.isGradualIncrease = isGradualIncrease;
	}

	public int getGradualLengthTime() {
		return gradualLengthTime;
	}

	public void setGradualLengthTime(int gradualLengthTime) {
		this.gradualLengthTime = gradualLengthTime;
	}

	public int getIsVibrating() {
		return isVibrating;
	}

	public void setIsVibrating(int isVibrating) {
		this.isVibrating = isVibrating;
	}

	public int getIsMathToDismiss() {
		return isMathToDismiss;
	}

	public void setIsMathToDismiss(int isMathToDismiss) {
		this.isMathToDismiss = isMathToDismiss;
	}

	public int getIsMathToSnooze() {
		return isMathToSnooze;
	}

	public void setIsMathToSnooze(int isMathToSnooze) {
		this.isMathToSnooze = isMathToSnooze;
	}

	public int getIsAlarmInSilentMode() {
		return isAlarmInSilentMode;
	}

	public void setIsAlarmInSilentMode(int isAlarmInSilentMode) {
		this.isAlarmInSilentMode = isAlarmInSilentMode;
	}

	public String getMathDifficultyLevel() {
		return mathDifficultyLevel;
	}

	public void setMathDifficultyLevel(String mathDifficultyLevel) {
		this.mathDifficultyLevel = mathDifficultyLevel;
	}

	public String getInCallAlarmBehaviour() {
		return inCallAlarmBehaviour;
	}

	public void setInCallAlarmBehaviour(String inCallAlarmBehaviour) {
		this.inCallAlarmBehaviour = inCallAlarmBehaviour;
	}

	public int getNoOfCorrectionsMath() {
		return noOfCorrectionsMath;
	}

	public void setNoOfCorrectionsMath(int noOfCorrectionsMath) {
		this.noOfCorrectionsMath = noOfCorrectionsMath;
	}
}
