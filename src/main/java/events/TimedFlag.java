/*
 * The stored value is a wall-clock start time in the default shared prefs. isDue compares the time
 * elapsed against the period, and only reset moves the start forward.
 */
package events;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

// Due once the period has passed since first use or the last reset; the start time is kept under the key.
public class TimedFlag {
	private final SharedPreferences prefs;
	private final String key;
	private final long periodMillis;

	public TimedFlag(Context context, String key, long periodMillis) {
		this.prefs = PreferenceManager.getDefaultSharedPreferences(context);
		this.key = key;
		this.periodMillis = periodMillis;
		if (!prefs.contains(key)) {
			reset();
		}
	}

	public boolean isDue() {
		// With a one-day period, a start at 09:00 is due from 09:00 the next day; setting the
		// clock backwards delays it.
		return System.currentTimeMillis() - prefs.getLong(key, 0) >= periodMillis;
	}

	public void reset() {
		prefs.edit().putLong(key, System.currentTimeMillis()).apply();
	}
}
