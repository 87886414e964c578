/*
 * Gives the one screen orientation that the app's activities lock to.
 */
package com.welrifen.free.util;

import android.content.pm.ActivityInfo;

public class OrientationsUtil {

	/**
	 * The orientation every screen locks itself to.
	 */
	public static int getPortraitOrientation() {
		return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
	}
}
