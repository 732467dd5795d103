package com.google.android.gms.ads;

// Stand-in for the Google Mobile Ads full-screen callback: told when the user closes the ad.
public abstract class FullScreenContentCallback {

	/**
	 * Only the dismissal callback exists; the SDK also has show, failure, impression and click
	 * callbacks.
	 */
	public void onAdDismissedFullScreenContent() {}
}
