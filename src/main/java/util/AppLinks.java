/*
 * Holds package names and Play Store detail links for the companion keyboard and live wallpaper
 * apps. Each link is the shared details prefix followed by a package name.
 */
package util;

// Package names and store addresses of the companion apps.
public class AppLinks {
	public static final String KEYBOARD_URL_PREFIX = "https://play.google.com/store/apps/details?id=";
	public static final String WAVE_KEYBOARD_PACKAGE = "com.privolor.keyboard";
	public static final String WAVE_KEYBOARD_ALT_PACKAGE = "com.privolor.keyboard.lite";
	/**
	 * Built from the prefix, so callers can append extra query parameters after it, for example
	 * "&referrer=...".
	 */
	public static final String KEYBOARD_DOWNLOAD_URL = KEYBOARD_URL_PREFIX + WAVE_KEYBOARD_PACKAGE;
	public static final String LIVE_WALLPAPER_PACKAGE = "com.privolor.livewallpaper";
	public static final String LIVE_WALLPAPER_URL = KEYBOARD_URL_PREFIX + LIVE_WALLPAPER_PACKAGE;
}
