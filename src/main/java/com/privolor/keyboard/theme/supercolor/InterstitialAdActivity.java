/*
 * Two modes, chosen by EXTRA_NATIVE. The native mode takes the startup ad out of
 * NativeFullscreenAd and lays it out with a close button. The interstitial mode takes the shared
 * loaded ad and lets the ads SDK show it full-screen. Either way the ad is spent on entry, a
 * missing ad finishes at once with no result, and only closing sets RESULT_OK.
 */
package com.privolor.keyboard.theme.supercolor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;

import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.nativead.NativeAd;
import com.privolor.keyboard.theme.fishtankanimatedkeyboard.R;
import com.privolor.keyboard.theme.supercolor.ads.NativeFullscreenAd;

import nativeads.AdmobNativeViewBinder;

// Shows the loaded interstitial (or, with EXTRA_NATIVE, the startup native ad); RESULT_OK once the user closed it.
public class InterstitialAdActivity extends Activity {
	public static final String EXTRA_NATIVE = "extra_native_fullscreen";
	// Set by MainViewModel when an interstitial loads; spent when shown.
	static volatile InterstitialAd loaded;

	public static Intent createIntent(Context context) {
		return new Intent(context, InterstitialAdActivity.class);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getIntent().getBooleanExtra(EXTRA_NATIVE, false)) {
			// take clears the holder, so isLoaded turns false and the same native ad is not
			// offered twice.
			NativeAd nativeAd = NativeFullscreenAd.startupAd.take();
			if (nativeAd == null) {
				finish();
				return;
			}
			LinearLayout root = new LinearLayout(this);
			root.setOrientation(LinearLayout.VERTICAL);
			root.addView(new AdmobNativeViewBinder(this).bind(nativeAd, R.layout.admob_native_home_plus_icon, true));
			Button close = new Button(this);
			close.setText(R.string.ads_close);
			close.setOnClickListener(v -> closed());
			root.addView(close);
			setContentView(root);
			return;
		}
		InterstitialAd ad = loaded;
		// Cleared before showing, so a second launch finds null and finishes instead of reusing
		// the ad.
		loaded = null;
		if (ad == null) {
			finish();
			return;
		}
		ad.setFullScreenContentCallback(new FullScreenContentCallback() {
			@Override
			public void onAdDismissedFullScreenContent() {
				closed();
			}
		});
		ad.show(this);
	}

	private void closed() {
		// RESULT_OK is what ContentScreenActivity counts as a completed ad.
		setResult(RESULT_OK);
		finish();
	}
}
