/*
 * Builds a plain dialog whose two buttons post SETTINGS or HELP on the activity-scoped
 * MainViewModel, where the observer of getNextAction opens the screen. The dialog closes on either
 * button.
 */
package com.privolor.keyboard.theme.supercolor;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProviders;

import com.privolor.keyboard.theme.fishtankanimatedkeyboard.R;

// Drawer sheet: Settings and Help, posted as user actions on the activity's MainViewModel.
public class DrawerBSD extends DialogFragment {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Scoped to the activity, not the fragment, so it is the same instance the activity
		// observes.
		MainViewModel viewModel = ViewModelProviders.of(requireActivity()).get(MainViewModel.class);
		return new AlertDialog.Builder(requireContext())
				.setTitle(R.string.app_name)
				.setPositiveButton(R.string.screens_settings, (d, w) -> viewModel.openSettings())
				.setNeutralButton(R.string.screens_help, (d, w) -> viewModel.openHelp())
				.create();
	}
}
