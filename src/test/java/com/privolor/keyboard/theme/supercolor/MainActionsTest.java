/*
 * Taps main-screen views and calls Main's static link helpers, then checks the dialog message, the
 * next started intent, and store URLs with their referrer query. opened and url each consume the
 * next started intent, so the assertions must follow the order in which the app starts screens. A
 * button tapped twice is first made to sleep past a throttle. app(...) calls come before any link
 * that has to resolve.
 */
package com.privolor.keyboard.theme.supercolor;

import static android.content.DialogInterface.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.*;
import android.net.*;

import com.privolor.keyboard.theme.fishtankanimatedkeyboard.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import common.AppInfo;
import reward.RewardStatus;
import util.AppLinks;

/** The other main-screen actions and the links out to the store and companion apps. */
public class MainActionsTest extends AppTest {
	/**
	 * NEON is a companion package whose store link and launch linksOut checks.
	 */
	static final String APP = AppInfo.getAppId(), NEON = "com.privolor.keyboard.theme.neonlights";

	void tap(int id) {
		main.findViewById(id).performClick();
		idle();
	}

	String msg() {
		return shadowOf(dialog()).getMessage().toString();
	}

	void opened(String screen) {
		// nextStarted consumes the intent, so repeated calls check successive starts.
		assertTrue(nextStarted().getComponent().getClassName().endsWith(screen));
	}

	Uri url() {
		return nextStarted().getData();
	}

	// Best theme: the premium sheet names the app and links to it; without the sheet the link opens at once.
	@Test
	public void bestTheme() throws Exception {
		launchToMainScreen();
		app("s", Intent.ACTION_VIEW, "https");
		tap(R.id.best_theme_parent);
		assertTrue(msg().contains("Premium Keyboard"));
		click(dialog(), BUTTON_POSITIVE);
		Uri u = url();
		assertEquals("com.privolor.keyboard.premium", u.getQueryParameter("id"));
		// getQueryParameter decodes only once, so the inner utm_term still shows %2B: the link
		// encodes it twice.
		assertEquals("utm_source=" + APP + "&utm_medium=kbt_premium&utm_term=free%2Bpremium%2Bkeyboard", u.getQueryParameter("referrer"));
		// With the detail dialog turned off remotely, the same tap opens the same link at once.
		remoteValues().put("premium_show_detail_dialog", "false");
		// Sleeping 2.1 s gets past the tap throttle, so the second tap is handled.
		Thread.sleep(2100);
		tap(R.id.best_theme_parent);
		assertEquals(u, url());
		assertNull(dialog());
	}

	// Daily reward: the dialog says a reward waits and taking it opens the wallpapers with it; then none waits.
	@Test
	public void dailyReward() throws Exception {
		launchToMainScreen();
		tap(R.id.main_btn_daily_reward);
		assertEquals(main.getString(R.string.daily_reward_waiting), msg());
		click(dialog(), BUTTON_POSITIVE);
		assertTrue(nextStarted().getBooleanExtra("extra_reward_action", false));
		// Taking the reward clears it, so the next tap shows the "none" message.
		assertFalse(RewardStatus.hasReward(main));
		Thread.sleep(2100);
		tap(R.id.main_btn_daily_reward);
		assertEquals(main.getString(R.string.daily_reward_none), msg());
	}

	@Test
	public void callScreens() {
		launchToMainScreen();
		// Both the call-screen button and the call-screen area open the carousel.
		tap(R.id.main_btn_callscreens);
		opened("CallscreensCarouselActivity");
		tap(R.id.animatedCallScreen);
		opened("CallscreensCarouselActivity");
	}

	// Rate: no thanks only closes; OK opens this app's store page.
	@Test
	public void rate() {
		launchToMainScreen();
		app("s", Intent.ACTION_VIEW, "market");
		tap(R.id.rate_theme);
		// "No thanks" closes the dialog and starts nothing.
		click(dialog(), BUTTON_NEGATIVE);
		assertNull(dialog());
		assertNull(nextStarted());
		tap(R.id.rate_theme);
		assertEquals(main.getString(R.string.ifyoulike), msg());
		click(dialog(), BUTTON_POSITIVE);
		assertEquals("market://details?id=" + APP, url().toString());
	}

