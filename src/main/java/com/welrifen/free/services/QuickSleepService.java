/*
 * Exposes a process-wide static started flag; the service itself does no work and returns null
 * from onBind.
 */
package com.welrifen.free.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Quick nap service. The nap screens schedule their own alarm; CancelQuickNapScreen clears
 * started when the nap alarm is stopped.
 */
public class QuickSleepService extends Service {

	public static boolean started = false;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
