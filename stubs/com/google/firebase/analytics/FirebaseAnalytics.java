/*
 * setAnalyticsCollectionEnabled only logs here, unlike Firebase, where it switches collection on
 * or off.
 */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

// Stand-in for Firebase Analytics: nothing is sent, each call is logged under the tag "Firebase".
public final class FirebaseAnalytics {
	private static FirebaseAnalytics instance;

	public static final class Param {
		public static final String CURRENCY = "currency";
		public static final String VALUE = "value";
	}

	public static synchronized FirebaseAnalytics getInstance(Context context) {
		if (instance == null) {
			instance = new FirebaseAnalytics();
		}
		return instance;
	}

	public void logEvent(String name, Bundle params) {
		Log.i("Firebase", "logEvent " + name + " " + params);
	}

	public void setUserProperty(String name, String value) {
		Log.i("Firebase", "setUserProperty " + name + "=" + value);
	}

	public void setAnalyticsCollectionEnabled(boolean enabled) {
		Log.i("Firebase", "setAnalyticsCollectionEnabled " + enabled);
	}
}
