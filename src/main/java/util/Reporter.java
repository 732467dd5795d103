/*
 * Sends exceptions and short messages to the Android log under one fixed tag.
 */
package util;

import android.util.Log;

// Error and breadcrumb reporting; there is no crash backend here, so it goes to the log.
public class Reporter {
	private static final String TAG = "Reporter";

	public static void report(Throwable error) {
		Log.e(TAG, "report", error);
	}

	public static void log(String tag, String msg) {
		// The caller's tag goes into the message text, so all entries sit under "Reporter".
		Log.i(TAG, tag + ": " + msg);
	}
}
