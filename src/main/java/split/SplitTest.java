/*
 * Puts each install into the "rc_split35" test with a 35 in 100 chance. init() draws a bucket once
 * and stores it, and isActive() compares it against 35.
 */
package split;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Random;

// The "rc_split35" test: each install draws a bucket 0..99 once; buckets under 35 are in it.
public class SplitTest {
	private static SharedPreferences p(Context c) {
		return PreferenceManager.getDefaultSharedPreferences(c);
	}

	public static void init(Context context) {
		// The bucket is drawn only when none is stored, so later calls keep the first draw.
		if (!p(context).contains("split_bucket")) {
			p(context).edit().putInt("split_bucket", new Random().nextInt(100)).apply();
		}
	}

	public static boolean isActive(Context context) {
		// The fallback of 100 keeps an install out of the test until init() has run. A bucket of
		// 34 is in the test and 35 is not.
		return p(context).getInt("split_bucket", 100) < 35;
	}
}
