/*
 * Runs Main's start chain under different conditions: stored consent, a California geolocation
 * answer, a stopped or silent backend, no network, and no overlay access. Each test sets its
 * condition before launching, then drives the dialogs or the controller's lifecycle. It then
 * checks whether the main screen, the splash and requests for results appear. Counts of shown
 * dialogs tell how many consent steps ran.
 */
package com.privolor.keyboard.theme.supercolor;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.widget.TextView;

import com.privolor.keyboard.theme.fishtankanimatedkeyboard.R;
import com.privolor.keyboard.theme.supercolor.callscreen.CallScreenSettings;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import java.io.File;
import java.nio.file.Files;

import util.ConsentPrefs;
import util.SplashTexts;

/** Branches of the start chain: second launch, California, offline, overlay access. */
public class StartBranchesTest extends AppTest {
	final Application app = RuntimeEnvironment.getApplication();

	void launchHome() {
		launch(new Intent(app, Main.class));
	}

	boolean splash() {
		// The splash counts as shown while the loadingScreen view is present.
		return main.findViewById(R.id.loadingScreen) != null;
	}

	// Terms accepted and consent completed: no dialog, no geolocation; the splash shows one of the hints.
	@Test
	public void secondLaunchSkipsChain() {
		ConsentPrefs.setTermsAccepted(app, true);
		ConsentPrefs.setConsentCompleted(app, true);
		launchToMainScreen();
		assertTrue(mainScreenShown());
		assertTrue(ShadowDialog.getShownDialogs().isEmpty());
		String hint = ((TextView) main.findViewById(R.id.main_splash_progress_funny)).getText().toString();
		boolean known = false;
		// The hint must equal one of the SplashTexts messages; |= stays true once any message
		// matches.
		for (int id : SplashTexts.MESSAGES) known |= main.getString(id).equals(hint);
		assertTrue(hint, known);
	}

	// California: CCPA required, the terms dialog (made with false, restored after rotation) completes consent without a form; then the main screen.
	@Test
	public void californiaTermsThenSplash() throws Exception {
		// Both loopback addresses map to California, so the lookup answers California whichever
		// form the request comes from.
		Files.write(new File(data, "geo.txt").toPath(), "127.0.0.1 California\n0:0:0:0:0:0:0:1 California\n".getBytes());
		launchHome();
		waitFor("terms", () -> dialog() != null);
		assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("ccpa_required", false));
		// Recreating the activity checks that the terms dialog is restored after rotation.
		main = controller.recreate().get();
		toMainScreen();
		assertTrue(mainScreenShown());
		assertEquals(2, ShadowDialog.getShownDialogs().stream().distinct().count());
		assertTrue(ConsentPrefs.isConsentCompleted(app));
	}

	// Left during the geolocation check (a backend that never answers, so it times out): the terms dialog waits for the
	// return, then the main screen.
	@Test
	public void leftDuringGeolocation() throws Exception {
		// Stopping the server and holding its port with a socket that never replies makes the
		// geolocation request time out; the socket closes once the terms dialog is added.
		server.stop();
		try (java.net.ServerSocket silent = new java.net.ServerSocket(8089)) {
			// The activity is paused and stopped right after setup, as if it were left during the
			// check.
			controller = Robolectric.buildActivity(Main.class, new Intent(app, Main.class)).setup().pause().stop();
			main = controller.get();
			waitFor("terms added", () -> main.getSupportFragmentManager().findFragmentByTag("ToSDialog") != null);
		}
		// On return, the waiting terms dialog goes on, and the chain reaches the main screen.
		controller.restart().resume();
		toMainScreen();
		assertTrue(mainScreenShown());
	}

	// Offline with geolocation failing: terms and consent, then startApp builds the main screen without the loader or an ad.
	@Test
	public void offlineBuildsMainAtOnce() {
		server.stop();
		shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		launchHome();
		waitFor("terms", () -> dialog() != null);
		while (dialog() != null) click(dialog(), BUTTON_POSITIVE);
		idle();
		// Offline, the main screen is built at once while the splash view is still present.
		assertTrue(splash() && mainScreenShown());
		// Only the terms and consent dialogs were shown.
		assertEquals(2, ShadowDialog.getShownDialogs().size());
		// No ad or other screen was started.
		assertNull(nextStarted());
	}

	// Without overlay access: consent form after terms (made with true), settings once (9797), restart on grant.
	@Test
	public void overlayAskedOnceThenRestart() {
		ShadowSettings.setCanDrawOverlays(false);
		launchToMainScreen();
		// The terms dialog and the consent form were shown, and the chain is now waiting for the
		// settings result.
		assertEquals(2, ShadowDialog.getShownDialogs().size());
		assertFalse(mainScreenShown());
		IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(9797, asked.requestCode);
		assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, asked.intent.getAction());
		// Coming back from settings without a grant builds the main screen, and no second request
		// is made.
		controller.pause().resume();
		idle();
		assertTrue(mainScreenShown());
		assertNull(shadowOf(main).getNextStartedActivityForResult());
		// A later grant makes Main start itself again.
		ShadowSettings.setCanDrawOverlays(true);
		waitFor("restart", () -> {
			Intent i = nextStarted();
			return i != null && i.getComponent() != null && Main.class.getName().equals(i.getComponent().getClassName());
		});
	}

	// skip_overlay_request: nothing asked; the service is enabled but the caller stays off.
	@Test
	public void skipOverlayRequest() throws Exception {
		// skip_overlay_request is set before launch, so no settings request is made even without
		// overlay access.
		remoteValues().put("skip_overlay_request", "true");
		ShadowSettings.setCanDrawOverlays(false);
		launchToMainScreen();
		assertTrue(mainScreenShown());
		assertFalse(CallScreenSettings.isCallerActivated(app));
		assertTrue(CallScreenSettings.isServiceEnabled(app));
	}
}
