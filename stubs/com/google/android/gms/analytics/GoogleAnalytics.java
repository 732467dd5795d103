package com.google.android.gms.analytics;

import android.content.Context;
import android.util.Log;

// Stand-in for Google Analytics v4: hands out trackers that only log, under the tag "GoogleAnalytics".
public final class GoogleAnalytics {
	private static GoogleAnalytics instance;

	public static synchronized GoogleAnalytics getInstance(Context context) {
		if (instance == null) {
			instance = new GoogleAnalytics();
		}
		return instance;
	}

	public Tracker newTracker(String trackingId) {
		Log.i("GoogleAnalytics", "newTracker " + trackingId);
		return new Tracker(trackingId);
	}
}
