/*
 * Fixed identifiers of this app, plus the premium app's name taken from resources and its store
 * link.
 */
package common;

import android.content.Context;

import com.privolor.keyboard.theme.fishtankanimatedkeyboard.R;

import util.AppLinks;

// This theme app's identity, and the premium app it promotes.
public class AppInfo {
	public static String getShortName() {
		return "fishtankanimatedkeyboard";
	}

	public static String getAppId() {
		return "com.privolor.keyboard.theme.fishtankanimatedkeyboard";
	}

	public static String getShortcut() {
		return "fishtankanimatedkeyboard";
	}

	public static String getPremiumApp(Context context) {
		return context.getString(R.string.premium_app_name);
	}

	public static String getPremiumAppUrl(Context context) {
		// Built from the AppLinks keyboard prefix and a fixed package name, so the link does not
		// vary with resources or locale.
		return AppLinks.KEYBOARD_URL_PREFIX + "com.privolor.keyboard.premium";
	}
}
