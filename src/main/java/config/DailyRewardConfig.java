/*
 * Each get() reads the active remote value anew; without a value, enabled is false, so the button
 * is off by default.
 */
package config;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

// Remote-config switch for the daily-reward button.
public class DailyRewardConfig {
	private static final FirebaseRemoteConfig RC = FirebaseRemoteConfig.getInstance();
	public final boolean enabled = RC.getBoolean("daily_reward_enabled");

	public static DailyRewardConfig get() {
		return new DailyRewardConfig();
	}
}
