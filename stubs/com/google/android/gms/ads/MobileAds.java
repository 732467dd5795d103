package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

// Stand-in for the Google Mobile Ads SDK entry point: initialising only logs.
public class MobileAds {

	public static void initialize(Context context) {
		Log.d("GmaStandIn", "MobileAds.initialize " + context.getPackageName());
	}
}
