/*
 * Each get() builds a new object reading the active remote value; with no value set, hidden is
 * false.
 */
package config;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

// Remote-config switch that hides the best-theme button.
public class BestThemeConfig {
	private static final FirebaseRemoteConfig RC = FirebaseRemoteConfig.getInstance();
	public final boolean hidden = RC.getBoolean("best_theme_hidden");

	public static BestThemeConfig get() {
		return new BestThemeConfig();
	}
}
