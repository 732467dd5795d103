/*
 * Overrides only isAdmob, so error and more-apps stay false from the base class; the loaded ad is
 * exposed directly.
 */
package nativeads;

import com.google.android.gms.ads.nativead.NativeAd;

// A native ad loaded from AdMob.
public class AdmobNativeResult extends NativeAdResult {
	public final NativeAd nativeAd;

	public AdmobNativeResult(NativeAd nativeAd) {
		this.nativeAd = nativeAd;
	}

	@Override
	public boolean isAdmob() {
		return true;
	}
}
