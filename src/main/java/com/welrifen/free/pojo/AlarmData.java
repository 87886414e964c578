/*
 * Holds one alarm's saved state: its time, label, repeat and on flags, and its snooze data.
 * PuzzleScreen changes these flags and the snooze count as the alarm rings, is snoozed or is
 * dismissed, and writes them back through DBHelper. toString gives the weekday and time of the
 * alarm.
 */
package com.welrifen.free.pojo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AlarmData {

	/** null until the alarm is inserted */
	private Integer id;
	private Date alarmTime;
	private String alarmLabel = "";
	private int isRepeat;
	private int isAlarmStatus;
	/**
	 * PuzzleScreen sets this to 0 whenever the alarm rings, is dismissed or is snoozed.
	 */
	private int isAlarmScheduled;
	/** seconds */
	private Integer snoozeDuration = 540;
	/** -1 when no snooze is left */
	private int snoozeLeft;
	/**
	 * Set to 1 by a snooze.
	 */
	private int isSnoozed;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public Date getAlarmTime() {
		return alarmTime;
	}

	public void setAlarmTime(Date alarmTime) {
		this.alarmTime = alarmTime;
	}

	public String getAlarmLabel() {
		return alarmLabel;
	}

	public void setAlarmLabel(String alarmLabel) {
		this.alarmLabel = alarmLabel;
	}

	public int getIsRepeat() {
		return isRepeat;
	}

	public void setIsRepeat(int isRepeat) {
		this.isRepeat = isRepeat;
	}

	public int getIsAlarmStatus() {
		return isAlarmStatus;
	}

	public void setIsAlarmStatus(int isAlarmStatus) {
		this.isAlarmStatus = isAlarmStatus;
	}

	public int getIsAlarmScheduled() {
		return isAlarmScheduled;
	}

	public void setIsAlarmScheduled(int isAlarmScheduled) {
		this.isAlarmScheduled = isAlarmScheduled;
	}

	public Integer getSnoozeDuration() {
		return snoozeDuration;
	}

	public void setSnoozeDuration(Integer snoozeDuration) {
		this.snoozeDuration = snoozeDuration;
	}

	public int getSnoozeLeft() {
		return snoozeLeft;
	}

	public void setSnoozeLeft(int snoozeLeft) {
		this.snoozeLeft = snoozeLeft;
	}

	public int getIsSnoozed() {
		return isSnoozed;
	}

	public void setIsSnoozed(int isSnoozed) {
		this.isSnoozed = isSnoozed;
	}

	/** The next-alarm text, e.g. " Monday at 07:30". */
	@Override
	public String toString() {
		// An alarm with no time gives an empty string rather than failing in the formatter.
		if (alarmTime == null)
			return "";
		// Locale.US and HH give English day names and a 24-hour time whatever the device settings.
		return " " + new SimpleDateFormat("EEEE 'at' HH:mm", Locale.US).format(alarmTime);
	}
}
