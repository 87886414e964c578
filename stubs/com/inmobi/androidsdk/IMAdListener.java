// Stand-in for the InMobi SDK: shows no ad and uses no network.
package com.inmobi.androidsdk;

public interface IMAdListener {
	void onAdRequestCompleted(IMAdView adView);

	void onAdRequestFailed(IMAdView adView, IMAdRequest.ErrorCode errorCode);

	void onDismissAdScreen(IMAdView adView);

	void onShowAdScreen(IMAdView adView);
}
