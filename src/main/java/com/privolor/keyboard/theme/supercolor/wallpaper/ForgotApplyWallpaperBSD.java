/*
 * Builds an alert dialog from its arguments: the wallpaper name, which of two screens comes next,
 * and whether to offer an exit. The positive button either opens the wallpaper detail through the
 * activity's shared MainViewModel, or records the apply click in UserPrefs and starts
 * WallpaperActivity in apply mode. The optional negative button posts an exit event on the app's
 * bus.
 */
package com.privolor.keyboard.theme.supercolor.wallpaper;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;

import com.privolor.keyboard.theme.fishtankanimatedkeyboard.R;
import com.privolor.keyboard.theme.supercolor.Main;
import com.privolor.keyboard.theme.supercolor.MainViewModel;

import events.BusRegistry;
import prefs.UserPrefs;

// Reminder sheet for the paired wallpaper: opens the wallpaper screen; from back press it also offers to leave.
public class ForgotApplyWallpaperBSD extends DialogFragment {

	public enum NextScreen { WALLPAPER_APPLY, WALLPAPER_DETAIL }

	/**
	 * The values go into the arguments Bundle so the dialog can be rebuilt from them after the
	 * fragment is recreated.
	 */
	public static ForgotApplyWallpaperBSD newInstance(String pairedWallpaperName, NextScreen next, boolean toMainScreen, String from) {
		ForgotApplyWallpaperBSD sheet = new ForgotApplyWallpaperBSD();
		Bundle args = new Bundle();
		args.putString("wallpaper", pairedWallpaperName);
		args.putSerializable("next", next);
		args.putBoolean("to_main_screen", toMainScreen);
		sheet.setArguments(args);
		return sheet;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Bundle args = requireArguments();
		String name = args.getString("wallpaper");
		// Any value other than WALLPAPER_APPLY, including a missing one, takes the set-wallpaper
		// path.
		boolean apply = args.getSerializable("next") == NextScreen.WALLPAPER_APPLY;
		AlertDialog.Builder builder = new AlertDialog.Builder(requireContext())
				.setMessage(getString(apply ? R.string.screens_wp_apply : R.string.screens_wp_set, name))
				.setPositiveButton(apply ? R.string.screens_wp_apply_btn : R.string.screens_wp_set_btn, (d, w) -> {
					if (!apply) {
						// The wallpaper screen as Main opens it, which also records the set-wallpaper click.
						new ViewModelProvider(requireActivity()).get(MainViewModel.class).openWallpaperDetail(false);
						return;
					}
					// The apply path saves the click first, then opens WallpaperActivity with the
					// name as extra_apply_wallpaper, so that screen shows just this wallpaper.
					UserPrefs.setApplyWallpaperClicked(requireContext(), true);
					startActivity(new Intent(requireContext(), WallpaperActivity.class).putExtra("extra_show_interstitial", false)
							.putExtra("extra_apply_wallpaper", name));
				});
		// Without this flag the dialog has only the positive button.
		if (args.getBoolean("to_main_screen")) {
			builder.setNegativeButton(R.string.screens_exit, (d, w) -> BusRegistry.post(new Main.ExitAppEvent()));
		}
		return builder.create();
	}
}
