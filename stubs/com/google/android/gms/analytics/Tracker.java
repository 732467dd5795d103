package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

// Stand-in for a Google Analytics v4 tracker: settings and hits are logged under "GoogleAnalytics", nothing is sent.
public final class Tracker {
	private final String trackingId;

	Tracker(String trackingId) {
		this.trackingId = trackingId;
	}

	public void enableExceptionReporting(boolean enable) {
		Log.i("GoogleAnalytics", trackingId + " enableExceptionReporting " + enable);
	}

	public void enableAdvertisingIdCollection(boolean enable) {
		Log.i("GoogleAnalytics", trackingId + " enableAdvertisingIdCollection " + enable);
	}

	public void enableAutoActivityTracking(boolean enable) {
		Log.i("GoogleAnalytics", trackingId + " enableAutoActivityTracking " + enable);
	}

	public void send(Map<String, String> hit) {
		Log.i("GoogleAnalytics", trackingId + " send " + hit);
	}
}
