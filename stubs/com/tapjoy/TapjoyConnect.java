// Stand-in for the Tapjoy SDK: shows no ad and uses no network.
package com.tapjoy;

import android.content.Context;

public class TapjoyConnect {
	private static final TapjoyConnect INSTANCE = new TapjoyConnect();

	public static void requestTapjoyConnect(Context context, String appId, String secret) {
	}

	public static TapjoyConnect getTapjoyConnectInstance() {
		return INSTANCE;
	}

	/**
	 * Never calls the notifier, which Tapjoy always answers.
	 */
	public void getDisplayAd(TapjoyDisplayAdNotifier notifier) {
	}
}
