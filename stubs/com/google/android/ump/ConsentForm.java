package com.google.android.ump;

import android.app.Activity;
import android.app.AlertDialog;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.annotation.Nullable;

// Stand-in for Google UMP's consent form: a plain dialog; dismissing it once stores consent as obtained.
public final class ConsentForm {
	public interface OnConsentFormDismissedListener {
		void onConsentFormDismissed(@Nullable FormError error);
	}

	ConsentForm() {
	}

	public void show(Activity activity, OnConsentFormDismissedListener listener) {
		Log.i("UMP", "show consent form");
		new AlertDialog.Builder(activity)
				.setMessage("We and our partners use data on this device for ads and analytics.")
				.setCancelable(false)
				.setPositiveButton(android.R.string.ok, (dialog, which) -> {
					// The dialog cannot be cancelled, so OK is the only way out, and the flag it
					// stores makes getConsentStatus give OBTAINED.
					PreferenceManager.getDefaultSharedPreferences(activity).edit()
							.putBoolean(ConsentInformation.PREF_DISMISSED, true).apply();
					Log.i("UMP", "consent form dismissed");
					dialog.dismiss();
					listener.onConsentFormDismissed(null);
				})
				.show();
	}
}
