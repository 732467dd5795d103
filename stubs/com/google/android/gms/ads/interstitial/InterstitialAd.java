package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.ResponseInfo;

// Stand-in for the Google Mobile Ads interstitial: loads after 500 ms, shows a headline and a close button; it never
// pays, so a shown ad reports a paid event of 0 micros in USD.
public class InterstitialAd {
	private final String adUnitId;
	private FullScreenContentCallback callback;
	private OnPaidEventListener paidListener;

	private InterstitialAd(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	/**
	 * Takes no AdRequest and never fails, unlike the SDK.
	 */
	public static void load(Context context, String adUnitId, InterstitialAdLoadCallback loadCallback) {
		Log.d("GmaStandIn", "InterstitialAd.load " + adUnitId);
		new Handler(Looper.getMainLooper()).postDelayed(() -> loadCallback.onAdLoaded(new InterstitialAd(adUnitId)), 500);
	}

	public void setFullScreenContentCallback(FullScreenContentCallback callback) {
		this.callback = callback;
	}

	public void setOnPaidEventListener(OnPaidEventListener listener) {
		paidListener = listener;
	}

	public ResponseInfo getResponseInfo() {
		return new ResponseInfo("GmaStandIn");
	}

	public void show(Activity activity) {
		Log.d("GmaStandIn", "InterstitialAd.show " + adUnitId + " in " + activity.getClass().getSimpleName());
		LinearLayout root = new LinearLayout(activity);
		root.setOrientation(LinearLayout.VERTICAL);
		TextView headline = new TextView(activity);
		headline.setText("Test ad");
		Button close = new Button(activity);
		close.setText("Close");
		close.setOnClickListener(v -> {
			if (callback != null) {
				callback.onAdDismissedFullScreenContent();
			}
		});
		root.addView(headline);
		root.addView(close);
		// Replaces the activity's own content view, where the SDK opens its own screen; Close only
		// calls the callback and restores nothing.
		activity.setContentView(root);
		if (paidListener != null) {
			paidListener.onPaidEvent(new AdValue(0, "USD"));
		}
	}
}
