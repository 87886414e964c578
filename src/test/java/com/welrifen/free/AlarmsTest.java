/*
 * Drives the real alarm screens under Robolectric and checks what they leave behind: database rows
 * through DBHelper, alarms in the shadow AlarmManager, toasts, notifications and the "NEXT_ALARM"
 * preference. Helpers seed rows directly, wait for the list's background load, and open the next
 * started activity with its own intent. Activity results are handed back by hand, because nothing
 * routes them between the built activities. Tests come in two groups: whole user jobs first, then
 * single rules and branches such as default choices, daily repeats and skips used up by the
 * receiver.
 */
package com.welrifen.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.welrifen.free.pojo.AlarmData;
import com.welrifen.free.pojo.AlarmGeneralSettingsData;
import com.welrifen.free.pojo.AlarmSettingsData;
import com.welrifen.free.services.AlarmReceiver;
import com.welrifen.free.util.DBHelper;
import com.welrifen.free.util.IConstants;

/** The alarm list, the editor, repeat days and sounds, as a user runs them. */
@RunWith(RobolectricTestRunner.class)
public class AlarmsTest {

	private Application app;
	/**
	 * This is used both to seed rows and to check what the screens wrote. Each test gets a fresh
	 * application from Robolectric, so the tests do not see each other's rows.
	 */
	private DBHelper db;

	@Before
	public void setUp() {
		Host.device();
		app = RuntimeEnvironment.getApplication();
		db = new DBHelper(app);
	}

	// ---------------- helpers

