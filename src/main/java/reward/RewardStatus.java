/*
 * Tracks the day the reward was last taken as a yyyyMMdd string in the default SharedPreferences.
 * A reward waits whenever that stored day is not today, and consume() marks today as taken.
 */
package reward;

import android.content.Context;
import android.preference.PreferenceManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

// The daily reward: one waits each day until it is taken.
public final class RewardStatus {
	private static final String KEY_TAKEN_DAY = "reward_taken_day";

	public static boolean hasReward(Context context) {
		// A day stored before today, or no day stored at all, leaves a reward waiting. Once
		// consume() has run, it stays false until the formatted date changes.
		return !today().equals(PreferenceManager.getDefaultSharedPreferences(context).getString(KEY_TAKEN_DAY, ""));
	}

	public static void consume(Context context) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString(KEY_TAKEN_DAY, today()).apply();
	}

	private static String today() {
		// Locale.US keeps the digits Western in any locale, while the day boundary follows the
		// device's default time zone.
		return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
	}
}
