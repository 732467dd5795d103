/*
 * get() builds a fresh object, so hideAdLogo reflects the remote-config value active at the call;
 * an unset key reads as false.
 */
package config;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

// Remote-config switch for the ad logo on the best-theme button.
public class BestThemeAdConfig {
	private static final FirebaseRemoteConfig RC = FirebaseRemoteConfig.getInstance();
	public final boolean hideAdLogo = RC.getBoolean("best_theme_ad_logo_hidden");

	public static BestThemeAdConfig get() {
		return new BestThemeAdConfig();
	}
}
