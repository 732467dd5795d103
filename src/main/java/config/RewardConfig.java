/*
 * Each get() reads the active remote value anew; with none set, enabled is false.
 */
package config;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

// Remote-config switch for rewards.
public class RewardConfig {
	private static final FirebaseRemoteConfig RC = FirebaseRemoteConfig.getInstance();
	public final boolean enabled = RC.getBoolean("reward_enabled");

	public static RewardConfig get() {
		return new RewardConfig();
	}
}
