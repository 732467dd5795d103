/*
 * Uses elapsedRealtime, which keeps counting through deep sleep and ignores wall-clock changes;
 * each stop() logs the time since construction.
 */
package device;

import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;

import com.google.firebase.analytics.FirebaseAnalytics;

// A session starts when this is built; stop() logs how long it has lasted.
public class SessionTracker {
	private final Context context;
	private final long startMillis = SystemClock.elapsedRealtime();

	public SessionTracker(Context context) {
		this.context = context.getApplicationContext();
	}

	public void stop() {
		Bundle params = new Bundle();
		// Integer division drops the remainder, so 2,999 ms is reported as 2 seconds.
		params.putLong("seconds", (SystemClock.elapsedRealtime() - startMillis) / 1000);
		FirebaseAnalytics.getInstance(context).logEvent("session_length", params);
	}
}
