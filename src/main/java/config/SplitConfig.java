/*
 * Read fresh on each get(); nothing here interprets the variant name, which callers compare
 * themselves.
 */
package config;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

// Remote-config name of the user's split-test variant.
public class SplitConfig {
	private static final FirebaseRemoteConfig RC = FirebaseRemoteConfig.getInstance();
	public final String variant = RC.getString("split_variant");

	public static SplitConfig get() {
		return new SplitConfig();
	}
}
