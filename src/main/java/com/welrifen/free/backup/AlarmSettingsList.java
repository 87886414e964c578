/*
 * Wraps a list of alarm settings records in a single object with a get and set pair for the whole
 * list.
 */
package com.welrifen.free.backup;

import java.util.List;

import com.welrifen.free.pojo.AlarmSettingsData;

public class AlarmSettingsList {

	private List<AlarmSettingsData> settingsDataList;

	public List<AlarmSettingsData> getSettingsDataList() {
		return settingsDataList;
	}

	public void setSettingsDataList(List<AlarmSettingsData> settingsDataList) {
		this.settingsDataList = settingsDataList;
	}
}
