/*
 * get() builds a fresh object, so showDetailDialog follows the active remote value; an unset key
 * reads as false.
 */
package config;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

// Remote-config switch: the premium app opens through its detail sheet.
public class PremiumConfig {
	private static final FirebaseRemoteConfig RC = FirebaseRemoteConfig.getInstance();
	public final boolean showDetailDialog = RC.getBoolean("premium_show_detail_dialog");

	public static PremiumConfig get() {
		return new PremiumConfig();
	}
}
