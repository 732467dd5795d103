/*
 * Holds the two LiveData values the main screen observes, a loading flag and the next UserAction,
 * plus the ad state that decides which variant of an action to post. The open methods record the
 * user's progress in UserPrefs, then post picks a variant. It posts the interstitial variant when
 * an interstitial is loaded, else the native full-screen variant when the startup native ad is
 * loaded and the screen has one, else the plain screen. Interstitials load into
 * InterstitialAdActivity's static holder and are counted through onInterstitialCompleted after
 * being shown.
 */
package com.privolor.keyboard.theme.supercolor;

import android.app.Application;
import android.preference.PreferenceManager;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.privolor.keyboard.theme.fishtankanimatedkeyboard.R;
import com.privolor.keyboard.theme.supercolor.ads.AdRevenueTracker;
import com.privolor.keyboard.theme.supercolor.ads.NativeFullscreenAd;

import io.reactivex.Observable;
import nativeads.NativeAdManager;
import nativeads.NativeAdResult;
import prefs.UserPrefs;

// Main screen state: the loading flag, the next screen to open (with its ad variant) and the ads behind it.
public class MainViewModel extends AndroidViewModel {

	/**
	 * Each screen has a plain value and one or two ad variants; SETTINGS, HELP and PREMIUM_APP
	 * have no variants.
	 */
	public enum UserAction {
		KEYBOARD_DETAIL, WALLPAPER_DETAIL, BEST_LIVE_WALLPAPER_DETAIL, KEYBOARD_THEMES, MORE_THEMES, PREMIUM_APP,
		SETTINGS, HELP, KEYBOARD_DETAIL_INTERSTITIAL, KEYBOARD_DETAIL_NATIVE_FS, WALLPAPER_DETAIL_INTERSTITIAL,
		WALLPAPER_DETAIL_NATIVE_FS, BEST_LIVE_WALLPAPER_DETAIL_INTERSTITIAL, KEYBOARD_THEMES_INTERSTITIAL,
		MORE_THEMES_INTERSTITIAL, MORE_THEMES_NATIVE_FS
	}

	private final MutableLiveData<Boolean> loading = new MutableLiveData<>();
	private final MutableLiveData<UserAction> nextAction = new MutableLiveData<>();
	/**
	 * Set by the first loadInterstitial call and never reset here, so it records that a load was
	 * asked for, not that one succeeded.
	 */
	private boolean interstitialRequested;

	public MainViewModel(Application application) {
		super(application);
	}

	public LiveData<Boolean> getLoading() {
		return loading;
	}

	public LiveData<UserAction> getNextAction() {
		return nextAction;
	}

	public void init() {
		MobileAds.initialize(getApplication());
	}

	// Preloads the home native ad; loading shows until it arrives.
	public void loadContent() {
		loading.setValue(true);
		// take(1) clears the flag on the first result, whatever it is, and then ends the
		// subscription.
		getNativeAd().take(1).subscribe(result -> loading.setValue(false));
	}

	public Observable<NativeAdResult> getNativeAd() {
		return NativeAdManager.get(getApplication()).getHomeAd().results();
	}

	public boolean isInterstitialRequested() {
		return interstitialRequested;
	}

	public void loadInterstitial() {
		interstitialRequested = true;
		String unit = getApplication().getString(R.string.ad_unit_interstitial);
		// Only success is handled; a failed load leaves the shared holder unchanged.
		InterstitialAd.load(getApplication(), unit,
				new InterstitialAdLoadCallback() {
					@Override
					public void onAdLoaded(InterstitialAd ad) {
						// The paid-event listener reports revenue, with this ad unit, each time
						// the ad earns.
						ad.setOnPaidEventListener(value -> AdRevenueTracker.reportAdImpression(getApplication(), value, ad.getResponseInfo(), unit));
						InterstitialAdActivity.loaded = ad;
					}
				});
	}

	public void loadStartupInterstitial() {
		NativeFullscreenAd.startupAd.load(getApplication());
	}

	public boolean isInterstitialLoaded() {
		return InterstitialAdActivity.loaded != null;
	}

	/**
	 * Called by the opening screen once the ad was closed; the count lives in UserPrefs, not here.
	 */
	public void onInterstitialCompleted() {
		UserPrefs.incrementAdsShownCount(getApplication());
	}

	public boolean isPremiumUser() {
		return PreferenceManager.getDefaultSharedPreferences(getApplication()).getBoolean("premium_purchased", false);
	}

	// A cleared action is skipped by Main, so a re-observed LiveData opens nothing twice.
	public void clearSelection() {
		nextAction.setValue(null);
	}

	// allowAd false (notification and reward entries) opens the plain screen without an ad variant.
	public void openWallpaperDetail(boolean allowAd) {
		UserPrefs.setSetWallpaperClicked(getApplication(), true);
		post(allowAd, UserAction.WALLPAPER_DETAIL, UserAction.WALLPAPER_DETAIL_INTERSTITIAL, UserAction.WALLPAPER_DETAIL_NATIVE_FS);
	}

	public void openKeyboardDetail(boolean allowAd) {
		UserPrefs.setSetKeyboardClicked(getApplication(), true);
		post(allowAd, UserAction.KEYBOARD_DETAIL, UserAction.KEYBOARD_DETAIL_INTERSTITIAL, UserAction.KEYBOARD_DETAIL_NATIVE_FS);
	}

	public void onSetWallpaper() {
		openWallpaperDetail(true);
	}

	public void onSetKeyboard() {
		openKeyboardDetail(true);
	}

	public void onSetBestLiveWallpaper() {
		// The best live wallpaper also counts as the wallpaper-set step for the daily reminder.
		UserPrefs.setSetWallpaperClicked(getApplication(), true);
		post(true, UserAction.BEST_LIVE_WALLPAPER_DETAIL, UserAction.BEST_LIVE_WALLPAPER_DETAIL_INTERSTITIAL, null);
	}

	public void onSetKeyboardTheme() {
		// Keyboard themes have no native full-screen variant, so only an interstitial can replace
		// the plain screen.
		post(true, UserAction.KEYBOARD_THEMES, UserAction.KEYBOARD_THEMES_INTERSTITIAL, null);
	}

	public void onMoreThemes() {
		post(true, UserAction.MORE_THEMES, UserAction.MORE_THEMES_INTERSTITIAL, UserAction.MORE_THEMES_NATIVE_FS);
	}

	public void onBestTheme() {
		// Premium app, settings and help bypass post, so they never carry an ad.
		nextAction.setValue(UserAction.PREMIUM_APP);
	}

	public void openSettings() {
		nextAction.setValue(UserAction.SETTINGS);
	}

	public void openHelp() {
		nextAction.setValue(UserAction.HELP);
	}

	private void post(boolean allowAd, UserAction plain, UserAction interstitial, UserAction nativeFs) {
		// Example: with an interstitial loaded, onMoreThemes posts MORE_THEMES_INTERSTITIAL. With
		// only the startup native ad loaded, it posts MORE_THEMES_NATIVE_FS.
		// openWallpaperDetail(false) posts WALLPAPER_DETAIL whatever is loaded.
		if (allowAd && isInterstitialLoaded()) {
			nextAction.setValue(interstitial);
		} else if (allowAd && nativeFs != null && NativeFullscreenAd.startupAd.isLoaded()) {
			nextAction.setValue(nativeFs);
		} else {
			nextAction.setValue(plain);
		}
	}
}
