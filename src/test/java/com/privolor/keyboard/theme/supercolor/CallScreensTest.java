/*
 * Drives the call-screen flow under Robolectric and checks the preferences, started services and
 * logged events it leaves. Launching the main screen sets up the caller video and starts
 * PhoneCallService. CallAnimationPromoDialog is built directly with an extra_source extra, and its
 * buttons are then clicked. The helpers open, tap and serviceStarted share the field d, so open
 * must run before tap. serviceStarted consumes the next queued service start, so two calls check
 * two different starts.
 */
package com.privolor.keyboard.theme.supercolor;

import static android.Manifest.permission.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;

import com.privolor.keyboard.theme.fishtankanimatedkeyboard.R;
import com.privolor.keyboard.theme.supercolor.callscreen.*;
import com.privolor.livewallpaper.util.EventsConstants.OpenLocation;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.*;
import org.robolectric.shadow.api.Shadow;

/** Call-service set-up on the main screen and the caller-animation promo screen. */
public class CallScreensTest extends AppTest {
	/**
	 * These are the application's default preferences, so a value the screens or service write
	 * under a key asserted here is visible to the checks.
	 */
	final Application app = RuntimeEnvironment.getApplication();
	final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
	/**
	 * Holds the promo screen built by the latest open call; each open replaces it, and tap and the
	 * assertions act on it.
	 */
	CallAnimationPromoDialog d;

	void open(OpenLocation from) {
		Intent i = new Intent(app, CallAnimationPromoDialog.class);
		// A null source leaves the extra out, which permissionBranches uses to cover a launch with
		// no source.
		if (from != null) i.putExtra("extra_source", from);
		d = Robolectric.buildActivity(CallAnimationPromoDialog.class, i).setup().get();
		idle();
		// Clearing the log drops the events sent while the screen was created, so log checks see
		// only what later taps send.
		ShadowLog.clear();
	}

	void tap(int id) {
		d.findViewById(id).performClick();
		idle();
	}

	boolean serviceStarted() {
		// getNextStartedService removes the intent it returns from the queue, and null means
		// nothing more was started.
		Intent i = shadowOf(app).getNextStartedService();
		return i != null && PhoneCallService.class.getName().equals(i.getComponent().getClassName());
	}

	// First set-up, no other app, overlay access: video from config + CDN, caller activated, service enabled and started;
	// the service shows that video over other apps while a call rings.
	@Test
	public void mainScreenSetUp() {
		launchToMainScreen();
		String video = "http://localhost:8089/cdn/videos/fishtank_call.mp4";
		assertEquals(video, prefs.getString("call_screen_video_path", null));
		assertTrue(CallScreenSettings.isCallerActivated(app) && CallScreenSettings.isServiceEnabled(app));
		assertTrue(serviceStarted());
		// The permission is granted before the service is created, because the call-state changes
		// below are sent to that service.
		shadowOf(app).grantPermissions(READ_PHONE_STATE);
		// startCommand(0, 1) passes no flags and start id 1.
		PhoneCallService service = Robolectric.buildService(PhoneCallService.class).create().startCommand(0, 1).get();
		ShadowTelephonyManager phone = shadowOf(service.getSystemService(TelephonyManager.class));
		ShadowWindowManagerImpl windows = Shadow.extract(service.getSystemService(WindowManager.class));
		phone.setCallState(TelephonyManager.CALL_STATE_RINGING);
		// The window added last is taken as the one shown for the ringing call, and its video view
		// must carry the stored path.
		View shown = windows.getViews().get(windows.getViews().size() - 1);
		assertEquals(video, ((ShadowVideoView) Shadow.extract(shown)).getVideoPath());
		phone.setCallState(TelephonyManager.CALL_STATE_IDLE);
		// Going back to idle must remove that same view from the window manager.
		assertFalse(windows.getViews().contains(shown));
	}

	// The call-screen area opens the carousel, which plays the prepared video; its button opens the promo screen.
	@Test
	public void carouselOpensPromo() {
		launchToMainScreen();
		main.findViewById(R.id.animatedCallScreen).performClick();
		CallscreensCarouselActivity c = Robolectric.buildActivity(CallscreensCarouselActivity.class, nextStarted()).setup().get();
		// The player fragment gets its video path as an argument, which must equal the path
		// CallScreenSettings reports.
		assertEquals(CallScreenSettings.getVideoPath(app), c.getSupportFragmentManager().findFragmentByTag("ExoPlayerFragment").requireArguments().getString("video_path"));
		c.findViewById(R.id.callscreens_activate).performClick();
		Intent promo = nextStarted();
		assertEquals(CallAnimationPromoDialog.class.getName(), promo.getComponent().getClassName());
		// The promo is told it was opened from the main screen, so its events can carry that
		// location.
		assertEquals(OpenLocation.MAIN_SCREEN, promo.getSerializableExtra("extra_source"));
	}

