/*
 * Wraps a list of alarm records in a single object, as AlarmSettingsList does for settings.
 */
package com.welrifen.free.backup;

import java.util.List;

import com.welrifen.free.pojo.AlarmData;

public class AlarmsList {

	private List<AlarmData> alarms;

	public List<AlarmData> getAlarms() {
		return alarms;
	}

	public void setAlarms(List<AlarmData> alarms) {
		this.alarms = alarms;
	}
}
