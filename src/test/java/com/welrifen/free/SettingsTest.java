package com.welrifen.free;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.welrifen.free.pojo.AlarmGeneralSettingsData;
import com.welrifen.free.util.DBHelper;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	private Context app;
	private DBHelper db;
	private SharedPreferences prefs;

	@Before
	public void setUp() {
		Host.device();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		app = RuntimeEnvironment.getApplication();
		db = new DBHelper(app);
		prefs = PreferenceManager.getDefaultSharedPreferences(app);
	}

	private static <T extends Activity> T start(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		ShadowLooper.idleMainLooper();
	}

	private static void button(int which) {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
		ShadowLooper.idleMainLooper();
	}

	private static void pick(int position) {
		ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		shadowOf(list).performItemClick(position);
		ShadowLooper.idleMainLooper();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static boolean checked(Activity a, int id) {
		return ((CheckBox) a.findViewById(id)).isChecked();
	}

	private static Intent next(Activity a, Class<?> type) {
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(type.getName(), i.getComponent().getClassName());
		return i;
	}

	/** Runs the picker the settings screen started and hands its result back. */
	private static void returnResult(Activity from, Activity picker) {
		shadowOf(from).receiveResult(shadowOf(from).getNextStartedActivity(),
				shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
	}

	@Test
	public void saveStoresEveryGeneralSetting() {
		GeneralSettingsScreen gs = start(GeneralSettingsScreen.class, null);
		click(gs, R.id.tw4hourRelative);
		click(gs, R.id.nightModeRelative);
		click(gs, R.id.flashlightRelative);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		button(AlertDialog.BUTTON_POSITIVE);
		click(gs, R.id.vacationModeRelative);
		button(AlertDialog.BUTTON_POSITIVE);
		((SeekBar) gs.findViewById(R.id.brightnessSeekBar)).setProgress(45);
		click(gs, R.id.shakeSensitivityRelative);
		pick(2);
		button(AlertDialog.BUTTON_POSITIVE);
		assertEquals("Least Sensitive", text(gs, R.id.shakeSensitivityValText));
		click(gs, R.id.notificationRelative);
		pick(2);
		click(gs, R.id.saveBtn);

		AlarmGeneralSettingsData s = db.getGeneralSettings();
		assertEquals(1, (int) s.getIs24hourFormat());
		assertEquals(1, (int) s.getIsNightMode());
		assertEquals(1, (int) s.getIsDoubleTapFlashLignt());
		assertEquals(1, (int) s.getIsVacationModeOn());
		assertEquals(45, (int) s.getBrightnessLevel());
		assertEquals("Least Sensitive", s.getShakeSensitivity());
		assertEquals(R.drawable.clock, db.getNotificationIcon());
		assertTrue(prefs.getBoolean("IS24HOURFORMAT", false));
		assertTrue(app.getSharedPreferences("com.pref", 0).getBoolean("vacationmode", false));

		AlarmClockStartupActivity clock = start(AlarmClockStartupActivity.class,
				next(gs, AlarmClockStartupActivity.class));
		assertEquals(View.INVISIBLE, clock.findViewById(R.id.ampmText).getVisibility());
		AlarmListingPageScreen list = start(AlarmListingPageScreen.class, null);
		assertEquals(0.45f, list.getWindow().getAttributes().screenBrightness, 0.001f);
	}

	@Test
	public void cancelDropsChangesAndPutsBackTheIcon() {
		GeneralSettingsScreen gs = start(GeneralSettingsScreen.class, null);
		click(gs, R.id.tw4hourRelative);
		click(gs, R.id.vacationModeRelative);
		assertTrue(checked(gs, R.id.vacationModeStatusVal));
		button(AlertDialog.BUTTON_NEGATIVE);
		assertFalse(checked(gs, R.id.vacationModeStatusVal));
		click(gs, R.id.notificationRelative);
		pick(0);
		assertEquals(R.drawable.alarm, db.getNotificationIcon());
		click(gs, R.id.cancelBtn);

		next(gs, AlarmClockStartupActivity.class);
		assertEquals(R.drawable.bell, db.getNotificationIcon());
		assertEquals(0, (int) db.getGeneralSettings().getIs24hourFormat());
	}
}
