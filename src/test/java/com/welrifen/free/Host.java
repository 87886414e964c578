package com.welrifen.free;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import android.content.Intent;

/** The host's part that a device gives the app: playable media and a battery state. */
public final class Host {

	private Host() {
	}

	public static void device() {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra("level", 80).putExtra("scale", 100));
	}
}
