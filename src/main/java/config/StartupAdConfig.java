/*
 * Each get() builds a new object from the active remote value; an unset key leaves enabled false.
 */
package config;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

// Remote-config switch for the startup interstitial.
public class StartupAdConfig {
	private static final FirebaseRemoteConfig RC = FirebaseRemoteConfig.getInstance();
	public final boolean enabled = RC.getBoolean("startup_ad_enabled");

	public static StartupAdConfig get() {
		return new StartupAdConfig();
	}
}
