// Stand-in for the InMobi SDK: shows no ad and uses no network.
package com.inmobi.androidsdk;

import android.content.Context;
import android.view.View;

public class IMAdView extends View {
	public IMAdView(Context context, int adSize, String appId) {
		super(context);
	}

	/**
	 * Ignored here; InMobi uses it to auto-refresh ads.
	 */
	public void setRefreshInterval(int seconds) {
	}

	public void setIMAdListener(IMAdListener listener) {
	}

	public void setIMAdRequest(IMAdRequest request) {
	}
}
