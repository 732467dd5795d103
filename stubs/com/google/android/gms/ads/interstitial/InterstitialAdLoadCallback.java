package com.google.android.gms.ads.interstitial;

// Stand-in for the Google Mobile Ads interstitial load callback.
public abstract class InterstitialAdLoadCallback {

	/**
	 * Unlike the SDK, there is no onAdFailedToLoad.
	 */
	public abstract void onAdLoaded(InterstitialAd ad);
}
