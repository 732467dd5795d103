package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.ads.nativead.NativeAd;

// Stand-in for the Google Mobile Ads native loader: every load delivers a plain ad after 500 ms on the main looper.
public class AdLoader {
	private final String adUnitId;
	private final NativeAd.OnNativeAdLoadedListener listener;

	public AdLoader(Context context, String adUnitId, NativeAd.OnNativeAdLoadedListener listener) {
		this.adUnitId = adUnitId;
		this.listener = listener;
	}

	/**
	 * Takes no AdRequest and never fails, unlike the SDK's loadAd.
	 */
	public void loadAd() {
		Log.d("GmaStandIn", "AdLoader.loadAd " + adUnitId);
		new Handler(Looper.getMainLooper()).postDelayed(() -> listener.onNativeAdLoaded(new NativeAd("Test ad")), 500);
	}
}
