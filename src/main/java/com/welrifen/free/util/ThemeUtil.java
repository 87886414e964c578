/*
 * Sets a screen's background image from the theme name stored in the general settings.
 */
package com.welrifen.free.util;

import android.widget.RelativeLayout;

import com.welrifen.free.R;
import com.welrifen.free.pojo.AlarmGeneralSettingsData;

public class ThemeUtil {

	private static final int[] THEMES = { R.drawable.theme1, R.drawable.theme2, R.drawable.theme3,
			R.drawable.theme4, R.drawable.theme5, R.drawable.theme6, R.drawable.theme7 };

	/**
	 * Maps "Theme 1" to "Theme 7", case-insensitively, to backgrounds. Any other name leaves the
	 * background unchanged.
	 */
	public static void setTheme(RelativeLayout background, AlarmGeneralSettingsData settings) {
		String theme = settings.getBackgroundTheme();
		// Index i holds theme i+1, so "theme 3" matches at i = 2. The names all differ, so at most
		// one match sets the background.
		for (int i = 0; i < THEMES.length; i++) {
			if (("Theme " + (i + 1)).equalsIgnoreCase(theme)) {
				background.setBackgroundResource(THEMES[i]);
			}
		}
	}
}
