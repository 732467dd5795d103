/*
 * Keeps two CDN address strings in the default SharedPreferences, under "cdn" and "res_cdn". Each
 * setter writes with apply(), and each getter returns null until its own setter has stored a
 * value.
 */
package prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

// The CDN addresses from the server config.
public class CdnPrefs {
	public static void setCdn(Context ctx, String cdn) {
		prefs(ctx).edit().putString("cdn", cdn).apply();
	}

	public static String getCdn(Context ctx) {
		return prefs(ctx).getString("cdn", null);
	}

	public static void setResCdn(Context ctx, String resCdn) {
		prefs(ctx).edit().putString("res_cdn", resCdn).apply();
	}

	public static String getResCdn(Context ctx) {
		return prefs(ctx).getString("res_cdn", null);
	}

	/**
	 * Every call looks up the same default preferences file, so all setters and getters share one
	 * store.
	 */
	private static SharedPreferences prefs(Context ctx) {
		return PreferenceManager.getDefaultSharedPreferences(ctx);
	}
}
