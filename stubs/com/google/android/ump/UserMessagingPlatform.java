package com.google.android.ump;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

// Stand-in for Google UMP's entry point: a local consent form, callbacks posted to the main looper; logs under "UMP".
public final class UserMessagingPlatform {
	public interface OnConsentFormLoadSuccessListener {
		void onConsentFormLoadSuccess(ConsentForm form);
	}

	public interface OnConsentFormLoadFailureListener {
		void onConsentFormLoadFailure(FormError error);
	}

	public static ConsentInformation getConsentInformation(Context context) {
		return new ConsentInformation(context.getApplicationContext());
	}

	public static void loadConsentForm(Context context, OnConsentFormLoadSuccessListener success, OnConsentFormLoadFailureListener failure) {
		Log.i("UMP", "loadConsentForm");
		// Never fails, so the failure listener is never called.
		post(() -> success.onConsentFormLoadSuccess(new ConsentForm()));
	}

	static void post(Runnable callback) {
		new Handler(Looper.getMainLooper()).post(callback);
	}
}
