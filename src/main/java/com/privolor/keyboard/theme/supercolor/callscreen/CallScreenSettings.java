/*
 * Static accessors over the default SharedPreferences for the call screen. prepare resolves and
 * stores the video path that the carousel and PhoneCallService read back. The other flags record
 * setup progress and service state. Writes use apply, so they reach disk asynchronously but are
 * visible at once to reads in the same process.
 */
package com.privolor.keyboard.theme.supercolor.callscreen;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.privolor.keyboard.data.ConfigResponse;
import com.privolor.keyboard.theme.fishtankanimatedkeyboard.R;

import content.ContentLocations;

// Call-screen settings; "caller animations enabled" and "caller activated" are one setting.
public final class CallScreenSettings {

	/**
	 * The call_screen_ prefix keeps these keys apart from the others in the same default
	 * preference file.
	 */
	private static final String KEY_VIDEO_PATH = "call_screen_video_path";
	private static final String KEY_CALLER_ACTIVATED = "call_screen_caller_activated";
	private static final String KEY_SERVICE_ENABLED = "call_screen_service_enabled";
	private static final String KEY_FIRST_SETUP = "call_screen_first_setup_complete";
	private static final String KEY_REQUEST_OVERLAY = "call_screen_request_overlay";
	private static final String KEY_ACTIVATION_TIME = "call_screen_activation_time";
	private static final String KEY_PROMO_ACTIVATED = "call_screen_promo_activated";
	private static final String KEY_SERVICE_RUNNING = "call_screen_service_running";

	private static SharedPreferences prefs(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	private static void put(Context context, String key, boolean value) {
		prefs(context).edit().putBoolean(key, value).apply();
	}

	// Picks the paired call-screen video of the config, else the bundled default, for the player.
	public static void prepare(Context context) {
		ConfigResponse config = ConfigResponse.load(context);
		// Example: a config whose pairedCSA.video_url is "a.mp4" gives the content location plus
		// "videos/a.mp4". A config without a paired video gives the base location plus
		// "callerthemes/", the default video resource name and ".mp4".
		String path = !config.isEmpty() && config.hasPairedCSA()
				? ContentLocations.getContentLocation(context) + "videos/" + config.pairedCSA.video_url
				: ContentLocations.getBaseLocation(context) + "callerthemes/" + context.getString(R.string.csa_default_video) + ".mp4";
		// Stored rather than recomputed, so readers keep getting the same path, even if the config
		// changes, until prepare runs again.
		prefs(context).edit().putString(KEY_VIDEO_PATH, path).apply();
	}

	// The video prepare chose, null before it ran.
	public static String getVideoPath(Context context) {
		return prefs(context).getString(KEY_VIDEO_PATH, null);
	}

	public static boolean isCallerAnimationsEnabled(Context context) {
		return prefs(context).getBoolean(KEY_CALLER_ACTIVATED, false);
	}

	public static void setCallerAnimationsEnabled(Context context, boolean enabled) {
		put(context, KEY_CALLER_ACTIVATED, enabled);
	}

	/**
	 * This alias reads and writes the same key as the caller-animation methods, so changing one
	 * changes the other.
	 */
	public static boolean isCallerActivated(Context context) {
		return isCallerAnimationsEnabled(context);
	}

	public static void setCallerActivated(Context context, boolean activated) {
		setCallerAnimationsEnabled(context, activated);
	}

	public static boolean isServiceEnabled(Context context) {
		return prefs(context).getBoolean(KEY_SERVICE_ENABLED, false);
	}

	public static void setServiceEnabled(Context context, boolean enabled) {
		put(context, KEY_SERVICE_ENABLED, enabled);
	}

	public static boolean isFirstSetupComplete(Context context) {
		return prefs(context).getBoolean(KEY_FIRST_SETUP, false);
	}

	public static void setFirstSetupComplete(Context context, boolean complete) {
		put(context, KEY_FIRST_SETUP, complete);
	}

	public static boolean shouldRequestOverlay(Context context) {
		// Unlike the other flags, this one reads as true when it was never written.
		return prefs(context).getBoolean(KEY_REQUEST_OVERLAY, true);
	}

	public static void setShouldRequestOverlay(Context context, boolean request) {
		put(context, KEY_REQUEST_OVERLAY, request);
	}

	public static void saveActivation(Context context) {
		// Stores the wall-clock time of activation in milliseconds since the epoch.
		prefs(context).edit().putLong(KEY_ACTIVATION_TIME, System.currentTimeMillis()).apply();
	}

	public static void setPromoActivated(Context context, boolean activated) {
		put(context, KEY_PROMO_ACTIVATED, activated);
	}

	public static boolean isPhoneCallServiceRunning(Context context) {
		// PhoneCallService writes this on start and on destroy; if the process dies without
		// onDestroy, the stored value stays true.
		return prefs(context).getBoolean(KEY_SERVICE_RUNNING, false);
	}

	/**
	 * Package-private, so only classes in this package, such as PhoneCallService, change it.
	 */
	static void setPhoneCallServiceRunning(Context context, boolean running) {
		put(context, KEY_SERVICE_RUNNING, running);
	}
}
