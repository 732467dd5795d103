package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.preference.PreferenceManager;
import android.util.Log;

// Stand-in for Google UMP consent information: consent is required until the consent form was dismissed once.
public final class ConsentInformation {
	static final String PREF_DISMISSED = "ump_consent_form_dismissed";
	private final Context context;

	public static final class ConsentStatus {
		public static final int UNKNOWN = 0;
		public static final int NOT_REQUIRED = 1;
		public static final int REQUIRED = 2;
		public static final int OBTAINED = 3;
	}

	public interface OnConsentInfoUpdateSuccessListener {
		void onConsentInfoUpdateSuccess();
	}

	public interface OnConsentInfoUpdateFailureListener {
		void onConsentInfoUpdateFailure(FormError error);
	}

	ConsentInformation(Context context) {
		this.context = context;
	}

	public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
			OnConsentInfoUpdateSuccessListener success, OnConsentInfoUpdateFailureListener failure) {
		Log.i("UMP", "requestConsentInfoUpdate underAge=" + params.tagForUnderAgeOfConsent + " status=" + getConsentStatus());
		// Always succeeds, later on the main looper, and the failure listener is never called.
		UserMessagingPlatform.post(success::onConsentInfoUpdateSuccess);
	}

	public int getConsentStatus() {
		// This never gives UNKNOWN or NOT_REQUIRED, unlike the SDK.
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(PREF_DISMISSED, false)
				? ConsentStatus.OBTAINED : ConsentStatus.REQUIRED;
	}
}