	private int seed(int hour, String label, String days, int status, int puzzle) {
		// Every seeded alarm sits at minute 5, so rows read as hh:05.
		AlarmData a = new AlarmData();
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, 5);
		a.setAlarmTime(c.getTime());
		a.setAlarmLabel(label);
		// days uses the stored form of day numbers after commas, such as ",2,4". An empty string
		// makes a one-shot alarm.
		a.setIsRepeat(days.equals("") ? 0 : 1);
		// The status is written to the database only and nothing is scheduled. Tests that need an
		// AlarmManager entry click the row's checkbox instead.
		a.setIsAlarmStatus(status);
		int id = db.insertAlarmData(a);
		AlarmSettingsData s = new AlarmSettingsData();
		// The settings row is keyed by the id that the alarm insert returned, so the alarm row
		// must go in first.
		s.setAlarmId(id);
		s.setRepeatDays(days);
		s.setIsPuzzleToDismiss(puzzle);
		db.insertAlarmSettingsData(s);
		return id;
	}

	/** The list loads on its own thread and hands the rows to the UI thread. */
	private static void settle() throws InterruptedException {
		// The loader thread's name is matched as it stands. Joining it makes sure its result has
		// been posted before the main looper is idled. If the thread already ended, it is not in
		// the set and nothing waits.
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t.getName().equals("MagentoBackground"))
				t.join();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
	}

	private AlarmListingPageScreen list() throws InterruptedException {
		// setup runs create, start, resume and visible, which starts the background load that
		// settle then waits for.
		AlarmListingPageScreen list = Robolectric.buildActivity(AlarmListingPageScreen.class).setup().get();
		settle();
		return list;
	}

	private static View row(AlarmListingPageScreen list, int i) {
		// getChildAt counts visible children. This equals the list position only because the list
		// starts at the top and every seeded row fits on screen.
		return list.getListView().getChildAt(i);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static Dialog longPress(AlarmListingPageScreen list, int i) {
		ListView lv = list.getListView();
		// The listener is called directly with position i. The latest dialog is then the options
		// menu it opened.
		lv.getOnItemLongClickListener().onItemLongClick(lv, lv.getChildAt(i), i, i);
		return ShadowDialog.getLatestDialog();
	}

	private static <T extends Activity> T open(Activity from, Class<T> type) {
		Intent next = shadowOf(from).getNextStartedActivity();
		// The started intent is reused so the target screen gets the same extras, such as
		// "ALARMID".
		assertEquals(type.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(type, next).setup().get();
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		// Idling runs anything the click posted, such as dialogs or list updates, before the next
		// assertion.
		ShadowLooper.idleMainLooper();
	}

	private static void ok(Dialog d) {
		((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** Turns the device; these screens take the change themselves (configChanges in the manifest). */
	private static void rotate(ActivityController<?> screen) {
		// The current configuration is copied so only the orientation differs. Because the screen
		// handles the change itself, the instance from get() stays the one on screen.
		Configuration turned = new Configuration(RuntimeEnvironment.getApplication().getResources().getConfiguration());
		turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
		screen.configurationChange(turned);
	}

	private List<ScheduledAlarm> scheduled(int id) {
		List<ScheduledAlarm> out = new ArrayList<ScheduledAlarm>();
		// Alarms are matched by their ALARM_ID extra, so an alarm that was cancelled or never
		// scheduled gives an empty list, and the size() == 0 checks rely on this.
		for (ScheduledAlarm a : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms())
			if (shadowOf(a.operation).getSavedIntent().getIntExtra(IConstants.ALARM_ID, 0) == id)
				out.add(a);
		return out;
	}

	private String nextAlarm() {
		// This reads the preference that HelpUtil.prepareNextAlarmNotification writes.
		return PreferenceManager.getDefaultSharedPreferences(app).getString("NEXT_ALARM", null);
	}

	private NotificationManager nm() {
		return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/** Today at hour:05, or tomorrow when that has passed. */
	private static long nextTime(int hour) {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, 5);
		// Seconds and milliseconds are zeroed to match the exact trigger time. A time equal to now
		// also rolls to tomorrow; for example, at 14:30 an hour of 14 gives tomorrow 14:05.
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		if (!c.after(Calendar.getInstance()))
			c.add(Calendar.DAY_OF_YEAR, 1);
		return c.getTimeInMillis();
	}

	private static int weekday(int daysFromToday) {
		Calendar c = Calendar.getInstance();
		// Adding days wraps across the week. For example, on a Saturday (7), an offset of 1 gives
		// Sunday (1).
		c.add(Calendar.DAY_OF_YEAR, daysFromToday);
		return c.get(Calendar.DAY_OF_WEEK);
	}

	// ---------------- jobs

	@Test
	public void listShowsTimeLabelDaysSkipStatusAndVacationBanner() throws Exception {
		// Row 0 is on, one-shot and labelled. Row 1 is off, repeats Monday and Wednesday, and has
		// a pending skip.
		seed(7, "Gym", "", 1, 0);
		int repeating = seed(19, "", ",2,4", 0, 0);
		db.insertSkipAlarm(repeating, 1);
		AlarmGeneralSettingsData general = db.getGeneralSettings();
		general.setIsVacationModeOn(1);
		db.updateGeneralSettingsData(general);

		AlarmListingPageScreen list = list();

		// Rows show the time, then "-" and the label, and only the time when the label is empty.
		assertEquals("07:05am-Gym", text(row(list, 0), R.id.alarmTitle));
		assertEquals("Once", text(row(list, 0), R.id.statusText));
		assertTrue(((CheckBox) row(list, 0).findViewById(R.id.statusCheckbox)).isChecked());
		assertEquals("07:05pm", text(row(list, 1), R.id.alarmTitle));
		assertEquals("Mon, Wed", text(row(list, 1), R.id.statusText));
		// A pending skip turns the days text red.
		assertEquals(Color.RED, ((TextView) row(list, 1).findViewById(R.id.statusText)).getCurrentTextColor());
		assertFalse(((CheckBox) row(list, 1).findViewById(R.id.statusCheckbox)).isChecked());
		assertEquals(View.VISIBLE, list.findViewById(R.id.vacationModeText).getVisibility());
	}

	@Test
	public void createAlarmSavesSchedulesAndNotifies() throws Exception {
		// Two hours ahead keeps the alarm in the future. For example, at 23:40 the hour becomes 1
		// and nextTime gives tomorrow 01:05.
		int hour = (Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + 2) % 24;
		AlarmListingPageScreen list = list();
		click(list, R.id.addAlarmRelative);
		AlarmSettingScreen editor = open(list, AlarmSettingScreen.class);

		click(editor, R.id.alarmTimeRelative);
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateTime(hour, 5);
		ok(picker);
		// Ticking puzzle-to-dismiss is what makes the scheduled type PUZZLE_ALARM below.
		click(editor, R.id.puzzeleToDismissRelative);
		click(editor, R.id.saveBtn);

		List<AlarmData> alarms = db.getAlarms();
		assertEquals(1, alarms.size());
		int id = alarms.get(0).getId();
		assertEquals(1, alarms.get(0).getIsAlarmStatus());
		assertEquals(1, db.getAlarmSettingsByAlarmId(id).getIsPuzzleToDismiss());
		ScheduledAlarm alarm = scheduled(id).get(0);
		assertEquals(nextTime(hour), alarm.triggerAtTime);
		assertEquals(IConstants.PUZZLE_ALARM, shadowOf(alarm.operation).getSavedIntent().getStringExtra(IConstants.ALARM_TYPE));
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("This Alarm is set for "));
		assertNotNull(nextAlarm());
		// This passes only if default general settings have the next-alarm notification on;
		// otherwise 5555 is cancelled.
		assertNotNull(shadowOf(nm()).getNotification(5555));
		assertEquals(AlarmListingPageScreen.class.getName(),
				shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void editAlarmFromRowTapUpdatesAndReschedules() throws Exception {
		int id = seed(6, "Old", "", 0, 0);
		AlarmListingPageScreen list = list();
		// A row tap starts the editor for that row's alarm.
		list.getListView().performItemClick(row(list, 0), 0, 0);
		ActivityController<AlarmSettingScreen> screen = Robolectric.buildActivity(AlarmSettingScreen.class,
				shadowOf(list).getNextStartedActivity()).setup();
		AlarmSettingScreen editor = screen.get();
		// Rotating before reading the fields checks that the loaded values survive the change.
		rotate(screen);
		assertEquals("06:05am", ((TextView) editor.findViewById(R.id.alarmTimeText)).getText().toString());
		assertEquals("Old", ((TextView) editor.findViewById(R.id.alarmLabelValText)).getText().toString());

		click(editor, R.id.labelRelative);
		AlertDialog label = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) label.findViewById(R.id.label_edit)).setText("New");
		ok(label);
		click(editor, R.id.saveBtn);

		assertEquals("New", db.getAlarmById(id).getAlarmLabel());
		// Saving turns the alarm on even though it was seeded off.
		assertEquals(1, db.getAlarmById(id).getIsAlarmStatus());
		assertEquals(nextTime(6), scheduled(id).get(0).triggerAtTime);
	}

	@Test
	public void deleteFromLongPressAndFromEditor() throws Exception {
		int first = seed(8, "", "", 0, 0);
		int second = seed(9, "", "", 0, 0);
		AlarmListingPageScreen list = list();
		// Clicking the boxes schedules both alarms, which seeding alone does not do.
		row(list, 0).findViewById(R.id.statusCheckbox).performClick();
		row(list, 1).findViewById(R.id.statusCheckbox).performClick();
		nm().notify(IConstants.STANDARD_ALARM_NOTIFY_ID + first, new android.app.Notification());
		assertEquals(1, scheduled(first).size());

		longPress(list, 0).findViewById(R.id.deleteRelative_options).performClick();
		settle();
		assertNull(db.getAlarmById(first));
		assertEquals(0, scheduled(first).size());
		assertNull(shadowOf(nm()).getNotification(IConstants.STANDARD_ALARM_NOTIFY_ID + first));
		assertEquals(1, list.getListView().getCount());

		// The editor takes the alarm id as a string extra.
		Intent edit = new Intent(app, AlarmSettingScreen.class).putExtra("ALARMID", "" + second);
		AlarmSettingScreen editor = Robolectric.buildActivity(AlarmSettingScreen.class, edit).setup().get();
		click(editor, R.id.deleteBtn);
		assertTrue(db.getAlarms().isEmpty());
		assertEquals(0, scheduled(second).size());
		// With no alarm left, the preference is cleared.
		assertNull(nextAlarm());
	}

	@Test
	public void enableByRowBoxAndDisableByLongPressOnThatRow() throws Exception {
		int first = seed(10, "", "", 1, 0);
		int second = seed(11, "", "", 0, 0);
		AlarmListingPageScreen list = list();

		row(list, 1).findViewById(R.id.statusCheckbox).performClick();
		assertEquals(1, db.getAlarmById(second).getIsAlarmStatus());
		assertEquals(nextTime(11), scheduled(second).get(0).triggerAtTime);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("This Alarm is set for "));

		Dialog menu = longPress(list, 1);
		// The menu label follows the pressed row's state, and that row was just turned on.
		assertEquals("Disable Alarm", ((TextView) menu.findViewById(R.id.enableDisableText_options)).getText().toString());
		menu.findViewById(R.id.enableDisableRelative_options).performClick();
		// the box of the row pressed changes, not the first row's
		assertFalse(((CheckBox) row(list, 1).findViewById(R.id.statusCheckbox)).isChecked());
		assertTrue(((CheckBox) row(list, 0).findViewById(R.id.statusCheckbox)).isChecked());
		assertEquals(0, db.getAlarmById(second).getIsAlarmStatus());
		assertEquals(1, db.getAlarmById(first).getIsAlarmStatus());
		assertEquals(0, scheduled(second).size());
		assertEquals("This Alarm is unscheduled", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void skipNextAndUndoOnRepeatingAlarm() throws Exception {
		// Row 0 is one-shot and row 1 repeats tomorrow, so only row 1 offers skipping.
		seed(12, "", "", 1, 0);
		int id = seed(13, "", "," + weekday(1), 1, 0);
		AlarmListingPageScreen list = list();

		Dialog menu = longPress(list, 1);
		assertEquals("Skip Next Alarm", ((TextView) menu.findViewById(R.id.skipnextText_options)).getText().toString());
		menu.findViewById(R.id.skipnextRelative_options).performClick();
		// The row turns red before the reload, so the change is made on the row in place.
		assertEquals(Color.RED, ((TextView) row(list, 1).findViewById(R.id.statusText)).getCurrentTextColor());
		assertEquals(1, db.isAlarmSkipped(id));
		// The skip reloads the list on the loader thread, so it is awaited before the next long
		// press.
		settle();

		menu = longPress(list, 1);
		assertEquals("Undo Skip Next Alarm", ((TextView) menu.findViewById(R.id.skipnextText_options)).getText().toString());
		menu.findViewById(R.id.skipnextRelative_options).performClick();
		settle();
		assertEquals(0, db.isAlarmSkipped(id));
		assertEquals(IConstants.REPEATDAYSCOLOR, ((TextView) row(list, 1).findViewById(R.id.statusText)).getCurrentTextColor());
		// A one-shot alarm's menu hides the skip option.
		assertEquals(View.GONE, longPress(list, 0).findViewById(R.id.skipnextRelative_options).getVisibility());
	}

	@Test
	public void duplicateAndSetDefaultThenNewAlarmStartsFromDefault() throws Exception {
		seed(14, "Work", "", 1, 1);
		AlarmListingPageScreen list = list();

		longPress(list, 0).findViewById(R.id.duplicateRelative_options).performClick();
		List<AlarmData> alarms = db.getAlarms();
		assertEquals(2, alarms.size());
		// The copy comes second in the list, and duplicating opens the editor on it.
		int copy = alarms.get(1).getId();
		assertEquals("Work", alarms.get(1).getAlarmLabel());
		assertEquals(1, db.getAlarmSettingsByAlarmId(copy).getIsPuzzleToDismiss());
		assertEquals("" + copy, shadowOf(list).getNextStartedActivity().getStringExtra("ALARMID"));

		longPress(list, 0).findViewById(R.id.setdefaultRelative_options).performClick();
		assertEquals("Work", db.getDefaultAlarm().getAlarmLabel());
		// A new alarm now starts from the default's values, including its label and puzzle
		// setting.
		click(list, R.id.addAlarmRelative);
		AlarmSettingScreen editor = open(list, AlarmSettingScreen.class);
		assertEquals("Work", ((TextView) editor.findViewById(R.id.alarmLabelValText)).getText().toString());
		assertTrue(((CheckBox) editor.findViewById(R.id.puzzleToDismissChkBox)).isChecked());
		click(editor, R.id.saveBtn);
		assertEquals(3, db.getAlarms().size());
	}

	@Test
	public void repeatDaysChosenSavedAndShownOnTheRow() throws Exception {
		AlarmSettingScreen editor = Robolectric.buildActivity(AlarmSettingScreen.class).setup().get();
		click(editor, R.id.repeatRelative);
		Intent request = shadowOf(editor).getNextStartedActivityForResult().intent;
		AlarmRepeatScreen repeat = Robolectric.buildActivity(AlarmRepeatScreen.class, request).setup().get();
		// Day 1 and day 3 are Monday and Wednesday, as the checks on reopening show.
		click(repeat, R.id.day1Relative);
		click(repeat, R.id.day3Relative);
		click(repeat, R.id.saveBtn);
		assertTrue(repeat.isFinishing());
		assertEquals(IConstants.REPEATACTIVITY_YESCODE, shadowOf(repeat).getResultCode());
		// The result is handed to the editor by hand; "Yes" shows that repeat days are set.
		shadowOf(editor).receiveResult(request, shadowOf(repeat).getResultCode(), shadowOf(repeat).getResultIntent());
		assertEquals("Yes", ((TextView) editor.findViewById(R.id.alarmRepeatValText)).getText().toString());

		click(editor, R.id.repeatRelative);
		request = shadowOf(editor).getNextStartedActivityForResult().intent;
		ActivityController<AlarmRepeatScreen> screen = Robolectric.buildActivity(AlarmRepeatScreen.class, request).setup();
		AlarmRepeatScreen again = screen.get();
		assertTrue(((CheckBox) again.findViewById(R.id.mondayChkBox)).isChecked());
		assertTrue(((CheckBox) again.findViewById(R.id.wednesdayChkBox)).isChecked());
		click(again, R.id.day1Relative);
		// Unchecking Monday must survive rotation before the cancel.
		rotate(screen);
		assertFalse(((CheckBox) again.findViewById(R.id.mondayChkBox)).isChecked());
		click(again, R.id.cancelBtn);
		assertTrue(again.isFinishing());
		// The cancel must leave the editor's choice unchanged, so the list still shows both days.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(again).getResultCode());

		click(editor, R.id.mathToDismissRelative);
		click(editor, R.id.saveBtn);
		assertEquals(IConstants.MATH_ALARM, shadowOf(scheduled(db.getAlarms().get(0).getId()).get(0).operation)
				.getSavedIntent().getStringExtra(IConstants.ALARM_TYPE));
		AlarmListingPageScreen list = open(editor, AlarmListingPageScreen.class);
		settle();
		assertEquals("Mon, Wed", text(row(list, 0), R.id.statusText));
	}

	@Test
	public void soundChosenWithPreviewAndReturnedToEditor() throws Exception {
		// Opened with no intent at all, the sounds screen still stays open.
		assertFalse(Robolectric.buildActivity(AlarmSoundsScreen.class).setup().get().isFinishing());
		AlarmSettingScreen editor = Robolectric.buildActivity(AlarmSettingScreen.class).setup().get();
		click(editor, R.id.soundRelative);
		Intent request = shadowOf(editor).getNextStartedActivityForResult().intent;
		ActivityController<AlarmSoundsScreen> screen = Robolectric.buildActivity(AlarmSoundsScreen.class, request).setup();
		AlarmSoundsScreen sounds = screen.get();
		assertTrue(((CheckBox) sounds.findViewById(R.id.traditionalAlarmChkBox)).isChecked());

		click(sounds, R.id.soundImg1);
		// The preview player is read from the screen's field, since no getter is shown.
		MediaPlayer preview = ReflectionHelpers.getField(sounds, "mediaPlayer");
		assertTrue(preview.isPlaying());
		rotate(screen);
		// Rotation must release the preview, and a checkbox click then starts a new player.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(preview).getState());
		click(sounds, R.id.beeperTownChkBox);
		MediaPlayer checkboxPreview = ReflectionHelpers.getField(sounds, "mediaPlayer");
		assertNotSame(preview, checkboxPreview);
		assertTrue(checkboxPreview.isPlaying());
		assertFalse(((CheckBox) sounds.findViewById(R.id.traditionalAlarmChkBox)).isChecked());

		click(sounds, R.id.saveBtn);
		// Destroying the screen releases the last preview.
		screen.pause().stop().destroy();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(checkboxPreview).getState());
		shadowOf(editor).receiveResult(request, shadowOf(sounds).getResultCode(), shadowOf(sounds).getResultIntent());
		assertEquals(editor.getString(R.string.beeperTownText),
				((TextView) editor.findViewById(R.id.alarmSoundValText)).getText().toString());

		click(editor, R.id.soundRelative);
		request = shadowOf(editor).getNextStartedActivityForResult().intent;
		sounds = Robolectric.buildActivity(AlarmSoundsScreen.class, request).setup().get();
		assertTrue(((CheckBox) sounds.findViewById(R.id.beeperTownChkBox)).isChecked());
		click(sounds, R.id.myMusicRelative);
		// My Music starts a chooser that wraps a GET_CONTENT request for audio.
		Intent chooser = shadowOf(sounds).getNextStartedActivityForResult().intent;
		Intent pick = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		assertEquals("audio/*", pick.getType());
		String song = "content://media/external/audio/media/42";
		// The picked URI checks My Music and unchecks the built-in sound, and is saved as the
		// sound path.
		shadowOf(sounds).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.parse(song)));
		assertTrue(((CheckBox) sounds.findViewById(R.id.myMusicCheckbox)).isChecked());
		assertFalse(((CheckBox) sounds.findViewById(R.id.beeperTownChkBox)).isChecked());
		click(sounds, R.id.saveBtn);
		shadowOf(editor).receiveResult(request, shadowOf(sounds).getResultCode(), shadowOf(sounds).getResultIntent());
		click(editor, R.id.saveBtn);
		AlarmSettingsData saved = db.getAlarmSettingsByAlarmId(db.getAlarms().get(0).getId());
		assertEquals(1, saved.getIsAlarmFromMusic());
		assertEquals(song, saved.getAlarmSoundPath());
	}

	// ---------------- rules and branches

	@Test
	public void choiceDialogOkWithoutPickKeepsValueAndVibrateBoxWarns() throws Exception {
		AlarmSettingScreen editor = Robolectric.buildActivity(AlarmSettingScreen.class).setup().get();
		click(editor, R.id.snoozeDurationRelative);
		// OK without picking a choice keeps the defaults, "9 mins" and "Silent".
		ok(ShadowDialog.getLatestDialog());
		assertEquals("9 mins", ((TextView) editor.findViewById(R.id.snoozeDurationVal)).getText().toString());
		click(editor, R.id.incallalarmRelative);
		ok(ShadowDialog.getLatestDialog());
		assertEquals("Silent", ((TextView) editor.findViewById(R.id.incallAlarmVal)).getText().toString());

		// The vibrate box shows a warning, but the box stays ticked, as the saved 1 shows.
		click(editor, R.id.vibratingChkBox);
		AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(warning.isShowing());
		assertEquals("Vibrating Alert", shadowOf(warning).getTitle().toString());

		click(editor, R.id.saveBtn);
		AlarmData saved = db.getAlarms().get(0);
		assertEquals(IConstants.STANDARD_ALARM,
				shadowOf(scheduled(saved.getId()).get(0).operation).getSavedIntent().getStringExtra(IConstants.ALARM_TYPE));
		// Snooze is stored in seconds: 9 minutes times 60 is 540.
		assertEquals(540, saved.getSnoozeDuration().intValue());
		assertEquals("Silent", db.getAlarmSettingsByAlarmId(saved.getId()).getInCallAlarmBehaviour());
		assertEquals(1, db.getAlarmSettingsByAlarmId(saved.getId()).getIsVibrating());
	}

	@Test
	public void repeatingAlarmFiresDailyAndNamesItsNextChosenDay() throws Exception {
		int hour = (Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + 2) % 24;
		int id = seed(hour, "", "," + weekday(3), 0, 0);
		AlarmListingPageScreen list = list();
		row(list, 0).findViewById(R.id.statusCheckbox).performClick();

		ScheduledAlarm alarm = scheduled(id).get(0);
		// The chosen day is three days out, yet the alarm fires daily from the next hh:05. The
		// receiver decides on each fire whether the day matches.
		assertEquals(nextTime(hour), alarm.triggerAtTime);
		assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
		assertTrue(shadowOf(alarm.operation).getSavedIntent().getBooleanExtra(IConstants.IS_REPEATING, false));
		// The text names the chosen weekday and keeps its leading space, for example " Wednesday
		// at 13:05".
		assertEquals(" " + IConstants.weekdays[weekday(3)] + " at " + String.format("%02d:05", hour), nextAlarm());
	}

	@Test
	public void skipIsConsumedOnceByTheReceiver() throws Exception {
		// weekday(0) is today, so the fired alarm falls on a chosen day.
		int id = seed(15, "", "," + weekday(0), 0, 0);
		AlarmListingPageScreen list = list();
		row(list, 0).findViewById(R.id.statusCheckbox).performClick();
		// The skip is added after scheduling, so only the receiver can use it up.
		db.insertSkipAlarm(id, 1);
		Intent fired = shadowOf(scheduled(id).get(0).operation).getSavedIntent();

		new AlarmReceiver().onReceive(app, fired);
		// getNextStartedActivity removes what it returns, so a null here means the first fire
		// started nothing.
		assertNull(shadowOf(app).getNextStartedActivity());
		assertEquals(0, db.isAlarmSkipped(id));

		// The same intent fired again now rings, because the skip was used once.
		new AlarmReceiver().onReceive(app, fired);
		Intent ring = shadowOf(app).getNextStartedActivity();
		assertEquals(StandardAlarmScreen.class.getName(), ring.getComponent().getClassName());
		assertEquals(id, ring.getIntExtra(IConstants.ALARM_ID, 0));
	}
}
