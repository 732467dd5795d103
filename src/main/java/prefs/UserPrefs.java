/*
 * Reads and writes single flags, counters and strings in the default SharedPreferences through
 * three private put overloads that all commit with apply(). Other classes read the same file
 * directly by these key names, so renaming a key changes what they see. Two getters read state
 * from outside the file: the paired wallpaper name from the stored server config, and the premium
 * app name. The two incrementers are synchronized so that their read-then-write pairs cannot
 * interleave.
 */
package prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.privolor.keyboard.data.ConfigResponse;
import com.privolor.livewallpaper.data.AppAttrib;

import common.AppInfo;

// The user's progress, deep-link choices and screen bookkeeping, in the default SharedPreferences.
public class UserPrefs {
	/**
	 * No handle is cached, so each accessor fetches the preferences afresh from the given Context.
	 */
	private static SharedPreferences p(Context c) {
		return PreferenceManager.getDefaultSharedPreferences(c);
	}

	/**
	 * apply() updates the in-memory values at once and writes to disk later, so a read right after
	 * a put already sees the new value.
	 */
	private static void put(Context c, String key, String value) {
		p(c).edit().putString(key, value).apply();
	}

	private static void put(Context c, String key, boolean value) {
		p(c).edit().putBoolean(key, value).apply();
	}

	private static void put(Context c, String key, int value) {
		p(c).edit().putInt(key, value).apply();
	}

	public static int getAdsShownCount(Context c) {
		return p(c).getInt("ads_shown_count", 0);
	}

	/**
	 * The read and the write happen inside one lock on the class. With apply() updating memory
	 * immediately, a count of 2 becomes 3 and the next caller reads 3 rather than 2 again.
	 */
	public static synchronized void incrementAdsShownCount(Context c) {
		put(c, "ads_shown_count", getAdsShownCount(c) + 1);
	}

	public static void setKeyboardApp(Context c, String appId) {
		put(c, "keyboard_app", appId);
	}

	public static String getKeyboardAppId(Context c) {
		// Returns "" rather than null when nothing is stored, so callers can compare without a
		// null check. The same holds for the other string getters below.
		return p(c).getString("keyboard_app", "");
	}

	public static void setFirstButton(Context c, String value) {
		put(c, "first_button", value);
	}

	public static String getFirstButton(Context c) {
		return p(c).getString("first_button", "");
	}

	public static void setMainFeature(Context c, String value) {
		put(c, "main_feature", value);
	}

	public static String getMainFeature(Context c) {
		return p(c).getString("main_feature", "");
	}

	/**
	 * Only the exact stored value "lw" counts. An unset feature reads as "" and gives false.
	 */
	public static boolean isMainFeatureLw(Context c) {
		return "lw".equals(getMainFeature(c));
	}

	public static void setColor(Context c, String value) {
		put(c, "color", value);
	}

	public static String getColor(Context c) {
		return p(c).getString("color", "");
	}

	/**
	 * Returns the new value. The first call stores and returns 1, the second 2.
	 */
	public static synchronized int incrementColorCount(Context c) {
		int count = p(c).getInt("color_count", 0) + 1;
		put(c, "color_count", count);
		return count;
	}

	public static void setSetKeyboardClicked(Context c, boolean value) {
		put(c, "set_keyboard_clicked", value);
	}

	public static boolean isSetKeyboardClicked(Context c) {
		return p(c).getBoolean("set_keyboard_clicked", false);
	}

	public static void setSetWallpaperClicked(Context c, boolean value) {
		put(c, "set_wallpaper_clicked", value);
	}

	public static boolean isSetWallpaperClicked(Context c) {
		return p(c).getBoolean("set_wallpaper_clicked", false);
	}

	public static void setGetKeyboardClicked(Context c, boolean value) {
		put(c, "get_keyboard_clicked", value);
	}

	public static boolean isGetKeyboardClicked(Context c) {
		return p(c).getBoolean("get_keyboard_clicked", false);
	}

	public static void setApplyWallpaperClicked(Context c, boolean value) {
		put(c, "apply_wallpaper_clicked", value);
	}

	public static void setApplyLiveWallpaperClicked(Context c, boolean value) {
		put(c, "apply_live_wallpaper_clicked", value);
	}

	public static boolean isApplyWallpaperClicked(Context c) {
		return p(c).getBoolean("apply_wallpaper_clicked", false);
	}

	public static boolean isApplyLiveWallpaperClicked(Context c) {
		return p(c).getBoolean("apply_live_wallpaper_clicked", false);
	}

	public static boolean isNativeAdDisabled(Context c) {
		return p(c).getBoolean("native_ad_disabled", false);
	}

	// The paired live wallpaper of the server config, "" without one.
	public static String getPairedWallpaperName(Context c) {
		AppAttrib lw = ConfigResponse.load(c).pairedLW;
		return lw == null || lw.shortname == null ? "" : lw.shortname;
	}

	// The best-theme button opens the premium app, so it carries that app's name.
	public static String getBestThemeName(Context c) {
		return AppInfo.getPremiumApp(c);
	}

	public static void setMainScreenShown(Context c, boolean value) {
		put(c, "main_screen_shown", value);
	}

	/**
	 * The open-count setters store the value they are given as it is. Counting up is the caller's
	 * job.
	 */
	public static void setKeyboardOpenCount(Context c, int value) {
		put(c, "keyboard_open_count", value);
	}

	public static void setWallpaperOpenCount(Context c, int value) {
		put(c, "wallpaper_open_count", value);
	}

	public static void setThemeOpenCount(Context c, int value) {
		put(c, "theme_open_count", value);
	}

	public static void setDetailOpenCount(Context c, int value) {
		put(c, "detail_open_count", value);
	}

	public static void setCarouselOpenCount(Context c, int value) {
		put(c, "carousel_open_count", value);
	}

	/**
	 * The current and previous screen names are independent keys. Nothing here moves current into
	 * previous.
	 */
	public static void setCurrentScreen(Context c, String value) {
		put(c, "current_screen", value);
	}

	public static void setPreviousScreen(Context c, String value) {
		put(c, "previous_screen", value);
	}
}
