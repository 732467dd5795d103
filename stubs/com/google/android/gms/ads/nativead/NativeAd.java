package com.google.android.gms.ads.nativead;

import android.util.Log;

// Stand-in for the Google Mobile Ads native ad: a plain ad with a headline.
public class NativeAd {
	private final String headline;

	public NativeAd(String headline) {
		Log.d("GmaStandIn", "NativeAd " + headline);
		this.headline = headline;
	}

	public String getHeadline() {
		return headline;
	}

	public interface OnNativeAdLoadedListener {
		void onNativeAdLoaded(NativeAd ad);
	}
}
