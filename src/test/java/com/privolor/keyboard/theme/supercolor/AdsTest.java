/*
 * Robolectric tests of the ad flows built on AppTest's startup helpers: the home native ad and its
 * refresh, the ad area under premium, the startup native ad and interstitial after the splash, and
 * revenue reporting. splashAd drives Main up to the point where it starts an ad activity, watch
 * plays that activity to the end or backs out of it, and back returns to Main with its result. The
 * assertions read side effects from preferences, views and the logs gathered per tag.
 */
package com.privolor.keyboard.theme.supercolor;

import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.*;
import android.view.*;
import android.widget.TextView;

import com.google.android.gms.ads.*;
import com.google.android.gms.ads.nativead.NativeAd;
import com.privolor.keyboard.theme.fishtankanimatedkeyboard.R;
import com.privolor.keyboard.theme.supercolor.ads.*;

import org.junit.Test;
import org.robolectric.*;

import java.time.Duration;

import io.reactivex.subjects.Subject;
import nativeads.*;
import prefs.UserPrefs;

/** Ads: home native ad, startup ad, interstitial, ad revenue. */
public class AdsTest extends AppTest {
	/**
	 * The Robolectric application that revenue reports and preference writes go through.
	 */
	Context app = RuntimeEnvironment.getApplication();

	/**
	 * The container the home native ad is placed into.
	 */
	ViewGroup adArea() {
		return main.findViewById(R.id.main_native_ad_button);
	}

	String headline() {
		return ((TextView) adArea().findViewById(R.id.ad_headline)).getText().toString();
	}

	/**
	 * Uses commit() so the value is on disk before the next step reads it.
	 */
	void pref(String k, boolean v) {
		android.preference.PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(k, v).commit();
	}

	/**
	 * Moves the main looper's clock ahead, running the delayed tasks that fall due within that
	 * time.
	 */
	static void pass(long ms) {
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}


	/**
	 * Launches Main, optionally pauses it, and accepts each dialog until the splash shows. It then
	 * waits until Main starts another activity and returns that intent, asserting that the main
	 * screen has not been built yet.
	 */
	Intent splashAd(boolean pause) {
		launch(new Intent(app, Main.class));
		// Pausing before the splash finishes makes Main hold the ad until onResume, which
		// pausedStartup and pausedInterstitialCancelled test.
		if (pause) {
			controller.pause();
		}
		waitFor("splash", () -> dialog() != null || main.findViewById(R.id.loadingScreen) != null);
		while (dialog() != null) {
			click(dialog(), DialogInterface.BUTTON_POSITIVE);
			waitFor("next", () -> dialog() != null || main.findViewById(R.id.loadingScreen) != null);
		}
		if (pause) {
			// Resumes only once Main has logged its pause, so the resume comes after the ad was
			// held back.
			waitFor("loader", () -> log("Main").contains("Activity paused"));
			controller.resume();
			idle();
		}
		waitFor("ad", () -> shadowOf(main).peekNextStartedActivity() != null);
		assertFalse(mainScreenShown());
		return nextStarted();
	}

	/**
	 * Builds the ad activity from the intent and either clicks the last child of its root view,
	 * which plays it to the end, or presses back. The activity must finish either way, and the
	 * result code it set is returned.
	 */
	static int watch(Intent ad, boolean toEnd) {
		Activity a = Robolectric.buildActivity(InterstitialAdActivity.class, ad).setup().get();
		ViewGroup r = (ViewGroup) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
		if (toEnd) {
			r.getChildAt(r.getChildCount() - 1).performClick();
		} else {
			a.onBackPressed();
		}
		assertTrue(a.isFinishing());
		return shadowOf(a).getResultCode();
	}

	/**
	 * Simulates coming back from another activity: stop, deliver the result if there is a request,
	 * then restart and resume. A null request only cycles the lifecycle.
	 */
	void back(Intent forResult, int code) {
		controller.pause().stop();
		if (forResult != null) {
			shadowOf(main).receiveResult(forResult, code, null);
		}
		controller.restart().resume();
		idle();
	}

	// Shown, the home ad hands its paid event (the stand-in pays 0) to the revenue tracker.
	@Test
	public void homeAd() {
		// The headline "Test ad" and a visible area show the ad was placed. The two log checks
		// show that the paid value was rejected as invalid and that Singular still logged the
		// impression network.
		launchToMainScreen();
		assertEquals("Test ad", headline());
		assertEquals(View.VISIBLE, adArea().getVisibility());
		assertTrue(log("AdRevenueManager").contains("invalid ad value") && log("Singular").contains("network=GmaStandIn"));
	}

	// Reload only at the threshold; "more apps" not shown.
	@Test
	@SuppressWarnings("unchecked")
	public void homeAdRefresh() throws Exception {
		// With a 1000 ms delay, 1600 ms allows one refresh, so there are 2 loads in all.
		remoteValues().put("native_refresh_delay_ms", "1000");
		launchToMainScreen();
		NativeAdManager.HomeAd home = NativeAdManager.get(main).getHomeAd();
		pass(1600);
		assertEquals(2, home.getLoadCount());
		// Raising the threshold to 3 means another 1600 ms brings no load, and the count stays at
		// 2.
		remoteValues().put("native_refresh_threshold", "3");
		pass(1600);
		assertEquals(2, home.getLoadCount());
		((Subject<NativeAdResult>) field(NativeAdManager.HomeAd.class, "results").get(home)).onNext(
				new AdmobNativeResult(new NativeAd("More")) {
					public boolean isMoreApps() {
						return true;
					}
				});
		// Pushing a result that reports more apps must leave the shown ad unchanged.
		assertEquals("Test ad", headline());
	}

