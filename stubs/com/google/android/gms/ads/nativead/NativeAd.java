package com.google.android.gms.ads.nativead;

import android.util.Log;

import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.ResponseInfo;

// Stand-in for the Google Mobile Ads native ad: a plain ad with a headline. It counts as shown when its headline is
// read for display, and then reports its paid event once: 0 micros in USD, since it never pays.
public class NativeAd {
	private final String headline;
	private OnPaidEventListener paidListener;
	private boolean shown;

	public NativeAd(String headline) {
		Log.d("GmaStandIn", "NativeAd " + headline);
		this.headline = headline;
	}

	public String getHeadline() {
		// A read before a listener is set marks nothing, so the first read after
		// setOnPaidEventListener still pays.
		if (!shown && paidListener != null) {
			shown = true;
			paidListener.onPaidEvent(new AdValue(0, "USD"));
		}
		return headline;
	}

	public void setOnPaidEventListener(OnPaidEventListener listener) {
		paidListener = listener;
	}

	public ResponseInfo getResponseInfo() {
		return new ResponseInfo("GmaStandIn");
	}

	public interface OnNativeAdLoadedListener {
		void onNativeAdLoaded(NativeAd ad);
	}
}
