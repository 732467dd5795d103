/*
 * Robolectric tests of Main's back handling. back() presses back and reports which reminder sheet
 * appeared, and left() checks that Main is finishing with its controls turned off. The tests set
 * the *_clicked preferences to move through the sheets in order, and check the exit dialog with
 * reminders off, the leave button, and the branches for the splash, an installed keyboard app and
 * a missing paired wallpaper.
 */
package com.privolor.keyboard.theme.supercolor;

import static android.content.DialogInterface.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;

import androidx.fragment.app.DialogFragment;

import com.privolor.keyboard.theme.fishtankanimatedkeyboard.R;
import com.privolor.keyboard.theme.supercolor.customization.ForgotApplyKeyboardBSD;
import com.privolor.keyboard.theme.supercolor.wallpaper.ForgotApplyWallpaperBSD;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import common.AppInfo;
import prefs.UserPrefs;
import util.AppLinks;

/** Back press, the exit dialog, the reminder sheets and leaving through the bus. */
public class BackTest extends AppTest {

	// Back, then the screen the shown reminder sheet's button goes to (null: no sheet).
	Object back() {
		// Returns the "next" argument of whichever sheet is added, checking the wallpaper sheet
		// first. It returns null when neither is showing.
		main.onBackPressed();
		idle();
		for (String tag : new String[] {"ForgotApplyWallpaperBSD", "ForgotApplyKeyboardBSD"}) {
			DialogFragment f = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag(tag);
			if (f != null && f.isAdded()) return f.requireArguments().getSerializable("next");
		}
		return null;
	}

	boolean left() {
		// Both must hold: finishing alone does not show that Main turned off set_wallpaper as it
		// left.
		return main.isFinishing() && !main.findViewById(R.id.set_wallpaper).isEnabled();
	}

	/**
	 * Marks a step as done, the way the matching UserPrefs setter would.
	 */
	void set(String key) {
		PreferenceManager.getDefaultSharedPreferences(main).edit().putBoolean(key, true).apply();
	}

	// Reminders off: the exit dialog's OK opens the keyboard download, Exit leaves; with the keyboard app back leaves.
	@Test
	public void remindersOff() throws Exception {
		launchToMainScreen();
		remoteValues().put("exit_reminders_enabled", "false");
		// A VIEW handler for https lets Main's store links resolve, so the OK button can start
		// them.
		app("s", Intent.ACTION_VIEW, "https");
		back();
		click(dialog(), BUTTON_POSITIVE);
		// The download link carries a referrer parameter with the app id as utm_source, and
		// opening it leaves Main running.
		assertTrue(nextStarted().getDataString().startsWith(AppLinks.KEYBOARD_DOWNLOAD_URL + "&referrer=utm_source%3D" + AppInfo.getAppId()));
		assertFalse(main.isFinishing());
		back();
		assertEquals(main.getString(R.string.exit_message), shadowOf(dialog()).getMessage().toString());
		click(dialog(), BUTTON_NEGATIVE);
		assertTrue(left());
		// Pausing and resuming turns set_wallpaper back on, which undoes what left() checked for.
		controller.pause().resume();
		assertTrue(main.findViewById(R.id.set_wallpaper).isEnabled());
	}

	// Reminders on: each sheet follows the user's progress and its button moves them on, until back leaves.
	@Test
	public void remindersOn() {
		launchToMainScreen();
		app("s", Intent.ACTION_VIEW, "https");
		// Each click on a sheet's button starts the next step, and the following back shows the
		// next sheet in order: wallpaper detail, wallpaper apply, keyboard detail, keyboard
		// download.
		assertEquals(ForgotApplyWallpaperBSD.NextScreen.WALLPAPER_DETAIL, back());
		click(dialog(), BUTTON_POSITIVE);
		assertTrue(nextStarted().getComponent().getClassName().endsWith("WallpaperActivity"));
		assertEquals(ForgotApplyWallpaperBSD.NextScreen.WALLPAPER_APPLY, back());
		click(dialog(), BUTTON_POSITIVE);
		// The apply step passes the paired wallpaper name from the stored config as
		// "extra_apply_wallpaper".
		assertEquals(UserPrefs.getPairedWallpaperName(main), nextStarted().getStringExtra("extra_apply_wallpaper"));
		assertEquals(ForgotApplyKeyboardBSD.NextScreen.KEYBOARD_DETAIL, back());
		click(dialog(), BUTTON_POSITIVE);
		assertTrue(nextStarted().getComponent().getClassName().endsWith("CustomizationActivity"));
		assertEquals(ForgotApplyKeyboardBSD.NextScreen.KEYBOARD_DOWNLOAD, back());
		click(dialog(), BUTTON_POSITIVE);
		assertTrue(nextStarted().getDataString().startsWith(AppLinks.KEYBOARD_DOWNLOAD_URL));
		// Once every sheet has been gone through, back shows nothing and Main leaves.
		assertNull(back());
		assertTrue(left());
	}

	// A sheet's leave button posts the exit event on the bus, and Main leaves.
	@Test
	public void sheetLeaves() {
		launchToMainScreen();
		// The negative button of the first sheet is the leave button.
		back();
		click(dialog(), BUTTON_NEGATIVE);
		assertTrue(left());
	}

	// During the splash back does nothing; main feature lw: sheet 5 even after get keyboard; the keyboard app or no paired wallpaper leave.
	@Test
	public void branches() {
		// Launched without going through to the main screen, so back is pressed while the splash
		// is still showing.
		launch(new Intent(RuntimeEnvironment.getApplication(), Main.class));
		assertNull(back());
		assertFalse(main.isFinishing());
		// Destroys the splash-time Main before a second launch builds a new one.
		controller.pause().stop().destroy();
		launchToMainScreen();
		UserPrefs.setMainFeature(main, "lw");
		// With all four steps done and the main feature "lw", back still shows the keyboard
		// download sheet.
		for (String key : new String[] {"set_wallpaper_clicked", "apply_wallpaper_clicked", "set_keyboard_clicked", "get_keyboard_clicked"}) set(key);
		assertEquals(ForgotApplyKeyboardBSD.NextScreen.KEYBOARD_DOWNLOAD, back());
		dialog().dismiss();
		// Once the keyboard package is installed, back leaves without a sheet.
		install(AppLinks.WAVE_KEYBOARD_PACKAGE);
		assertNull(back());
		assertTrue(left());
		// Clears the finishing flag so the second left() check tests the new case.
		shadowOf(main).resetIsFinishing();
		// A config with no paired wallpaper and set_wallpaper_clicked turned back off makes back
		// leave directly.
		PreferenceManager.getDefaultSharedPreferences(main).edit().putString("config_response", "{}").putBoolean("set_wallpaper_clicked", false).apply();
		assertNull(back());
		assertTrue(left());
	}
}
