/*
 * Stands in for what a device gives the app and holds helpers the tests share. device() gives
 * every media source a playable 1000 ms duration and posts a sticky battery state of 80 of 100.
 * The other methods make one bundled sound fail to load, turn the screen off and read the
 * lock-screen state. They also poll for work done on the app's threads and read a TextView's text.
 */
package com.welrifen.free;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.widget.TextView;

/** The host's part that a device gives the app (playable media and a battery state), and what tests share. */
public final class Host {

	private Host() {
	}

	public static void device() {
		// Every source gets 1000 ms of media with no preparation delay, so the shadow player can
		// load the app's sounds.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		// Sticky, so a receiver registered later still gets this state as soon as it registers.
		RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra("level", 80).putExtra("scale", 100));
	}

	/** Waits for work on the app's own java.util threads, which Robolectric's clock does not drive. */
	public static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Up to 1000 passes of 10 ms, about 10 s; idling the main looper each pass runs whatever
		// the threads posted to the UI.
		for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			ShadowLooper.idleMainLooper();
		}
		// Fails the test if the condition still does not hold after the wait.
		assertTrue(done.getAsBoolean());
	}

	/** A bundled sound that the device's player cannot load, so MediaPlayer.create gives null for it. */
	public static void unloadable(int rawSound) {
		// Keyed by the raw id's android.resource URI for this package, so loading that resource
		// fails with an IOException.
		ShadowMediaPlayer.addException(DataSource.toDataSource("android.resource://"
				+ RuntimeEnvironment.getApplication().getPackageName() + "/" + rawSound), new IOException());
	}

	/** The screen goes off; the device is not locked by that alone. */
	public static void screenOff() {
		// Non-interactive is what a screen-off device reports.
		shadowOf((PowerManager) RuntimeEnvironment.getApplication().getSystemService(Context.POWER_SERVICE)).setIsInteractive(false);
	}

	/** Whether the lock screen is on; Robolectric keeps one state for every keyguard lock. */
	public static boolean keyguardOn() {
		KeyguardManager keyguard = (KeyguardManager) RuntimeEnvironment.getApplication().getSystemService(Context.KEYGUARD_SERVICE);
		// The shadow keeps one state for every lock, so a new lock shows whether the app's lock is
		// on.
		return shadowOf(keyguard.newKeyguardLock("test")).isEnabled();
	}

	public static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
