/*
 * Answers whether the device is online by delegating to AppUtils.isOnline.
 */
package util;

import android.content.Context;

public class NetworkUtils {
	public static boolean isNetworkAvailable(Context context) {
		return AppUtils.isOnline(context);
	}
}
