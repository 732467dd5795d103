/*
 * Writes each name and value pair to logcat at info level and stores nothing.
 */
package common;

import android.util.Log;

// Second sink for user properties set on Firebase; no other backend here, so it logs them.
public class UserProperties {
	public static void set(String name, String value) {
		Log.i("UserProperties", name + "=" + value);
	}
}
