// Stand-in for the Inneractive SDK: shows no ad and uses no network.
package com.inneractive.api.ads;

import android.content.Context;

public class InneractiveAdComponent {
	public static InneractiveAdView getAdView(Context context, String appId, byte adType,
			int refreshInterval, Object extra) {
		// Returns a blank view; Inneractive's fetches ads.
		return new InneractiveAdView(context);
	}
}
