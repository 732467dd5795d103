/*
 * Reads ad tuning values from the Firebase Remote Config singleton on every call, so callers
 * always see the currently activated values. A missing key yields its default or the SDK's zero or
 * empty fallback.
 */
package com.privolor.keyboard.theme.supercolor.ads;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

// Ad settings from Firebase Remote Config (defaults in res/xml/remote_config_defaults.xml).
public final class AdConfigHelper {

	public enum RoasMultiplierType { LINEAR, POWER }

	public static int getInterstitialLimit() {
		// The long is narrowed to int, so a value outside int range wraps.
		return (int) FirebaseRemoteConfig.getInstance().getLong("interstitial_limit");
	}

	public static long getNativeRefreshDelay() {
		return FirebaseRemoteConfig.getInstance().getLong("native_refresh_delay_ms");
	}

	public static int getNativeRefreshThreshold() {
		return (int) FirebaseRemoteConfig.getInstance().getLong("native_refresh_threshold");
	}

	public static RoasMultiplierType getRoasMultiplierType() {
		// Anything but POWER, in any letter case, selects LINEAR: "power" gives POWER, while
		// "linear" or "exp" gives LINEAR.
		return "POWER".equalsIgnoreCase(FirebaseRemoteConfig.getInstance().getString("roas_multiplier_type"))
				? RoasMultiplierType.POWER : RoasMultiplierType.LINEAR;
	}

	public static double getRoasMultiplier() {
		return FirebaseRemoteConfig.getInstance().getDouble("roas_multiplier");
	}
}
