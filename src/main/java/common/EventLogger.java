/*
 * Sends named events to Firebase Analytics with an empty parameter bundle; logRewardOpened is a
 * fixed-name shortcut through log.
 */
package common;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

// Analytics events of the consent flow and the reward launch.
public class EventLogger {
	private final FirebaseAnalytics analytics;

	public EventLogger(Context context) {
		analytics = FirebaseAnalytics.getInstance(context);
	}

	public void log(String event) {
		analytics.logEvent(event, new Bundle());
	}

	public void logRewardOpened() {
		log("reward_opened");
	}
}