	// Ad area emptied only when premium and ads disabled.
	@Test
	public void adAreaPremium() {
		// native_ad_disabled alone keeps the ad. It is cleared only once premium_purchased is also
		// set and Main comes back.
		pref("native_ad_disabled", true);
		launchToMainScreen();
		assertEquals("Test ad", headline());
		pref("premium_purchased", true);
		back(null, 0);
		assertEquals(0, adArea().getChildCount());
		assertEquals(View.INVISIBLE, adArea().getVisibility());
		// Turning native_ad_disabled back off restores the ad on the next return to Main.
		pref("native_ad_disabled", false);
		back(null, 0);
		assertEquals("Test ad", headline());
	}

	@Test
	public void startupAd() {
		// Loading the startup ad ahead of the splash, and letting 500 ms pass, lets Main use the
		// native fullscreen ad instead of the interstitial.
		NativeFullscreenAd.startupAd.load(app);
		pass(500);
		Intent ad = splashAd(false);
		assertTrue(ad.getBooleanExtra(InterstitialAdActivity.EXTRA_NATIVE, false));
		assertTrue(log("Main").contains("AD LOADED"));
		assertEquals(RESULT_OK, watch(ad, true));
		back(null, 0);
		assertTrue(mainScreenShown());
	}

	@Test
	public void interstitial() throws Exception {
		// With the startup ad turned off, Main starts the interstitial for result with request
		// code 100.
		remoteValues().put("startup_ad_enabled", "false");
		Intent ad = splashAd(false);
		assertEquals(100, shadowOf(main).getNextStartedActivityForResult().requestCode);
		// Watching to the end returns the result to Main, which counts one shown ad.
		back(ad, watch(ad, true));
		assertEquals(1, UserPrefs.getAdsShownCount(main));
		assertTrue(mainScreenShown());
	}

	// Paused: onResume shows the ad, main screen built after.
	@Test
	public void pausedStartup() {
		Intent ad = splashAd(true);
		assertTrue(ad.getBooleanExtra(InterstitialAdActivity.EXTRA_NATIVE, false));
		back(null, watch(ad, true));
		assertTrue(mainScreenShown());
	}

	// Paused, no startup native ad: interstitial on resume; backed out, not counted.
	@Test
	public void pausedInterstitialCancelled() throws Exception {
		remoteValues().put("startup_ad_enabled", "false");
		Intent ad = splashAd(true);
		assertEquals(100, shadowOf(main).getNextStartedActivityForResult().requestCode);
		// Backing out returns the code set by back, and the shown-ad count stays at 0 while the
		// main screen still gets built.
		back(ad, watch(ad, false));
		assertEquals(0, UserPrefs.getAdsShownCount(main));
		assertTrue(mainScreenShown());
	}

	/**
	 * 500000 micros is 0.5 USD, the amount the log checks below expect.
	 */
	void report(long micros) {
		AdRevenueTracker.reportAdImpression(app, new AdValue(micros, "USD"), new ResponseInfo("Net"), "u");
	}

	@Test
	public void revenue() throws Exception {
		// Two reports, the first with multiplier 2 and the second also with type POWER. The split
		// on "real_multiplied" puts the first report's multiplied value in fb[1], 1.0, and the
		// second's in fb[2].
		remoteValues().put("roas_multiplier", "2");
		report(500000);
		remoteValues().put("roas_multiplier_type", "POWER");
		report(500000);
		assertTrue(log("Singular").contains("AdMob 0.5 USD unit=u network=Net"));
		String f = log("Firebase"), fb[] = f.split("real_multiplied");
		assertTrue(f.contains("user_rev_impression_real Bundle"));
		assertTrue(fb[1].contains("value=1.0") && fb[2].contains("value=0.414"));
		assertTrue(log("Facebook").contains("logPurchase 0.5 USD"));
		// A null AdValue must be rejected with the invalid ad value log rather than throw.
		AdRevenueTracker.reportAdImpression(app, null, new ResponseInfo("Net"), "u");
		assertTrue(log("AdRevenueManager").contains("invalid ad value"));
	}

	// Offline: no Singular, the rest reported; 0 is invalid.
	@Test
	public void revenueOfflineAndInvalid() {
		// No active network makes isOnline false, which is what suppresses the Singular report.
		shadowOf((android.net.ConnectivityManager) app.getSystemService("connectivity")).setActiveNetworkInfo(null);
		report(500000);
		assertEquals("", log("Singular"));
		assertTrue(log("Facebook").contains("logPurchase"));
		String before = log("Firebase");
		// A zero amount adds nothing to the Firebase log and is logged as invalid.
		report(0);
		assertEquals(before, log("Firebase"));
		assertTrue(log("AdRevenueManager").contains("invalid ad value"));
	}
}
