/*
 * Records the home screen as the current screen in UserPrefs, then logs a Firebase Analytics
 * "screen_view" event with screen_name "home".
 */
package tracking;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import prefs.UserPrefs;

public class ScreenTracker {
	// The main screen is now the current screen; logged as a screen view.
	public static void onMainScreen(Context context) {
		UserPrefs.setCurrentScreen(context, "home");
		Bundle params = new Bundle();
		params.putString("screen_name", "home");
		FirebaseAnalytics.getInstance(context).logEvent("screen_view", params);
	}
}
