// Stand-in for the Inneractive SDK: shows no ad and uses no network.
package com.inneractive.api.ads;

import android.content.Context;
import android.view.View;

public class InneractiveAdView extends View {
	public InneractiveAdView(Context context) {
		super(context);
	}

	/**
	 * Listener dropped; Inneractive would call it back.
	 */
	public void setListener(InneractiveAdEventsListener listener) {
	}
}
