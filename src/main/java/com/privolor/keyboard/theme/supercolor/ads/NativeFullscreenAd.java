/*
 * A single holder for one native ad. load starts at most one request per process. The loaded ad
 * sits in a volatile field that isLoaded checks and take empties. show launches
 * InterstitialAdActivity in native mode from the application context.
 */
package com.privolor.keyboard.theme.supercolor.ads;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.nativead.NativeAd;
import com.privolor.keyboard.theme.fishtankanimatedkeyboard.R;
import com.privolor.keyboard.theme.supercolor.InterstitialAdActivity;

// The startup native ad, shown full-screen by InterstitialAdActivity; isLoaded is read on Main's loader thread.
public class NativeFullscreenAd {
	public static NativeFullscreenAd startupAd = new NativeFullscreenAd();
	private Context context;
	private volatile NativeAd ad;

	public void load(Context context) {
		// context doubles as the started flag. Once it is set, later loads return at once, even
		// after the ad was taken, so only one ad is ever requested here.
		if (this.context != null) {
			return;
		}
		this.context = context.getApplicationContext();
		String unit = this.context.getString(R.string.ad_unit_native);
		new AdLoader(this.context, unit, loaded -> {
			loaded.setOnPaidEventListener(value -> AdRevenueTracker.reportAdImpression(this.context, value, loaded.getResponseInfo(), unit));
			ad = loaded;
		}).loadAd();
	}

	public boolean isLoaded() {
		return ad != null;
	}

	public boolean show() {
		if (ad == null) {
			return false;
		}
		// NEW_TASK is needed because the stored context is the application, not an activity.
		context.startActivity(InterstitialAdActivity.createIntent(context)
				.putExtra(InterstitialAdActivity.EXTRA_NATIVE, true).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		return true;
	}

	// Hands the ad to the screen that shows it; a shown ad is spent.
	public NativeAd take() {
		NativeAd taken = ad;
		ad = null;
		return taken;
	}
}
