// Stand-in for the Inneractive SDK: shows no ad and uses no network.
package com.inneractive.api.ads;

public interface InneractiveAdEventsListener {
	void inneractiveOnClickAd(InneractiveAdView ad);

	void inneractiveOnFailedToReceiveAd(InneractiveAdView ad);

	void inneractiveOnReceiveAd(InneractiveAdView ad);

	void inneractiveOnReceiveDefaultAd(InneractiveAdView ad);
}
