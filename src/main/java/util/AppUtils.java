/*
 * Holds small helpers: building analytics labels from names, checking connectivity, and showing
 * the daily reward dialog on a given FragmentManager.
 */
package util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.fragment.app.FragmentManager;

import java.util.Locale;

import reward.DailyRewardDialog;

public class AppUtils {
	// An analytics label: "Premium Keyboard" gives "premium_keyboard".
	public static String formatLabel(String name) {
		// Fails with a NullPointerException on a null name. Only spaces are replaced, so tabs or
		// double spaces pass through as they are, or become "__".
		return name.trim().toLowerCase(Locale.ROOT).replace(' ', '_');
	}

	public static boolean isOnline(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing ConnectivityManager or no active network both count as offline.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static void showDailyReward(FragmentManager fm) {
		// The tag "DailyRewardDialog" lets callers find the shown fragment later through
		// findFragmentByTag.
		new DailyRewardDialog().show(fm, "DailyRewardDialog");
	}
}
