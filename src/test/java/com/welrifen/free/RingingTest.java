package com.welrifen.free;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNotificationManager;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.media.MediaPlayer;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.welrifen.free.pojo.AlarmData;
import com.welrifen.free.services.AlarmMediaPlayerService;
import com.welrifen.free.services.AlarmReceiver;
import com.welrifen.free.util.DBHelper;
import com.welrifen.free.util.IConstants;

@RunWith(RobolectricTestRunner.class)
public class RingingTest {

	private Application app;
	private ShadowAlarmManager alarms;
	private ShadowNotificationManager notes;
	private DBHelper db;
	private final List<MediaPlayer> players = new ArrayList<MediaPlayer>();

	@Before
	public void setUp() {
		Host.device();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		app = RuntimeEnvironment.getApplication();
		alarms = shadowOf((AlarmManager) app.getSystemService(Application.ALARM_SERVICE));
		notes = shadowOf((NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE));
		db = new DBHelper(app);
	}

	/** Saves a new alarm in the editor, as the list's Add opens it, after ticking the given boxes. */
	private int save(String label, int... boxes) throws Exception {
		AlarmSettingScreen editor = Robolectric.buildActivity(AlarmSettingScreen.class,
				new Intent(app, AlarmSettingScreen.class).putExtra("ALARMID", 0)).setup().get();
		((TextView) editor.findViewById(R.id.alarmLabelValText)).setText(label);
		for (int box : boxes) {
			editor.findViewById(box).performClick();
		}
		editor.findViewById(R.id.saveBtn).performClick();
		return db.getAlarms().get(db.getAlarms().size() - 1).getId();
	}

	/** Sends the broadcast AlarmManager holds under this request code to AlarmReceiver, as the system would. */
	private Intent fire(int requestCode) {
		PendingIntent pi = PendingIntent.getBroadcast(app, requestCode, new Intent(app, AlarmReceiver.class),
				PendingIntent.FLAG_NO_CREATE);
		assertNotNull(pi);
		new AlarmReceiver().onReceive(app, shadowOf(pi).getSavedIntent());
		return shadowOf(app).getNextStartedActivity();
	}

	private <T extends Activity> T open(Class<T> type, Intent intent) {
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	@Test
	public void standardAlarmRingsAndStopDismisses() throws Exception {
		int id = save("Wake");
		StandardAlarmScreen screen = open(StandardAlarmScreen.class, fire(id));
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(AlarmMediaPlayerService.class.getName(), service.getComponent().getClassName());
		assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("ALARM_FIRED", false));
		assertEquals(0, (int) db.getAlarmById(id).getIsAlarmStatus());
		assertTrue(notes.getNotification(IConstants.STANDARD_ALARM_NOTIFY_ID + id).tickerText.toString().endsWith("is expired"));

		screen.findViewById(R.id.stopalarm_standard).performClick();
		assertEquals(AlarmMediaPlayerService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertNull(notes.getNotification(IConstants.STANDARD_ALARM_NOTIFY_ID + id));
		assertTrue(screen.isFinishing());
	}
}
