/*
 * Base for the app's Robolectric tests. Before each test it registers the content providers,
 * resets process-wide statics left by the previous test, copies stubs/data into a temp directory
 * and starts BackendServer on port 8089 from it. Subclasses call launch or launchToMainScreen,
 * which fill controller and main. The helpers then poll the main looper with waitFor, click dialog
 * buttons, read started intents, and read logs by tag. stopHost shuts the server down after each
 * test.
 */
package com.privolor.keyboard.theme.supercolor;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import com.google.firebase.provider.FirebaseInitProvider;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.privolor.keyboard.theme.fishtankanimatedkeyboard.R;
import com.privolor.keyboard.theme.supercolor.ads.NativeFullscreenAd;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSettings;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import api.ApiContextProvider;
import backend.BackendServer;
import nativeads.NativeAdManager;

/** Starts the app as its host does: providers, the replacement backend, then Main through its startup. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	/**
	 * Both provider authorities are built from this package name.
	 */
	static final String PKG = "com.privolor.keyboard.theme.fishtankanimatedkeyboard";
	protected File data;
	/**
	 * Stays null if startHost fails before starting it, which stopHost checks for.
	 */
	protected BackendServer server;
	protected ActivityController<Main> controller;
	protected Main main;
	/**
	 * The intent startup went to before toMainScreen came back, or null if the main screen was
	 * built directly.
	 */
	protected Intent away;

	@Before
	public void startHost() throws Exception {
		// Firebase must be initialised before Main or the remote config are used, so its provider
		// is set up first.
		Robolectric.setupContentProvider(FirebaseInitProvider.class, PKG + ".firebaseinitprovider");
		Robolectric.setupContentProvider(ApiContextProvider.class, PKG + ".api");
		// Process-wide state of the previous test's "process".
		NativeFullscreenAd.startupAd = new NativeFullscreenAd();
		InterstitialAdActivity.loaded = null;
		field(NativeAdManager.class, "instance").set(null, null);
		remoteValues().clear();
		// Each test works on a fresh copy of the files, so writes by the server do not carry into
		// the next test.
		data = Files.createTempDirectory("backend").toFile();
		for (File f : new File("stubs/data").listFiles()) {
			Files.copy(f.toPath(), new File(data, f.getName()).toPath());
		}
		// Fixed port 8089: a server still running from another test would collide with it, which
		// is why stopHost stops it after each test.
		server = BackendServer.start(8089, data);
		ShadowSettings.setCanDrawOverlays(true);
		// Lottie loads a composition on its own thread; cached, the splash gets it at once, as on a device.
		com.airbnb.lottie.LottieCompositionFactory.fromRawResSync(RuntimeEnvironment.getApplication(), R.raw.splash_anim);
		com.airbnb.lottie.LottieCompositionFactory.fromRawResSync(RuntimeEnvironment.getApplication(), R.raw.splash_progress);
	}

	@After
	public void stopHost() {
		if (server != null) {
			server.stop();
		}
	}

	/**
	 * Gives the tests read and write access to private fields, including static ones when set is
	 * given a null target.
	 */
	static Field field(Class<?> c, String name) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	/** The values a remote-config fetch would have activated. */
	@SuppressWarnings("unchecked")
	static Map<String, String> remoteValues() throws Exception {
		// Changing this map changes the values read after it, with no fetch needed. clear() in
		// startHost empties it for every test.
		return (Map<String, String>) field(FirebaseRemoteConfig.class, "activated").get(FirebaseRemoteConfig.getInstance());
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Polls for up to 15 seconds of wall-clock time. Each round runs the main looper and then
	 * sleeps 5 ms so that background threads, such as the backend or Lottie, can make progress.
	 */
	static void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			idle();
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	static AlertDialog dialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		// Only an AlertDialog that is still showing counts, so a dismissed one lets the loops in
		// toMainScreen and splashAd end.
		return d instanceof AlertDialog && d.isShowing() ? (AlertDialog) d : null;
	}

	/**
	 * Runs the looper after the click so the button handler's posted work is done before the
	 * caller continues.
	 */
	static void click(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		idle();
	}

	/**
	 * Reads and removes the intent from the application's queue, so each started activity is
	 * returned only once.
	 */
	protected Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	protected Main launch(Intent intent) {
		// setup() takes Main through create, start and resume.
		controller = Robolectric.buildActivity(Main.class, intent).setup();
		main = controller.get();
		idle();
		return main;
	}

	protected Main launchToMainScreen() {
		return launchToMainScreen(new Intent(RuntimeEnvironment.getApplication(), Main.class));
	}

	protected Main launchToMainScreen(Intent intent) {
		launch(intent);
		return toMainScreen();
	}

	/** Answer terms and consent when asked, wait for the splash and come back from where startup went (away). */
	protected Main toMainScreen() {
		away = null;
		waitFor("splash or dialog", () -> dialog() != null || main.findViewById(R.id.loadingScreen) != null);
		while (dialog() != null) {
			click(dialog(), DialogInterface.BUTTON_POSITIVE);
			waitFor("next step", () -> dialog() != null || main.findViewById(R.id.loadingScreen) != null);
		}
		waitFor("main screen or ad", () -> mainScreenShown() || shadowOf(main).peekNextStartedActivityForResult() != null
				|| shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		if (!mainScreenShown()) {
			// The startup ad left Main; the user closes it and comes back.
			Intent forResult = shadowOf(main).peekNextStartedActivityForResult() == null ? null
					: shadowOf(main).getNextStartedActivityForResult().intent;
			away = nextStarted();
			controller.pause().stop();
			if (forResult != null) {
				shadowOf(main).receiveResult(forResult, android.app.Activity.RESULT_OK, null);
			}
			controller.restart().resume();
			idle();
		}
		return main;
	}

	/**
	 * Makes the package manager report the package as installed, which BackTest uses to test the
	 * branches for an installed keyboard app.
	 */
	static void install(String pkg) {
		PackageInfo p = new PackageInfo();
		p.packageName = pkg;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(p);
	}

	// What was logged under the tag, a line each.
	static String log(String tag) {
		// Reads the logs Robolectric gathered during the test. A tag with no entries gives "".
		return ShadowLog.getLogsForTag(tag).stream().map(l -> l.msg).collect(Collectors.joining("\n"));
	}

	// Another app's activity: a launcher one (the app is installed) or a store one that views a scheme.
	protected void app(String pkg, String action, String scheme) {
		ComponentName c = new ComponentName(pkg, pkg + ".A");
		shadowOf(main.getPackageManager()).addActivityIfNotPresent(c);
		IntentFilter f = new IntentFilter(action);
		f.addCategory(scheme == null ? Intent.CATEGORY_LAUNCHER : Intent.CATEGORY_DEFAULT);
		if (scheme != null) f.addDataScheme(scheme);
		shadowOf(main.getPackageManager()).addIntentFilterForActivity(c, f);
	}

	/** initMainScreen has run: the loading views are gone and set keyboard is hidden. */
	protected boolean mainScreenShown() {
		return main.findViewById(R.id.main_loading_overlay).getVisibility() == View.GONE
				&& main.findViewById(R.id.set_keyboard).getVisibility() == View.GONE;
	}

	/** The view-model factory keeps the first test's Application (so its ads start there); each test gets a fresh one. */
	@Before
	public void freshViewModelFactory() throws Exception {
		field(androidx.lifecycle.ViewModelProvider.AndroidViewModelFactory.class, "sInstance").set(null, null);
	}
}
