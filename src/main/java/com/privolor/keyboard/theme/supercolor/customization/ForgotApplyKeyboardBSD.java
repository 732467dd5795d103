/*
 * The arguments carry the next screen, whether to offer leaving, and optionally a theme name. The
 * positive button either posts the keyboard detail on the activity's MainViewModel without an ad,
 * or marks the keyboard as obtained and opens the download through Main. The negative button,
 * shown only with returnToMain, posts Main.ExitAppEvent on the bus.
 */
package com.privolor.keyboard.theme.supercolor.customization;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;

import com.privolor.keyboard.theme.fishtankanimatedkeyboard.R;
import com.privolor.keyboard.theme.supercolor.Main;
import com.privolor.keyboard.theme.supercolor.MainViewModel;

import events.BusRegistry;
import prefs.UserPrefs;

// Reminder sheet for the keyboard: goes to its NextScreen; from back press (returnToMain) it also offers to leave.
public class ForgotApplyKeyboardBSD extends DialogFragment {

	public enum NextScreen { KEYBOARD_DOWNLOAD, KEYBOARD_DETAIL }

	public static ForgotApplyKeyboardBSD newInstance(NextScreen next, String from, boolean returnToMain) {
		ForgotApplyKeyboardBSD sheet = new ForgotApplyKeyboardBSD();
		Bundle args = new Bundle();
		// Kept in the arguments, not in fields, so the choices survive the fragment being
		// recreated.
		args.putSerializable("next", next);
		args.putBoolean("return_to_main", returnToMain);
		sheet.setArguments(args);
		return sheet;
	}

	// showTheme: the text names the theme the keyboard app is needed for.
	public static ForgotApplyKeyboardBSD newInstanceForTheme(NextScreen next, String from, boolean returnToMain, boolean showTheme, String shortName) {
		ForgotApplyKeyboardBSD sheet = newInstance(next, from, returnToMain);
		// requireArguments works here because newInstance has already set the bundle. With
		// showTheme false, the message falls back to the set or get wording.
		if (showTheme) sheet.requireArguments().putString("theme", shortName);
		return sheet;
	}

	public static ForgotApplyKeyboardBSD newInstanceForThemeApp(NextScreen next, String from, boolean returnToMain, boolean showTheme, String themeName, String shortName) {
		// themeName is what the message shows.
		return newInstanceForTheme(next, from, returnToMain, showTheme, themeName);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Bundle args = requireArguments();
		// Anything but KEYBOARD_DETAIL, including a missing value, is treated as the download
		// path.
		boolean detail = args.getSerializable("next") == NextScreen.KEYBOARD_DETAIL;
		String theme = args.getString("theme");
		AlertDialog.Builder builder = new AlertDialog.Builder(requireContext())
				.setMessage(theme != null ? getString(R.string.screens_kb_theme, theme)
						: getString(detail ? R.string.screens_kb_set : R.string.screens_kb_get))
				.setPositiveButton(detail ? R.string.screens_kb_set_btn : R.string.screens_kb_get_btn, (d, w) -> {
					Context ctx = requireContext();
					if (detail) {
						// false opens the plain detail screen, never an ad variant;
						// openKeyboardDetail also records the set-keyboard step.
						new ViewModelProvider(requireActivity()).get(MainViewModel.class).openKeyboardDetail(false);
					} else {
						// Marking the get step stops DailyReceiver's keyboard-download reminder.
						UserPrefs.setGetKeyboardClicked(ctx, true);
						Main.openKeyboardDownload(ctx);
					}
				});
		if (args.getBoolean("return_to_main")) {
			builder.setNegativeButton(R.string.screens_exit, (d, w) -> BusRegistry.post(new Main.ExitAppEvent()));
		}
		return builder.create();
	}
}
