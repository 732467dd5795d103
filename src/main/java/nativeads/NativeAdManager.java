/*
 * A lazily created singleton owns one HomeAd built on the application context. HomeAd loads
 * through AdLoader, blocks overlapping loads with a flag, and reports paid events to
 * AdRevenueTracker. It republishes each ad through a BehaviorSubject so late subscribers still get
 * the latest one.
 */
package nativeads;

import android.content.Context;

import com.google.android.gms.ads.AdLoader;
import com.privolor.keyboard.theme.fishtankanimatedkeyboard.R;
import com.privolor.keyboard.theme.supercolor.ads.AdRevenueTracker;

import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;

// Holds the app's native ads; the home ad keeps its latest result and counts its loads.
public class NativeAdManager {
	private static NativeAdManager instance;
	private final HomeAd homeAd;

	private NativeAdManager(Context context) {
		homeAd = new HomeAd(context.getApplicationContext());
	}

	/**
	 * synchronized so two first calls cannot create two managers; context arguments on later calls
	 * are ignored.
	 */
	public static synchronized NativeAdManager get(Context context) {
		if (instance == null) {
			instance = new NativeAdManager(context);
		}
		return instance;
	}

	public HomeAd getHomeAd() {
		return homeAd;
	}

	public static class HomeAd {
		private final Context context;
		/**
		 * Created empty, so a subscriber sees nothing until the first ad arrives.
		 */
		private final BehaviorSubject<NativeAdResult> results = BehaviorSubject.create();
		private int loadCount;
		private boolean loading;

		HomeAd(Context context) {
			this.context = context;
		}

		public int getLoadCount() {
			return loadCount;
		}

		// Each load lands on the main looper, so subscribers get results on the main thread.
		public void reload() {
			// A reload requested while one is pending is dropped, not queued.
			if (loading) {
				return;
			}
			loading = true;
			String unit = context.getString(R.string.ad_unit_native);
			new AdLoader(context, unit, ad -> {
				ad.setOnPaidEventListener(value -> AdRevenueTracker.reportAdImpression(context, value, ad.getResponseInfo(), unit));
				loading = false;
				loadCount++;
				results.onNext(new AdmobNativeResult(ad));
			}).loadAd();
		}

		// The latest ad and every later one; the first subscriber starts the first load.
		public Observable<NativeAdResult> results() {
			// loadCount counts finished loads, so calls made before the first ad arrives hit the
			// loading guard instead of starting more loads.
			if (loadCount == 0) {
				reload();
			}
			return results;
		}
	}
}
