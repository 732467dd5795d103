/*
 * Writes and reads string values under caller-given keys in the default SharedPreferences. Writes
 * use apply(), and missing keys read as "".
 */
package storage;

import android.content.Context;
import android.preference.PreferenceManager;

// Plain string values in the default SharedPreferences.
public class PrefStore {
	public static void putString(Context context, String key, String value) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).apply();
	}

	public static String getString(Context context, String key) {
		// Returns "" rather than null for a key that was never written.
		return PreferenceManager.getDefaultSharedPreferences(context).getString(key, "");
	}
}