	// Another app of the prefix installed: nothing activated, no service.
	@Test
	public void otherAppSkipsActivation() {
		install("com.privolor.keyboard.theme.other");
		launchToMainScreen();
		assertFalse(CallScreenSettings.isCallerActivated(app) || CallScreenSettings.isServiceEnabled(app));
		assertFalse(serviceStarted());
	}

	// Overlay access and call permissions: animations enabled, activation saved, promo activated, screen closes.
	@Test
	public void activate() {
		// All three call permissions are granted and overlay access is left as it is, so the
		// activate tap asks for nothing.
		shadowOf(app).grantPermissions(READ_PHONE_STATE, READ_CALL_LOG, READ_CONTACTS);
		open(OpenLocation.MAIN_SCREEN);
		tap(R.id.dialog_caller_promo_activate_animations);
		assertTrue(CallScreenSettings.isCallerAnimationsEnabled(app) && prefs.getBoolean("call_screen_promo_activated", false));
		assertTrue(prefs.getLong("call_screen_activation_time", 0) > 0);
		assertTrue(d.isFinishing());
		// The log text is the assertion message, so a failure shows what was actually sent.
		assertTrue(log("Firebase"), log("Firebase").contains("caller_activated") && log("Firebase").contains("location=main_screen"));
	}

	// Close and back send the event; the service starts unless it runs or animations are enabled; NONE adds no location.
	@Test
	public void closeAndBack() {
		open(OpenLocation.NONE);
		tap(R.id.dialog_caller_promo_close);
		// With source NONE, no service running and animations off, closing starts the service.
		assertTrue(d.isFinishing() && serviceStarted());
		assertTrue(log("Firebase").contains("activation_dialog_click_close") && !log("Firebase").contains("location"));
		// This controller keeps a service created, so the back press from SETTINGS must not start
		// another one.
		ServiceController<PhoneCallService> s = Robolectric.buildService(PhoneCallService.class).create().startCommand(0, 1);
		open(OpenLocation.SETTINGS);
		d.onBackPressed();
		assertTrue(d.isFinishing() && log("Firebase").contains("activation_dialog_click_close, location=settings"));
		assertFalse(serviceStarted());
		// With the service destroyed, the last case depends only on the animations setting.
		s.destroy();
		CallScreenSettings.setCallerAnimationsEnabled(app, true);
		open(OpenLocation.NOTIFICATION);
		d.onBackPressed();
		assertFalse(serviceStarted());
	}

	// No overlay access: settings (9797), then the watch sees the grant and asks the call permissions (1337); back from
	// settings or with them denied, nothing is enabled; same when only permissions miss.
	@Test
	public void permissionBranches() {
		// Without overlay access the activate tap asks for the settings screen (request 9797)
		// before any call permission.
		ShadowSettings.setCanDrawOverlays(false);
		open(null);
		tap(R.id.dialog_caller_promo_activate_animations);
		IntentForResult asked = shadowOf(d).getNextStartedActivityForResult();
		assertEquals(9797, asked.requestCode);
		assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, asked.intent.getAction());
		ShadowSettings.setCanDrawOverlays(true);
		// Granting access returns no result; the screen starts itself again once the grant is
		// seen, so the loop waits for a start of the promo class.
		waitFor("restart", () -> {
			Intent i = nextStarted();
			return i != null && i.getComponent() != null && i.getComponent().getClassName().endsWith("CallAnimationPromoDialog");
		});
		assertEquals(1337, shadowOf(d).getLastRequestedPermission().requestCode);
		// Backing out of settings with a cancelled result leaves the screen open and the
		// animations off.
		shadowOf(d).receiveResult(asked.intent, android.app.Activity.RESULT_CANCELED, null);
		assertFalse(d.isFinishing() || CallScreenSettings.isCallerAnimationsEnabled(app));
		// A fresh screen, with overlay access now granted, goes straight to the permission
		// request.
		open(null);
		tap(R.id.dialog_caller_promo_activate_animations);
		assertEquals(1337, shadowOf(d).getLastRequestedPermission().requestCode);
		// Denying the phone permission also leaves the screen open and nothing enabled.
		d.onRequestPermissionsResult(1337, new String[] {READ_PHONE_STATE}, new int[] {PackageManager.PERMISSION_DENIED});
		assertFalse(d.isFinishing() || CallScreenSettings.isCallerAnimationsEnabled(app));
	}
}
