// Stand-in for the AdMob SDK: shows no ad and uses no network.
package com.google.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {
	public AdView(Context context, AdSize size, String publisherId) {
		super(context);
	}

	/**
	 * Loads nothing, unlike AdMob, which fetches an ad.
	 */
	public void loadAd(AdRequest request) {
	}
}
