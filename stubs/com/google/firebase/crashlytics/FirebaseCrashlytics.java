package com.google.firebase.crashlytics;

import android.util.Log;

// Stand-in for Firebase Crashlytics: the user id is only logged under the tag "Firebase".
public final class FirebaseCrashlytics {
	private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

	public static FirebaseCrashlytics getInstance() {
		return INSTANCE;
	}

	public void setUserId(String id) {
		Log.i("Firebase", "crashlytics setUserId " + id);
	}
}
