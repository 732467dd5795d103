package com.flurry.android;

import android.util.Log;

import java.util.Map;

// Stand-in for Flurry analytics: events are logged under the tag "Flurry", nothing is sent.
public final class FlurryAgent {
	public static void logEvent(String name, Map<String, String> params) {
		Log.i("Flurry", "logEvent " + name + " " + params);
	}
}
