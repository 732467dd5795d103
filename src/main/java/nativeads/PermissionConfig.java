/*
 * get() builds a fresh object, so skipOverlayRequest follows the active remote value; an unset key
 * reads as false.
 */
package nativeads;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

// Remote-config switch that skips the overlay-permission request.
public class PermissionConfig {
	private static final FirebaseRemoteConfig RC = FirebaseRemoteConfig.getInstance();
	public final boolean skipOverlayRequest = RC.getBoolean("skip_overlay_request");

	public static PermissionConfig get() {
		return new PermissionConfig();
	}
}
