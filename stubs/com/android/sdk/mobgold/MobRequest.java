// Stand-in for the MobGold SDK: shows no ad and uses no network.
package com.android.sdk.mobgold;

import android.content.Context;
import android.view.View;

public class MobRequest extends View {
	public MobRequest(Context context) {
		super(context);
	}
}