	@Test
	public void rateOffline() {
		launchToMainScreen();
		// With no active network, the rate tap shows the internet message instead of the rating
		// dialog.
		shadowOf(main.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		tap(R.id.rate_theme);
		assertEquals(main.getString(R.string.you_need_internet), msg());
	}

	@Test
	public void drawer() throws Exception {
		launchToMainScreen();
		tap(R.id.ic_drawer_menu);
		click(dialog(), BUTTON_POSITIVE);
		opened("SettingsActivity");
		// A 1.1 s wait lets the second drawer tap through.
		Thread.sleep(1100);
		tap(R.id.ic_drawer_menu);
		click(dialog(), BUTTON_NEUTRAL);
		opened("HelpActivity");
	}

	@Test
	public void sevenTaps() {
		launchToMainScreen();
		// Six taps start nothing; the seventh opens the control panel.
		for (int n = 1; n < 7; n++) tap(R.id.main_icon);
		assertNull(nextStarted());
		tap(R.id.main_icon);
		opened("MainControlPanel");
	}

	@Test
	public void clicksDisabled() throws Exception {
		// Set before launch, main_clicks_disabled makes every listed button start nothing and show
		// no dialog.
		remoteValues().put("main_clicks_disabled", "true");
		launchToMainScreen();
		for (int id : new int[] {R.id.set_wallpaper, R.id.set_best_live_wallpaper, R.id.set_keyboard_theme, R.id.main_btn_callscreens,
				R.id.best_theme_parent, R.id.main_btn_daily_reward, R.id.more_themes, R.id.set_keyboard}) tap(id);
		assertNull(nextStarted());
		assertNull(dialog());
	}

	// The static links with the companion apps not installed, then installed.
	@Test
	public void linksOut() {
		launchToMainScreen();
		// With no handlers registered yet, these two start nothing.
		Main.openUrl(main, AppLinks.KEYBOARD_DOWNLOAD_URL);
		Main.jumpToWaveKeyboard(main, "local");
		assertNull(nextStarted());
		assertFalse(Main.isWaveKeyboardInstalled(main));
		// Without the keyboard app, the carousel helper shows the get-keyboard message instead.
		Main.openMoreThemesCarouselStatic(main);
		idle();
		assertEquals(main.getString(R.string.screens_kb_get), msg());
		dialog().dismiss();
		Main.applyThemeInWaveKeyboard(main, "neonlights", "neon");
		idle();
		assertEquals(main.getString(R.string.screens_kb_theme, "neonlights"), msg());
		app("s", Intent.ACTION_VIEW, "https");
		// From here on, an unresolvable intent raises an error instead of being recorded, so each
		// link below needs a registered handler.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		Main.openWaveAppOrStore(main, "neonlights");
		assertEquals(AppLinks.KEYBOARD_URL_PREFIX + NEON, url().toString());
		// The referrer suffix is percent-encoded inside the URL, and pluses encoded twice appear
		// as %252B.
		String ref = "&referrer=utm_source%3D" + APP + "%26utm_medium%3D";
		Main.openKeyboardDownload(main);
		assertEquals(AppLinks.KEYBOARD_DOWNLOAD_URL + ref + "kbt_dialog%26utm_term%3Ddownload%252Bwave%252Bkeyboard%26shortName%3D"
				+ AppInfo.getShortName(), url().toString());
		// A stored keyboard app replaces the default id in the download link.
		prefs.UserPrefs.setKeyboardApp(main, "com.other.kb");
		Main.openKeyboardDownload(main);
		assertEquals("com.other.kb", url().getQueryParameter("id"));
		Main.openLiveWallpaperSettings(main);
		Uri lw = url();
		assertEquals(AppLinks.LIVE_WALLPAPER_PACKAGE, lw.getQueryParameter("id"));
		assertEquals("utm_source=" + APP + "&utm_medium=kbt_setLWButton&shortName=fishtank3d", lw.getQueryParameter("referrer"));
		// Once market links resolve, openWaveAppOrStore uses a market URL with the
		// kbt_carousel_nonpaired medium.
		app("m", Intent.ACTION_VIEW, "market");
		Main.openWaveAppOrStore(main, "neonlights");
		assertEquals("market://details?id=" + NEON + ref + "kbt_carousel_nonpaired", url().toString());
		// Making these packages launchable switches each helper from the store to starting the app
		// itself.
		for (String p : new String[] {AppLinks.WAVE_KEYBOARD_ALT_PACKAGE, AppLinks.LIVE_WALLPAPER_PACKAGE, NEON}) app(p, Intent.ACTION_MAIN, null);
		assertTrue(Main.isWaveKeyboardInstalled(main));
		Main.openMoreThemesCarouselStatic(main);
		Intent i = nextStarted();
		assertEquals(AppLinks.WAVE_KEYBOARD_ALT_PACKAGE, i.getComponent().getPackageName());
		assertEquals("local", i.getStringExtra("intent_type"));
		assertEquals(APP, i.getStringExtra("theme_name"));
		Main.applyThemeInWaveKeyboard(main, "neonlights", "neon");
		assertEquals(NEON, nextStarted().getStringExtra("theme_name"));
		Main.openLiveWallpaperSettings(main);
		i = nextStarted();
		assertEquals(AppLinks.LIVE_WALLPAPER_PACKAGE + "detail" + "fishtank3d",
				i.getComponent().getPackageName() + i.getStringExtra("appScreen") + i.getStringExtra("shortName"));
		Main.openWaveAppOrStore(main, "neonlights");
		assertEquals(NEON, nextStarted().getComponent().getPackageName());
	}
}
