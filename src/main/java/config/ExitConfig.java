/*
 * Each get() reads the active remote value anew; with no value set, remindersEnabled is false and
 * no reminder is shown.
 */
package config;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

// Remote-config switch for the reminders shown on back press.
public class ExitConfig {
	private static final FirebaseRemoteConfig RC = FirebaseRemoteConfig.getInstance();
	public final boolean remindersEnabled = RC.getBoolean("exit_reminders_enabled");

	public static ExitConfig get() {
		return new ExitConfig();
	}
}
