/*
 * Keeps a CPU wake lock and a keyguard lock in static fields, so the code that starts a ringing
 * alarm and the code that ends it share them. acquireCpuWakeLock and holdKeyguardLock take them,
 * and releaseCpuLock gives both back.
 */
package com.welrifen.free.util;

import android.app.KeyguardManager;
import android.content.Context;
import android.os.PowerManager;

/**
 * Keeps the CPU awake, and the keyguard that the alarm broadcast disabled off, until the alarm
 * screen releases them.
 */
public class AlarmAlertWakeLockUtil {

	private static PowerManager.WakeLock sCpuWakeLock = null;
	private static KeyguardManager.KeyguardLock sKeyguardLock = null;

	public static void acquireCpuWakeLock(Context context) {
		// A lock that is still held is reused, so repeated calls never stack locks.
		if (sCpuWakeLock != null && sCpuWakeLock.isHeld()) {
			return;
		}
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		sCpuWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP
				| PowerManager.ON_AFTER_RELEASE, "AlarmClock:AlarmAlert");
		// The ringing screens release it when they are stopped; it also times out after 5 minutes.
		sCpuWakeLock.acquire(5 * 60 * 1000L);
	}

	public static void holdKeyguardLock(KeyguardManager.KeyguardLock keyguardLock) {
		sKeyguardLock = keyguardLock;
	}

	public static void releaseCpuLock() {
		if (sKeyguardLock != null) {
			sKeyguardLock.reenableKeyguard();
			sKeyguardLock = null;
		}
		if (sCpuWakeLock != null && sCpuWakeLock.isHeld()) {
			sCpuWakeLock.release();
		}
		// Cleared even when the lock has already timed out, so the next acquire makes a fresh one.
		sCpuWakeLock = null;
	}
}
