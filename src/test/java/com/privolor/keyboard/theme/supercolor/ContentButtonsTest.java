/*
 * Checks the main-screen content buttons: each tap waits out a throttle, lets any loading dialog
 * finish, and returns the screen it started, which must carry the right extras. Cached lists are
 * kept in the default preferences under content_cache_ plus a list name. Removing them forces a
 * fetch from the local backend, whose replies come from files written into data. start must run
 * first: it waits for the startup fetches and drains the queued intents, so later taps see only
 * their own.
 */
package com.privolor.keyboard.theme.supercolor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.*;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;
import android.preference.PreferenceManager;

import com.privolor.keyboard.theme.fishtankanimatedkeyboard.R;
import com.privolor.keyboard.theme.supercolor.customization.CustomizationActivity;
import com.privolor.keyboard.theme.supercolor.morethemes.MoreThemesActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.*;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import common.ContentCache;
import prefs.UserPrefs;

/** The content buttons open their screens, fetching the list first when the cache is empty. */
public class ContentButtonsTest extends AppTest {
	/**
	 * Intent extra that makes the opened screen show an interstitial first.
	 */
	static final String X = "extra_show_interstitial";
	/**
	 * The list names whose cache keys start waits on and clear removes.
	 */
	static final String[] LISTS = {"keyboards", "more_themes", "wallpapers", "live_wallpapers"};

	// The main screen once the startup fetches have filled the cache.
	void start() {
		launchToMainScreen();
		for (String k : LISTS) waitFor(k, () -> prefs().contains("content_cache_" + k));
		while (nextStarted() != null);
	}

	android.content.SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(main);
	}

	void clear() {
		// commit is synchronous, so the removal is in place before the next tap looks at the
		// cache.
		for (String k : LISTS) prefs().edit().remove("content_cache_" + k).commit();
	}

	// A tap past the 2 s throttle; waits out any loading dialog and gives the screen started.
	Intent tap(int id) throws Exception {
		// Sleeping 2.1 s gets past the 2 s throttle, so back-to-back taps are not dropped.
		Thread.sleep(2100);
		main.findViewById(id).performClick();
		idle();
		// Waits until no loading dialog remains, so the started screen is queued before
		// nextStarted reads it.
		waitFor("fetch", () -> dialog() == null);
		return nextStarted();
	}

	// Each button opens its screen after a fetch from the backend, then from the filled cache; the screen lists the items.
	@Test
	public void buttonsOpenScreens() throws Exception {
		// The backend's keyboard list holds a single item named Mine, which the customization
		// screen must list at the end.
		Files.write(new File(data, "keyboards.json").toPath(), "[{\"shortcut\": \"fishtankanimatedkeyboard\", \"name\": \"Mine\"}]".getBytes());
		remoteValues().put("daily_reward_enabled", "false");
		start();
		assertFalse(UserPrefs.isSetWallpaperClicked(main) || UserPrefs.isSetKeyboardClicked(main));
		Intent keyboards = null;
		int[] ids = {R.id.set_wallpaper, R.id.set_best_live_wallpaper, R.id.set_keyboard_theme, R.id.set_keyboard, R.id.more_themes};
		String[] to = {"WallpaperActivity", "WallpaperActivity", "MoreThemesActivity", "CustomizationActivity", "MoreThemesActivity"};
		for (int round = 0; round < 2; round++) {
			for (int b = 0; b < ids.length; b++) {
				// Round 0 clears the cache before every tap so each button fetches; round 1 reuses
				// the lists round 0 stored.
				if (round == 0) clear();
				Intent i = tap(ids[b]);
				assertTrue(i.getComponent().getClassName().endsWith("." + to[b]));
				// Only index 1 (best live wallpaper) asks for best wallpapers, and only index 2
				// (keyboard theme) asks for carousel content.
				assertEquals(b == 1, i.getBooleanExtra("extra_show_best_wallpapers", false));
				assertEquals(b == 2, i.getBooleanExtra("extra_use_kb_Carousel_content", false));
				assertNull(nextStarted());
				// The set_keyboard intent is kept so the customization screen can be built from it
				// after both rounds.
				if (b == 3) keyboards = i;
			}
		}
		assertEquals("Mine", ((ListView) ((ViewGroup) Robolectric.buildActivity(CustomizationActivity.class, keyboards)
				.setup().get().findViewById(android.R.id.content)).getChildAt(0)).getItemAtPosition(0));
		assertEquals(1, ContentCache.get().getKeyboards(main).size());
		assertTrue(UserPrefs.isSetWallpaperClicked(main) && UserPrefs.isSetKeyboardClicked(main));
	}

	// extra_show_interstitial: only while an interstitial is ready and fewer ads than the limit were shown; with it
	// the screen first shows that ad, counted once watched.
	@Test
	public void interstitialExtra() throws Exception {
		start();
		// Idling one second lets the interstitial become ready before the tap.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Intent screen = tap(R.id.set_keyboard_theme);
		assertTrue(screen.getBooleanExtra(X, false));
		ShadowActivity shown = shadowOf(Robolectric.buildActivity(MoreThemesActivity.class, screen).setup().get());
		Intent ad = shown.getNextStartedActivityForResult().intent;
		// The ad is reported as watched, which brings the shown count to 1.
		shown.receiveResult(ad, AdsTest.watch(ad, true), null);
		assertEquals(1, UserPrefs.getAdsShownCount(main));
		// A limit of 1 is already reached with one ad shown, so the extra is off.
		remoteValues().put("interstitial_limit", "1");
		assertFalse(tap(R.id.set_keyboard_theme).getBooleanExtra(X, true));
		// With a limit of 2 the count allows one more, so the extra stays off because no
		// interstitial is ready after the first one was shown.
		remoteValues().put("interstitial_limit", "2");
		assertFalse(tap(R.id.set_keyboard_theme).getBooleanExtra(X, true));
	}

	// Offline: a toast and no fetch. An empty list opens nothing and does not loop. Backend down: a toast.
	@Test
	public void fetchFailures() throws Exception {
		start();
		clear();
		ConnectivityManager cm = main.getSystemService(ConnectivityManager.class);
		NetworkInfo online = cm.getActiveNetworkInfo();
		// With a null active network the app sees no connection.
		shadowOf(cm).setActiveNetworkInfo(null);
		assertNull(tap(R.id.set_best_live_wallpaper));
		assertEquals("Please enable your internet connection to continue", ShadowToast.getTextOfLatestToast());
		// No progress dialog appears, so the fetch never started.
		assertFalse(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		shadowOf(cm).setActiveNetworkInfo(online);
		// With an empty list the loading dialog appears, but no screen opens and the cache stays
		// empty.
		Files.write(new File(data, "keyboards.json").toPath(), "[]".getBytes());
		assertNull(tap(R.id.set_keyboard_theme));
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		assertNull(ContentCache.get().getKeyboards(main));
		// Stopping the server makes the wallpaper fetch fail.
		server.stop();
		assertNull(tap(R.id.set_wallpaper));
		assertEquals("Fetching wallpapers failed", ShadowToast.getTextOfLatestToast());
	}
}
