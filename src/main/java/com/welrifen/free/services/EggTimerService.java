/*
 * A started-only service with no work of its own; onBind returns null, so no client can bind to
 * it.
 */
package com.welrifen.free.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Egg timer service. The egg timer screens schedule their own alarm and only ever stop this
 * service, so it has nothing to do.
 */
public class EggTimerService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
