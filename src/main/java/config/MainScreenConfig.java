/*
 * Each get() builds a new object from the current remote values; the splash index is mapped into a
 * fixed table of layouts.
 */
package config;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.privolor.keyboard.theme.fishtankanimatedkeyboard.R;

// Remote-config choices for the main screen: the splash layout (by index) and disabled clicks.
public class MainScreenConfig {
	private static final FirebaseRemoteConfig RC = FirebaseRemoteConfig.getInstance();
	private static final int[] SPLASH_LAYOUTS = {R.layout.main_splash};
	public final int splashLayout;
	public final boolean clicksDisabled = RC.getBoolean("main_clicks_disabled");

	private MainScreenConfig() {
		long i = RC.getLong("splash_index");
		// Out-of-range indexes fall back to the first entry; with one layout in the table, 0, 7
		// and -1 all pick main_splash.
		splashLayout = SPLASH_LAYOUTS[i >= 0 && i < SPLASH_LAYOUTS.length ? (int) i : 0];
	}

	public static MainScreenConfig get() {
		return new MainScreenConfig();
	}
}
