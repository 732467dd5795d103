/*
 * The four flags are read together when get() builds the object, so they reflect one moment of the
 * active config, and each unset key reads as false. Nothing here stops more than one flag from
 * being true.
 */
package config;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

// Remote-config layout of the native ad at the bottom of the main screen.
public class NativeBottomConfig {
	private static final FirebaseRemoteConfig RC = FirebaseRemoteConfig.getInstance();
	public final boolean hidden = RC.getBoolean("native_bottom_hidden");
	public final boolean disabled = RC.getBoolean("native_bottom_disabled");
	public final boolean expanded = RC.getBoolean("native_bottom_expanded");
	public final boolean compact = RC.getBoolean("native_bottom_compact");

	public static NativeBottomConfig get() {
		return new NativeBottomConfig();
	}
}
