package com.privolor.keyboard.theme.supercolor;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NotificationCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.airbnb.lottie.LottieAnimationView;
import com.daasuu.ei.Ease;
import com.daasuu.ei.EasingInterpolator;
import com.facebook.applinks.AppLinkData;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.splitinstall.SplitInstallManager;
import com.google.android.play.core.splitinstall.SplitInstallManagerFactory;
import com.google.android.play.core.splitinstall.SplitInstallSessionState;
import com.google.android.play.core.splitinstall.SplitInstallStateUpdatedListener;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.gson.Gson;
import com.flurry.android.FlurryAgent;
import com.jakewharton.rxbinding2.view.RxView;
import com.squareup.otto.Subscribe;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;
import com.privolor.keyboard.data.ConfigManager;
import com.privolor.keyboard.data.ConfigResponse;
import com.privolor.keyboard.data.GeoLocationResponse;
import com.privolor.keyboard.theme.fishtankanimatedkeyboard.R;
import com.privolor.keyboard.theme.receiver.DailyReceiver;
import com.privolor.keyboard.theme.supercolor.ads.AdConfigHelper;
import com.privolor.keyboard.theme.supercolor.ads.NativeFullscreenAd;
import com.privolor.keyboard.theme.supercolor.callscreen.CallScreenSettings;
import com.privolor.keyboard.theme.supercolor.callscreen.CallscreensCarouselActivity;
import com.privolor.keyboard.theme.supercolor.callscreen.PhoneCallService;
import com.privolor.keyboard.theme.supercolor.customization.CustomizationActivity;
import com.privolor.keyboard.theme.supercolor.customization.ForgotApplyKeyboardBSD;
import com.privolor.keyboard.theme.supercolor.help.HelpActivity;
import com.privolor.keyboard.theme.supercolor.morethemes.MoreThemesActivity;
import com.privolor.keyboard.theme.supercolor.reward.RewardsViewModel;
import com.privolor.keyboard.theme.supercolor.settings.SettingsActivity;
import com.privolor.keyboard.theme.supercolor.test.MainControlPanel;
import com.privolor.keyboard.theme.supercolor.wallpaper.ForgotApplyWallpaperBSD;
import com.privolor.keyboard.theme.supercolor.wallpaper.WallpaperActivity;
import com.privolor.keyboard.theme.supercolor.wavenotifications.model.WaveNotification;
import com.privolor.livewallpaper.data.AppAttrib;
import com.privolor.livewallpaper.data.InstalledAppRepository;
import com.privolor.livewallpaper.util.AppState;

import api.ApiClient;
import api.ServiceFactory;

import common.AppInfo;
import common.ContentCache;
import common.DeepLinkData;
import common.EventLogger;
import common.UserProperties;

import config.BestThemeAdConfig;
import config.BestThemeConfig;
import config.DailyRewardConfig;
import config.ExitConfig;
import config.MainScreenConfig;
import config.NativeBottomConfig;
import config.PremiumConfig;
import config.RewardConfig;
import config.SplitConfig;
import config.StartupAdConfig;

import device.InstalledApps;
import device.OverlayPermission;
import device.SessionTracker;

import dialogs.LoadingDialog;

import events.BusRegistry;
import events.TimedFlag;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.PublishSubject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;

import listeners.ScreenCallback;
import listeners.StateCallback;

import mainscreen.DetailSession;
import mainscreen.MainScreenCallback;
import mainscreen.MainStateCallback;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import nativeads.AdmobNativeResult;
import nativeads.AdmobNativeViewBinder;
import nativeads.NativeAdManager;
import nativeads.NativeAdResult;
import nativeads.PermissionConfig;

import notifications.WaveNotificationDialog;
import notifications.WaveNotifications;

import premium.PremiumAppDetailBSD;

import prefs.CdnPrefs;
import prefs.UserPrefs;

import reward.RewardStatus;

import split.SplitTest;

import storage.PrefStore;

import terms.TermsDialog;

import tracking.ScreenTracker;

import util.AppLinks;
import util.AppUtils;
import util.ConsentPrefs;
import util.Reporter;
import util.SplashTexts;
import util.Strings;
import util.UserIds;

/**
 * Acts as the listener for TermsDialog, which calls onTermsResult when the user accepts the terms.
 * Much of the state below is a set of boolean flags shared by the consent, splash and resume
 * paths, so the order in which lifecycle callbacks and async results arrive decides which path
 * builds the main screen.
 */
public class Main extends AppCompatActivity implements TermsDialog.Listener {
	/**
	 * Filled in onCreate from the package versionCode, as a decimal string. It stays empty if the
	 * package lookup throws NameNotFoundException.
	 */
	public static String appVersionCode = "";
	/**
	 * Null until initAnalyticsTrackers runs with analytics consent. logButtonClick reads it and
	 * sends nothing while it is null, so clicks before consent are not tracked.
	 */
	public static Tracker analyticsTracker;
	/**
	 * Holds the label of the most recent main-screen action, such as "set_wallpaper". It is
	 * written by the click handlers and is static, so it outlives this activity instance.
	 */
	public static String lastAction = "";
	/**
	 * Replaced with a new ConcurrentLinkedQueue on every onCreate, so any entries queued by an
	 * earlier instance are dropped.
	 */
	public static Queue eventQueue;
	public String setWallpaperLabel;
	/**
	 * Becomes true once startApp has finished its splash wait, or at once when offline. Until then
	 * onBackPressed ignores the back key and displayAd drops ad results. It is written from the
	 * loader thread.
	 */
	private boolean splashFinished;
	private Handler mainHandler = new Handler();
	/**
	 * Wall-clock timestamps in milliseconds from System.currentTimeMillis. logProfiling uses
	 * loadStartMillis and loadFinishMillis to report how long startup loading took.
	 */
	private long startAppMillis = 0L;
	private long loadStartMillis = 0L;
	private long loadFinishMillis = 0L;
	/**
	 * Time of the last accepted main-button tap. isClickThrottled compares it with the current
	 * time and only moves it forward when a tap is let through.
	 */
	private long lastClickMillis = 0L;
	private boolean splashLoopDone;
	/**
	 * Set by completeSplashProgress. After that, onSplashProgressUpdate reports the animation's
	 * own progress instead of computing it from elapsed time.
	 */
	private boolean splashForceFinish;
	/**
	 * Stays 0 until the progress animation's onAnimationStart fires. onSplashProgressUpdate
	 * ignores frames while it is 0 or less, so no percentage is shown before the clock starts.
	 */
	private long progressStartMillis = 0L;
	private TextView debugSplitVariant;
	/**
	 * Simulated seconds counted by the loader thread in startApp. It rises by 0.2 per 200 ms sleep
	 * up to 8, or jumps to 8 when the wait can end early.
	 */
	private float loadProgress = 0.0f;
	/**
	 * True when onCreate received a saved-state bundle. The loader loop treats this like an intent
	 * extra, so a recreated activity skips the ad wait once remote config is ready.
	 */
	private boolean wasRestored = false;
	private MainViewModel mainViewModel;
	private RewardsViewModel rewardsViewModel;
	private View rewardBadge;
	private View rewardGroup;
	/**
	 * Set by processRewardPopupIntent. The next openWallpaperScreen or openBestLiveWallpapers call
	 * consumes the reward, adds extra_reward_action to its intent and clears the flag.
	 */
	private boolean rewardPending;
	/**
	 * Set when continueStartup finds the activity paused. onResume then clears it and tries to
	 * show the startup ad there instead.
	 */
	private boolean startupAdPending;
	// Which click a keyboard-list fetch re-runs: the keyboard-theme button or set keyboard.
	private boolean themesFetchForThemeClick;
	/**
	 * Scheduled in onCreate to fire once after 600000 ms (ten minutes) and call
	 * showRatingNotification on the timer's own thread. onDestroy cancels it.
	 */
	Timer ratingTimer = new Timer();
	TimerTask ratingTask = new TimerTask() {
		@Override
		public void run() {
			showRatingNotification();
		}
	};
	/**
	 * Set in initMainScreen when the stored ConfigResponse is non-empty and reports a live
	 * wallpaper. It is only logged in this class.
	 */
	public boolean hasLiveWallpaper = false;
	private ConsentPrefs consentPrefs;
	private CompositeDisposable disposables = new CompositeDisposable();
	private SplitInstallManager splitInstallManager;
	private TimedFlag oneDayAfterTracker;
	/**
	 * Consent-form guards. formShowing stops a preloaded form from being shown twice. formLoaded
	 * and formTimedOut decide whether the form load or its 2 s timeout moves startup on, so only
	 * one of them calls setupRemoteConfigFlow.
	 */
	boolean formShowing = false;
	boolean formTimedOut = false;
	boolean formLoaded = false;
	private SessionTracker sessionTracker;
	private NativeFullscreenAd fullscreenAd;
	/**
	 * Set by onActivityResult on a successful wallpaper result. onResume shows the success toast
	 * and clears it, because a toast raised during the result callback would come before the
	 * screen is visible again.
	 */
	private boolean wallpaperSetSuccess;
	/**
	 * Marks that the main screen still has to be built on a later resume. It is set when startup
	 * leaves for an ad, the overlay settings or the reward flow. onResume builds the screen and
	 * clears it, and onStart hides the loading views while it is set.
	 */
	private boolean needsRefresh;
	/**
	 * Shared listener that sends the user to the keyboard download page through
	 * openKeyboardDownload.
	 */
	View.OnClickListener downloadClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			openKeyboardDownload(Main.this);
		}
	};
	/**
	 * Set first in onRemoteConfigReady. loadAndDisplayAd returns early while it is false, and the
	 * loader loop in startApp can only end early after it is true.
	 */
	private boolean remoteConfigReady;
	private ConsentInformation consentInformation;
	/**
	 * consentCallbackReceived and consentTimedOut let whichever comes first win: the UMP callback
	 * or the 3.5 s timeout in requestConsentInfo. The loser sees the other flag and returns, so
	 * checkConsentAndProceed runs once per request.
	 */
	private boolean consentCallbackReceived;
	private boolean consentTimedOut;
	private ConsentForm consentForm;
	/**
	 * Counts taps on the main icon toward the hidden control panel. countTapsForSecretScreen
	 * resets it to 0 when it reaches the limit.
	 */
	private int secretTapCount;
	private FirebaseAnalytics firebaseAnalytics;
	private ViewGroup callScreenContainer;
	private Button csaButton;
	private EventLogger consentLogger;
	/**
	 * Created in onCreate. processDeepLink pushes a DeepLinkData value into it for every deep link
	 * it handles.
	 */
	private PublishSubject deepLinkSubject;
	public String referrerFbAd;
	private AnimatorSet hintAnimatorSet;
	private final View.OnClickListener mainClickListener = this::handleMainClick;
	/**
	 * Created in onCreate. Being a BehaviorSubject, it keeps the latest ConfigResponse from
	 * onConfigAvailable for any later subscriber.
	 */
	private BehaviorSubject configSubject;
	/**
	 * Observes the view model's loading LiveData. A null value counts as false, and the visibility
	 * change is posted to mainHandler so it runs on the main thread.
	 */
	private final Observer loadingObserver = new Observer() {
		@Override
		public void onChanged(Object o) {
			setOverlayVisible((Boolean) o);
		}

		public void setOverlayVisible(Boolean visible) {
			Boolean show = visible == null ? false : visible;
			int visibility = show ? View.VISIBLE : View.GONE;
			// Looks up R.id.loadingOverlay each time it runs. This is a different id from the
			// loadingOverlay field, which is bound to R.id.main_loading_overlay.
			final LinearLayout overlay = findViewById(R.id.loadingOverlay);
			mainHandler.post(() -> overlay.setVisibility(visibility));
		}
	};
	/**
	 * Forwards each UserAction emitted by the view model to handleNextAction, which starts the
	 * screen that matches it.
	 */
	private final Observer actionObserver = new Observer() {
		@Override
		public void onChanged(Object o) {
			handleNextAction((MainViewModel.UserAction) o);
		}
	};

	private Observer adResultObserver = (Object o) -> {
		displayAd((NativeAdResult) o);
	};
	private ViewGroup nativeBottom;
	private LoadingDialog loadingDialog;
	private LottieAnimationView splashAnim;
	private LottieAnimationView splashProgress;
	private TextView splashProgressFunny;
	private TextView splashProgressText;
	private View nativeMaxHeight;
	private ViewGroup nativeAdButton;
	/**
	 * The one pending countdown before the home native ad may reload. startAdCountdown replaces
	 * it, and onPause cancels it.
	 */
	private CountDownTimer adCountdownTimer;
	private TextView setKeyboardText;
	private TextView setWallpaperText;
	private TextView setBestLiveWallpaperText;
	private TextView setKeyboardThemeText;
	private View moreThemesButton;
	private View moreThemesParent;
	private View dailyRewardButton;
	private View callScreensButton;
	private View bestThemeParent;
	private TextView bestThemeText;
	private View slot3AdLogo;
	private ImageView mainIcon;
	private ImageView dailyRewardHighlight;
	private View loadingOverlay;
	private Toolbar toolbar;
	/**
	 * Time the last splash hint text was shown. onSplashProgressUpdate picks a new hint once more
	 * than 2400 ms have passed since it.
	 */
	private long lastHintMillis;
	private Disposable nativeAdDisposable;
	private final View.OnClickListener csaClickListener;
	private final ScreenCallback carouselClickHandler;
	private final ScreenCallback themeClickHandler;
	private final ScreenCallback wallpaperClickHandler;
	private final ScreenCallback liveWallpaperClickHandler;
	private final StateCallback stateListener;
	private final SplitInstallStateUpdatedListener moduleInstallListener;

	/**
	 * Builds the final listeners and callbacks. They capture this, but nothing runs until onCreate
	 * attaches them. The four ScreenCallback fields are separate MainScreenCallback instances tied
	 * to this activity.
	 */
	public Main() {
		// Clicks on both the call-screen container and the csa button log a button_click to Google
		// Analytics and a buttonClick to Firebase, then open the call-screen carousel.
		this.csaClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Main.logButtonClick("button_click", "csa_settings", AppInfo.getShortName());
				Bundle bundle = new Bundle();
				bundle.putString("label", "csa_settings");
				Main.this.getFirebaseAnalytics(Main.this).logEvent("buttonClick", bundle);
				Main.this.openCallScreenCarousel();
			}
		};
		this.carouselClickHandler = new MainScreenCallback(this);
		this.themeClickHandler = new MainScreenCallback(this);
		this.wallpaperClickHandler = new MainScreenCallback(this);
		this.liveWallpaperClickHandler = new MainScreenCallback(this);
		this.stateListener = new MainStateCallback(this);
		// Registered with the SplitInstallManager in onCreate and removed in onDestroy. It only
		// logs module install progress.
		this.moduleInstallListener = state -> logModuleInstallState((SplitInstallSessionState) state);
	}

	/**
	 * Waits for the draw-over-apps permission after checkOverlayPermission has sent the user to
	 * settings. Observable.defer rebuilds the check on every resubscription, so the current
	 * permission is read each time. On a grant, restartMain brings Main back to the front.
	 * AutoDispose ends the wait at ON_DESTROY, so a destroyed activity is never restarted.
	 */
	private void restartWhenOverlayGranted() {
		OverlayPermission.awaitGranted(Observable.defer(() -> createOverlayCheck()))
		.observeOn(AndroidSchedulers.mainThread())
		.as(AutoDispose.autoDisposable(
			AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)
		)).subscribe(
				granted -> restartAfterOverlayGranted(granted),
				error -> logDrawPermissionError(error),
				() -> noopStatic());
	}

	/**
	 * Used as the error callback of preloadConsentForm. A preload failure is only logged, and
	 * consentForm stays null, so showConsentForm loads the form again later.
	 */
	private static void logFormLoadError(FormError formError) {
		Log.e("Main", "form loading error: " + formError.getMessage());
	}

	/**
	 * The activity is asked to show an interstitial only when the caller wants one and the ad cap
	 * has not been reached. For example, with 3 ads shown and a limit of 3, shouldShowInterstitial
	 * is true, so the extra is false.
	 */
	private void openMoreThemes(boolean showInterstitial) {
		boolean show = !shouldShowInterstitial() && showInterstitial;
		Intent intent = new Intent(this, MoreThemesActivity.class);
		intent.putExtra("extra_show_interstitial", show);
		startActivity(intent);
	}

	private void clearPendingState() {}

	/**
	 * Asks the UMP SDK whether consent is needed. Both flags are reset first so that a timeout
	 * from an earlier request cannot block this one. outsideRegion is true when the geo check
	 * found CCPA not required; onConsentResult then marks consent completed if UMP also does not
	 * require it.
	 */
	private void requestConsentInfo(boolean outsideRegion) {
		consentCallbackReceived = false;
		consentTimedOut = false;
		ConsentRequestParameters params = new ConsentRequestParameters.Builder()
		.setTagForUnderAgeOfConsent(false)
		.build();
		consentInformation = UserMessagingPlatform.getConsentInformation(this);
		consentInformation.requestConsentInfoUpdate(
		this,
		params,
		() -> onConsentResult(outsideRegion),
		error -> onConsentCheckError(error)
		);
		// If neither UMP callback arrives within 3500 ms, onConsentTimeout treats consent as
		// required, so startup never waits on the SDK forever.
		new Handler(Looper.getMainLooper()).postDelayed(() -> onConsentTimeout(), 3500L);
	}

	private void handleMainClick(View view) {
		// ignores repeated taps within two seconds
		if (isClickThrottled()) {
			return;
		}

		// Dispatches by view id. Ids not listed fall into the empty default and do nothing, yet
		// isClickThrottled has already recorded the tap time for them.
		switch(view.getId()) {
			case R.id.best_theme_parent:
				onBestThemeClick();
				return;
			case R.id.main_btn_callscreens:
				openCallScreens();
				return;
			case R.id.main_btn_daily_reward:
				openDailyReward();
				return;
			case R.id.more_themes:
				onMoreThemesClick();
				return;
			case R.id.set_best_live_wallpaper:
				onSetLiveWallpaperClicked();
				return;
			case R.id.set_keyboard:
				onSetKeyboardClicked();
				return;
			case R.id.set_keyboard_theme:
				onSetThemeClicked();
				return;
			case R.id.set_wallpaper:
				onSetWallpaperClicked();
				return;
			default:
		}
	}

	public static void openWaveAppOrStore(Context context, String packageName) {
		if (!Strings.isQualifiedName(packageName)) {
			packageName = "com.privolor.keyboard.theme." + packageName;
		}
		if (isPackageInstalled(context, packageName)) {
			try {
				Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
				context.startActivity(launchIntent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			try {
				Uri uri = Uri.parse("market://details?id=" + packageName + "&referrer=utm_source%3D"
				+ AppInfo.getAppId() + "%26utm_medium%3Dkbt_carousel_nonpaired");
				context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
			} catch (ActivityNotFoundException e2) {
				context.startActivity(
				new Intent("android.intent.action.VIEW", Uri.parse(
				"https://play.google.com/store/apps/details?id=" + packageName)));
			} catch (Exception e3) {
				e3.printStackTrace();
			}
		}
	}

	/**
	 * Picks a random string resource id from SplashTexts.MESSAGES and posts it to the funny-text
	 * view on the main thread.
	 */
	private void showRandomHint() {
		Random rnd = new Random();
		int[] hints = SplashTexts.MESSAGES;
		int index = hints[rnd.nextInt(hints.length)];
		mainHandler.post(() -> setFunnyProgressText(index));
	}

	/**
	 * Called from the loader thread in startApp. The flag is set before the progress is forced to
	 * 1.0, so update frames from then on mirror the animation instead of elapsed time. The text is
	 * also set straight to 100%.
	 */
	private void completeSplashProgress() {
		if (splashProgress == null) {
			return;
		}
		splashForceFinish = true;
		mainHandler.post(() -> setSplashProgressFull());
		setProgressPercent(100);
	}

	/**
	 * Maps each view-model action to a screen. The _INTERSTITIAL and _NATIVE_FS variants both open
	 * the same screen with an interstitial requested; the open methods still apply the ad-cap
	 * check.
	 */
	private void handleNextAction(MainViewModel.UserAction nextAction) {
		Log.d("Main", "nextActionObserver - next " + nextAction);
		if (nextAction == null) {
			Log.d("Main", "nextActionObserver - next screen is null. Skipping.");
			return;
		}
		switch (nextAction) {
			case KEYBOARD_DETAIL:
				openCustomization(false);
				break;
			case WALLPAPER_DETAIL:
				openWallpaperScreen(false);
				break;
			case BEST_LIVE_WALLPAPER_DETAIL:
				openBestLiveWallpapers(false);
				break;
			case KEYBOARD_THEMES:
				openMoreThemesCarousel(false);
				break;
			case MORE_THEMES:
				openMoreThemes(false);
				break;
			case PREMIUM_APP:
				// PremiumConfig decides between an in-app detail sheet and going straight to the
				// store. Only the direct path logs the click here.
				if (PremiumConfig.get().showDetailDialog) {
					PremiumAppDetailBSD premiumAppDetailBSD = new PremiumAppDetailBSD();
					premiumAppDetailBSD.show(this.getSupportFragmentManager(), "PremiumAppDetailBSD");
				}
				else {
					openPremiumApp(this);
					logButtonClick("button_click", "free_premium_keyboard", AppUtils.formatLabel(AppInfo.getPremiumApp(this)));
					Bundle bundle = new Bundle();
					bundle.putString("label", "free_premium_keyboard");
					this.getFirebaseAnalytics(this).logEvent("buttonClick", bundle);
				}
				break;
			case SETTINGS:
				startActivity(new Intent(this, SettingsActivity.class));
				break;
			case HELP:
				startActivity(new Intent(this, HelpActivity.class));
				break;
			case KEYBOARD_DETAIL_INTERSTITIAL:
			case KEYBOARD_DETAIL_NATIVE_FS:
				openCustomization(true);
				break;
			case WALLPAPER_DETAIL_INTERSTITIAL:
			case WALLPAPER_DETAIL_NATIVE_FS:
				openWallpaperScreen(true);
				break;
			case BEST_LIVE_WALLPAPER_DETAIL_INTERSTITIAL:
				openBestLiveWallpapers(true);
				break;
			case KEYBOARD_THEMES_INTERSTITIAL:
				openMoreThemesCarousel(true);
				break;
			case MORE_THEMES_INTERSTITIAL:
			case MORE_THEMES_NATIVE_FS:
				openMoreThemes(true);
				break;
			default:
				break;
		}
	}

	/**
	 * Starts the VIEW intent only when some activity resolves it, so an unhandled scheme does
	 * nothing instead of throwing. FLAG_ACTIVITY_NEW_TASK lets static callers pass any Context,
	 * not only an Activity.
	 */
	public static void openUrl(Context context, String url) {
		Log.d("Main", "openURL " + url);
		Intent intent = new Intent("android.intent.action.VIEW");
		intent.setData(Uri.parse(url));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		if (intent.resolveActivity(context.getPackageManager()) != null) {
			context.startActivity(intent);
		}
	}

	/**
	 * Clamps the percentage to 0..100 before showing it; for example, 120 shows "100%" and -5
	 * shows "0%". The text is posted because the loader thread also calls this.
	 */
	private void setProgressPercent(int percent) {
		if (percent < 0) {
			percent = 0;
		}
		final int p = percent > 100 ? 100 : percent;
		mainHandler.post(() -> setProgressText(p));
	}

	private void noopInit() {}

	/**
	 * Only logs. Each status value matches its log text: 5 installed, 6 failed with the error
	 * code, 0 unknown, 8 needs user confirmation. Other statuses are logged only in the first
	 * line.
	 */
	private static void logModuleInstallState(SplitInstallSessionState state) {
		Log.d(
				"Main",
				"moduleInstallListener - state.sessionId() "
						+ state.sessionId()
						+ " state.moduleNames() "
						+ String.join(",", state.moduleNames())
						+ " state.status() "
						+ state.status());
		switch (state.status()) {
			case 5:
				Log.d("Main", "moduleInstallListener - Status INSTALLED");
				break;
			case 6:
				Log.d("Main", "moduleInstallListener - Install failed with error " + state.errorCode());
				break;
			case 0:
				Log.d("Main", "moduleInstallListener - Status UNKNOWN");
				break;
			case 8:
				Log.d("Main", "moduleInstallListener - Status REQUIRES_USER_CONFIRMATION");
				break;
			default:
		}
	}

	/**
	 * Starts a DetailSession before opening WallpaperActivity. A pending reward from
	 * processRewardPopupIntent is consumed here, only once, and passed on as extra_reward_action.
	 */
	private void openWallpaperScreen(boolean showInterstitial) {
		boolean show = !shouldShowInterstitial() && showInterstitial;
		DetailSession.get().begin();
		Intent intent = new Intent(this, WallpaperActivity.class);
		intent.putExtra("extra_show_interstitial", show);
		if (rewardPending) {
			rewardsViewModel.consumeReward();
			intent.putExtra("extra_reward_action", true);
			rewardPending = false;
		}
		startActivity(intent);
	}

	/**
	 * Disabled by exitApp just before finish, so taps during the closing animation do nothing.
	 * onResume enables them again.
	 */
	private void disableMainButtons() {
		setKeyboardText.setEnabled(false);
		setWallpaperText.setEnabled(false);
		setBestLiveWallpaperText.setEnabled(false);
		setKeyboardThemeText.setEnabled(false);
		moreThemesButton.setEnabled(false);
		bestThemeParent.setEnabled(false);
		callScreenContainer.setEnabled(false);
	}

	/**
	 * Saves both CDN hosts to prefs and publishes the response on configSubject.
	 * onStartupCompleteHook runs only when the loading screen is missing or not visible, meaning
	 * the config arrived after startup finished. A paired call-screen app triggers call-screen
	 * preparation.
	 */
	private void onConfigAvailable(ConfigResponse response) {
		Log.d("Main", "onAvailableRequest " + response);
		CdnPrefs.setCdn(this, response.getCdn());
		CdnPrefs.setResCdn(this, response.getResCdn());
		configSubject.onNext(response);

		boolean finish = true;
		try {
			View loadingView = findViewById(R.id.loadingScreen);
			if (loadingView != null && loadingView.getVisibility() == View.VISIBLE) {
				finish = false;
			}
			if (finish) {
				onStartupCompleteHook();
			}
		} catch (Exception e) {
			Log.e("Main", "onAvailableRequest", e);
		}
		if (response.hasPairedCSA()) {
			CallScreenSettings.prepare(this);
		}
	}

	/**
	 * Appends a percent-encoded referrer to the premium app's store URL, so the referrer's own "="
	 * and "&" stay inside one parameter, and opens it through openUrl.
	 */
	public static void openPremiumApp(Context mContext) {
		String keyboardAppName = AppInfo.getAppId();
		String url = AppInfo.getPremiumAppUrl(mContext);
		url += "&referrer=utm_source%3D"
		+ keyboardAppName
		+ "%26utm_medium%3Dkbt_premium%26utm_term%3Dfree%252Bpremium%252Bkeyboard";
		openUrl(mContext, url);
	}

	/**
	 * True once the ads-shown count has reached the configured limit. Callers invert it, so
	 * reaching the cap turns the interstitial off.
	 */
	private boolean shouldShowInterstitial() {
		return UserPrefs.getAdsShownCount(this) >= AdConfigHelper.getInterstitialLimit();
	}

	/**
	 * Filter used in onStart. A UiState that onRewardStateChanged has already marked handled does
	 * not update the badge again.
	 */
	private static boolean isRewardNotClaimed(RewardsViewModel.UiState uiState) {
		return !uiState.handled;
	}

	/**
	 * Builds the hint animation once and then reuses it. It sweeps the highlight across in 800 ms,
	 * then holds it off-screen at -1000 for 1000 ms, after a 1000 ms start delay. Listeners are
	 * cleared before a new RestartingAnimatorListener is added, so repeated calls never stack
	 * restarts. The listener replays the set when it ends, giving an endless loop until
	 * stopHintAnimation cancels it.
	 */
	private void startHintAnimation() {
		if (hintAnimatorSet == null) {
			dailyRewardHighlight.setImageResource(R.drawable.overlay_hint);
			dailyRewardHighlight.setTranslationX(-1000.0f);
			ObjectAnimator shiningAnimator = ObjectAnimator.ofFloat(
				this.dailyRewardHighlight,
				View.TRANSLATION_X,
				new float[]{-800.0f, 800.0f});
			shiningAnimator.setDuration(800L);
			shiningAnimator.setInterpolator(new EasingInterpolator(Ease.QUAD_IN_OUT));
			shiningAnimator.setRepeatMode(ValueAnimator.RESTART);

			ObjectAnimator offAnimator = ObjectAnimator.ofFloat(
				this.dailyRewardHighlight,
				View.TRANSLATION_X,
				new float[]{-1000.0f, 1000.0f});
			offAnimator.setDuration(600L);
			offAnimator.setRepeatMode(ValueAnimator.RESTART);

			ObjectAnimator showAnimator = ObjectAnimator.ofFloat(
				this.dailyRewardHighlight,
				View.TRANSLATION_X,
				new float[]{-1000f, -1000f});
			showAnimator.setDuration(1000L);
			showAnimator.setRepeatMode(ValueAnimator.RESTART);

			hintAnimatorSet = new AnimatorSet();
			hintAnimatorSet.setStartDelay(1000L);
			hintAnimatorSet.playSequentially(shiningAnimator, showAnimator);
		}
		hintAnimatorSet.removeAllListeners();
		hintAnimatorSet.addListener(new RestartingAnimatorListener(hintAnimatorSet));
		hintAnimatorSet.start();
	}

	/**
	 * Ad results that arrive before the splash finishes are dropped. Only AdMob results that are
	 * not "more apps" are shown; every other kind is ignored without logging.
	 */
	private void displayAd(NativeAdResult response) {
		if (!splashFinished) {
			return;
		}

		Log.d("Main", "displayAd");
		if (response != null && !response.isError()) {
			if (!response.isMoreApps() && response.isAdmob()) {
				AdmobNativeResult nativeAdResponse = (AdmobNativeResult) response;
				displayAdmobNative(nativeAdResponse.nativeAd);
			}
		} else {
			Log.d("Main", "displayNative - error. Skipping.");
		}
	}

	/**
	 * Marks the state handled so the onStart filter drops it next time, then refreshes the badge.
	 */
	private void onRewardStateChanged(RewardsViewModel.UiState uiState) {
		if (uiState.rewardAvailable) {
			uiState.handled = true;
			updateRewardBadge();
		}
	}

	/**
	 * Hides the fixed-height placeholder, replaces whatever ad view was shown before, and starts
	 * the refresh countdown with the home ad's current load count.
	 */
	private void displayAdmobNative(NativeAd nativeAd) {
		Log.d("Main", "displayAdmobNative");
		AdmobNativeViewBinder nativeAdmobViewHolder = new AdmobNativeViewBinder(this);

		nativeMaxHeight.setVisibility(View.GONE);
		View view = nativeAdmobViewHolder.bind(
				nativeAd, R.layout.admob_native_home_plus_icon, true);
		nativeAdButton.removeAllViews();
		nativeAdButton.addView(view);
		nativeAdButton.setVisibility(View.VISIBLE);
		int loadCount = NativeAdManager.get(this).getHomeAd().getLoadCount();
		startAdCountdown(loadCount);
	}

	private static void logUiStateError(Throwable error) {
		Log.e("Main", "getUiStateStream", error);
	}

	/**
	 * The literal "no_title" means no title is set. The single button only cancels the dialog.
	 */
	private void showSimpleDialog(String title, String message, String ok) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		if (!title.equals("no_title")) {
			alertDialogBuilder.setTitle(title);
		}
		alertDialogBuilder.setMessage(message);
		alertDialogBuilder.setPositiveButton(
			ok,
			new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}

	/**
	 * executePendingTransactions makes a dialog that was just added findable by its tag, so a
	 * second consent callback cannot add a second terms dialog. IllegalStateException from the
	 * fragment manager is swallowed, so the dialog is simply not shown in that case.
	 */
	private void showTermsDialog(boolean consentRequired) {
		try {
			getSupportFragmentManager().executePendingTransactions();
			if (getSupportFragmentManager().findFragmentByTag("ToSDialog") == null) {
				TermsDialog dialogFragment = TermsDialog.newInstance(consentRequired);
				dialogFragment.setListener(this);
				// Allowing state loss, a consent callback that arrives after the state was saved still
				// adds the dialog, which shows when the user comes back.
				getSupportFragmentManager().beginTransaction().add(dialogFragment, "ToSDialog").commitAllowingStateLoss();
			}
		} catch (IllegalStateException e) {}
	}

	/**
	 * False when the response or its region is null. Otherwise the region is compared in lower
	 * case, so "California" and "CALIFORNIA" both match.
	 */
	private static Boolean isCaliforniaUser(GeoLocationResponse response) {
		return (response == null || response.getRegionName() == null) ? false
				: response.getRegionName().toLowerCase().equals("california");
	}

	/**
	 * OK opens this app's store page and logs rate_theme_ok; the negative button closes the dialog
	 * and logs rate_theme_cancel.
	 */
	private static void showRateDialog(Context context) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context)
				.setTitle(R.string.rateapp)
				.setMessage(R.string.ifyoulike);
		builder.setPositiveButton(R.string.text_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				openUrl(context, "market://details?id=" + AppInfo.getAppId());
				Bundle bundle = new Bundle();
				bundle.putString("action", "rate_theme_ok");
				FirebaseAnalytics.getInstance(context).logEvent("buttonClick", bundle);
			}
		});
		builder.setNegativeButton(R.string.nothanks, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
				Bundle bundle = new Bundle();
				bundle.putString("action", "rate_theme_cancel");
				FirebaseAnalytics.getInstance(context).logEvent("buttonClick", bundle);
			}
		});
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}
	private void enableMainButtons() {
		setKeyboardText.setEnabled(true);
		setWallpaperText.setEnabled(true);
		setBestLiveWallpaperText.setEnabled(true);
		setKeyboardThemeText.setEnabled(true);
		moreThemesButton.setEnabled(true);
		bestThemeParent.setEnabled(true);
		callScreenContainer.setEnabled(true);
	}

	/**
	 * When CCPA applies, the flag is saved and the flow goes on without the UMP check, with
	 * consentRequired false. Otherwise UMP is asked, with outsideRegion true.
	 */
	private void onCcpaResult(Context context, Boolean shouldShow) {
		if (shouldShow) {
			getConsentLogger(this).log("ccpa_success_required");
			ConsentPrefs.setCcpaRequired(context, true);
			checkConsentAndProceed(false);
		} else {
			getConsentLogger(this).log("ccpa_success_not_required");
			requestConsentInfo(true);
		}
	}

	/**
	 * Clearing the intent first means later getIntent() calls return null, so the notification,
	 * reward and skip-ad checks all read false afterwards. Each query parameter is saved to
	 * UserPrefs even when it is absent. Any exception is reported as a "Deeplink error" instead of
	 * crashing.
	 */
	private void processDeepLink(AppLinkData appLinkData) {
		try {
			if (appLinkData == null) {
				Log.w("Main", "processDeepLink - Empty data. Skipping.");
				return;
			}
			Log.d("Main", "processDeepLink");
			setIntent(null);
			Uri targetUri = appLinkData.getTargetUri();
			String keyboardApp = targetUri.getQueryParameter("keyboardapp");
			UserPrefs.setKeyboardApp(this, keyboardApp);
			String firstButton = targetUri.getQueryParameter("firstbutton");
			UserPrefs.setFirstButton(this, firstButton);
			String mainFeature = targetUri.getQueryParameter("mainfeature");
			UserPrefs.setMainFeature(this, mainFeature);
			String color = targetUri.getQueryParameter("color");
			UserPrefs.setColor(this, color);
			// The test event and the color counter only count real colors: an empty value or
			// "nocolor" is skipped.
			if (Strings.isNotEmpty(color) && !"nocolor".equals(color)) {
				sendTestDeeplinkEvent();
				UserPrefs.incrementColorCount(this);
			}
			Bundle mainFeatureBundle = new Bundle();
			mainFeatureBundle.putString("label", "lw");
			getFirebaseAnalytics(this).logEvent("Main_Feature_Set", mainFeatureBundle);
			FirebaseAnalytics.getInstance(this).setUserProperty(
				"Ad_Type_KB_or_LW", firstButton
			);
			UserProperties.set("Ad_Type_KB_or_LW", firstButton);
			if (Strings.isNotEmpty(keyboardApp)) {
				Bundle mainAppBundle = new Bundle();
				mainAppBundle.putString("label", "keyboardapp");
				mainAppBundle.putString("App_Name", keyboardApp);
				getFirebaseAnalytics(this).logEvent("FB_Deep_Link", mainAppBundle);
			}
			// The referrer is URL-encoded so that it can be embedded in a later URL. On an
			// encoding failure the raw value is kept.
			referrerFbAd = targetUri.getQueryParameter("referrerfbad");
			if (Strings.isNotEmpty(this.referrerFbAd)) {
				try {
					this.referrerFbAd = URLEncoder.encode(this.referrerFbAd, "utf-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			deepLinkSubject.onNext(DeepLinkData.from(appLinkData));
		} catch (Exception exception) {
			Reporter.report(new Exception("Deeplink error", exception));
		}
	}

	/**
	 * Warm-up at startup. Each fetch runs with false, so no loading dialog appears and a
	 * successful result does not rerun any click. It only fills ContentCache.
	 */
	private void fetchAllThemeLists() {
		fetchThemes(false);
		fetchWallpapers(false);
		fetchLiveWallpapers(false);
		fetchMoreThemes(false);
		clearPendingState();
	}

	/**
	 * Any geo failure, including the 2 s timeout, falls back to the UMP check with outsideRegion
	 * false, so consent is not marked completed automatically.
	 */
	private void onCcpaError(Throwable error) {
		error.printStackTrace();
		getConsentLogger(this).log("ccpa_error");
		requestConsentInfo(false);
	}

	/**
	 * Case A opens the detail screen through the view model. Case B shows the reminder sheet. The
	 * case letter goes into the Firebase event so the two can be compared.
	 */
	private void processLocalNotification(Intent intent) {
		String action = intent.getStringExtra("extra_local_notification_action");
		if ("action_open_set_wallpaper_screen".equals(action)) {
			sendReminderEvent("Notification_Remind_Lw", "A");
			mainViewModel.openWallpaperDetail(false);
		}
		else if ("action_open_remind_lw_exit_popup".equals(action)) {
			sendReminderEvent("Notification_Remind_Lw", "B");
			showForgotWallpaperSheet(ForgotApplyWallpaperBSD.NextScreen.WALLPAPER_APPLY, "B", false);
		}
		else if ("action_open_set_keyboard_screen".equals(action)) {
			sendReminderEvent("Notification_Remind_Kb", "A");
			mainViewModel.openKeyboardDetail(false);
		}
		else if ("action_open_remind_kb_exit_popup".equals(action)) {
			sendReminderEvent("Notification_Remind_Kb", "B");
			showForgotKeyboardSheet(ForgotApplyKeyboardBSD.NextScreen.KEYBOARD_DOWNLOAD, "B", false);
		}
	}

	/**
	 * Same pattern as the other fetchers. The map step runs on the io scheduler, caches a
	 * non-empty list and yields true only when the caller asked to continue. The main-thread
	 * result then dismisses the dialog and reruns the click, which now finds the list cached. An
	 * empty list yields false, so the click is not rerun.
	 */
	private void fetchLiveWallpapers(boolean openNextWhenSuccess) {
		if (openNextWhenSuccess) {
			this.loadingDialog.show(
				this.getString(R.string.fetch_wallpapers_loading_dialog_message));
		}
		String shortCut = AppInfo.getShortcut();
		// Added to disposables, which onDestroy clears, so a result arriving after destruction is
		// dropped.
		disposables.add(ApiClient.get().getLiveWallpapers(shortCut, "unity")
			.map(wallpapers -> onLiveWallpapersFetched(openNextWhenSuccess, wallpapers))
			.subscribeOn(Schedulers.io())
			.observeOn(AndroidSchedulers.mainThread())
			.subscribe(ok -> onLiveWallpapersReady(ok),
				error -> onWallpapersFetchError(error)));
	}

	/**
	 * Called when the form loaded by loadConsentFormWithTimeout is dismissed. With no error the
	 * consent is saved as completed; startup continues to remote config in both cases.
	 */
	private void onLoadedFormDismissed(FormError formError) {
		if (formError == null) {
			ConsentPrefs.setConsentCompleted(this, true);
		} else {
			Log.e("Main", "form show error: " + formError.getMessage());
		}
		setupRemoteConfigFlow();
	}

	/**
	 * Does nothing unless the intent carries extra_reward_action. The flag is set before the view
	 * model is asked to open the wallpaper detail, so openWallpaperScreen sees it when that action
	 * arrives. The intent is then cleared so a later resume does not repeat this.
	 */
	private void processRewardPopupIntent() {
		if (!hasRewardExtra()) {
			Log.d("Main", "processRewardPopupIntent - not launched from reward. Skipping.");
			return;
		}
		Log.d("Main", "processRewardPopupIntent");
		rewardPending = true;
		mainViewModel.openWallpaperDetail(false);
		setIntent(null);

		getConsentLogger(this).logRewardOpened();
	}

	private void fetchMoreThemes(boolean openNextWhenSuccess) {
		if (openNextWhenSuccess) {
			this.loadingDialog.show(
				this.getString(R.string.fetch_more_themes_loading_dialog_message));
		}
		String shortCut = AppInfo.getShortcut();
		disposables.add(ApiClient.get().getMoreThemes(shortCut, 0)
				.map(themes -> onMoreThemesFetched(openNextWhenSuccess, themes))
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(ok -> onMoreThemesFetchResult(ok),
					error -> onPremiumFetchError(error)));
	}

	/**
	 * Ignored once the 2 s timeout has fired, because that path has already started remote config;
	 * showing the form then would start it a second time.
	 */
	private void onConsentFormLoaded(ConsentForm consentForm) {
		if (formTimedOut) {
			return;
		}
		formLoaded = true;
		this.consentForm = consentForm;
		consentForm.show(this, error -> onLoadedFormDismissed(error));
	}

	/**
	 * Notification extras take one of two routes: server notification data or a local reminder
	 * action. The call-screen extra is removed before it is acted on, so a later call with the
	 * same intent does not open the carousel again.
	 */
	private void processIntent() {
		Intent intent = getIntent();
		if (intent == null) {
			return;
		}
		if (hasNotificationExtra()) {
			if (intent.hasExtra("extra_notification_data")) {
				processWaveNotificationIntent(intent);
			} else if (intent.hasExtra("extra_local_notification_action")) {
				processLocalNotification(intent);
			}
		}
		if (intent.hasExtra("extra_open_call_screen_themes")) {
			intent.removeExtra("extra_open_call_screen_themes");
			openCallScreenCarousel();
		}
	}

	/**
	 * Both set-keyboard and set-keyboard-theme rely on this one keyboards list.
	 * themesFetchForThemeClick, set before the call, tells onSetKeyboardResult which click to
	 * rerun.
	 */
	private void fetchThemes(boolean openNextWhenFetchIsSuccessful) {
		if (openNextWhenFetchIsSuccessful) {
			this.loadingDialog.show(
				this.getString(R.string.fetch_themes_loading_dialog_message));
		}
		String shortCut = AppInfo.getShortcut();
		disposables.add(ApiClient.get().getKeyboards(shortCut, 0)
		.map(
			themes ->
				onThemesFetched(openNextWhenFetchIsSuccessful, themes))
		.subscribeOn(Schedulers.io())
		.observeOn(AndroidSchedulers.mainThread())
		.subscribe(
			ok -> onSetKeyboardResult(ok),
			error -> onKeyboardsFetchError(error)
		));
	}

	private void onFormLoadError(FormError formError) {
		if (formTimedOut) {
			return;
		}
		formLoaded = true;
		Log.e("Main", "form loading error: " + formError.getMessage());
		setupRemoteConfigFlow();
	}

	/**
	 * Logs the click, then either opens an in-app screen or shows the notification dialog. For
	 * "app_screen", only "more_themes" starts an activity; other screen values do nothing. The
	 * dialog is skipped when the activity is destroyed or its state is saved, since showing a
	 * fragment then would throw.
	 */
	private void processWaveNotificationIntent(Intent intent) {
		WaveNotification data = (WaveNotification) intent.getSerializableExtra("extra_notification_data");

		FirebaseAnalytics firebaseAnalytics = getFirebaseAnalytics(this);
		if (firebaseAnalytics == null) {
			Log.d("Main", "processWaveNotificationsIntent - firebaseAnalytics null");
			Reporter.log("Main", "processWaveNotificationsIntent - firebaseAnalytics null");
		} else {
			firebaseAnalytics.logEvent("Notification", WaveNotifications.eventBundle("click", data));
		}
		Bundle dialogBundle = new Bundle();
		dialogBundle.putSerializable("extra_notification_data", data);
		if ("app_screen".equals(data.action)) {
			String screen = data.screen;
			switch (screen) {
				case "more_themes":
					startActivity(new Intent(this, MoreThemesActivity.class));
					break;
			}
			return;
		}

		FragmentManager fm = this.getSupportFragmentManager();
		if (isDestroyed() || fm.isStateSaved()) {
			Log.d("Main", "processNotificationsIntent - activity destroyed. Skipping notification dialog.");
			Reporter.log("Main", "processNotificationsIntent - activity destroyed. Skipping notification dialog.");
			return;
		}
		WaveNotificationDialog dialog = new WaveNotificationDialog();
		dialog.setArguments(dialogBundle);
		dialog.show(fm, "WaveNotificationDialog");
	}

	/**
	 * The wallpaper fetch follows the same cache-then-rerun pattern, with onSetWallpaperClicked as
	 * the click that is rerun.
	 */
	private void fetchWallpapers(boolean openNextWhenSuccess) {
		if (openNextWhenSuccess) {
			this.loadingDialog.show(this.getString(R.string.fetch_wallpapers_loading_dialog_message));
		}
		String shortcut = AppInfo.getShortcut();
		disposables.add(ApiClient.get().getWallpapers(shortcut, 0, "unity")
				.map(wallpapers -> onWallpapersFetched(openNextWhenSuccess, wallpapers))
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(
						ok -> onWallpapersResult(ok),
						error -> onWallpapersError(error))
		);
	}

	/**
	 * Runs 2000 ms after loadConsentFormWithTimeout. If the form has not loaded or failed by then,
	 * the flow moves on without it, and the late callbacks see formTimedOut and return.
	 */
	private void onFormTimeout() {
		if (!formLoaded) {
			formTimedOut = true;
			setupRemoteConfigFlow();
		}
	}

	private void exitApp() {
		disableMainButtons();
		finish();
	}

	/**
	 * Reads a JSON array of ids from remote config and sets the Crashlytics user id only when the
	 * current user id is in it. Nothing changes when there is no match.
	 */
	private static void reportDevTeamUser(String userId) {
		FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
		String json = remoteConfig.getString("dev_team_user_ids");
		Gson gson = new Gson();
		String[] ids = gson.fromJson(json, String[].class);
		for (String id : ids) {
			if (id.equals(userId)) {
				FirebaseCrashlytics.getInstance().setUserId(userId);
				break;
			}
		}
	}

	/**
	 * Runs on every resume. It reads app-link data from the current intent and passes it to
	 * processDeepLink, which clears the intent, so the same link is processed only once.
	 */
	private void processFacebookDeepLink() {
		try {
			AppLinkData appLinkData = AppLinkData.createFromActivity(this);
			if (appLinkData != null) {
				processDeepLink(appLinkData);
			}
		} catch (Exception e2) {
			Reporter.report(new Exception("Deeplink error", e2));
		}
	}

	/**
	 * Created lazily and then kept, so all consent steps log through one EventLogger.
	 */
	private EventLogger getConsentLogger(Context context) {
		if (consentLogger == null) {
			consentLogger = new EventLogger(context);
		}
		return consentLogger;
	}

	private static void logStackTrace(Throwable error) {
		error.printStackTrace();
	}

	/**
	 * Waits at most 2 seconds for the location. The result is reduced to "is California" before it
	 * reaches the main thread, and onCcpaResult or onCcpaError then picks the next consent step.
	 */
	private void requestGeoLocation(Context context) {
		ServiceFactory.GeoService service = (ServiceFactory.GeoService) ServiceFactory.create(ServiceFactory.GeoService.class);
		getConsentLogger(this).log("ccpa_started");
		disposables.add(service.getLocation("YOUR_GEO_API_KEY")
		.timeout(2L, TimeUnit.SECONDS)
		.map(location -> isCaliforniaUser(location))
		.subscribeOn(Schedulers.io())
		.observeOn(AndroidSchedulers.mainThread())
		.subscribe(
			inCalifornia ->
				onCcpaResult(context, inCalifornia),
			error ->
				onCcpaError(error)));
	}

	/**
	 * Cached after the first call, so the many event helpers share one FirebaseAnalytics instance.
	 */
	private FirebaseAnalytics getFirebaseAnalytics(Context context) {
		if (firebaseAnalytics == null) {
			firebaseAnalytics = FirebaseAnalytics.getInstance(context);
		}
		return firebaseAnalytics;
	}

	/**
	 * The task result is not inspected, so startup continues whether the fetch succeeded or
	 * failed.
	 */
	private void onRemoteConfigFetched(Task task) {
		onRemoteConfigReady();
	}

	/**
	 * Returns early when the badge view is not bound yet, since initMainScreen binds it. With
	 * daily reward on, the badge stays hidden and the hint animation runs only when a reward is
	 * available and both set-keyboard and set-wallpaper have been clicked.
	 */
	private void updateRewardBadge() {
		if (rewardBadge == null) {
			return;
		}
		if (RewardConfig.get().enabled) {
			boolean hasReward = RewardStatus.hasReward(this);
			if (DailyRewardConfig.get().enabled) {
				rewardGroup.setVisibility(View.GONE);
				rewardBadge.setVisibility(View.GONE);
				if (hasReward && UserPrefs.isSetKeyboardClicked(this) && UserPrefs.isSetWallpaperClicked(this)) {
					startHintAnimation();
				} else {
					stopHintAnimation();
				}
			} else {
				rewardGroup.setVisibility(View.VISIBLE);
				rewardBadge.setVisibility(hasReward ? View.VISIBLE : View.GONE);
			}
			rewardGroup.setVisibility(View.GONE);
		} else {
			rewardGroup.setVisibility(View.GONE);
		}
	}

	/**
	 * Tries the main keyboard package first, then the alternate one. Returns null when neither has
	 * a launch intent.
	 */
	private static Intent findWaveKeyboardIntent(Context context) {
		Intent intent = context.getPackageManager()
			.getLaunchIntentForPackage(AppLinks.WAVE_KEYBOARD_PACKAGE);
		if (intent == null) {
			intent = context.getPackageManager()
					.getLaunchIntentForPackage(AppLinks.WAVE_KEYBOARD_ALT_PACKAGE);
		}
		return intent;
	}

	private void onMainImageClick(View view) {
		countTapsForSecretScreen();
	}

	/**
	 * CLEAR_TOP with SINGLE_TOP brings an existing Main to the front and hands it the intent
	 * through onNewIntent.
	 */
	private void restartMain() {
		Intent intent = new Intent(this, Main.class);
		int flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
		| Intent.FLAG_ACTIVITY_SINGLE_TOP;
		intent.addFlags(flags);
		startActivity(intent);
	}

	/**
	 * The arguments map onto Google Analytics fields with a shift: action becomes the category,
	 * label becomes the action, and keyboardApp becomes the label.
	 */
	public static void logButtonClick(String action, String label, String keyboardApp) {
		Tracker tracker = analyticsTracker;
		if (tracker != null) {
			tracker.send(new HitBuilders.EventBuilder()
				.setCategory(action)
				.setAction(label)
				.setLabel(keyboardApp)
				.build()
			);
		}
	}

	private void openDrawer(Object event) {
		DrawerBSD dialog = new DrawerBSD();
		dialog.show(getSupportFragmentManager(), "DrawerBSD");
	}

	/**
	 * Loads and shows the form in one go, with a 2000 ms limit enforced by onFormTimeout.
	 */
	private void loadConsentFormWithTimeout() {
		UserMessagingPlatform.loadConsentForm(
			this,
			form -> onConsentFormLoaded(form),
			error -> onFormLoadError(error)
		);
		new Handler(Looper.getMainLooper()).postDelayed(() -> onFormTimeout(), 2000L);
	}

	private boolean hasStartupAdSkipExtra() {
		Intent intent = getIntent();
		if (intent == null) {
			return false;
		}
		return intent.hasExtra("extra_skip_startup_ad");
	}

	private void onRewardClick(View view) {
		openDailyReward();
	}

	private void startCallScreenSetup() {
		CallScreenSettings.prepare(this);
	}

	/**
	 * Records the action before checking connectivity. Offline, a plain dialog is shown instead of
	 * the rating prompt.
	 */
	private void onRateClick(View view) {
		lastAction = "rate_theme";
		if (AppUtils.isOnline(this)) {
			logButtonClick(
				"button_click", "love_this_theme", AppInfo.getShortName()
			);
			Bundle bundle = new Bundle();
			bundle.putString("label", "love_this_theme");
			this.getFirebaseAnalytics(this).logEvent("buttonClick", bundle);
			showRateDialog(this);
		} else {
			this.showSimpleDialog("no_title",
			this.getString(R.string.you_need_internet),
			this.getString(R.string.text_ok));
		}
	}

	private void sendFirebaseEvent(String eventName, String action) {
		try {
			Bundle bundle = new Bundle();
			bundle.putString("action", action);
			this.getFirebaseAnalytics(this).logEvent(eventName, bundle);
		} catch (Exception e5) {
			Log.e("Main", "sendFirebaseEvent", e5);
			Reporter.report(e5);
		}
	}

	/**
	 * True for either a server notification or a local reminder. The splash uses it to skip the
	 * startup ad, and processIntent uses it to pick a handler.
	 */
	private boolean hasNotificationExtra() {
		Intent intent = getIntent();

		if (intent == null) {
			return false;
		}
		return (intent.hasExtra("extra_notification_data")
			|| intent.hasExtra("extra_local_notification_action"));
	}

	/**
	 * Opens the keyboard download page with a referrer marking the exit dialog, then logs
	 * Popup_Exit with action click_ok. A logging failure is reported without affecting navigation.
	 */
	private void onExitConfirm(DialogInterface dialog, int which) {
		openUrl(this,
		AppLinks.KEYBOARD_DOWNLOAD_URL
		+ "&referrer=utm_source%3D"
		+ AppInfo.getAppId()
		+ "%26utm_medium%3Dkbt_dialog_exit%26utm_term%3Ddownload%252Bwave%252Bkeyboard%26shortName%3D"
		+ AppInfo.getShortName());

		try {
			Bundle bundle = new Bundle();
			bundle.putString("type", "kb");
			bundle.putString("action", "click_ok");
			this.getFirebaseAnalytics(this).logEvent("Popup_Exit", bundle);
		} catch (Exception e5) {
			Log.e("Main", "sendFirebaseEvent", e5);
			Reporter.report(e5);
		}
	}

	private void sendSplitVariant(String split) {
		try {
			this.getFirebaseAnalytics(this).setUserProperty("custom_split_var", split);
			UserProperties.set("custom_split_var", split);
		} catch (Exception e2) {
			Log.e("Main", "sendFirebaseSplitVariant", e2);
			Reporter.report(e2);
		}
	}

	private void onWallpapersFetchError(Throwable error) {
		loadingDialog.dismiss();
		Toast.makeText(this, "Fetching wallpapers failed", Toast.LENGTH_LONG).show();
		error.printStackTrace();
	}

	private boolean hasRewardExtra() {
		Intent intent = getIntent();
		if (intent == null) {
			return false;
		}
		return intent.hasExtra("extra_reward_action");
	}

	/**
	 * The negative "exit" button disables the buttons and closes the activity.
	 */
	private void onExitCancel(DialogInterface dialog, int which) {
		exitApp();
	}

	/**
	 * The event type comes from the stored first-button value, read with the application context
	 * so it does not depend on this activity.
	 */
	private void sendReminderEvent(String actionType, String reminderCase) {
		try {
			Bundle bundle = new Bundle();
			bundle.putString("action", "click");
			bundle.putString("case", reminderCase);
			bundle.putString("type", UserPrefs.getFirstButton(this.getApplicationContext()));
			this.getFirebaseAnalytics(this.getApplicationContext()).logEvent(actionType, bundle);
		} catch (Exception e6) {
			Log.e("Main", "sendFirebaseEvent", e6);
			Reporter.report(e6);
		}
	}

	/**
	 * NameNotFoundException means the package is not installed or not visible, and the method
	 * returns false. Any other exception from the package manager is not caught here.
	 */
	public static boolean isPackageInstalled(Context applicationContext, String packageName) {
		try {
			PackageManager pm = applicationContext.getPackageManager();
			pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * This is the same rule as onLoadedFormDismissed. It also clears formShowing so the form can be
	 * shown again later.
	 */
	private void onPreloadedFormDismissed(FormError error) {
		formShowing = false;
		if (error == null) {
			ConsentPrefs.setConsentCompleted(this, true);
		} else {
			Log.e("Main", "form show error: " + error.getMessage());
		}
		setupRemoteConfigFlow();
	}

	private void sendTestDeeplinkEvent() {
		try {
			getFirebaseAnalytics(this).logEvent("test_deeplink", new Bundle());
		} catch (Exception e) {
			Log.e("Main", "sendTestDeeplinkFirebaseEvent", e);
			Reporter.report(e);
		}
	}

	/**
	 * A tap is accepted when at least 2 s have passed since the last accepted tap. For example,
	 * after a tap at 10000, a tap at 11500 is rejected and leaves the time at 10000, so a tap at
	 * 12100 passes. The first tap always passes, because lastClickMillis starts at 0.
	 */
	private boolean isClickThrottled() {
		long now = System.currentTimeMillis();
		long diff = now - lastClickMillis;
		long fast = TimeUnit.SECONDS.toMillis(2L);
		if (fast > diff) {
			return true;
		}
		lastClickMillis = now;
		return false;
	}

	/**
	 * Before completeSplashProgress, progress equals elapsed time divided by splashTime. With
	 * splashTime 8000 and 2000 ms elapsed, the bar is at 0.25 and the text reads 25%. After the
	 * forced finish it reports the animation's progress rounded up, so 0.991 shows 100%.
	 */
	private void onSplashProgressUpdate(long splashTime, ValueAnimator animation) {
		if (splashForceFinish) {
			int percent = (int) Math.ceil(splashProgress.getProgress() * 100.0f);
			setProgressPercent(percent);
			return;
		}
		if (progressStartMillis <= 0) {
			return;
		}
		long now = System.currentTimeMillis();
		long elapsed = now - progressStartMillis;
		long sinceLastHint = now - lastHintMillis;
		if (sinceLastHint > 2400L) {
			lastHintMillis = now;
			showRandomHint();
		}
		float total = (float) elapsed / splashTime;
		splashProgress.setProgress(total);
		setProgressPercent((int) (total * 100.0f));
	}

	/**
	 * Reads the user id on the io scheduler, then matches it against the remote-config list on the
	 * main thread. It runs after remote config is ready, so the id list has been fetched or falls
	 * back to defaults.
	 */
	private void loadDevTeamIds() {
		disposables.add(
			Observable.fromCallable(UserIds::getUserId)
			.subscribeOn(Schedulers.io())
			.observeOn(AndroidSchedulers.mainThread())
			.subscribe(userId -> reportDevTeamUser(userId), error -> logStackTrace(error)));
	}

	public static boolean isWaveKeyboardInstalled(Context context) {
		return isPackageInstalled(context, AppLinks.WAVE_KEYBOARD_PACKAGE) || isPackageInstalled(context, AppLinks.WAVE_KEYBOARD_ALT_PACKAGE);
	}

	private void setFunnyProgressText(int text) {
		splashProgressFunny.setText(text);
	}

	private void setupCallScreens() {
		startCallScreenSetup();
		setupPhoneCallService();
	}

	/**
	 * Callers such as openMoreThemesCarouselStatic check that a keyboard app is installed first.
	 * Any failure, including a missing launch intent, ends in the catch block, which reports it.
	 * The "local" type adds this app's id and a random rid from 0 to 999 to each launch.
	 */
	public static void jumpToWaveKeyboard(Context context, String intentType) {
		try {
			Intent launchIntent = findWaveKeyboardIntent(context);
			launchIntent.putExtra("intent_type", intentType);
			launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			if (intentType.equals("local")) {
				launchIntent.putExtra("theme_name", AppInfo.getAppId());
				launchIntent.putExtra("rid", String.valueOf(new Random().nextInt(1000)));
			}
			context.startActivity(launchIntent);
		} catch (Exception e) {
			Reporter.report(e);
			Log.e("Main", "jumpWaveKeyboard", e);
		}
	}

	private void setProgressText(int percent) {
		splashProgressText.setText(percent + "%");
	}

	private void noopStart() {}

	/**
	 * The "detail" screen also receives the wallpaper short name and a random rid. Failures are
	 * only logged, not reported.
	 */
	public static void jumpToWaveLiveWallpaper(Context context, String appScreen, String shortName) {
		try {
			Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(
					AppLinks.LIVE_WALLPAPER_PACKAGE);
			launchIntent.putExtra("appScreen", appScreen);
			launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			if (appScreen.equals("detail")) {
				launchIntent.putExtra("shortName", shortName);
				launchIntent.putExtra("rid", String.valueOf(new Random().nextInt(1000)));
			}
			context.startActivity(launchIntent);
		} catch (Exception e) {
			Log.e("Main", "jumpWAVELW", e);
		}
	}

	/**
	 * Called from onStart and continueStartup, and does nothing until remote config is ready. A
	 * premium user with native ads disabled gets the subscription disposed and the slot cleared.
	 * Everyone else subscribes to the view model's native ad, and results go through displayAd.
	 */
	private void loadAndDisplayAd() {
		if (!remoteConfigReady) {
			Log.d("Main", "waterfall loadAndDisplayAd() cancelled; remote config setup not complete");
			return;
		}
		if (UserPrefs.isNativeAdDisabled(this) && mainViewModel.isPremiumUser()) {
			if (nativeAdDisposable != null) {
				nativeAdDisposable.dispose();
			}
			if (nativeAdButton != null) {
				nativeAdButton.removeAllViews();
				nativeAdButton.setVisibility(View.INVISIBLE);
			}
		} else {
			nativeAdDisposable = mainViewModel.getNativeAd()
					.subscribe(result -> displayAd(result), error -> logNativeAdError(error));
		}
	}

	/**
	 * Must run after onRemoteConfigReady has inflated the splash layout; before that these ids
	 * resolve to null.
	 */
	private void bindSplashViews() {
		splashAnim = (LottieAnimationView) findViewById(R.id.main_splash_anim);
		splashProgress = (LottieAnimationView) findViewById(R.id.main_splash_progress);
		splashProgressFunny = (TextView) findViewById(R.id.main_splash_progress_funny);
		splashProgressText = (TextView) findViewById(R.id.main_splash_progress_text);
	}

	private static void showOverlayGuide(Context context) {
		OverlayPermission.showGuide(context);
	}

	private void noopSplash() {}

	/**
	 * A 60-minute minimum fetch interval (3600 s) means a relaunch within the hour activates
	 * cached values. Defaults come from the bundled XML. When the split test is active, the split
	 * name is also set as a user property before fetching.
	 */
	private void setupRemoteConfig() {
		if (SplitTest.isActive(this)) {
			FirebaseAnalytics.getInstance(this).setUserProperty("custom_split_name", "rc_split35");
			UserProperties.set("custom_split_name", "rc_split35");
		}
		long fetchSeconds = TimeUnit.MINUTES.toSeconds(60L);
		FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
		remoteConfig.setConfigSettingsAsync(new FirebaseRemoteConfigSettings.Builder()
		.setMinimumFetchIntervalInSeconds(fetchSeconds)
		.build());
		remoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);
		remoteConfig.fetchAndActivate().addOnCompleteListener(
				task -> onRemoteConfigFetched(task));
	}

	/**
	 * Reads the permission at subscription time, so each deferred resubscription sees its current
	 * state.
	 */
	private ObservableSource<Boolean> createOverlayCheck() {
		return Observable.just(OverlayPermission.canDrawOverlays(this));
	}

	private void noopDisplay() {}

	/**
	 * Runs only when analytics consent is stored. Firebase collection is switched on and the
	 * static Google Analytics tracker is created, which logButtonClick needs before it sends
	 * anything.
	 */
	private void initAnalyticsTrackers() {
		if (!ConsentPrefs.isAnalyticsAllowed(this)) {
			return;
		}

		FirebaseAnalytics.getInstance(this).setAnalyticsCollectionEnabled(true);
		analyticsTracker = GoogleAnalytics
			.getInstance(this)
			.newTracker(getString(R.string.GAnalytics));
		analyticsTracker.enableExceptionReporting(true);
		analyticsTracker.enableAdvertisingIdCollection(true);
		analyticsTracker.enableAutoActivityTracking(true);
	}

	/**
	 * The Boolean value is not checked; every emission restarts Main.
	 */
	private void restartAfterOverlayGranted(Boolean granted) {
		restartMain();
	}

	/**
	 * Hides the test panel and the split label, binds the main-screen views, and gives the drawer
	 * icon a 1000 ms throttleFirst so fast double taps open one drawer.
	 */
	private void bindViews() {
		View testingCp = findViewById(R.id.main_testing_cp);
		testingCp.setVisibility(View.GONE);
		debugSplitVariant = (TextView) findViewById(R.id.main_debug_split_variant);
		debugSplitVariant.setVisibility(View.GONE);
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		loadingOverlay = findViewById(R.id.main_loading_overlay);
		setKeyboardText = (TextView) findViewById(R.id.set_keyboard);
		setWallpaperText = (TextView) findViewById(R.id.set_wallpaper);
		setBestLiveWallpaperText = (TextView) findViewById(R.id.set_best_live_wallpaper);
		setKeyboardThemeText = (TextView) findViewById(R.id.set_keyboard_theme);
		moreThemesButton = findViewById(R.id.more_themes);
		moreThemesParent = findViewById(R.id.more_themes_parent);
		callScreensButton = findViewById(R.id.main_btn_callscreens);
		dailyRewardButton = findViewById(R.id.main_btn_daily_reward);
		bestThemeParent = findViewById(R.id.best_theme_parent);
		bestThemeText = (TextView) findViewById(R.id.best_theme_text);
		slot3AdLogo = findViewById(R.id.main_slot3_ad_logo);
		mainIcon = (ImageView) findViewById(R.id.main_icon);
		dailyRewardHighlight = (ImageView) findViewById(R.id.main_btn_daily_reward_highlight);
		nativeMaxHeight = findViewById(R.id.main_native_max_height);
		nativeAdButton = (ViewGroup) findViewById(R.id.main_native_ad_button);
		nativeBottom = (ViewGroup) findViewById(R.id.main_native_bottom);
		mainIcon.setOnClickListener(view -> onMainImageClick(view));
		ImageView drawerImageView = (ImageView) findViewById(R.id.ic_drawer_menu);
		RxView
			.clicks(drawerImageView)
			.throttleFirst(1000L, TimeUnit.MILLISECONDS)
			.subscribe(o -> openDrawer(o));
		findViewById(R.id.main_native_ad).setBackgroundResource(R.color.white);
		setSupportActionBar(toolbar);
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayShowTitleEnabled(false);
			getSupportActionBar().setDisplayShowHomeEnabled(false);
		}
	}

	private static void logDrawPermissionError(Throwable throwable) {
		Log.e("Main", "askForDrawPermissionIfNeeded", throwable);
	}

	/**
	 * Converts milliseconds to seconds: a 2500 ms load logs "2.5 s".
	 */
	private void logProfiling() {
		Log.d("Main", "logProfiling - elapsedLoading " +
		((this.loadFinishMillis - this.loadStartMillis) / 1000.0f) + " s");
	}

	private void showInAppPromoIfNeeded() {
		if (WaveNotifications.shouldShowPromo(this)) {
			WaveNotifications promo = new WaveNotifications();
			promo.showPromo(this);
		}
	}

	private static void noopStatic() {}

	private void openCallScreens() {
		startActivity(new Intent(this, CallscreensCarouselActivity.class));
	}

	/**
	 * The sheet is built around the paired wallpaper name saved in UserPrefs. from labels which
	 * reminder case opened it.
	 */
	private void showForgotWallpaperSheet(
			ForgotApplyWallpaperBSD.NextScreen screenEnum,
			String from,
			boolean toMainScreen
	) {
		String wallpaperName = UserPrefs.getPairedWallpaperName(this);
		ForgotApplyWallpaperBSD sheet = ForgotApplyWallpaperBSD.newInstance(wallpaperName, screenEnum, toMainScreen, from);
		sheet.show(this.getSupportFragmentManager(), "ForgotApplyWallpaperBSD");
	}

	/**
	 * REQUIRED and UNKNOWN both lead down the consent-form path. Any other status skips the form;
	 * when the geo check also found no CCPA, consent is marked completed so the next launch skips
	 * the whole chain.
	 */
	private void onConsentResult(boolean outsideRegion) {
		if (consentTimedOut) {
			return;
		}
		consentCallbackReceived = true;
		if (consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.REQUIRED
				|| consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.UNKNOWN) {
			ConsentPrefs.setGdprRequired(this, true);
			checkConsentAndProceed(true);
		} else {
			if (outsideRegion) {
				ConsentPrefs.setConsentCompleted(this, true);
			}
			checkConsentAndProceed(false);
		}
	}

	/**
	 * Offline, only a toast is shown. With no cached keyboards, the flag is set to false so the
	 * fetch result reruns this method, not onSetThemeClicked. Otherwise the view model receives
	 * the action, and its next-action LiveData opens the screen.
	 */
	private void onSetKeyboardClicked() {
		if (!AppUtils.isOnline(this)) {
			Toast.makeText(this, "Please enable your internet connection to continue", Toast.LENGTH_LONG)
					.show();
			return;
		}
		List themes = ContentCache.get().getKeyboards(this);
		if (themes == null || themes.isEmpty()) {
			themesFetchForThemeClick = false;
			fetchThemes(true);
			return;
		}
		mainViewModel.clearSelection();
		lastAction = "set_keyboard";
		logButtonClick("button_click", "set_keyboard", AppInfo.getShortName());
		Bundle bundle = new Bundle();
		bundle.putString("label", "set_keyboard");
		getFirebaseAnalytics(this).logEvent("buttonClick", bundle);
		mainViewModel.onSetKeyboard();
	}

	private void showForgotKeyboardSheet(
			ForgotApplyKeyboardBSD.NextScreen screenEnum,
			String fromLabel,
			boolean returnToMain
	) {
		// show can throw IllegalStateException after the state is saved. It is reported and the
		// sheet is skipped.
		DialogFragment keyboardBsd = ForgotApplyKeyboardBSD.newInstance(screenEnum, fromLabel, returnToMain);
		try {
			keyboardBsd.show(getSupportFragmentManager(), "ForgotApplyKeyboardBSD");
		} catch (IllegalStateException e) {
			Reporter.report(e);
			Log.e("Main", "showApplyThemeReminder", e);
		}
	}

	/**
	 * A failed consent check is treated like a required one, so the user still sees the form.
	 */
	private void onConsentCheckError(FormError error) {
		if (consentTimedOut) {
			return;
		}
		consentCallbackReceived = true;
		Log.e("Main", "consent check error: " + error.getMessage());

		checkConsentAndProceed(true);
	}

	/**
	 * Ignored if a UMP callback already arrived. Otherwise, later callbacks are blocked and
	 * consent is treated as required.
	 */
	private void onConsentTimeout() {
		if (!consentCallbackReceived) {
			consentTimedOut = true;
			checkConsentAndProceed(true);
		}
	}

	/**
	 * A keyboard app id saved in UserPrefs replaces the default download URL. The referrer marks
	 * the kbt_dialog source.
	 */
	public static void openKeyboardDownload(Context context) {
		String appUrl = AppLinks.KEYBOARD_DOWNLOAD_URL;
		String keyboardAppId = UserPrefs.getKeyboardAppId(context);
		if (Strings.isNotEmpty(keyboardAppId)) {
			appUrl = AppLinks.KEYBOARD_URL_PREFIX + keyboardAppId;
		}
		String referralUrl = appUrl + "&referrer=utm_source%3D"
				+ AppInfo.getAppId()
				+ "%26utm_medium%3Dkbt_dialog%26utm_term%3Ddownload%252Bwave%252Bkeyboard%26shortName%3D"
				+ AppInfo.getShortName();
		openUrl(context, referralUrl);
	}

	/**
	 * Shows the install sheet for a given theme and logs the dialog open under that short name.
	 */
	private static void showInstallKeyboardSheet(FragmentActivity activity, String shortName) {
		DialogFragment sheet = ForgotApplyKeyboardBSD.newInstanceForTheme(
				ForgotApplyKeyboardBSD.NextScreen.KEYBOARD_DOWNLOAD,
				"",
				false,
				true,
				shortName
		);
		try {
			sheet.show(activity.getSupportFragmentManager(), "ForgotApplyKeyboardBSD");
		} catch (IllegalStateException e) {
			Reporter.report(e);
			Log.e("Main", "applyTheme", e);
		}
		logButtonClick("install_wave_dialog", "open", shortName);
	}

	/**
	 * Records that live wallpaper was applied before anything else, so the back-key reminders
	 * treat it as done even if the store is opened. With the live-wallpaper app installed, its
	 * detail screen opens for the paired wallpaper; the short name is empty when no wallpaper is
	 * paired. Otherwise the store page opens, if something can handle it.
	 */
	public static void openLiveWallpaperSettings(Context context) {
		UserPrefs.setApplyLiveWallpaperClicked(context, true);
		ConfigResponse cfg = ConfigResponse.load(context);
		String shortname = "";
		if (cfg != null && !cfg.isEmpty() && cfg.hasPairedLW()) {
			shortname = cfg.getPairedWallpaper().shortname;
		}
		if (isPackageInstalled(context, AppLinks.LIVE_WALLPAPER_PACKAGE)) {
			jumpToWaveLiveWallpaper(context,
			"detail",
			shortname);
		} else {
			String appUrl = AppLinks.LIVE_WALLPAPER_URL;
			String referrerUrl = appUrl + "&referrer=utm_source%3D"
					+ AppInfo.getAppId()
					+ "%26utm_medium%3Dkbt_setLWButton%26shortName%3D"
					+ shortname;
			Intent openIntent = new Intent("android.intent.action.VIEW");
			openIntent.setData(Uri.parse(referrerUrl));
			openIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			if (openIntent.resolveActivity(context.getPackageManager()) != null) {
				context.startActivity(openIntent);
			}
		}
	}

	private static void showApplyThemeSheet(FragmentActivity activity, String themeName, String shortName) {
		DialogFragment sheet = ForgotApplyKeyboardBSD.newInstanceForThemeApp(
				ForgotApplyKeyboardBSD.NextScreen.KEYBOARD_DOWNLOAD,
				"",
				false,
				true,
				themeName,
				shortName
		);
		try {
			sheet.show(activity.getSupportFragmentManager(), "ForgotApplyKeyboardBSD");
		} catch (IllegalStateException e) {
			Reporter.report(e);
			Log.e("Main", "applyTheme", e);
		}
		logButtonClick("install_wave_dialog", "open", themeName);
	}

	private void setSplashProgressFull() {
		splashProgress.setProgress(1.0f);
	}

	private void openDailyReward() {
		AppUtils.showDailyReward(getSupportFragmentManager());
	}

	/**
	 * Request code 100 comes back through onActivityResult, which sets needsRefresh so onResume
	 * builds the main screen.
	 */
	private void showInterstitialAd() {
		startActivityForResult(InterstitialAdActivity.createIntent(this), 100);
	}

	/**
	 * Runs on the io scheduler inside map. It caches only a non-empty list and returns true only
	 * when the caller asked for the click to be rerun.
	 */
	private Boolean onLiveWallpapersFetched(boolean openNextWhenSuccess, List wallpapers) {
		boolean success = wallpapers != null && wallpapers.size() > 0;
		if (success) {
			ContentCache.get().setLiveWallpapers(this, wallpapers);
		}
		return success && openNextWhenSuccess;
	}

	// seven taps on the main icon open the hidden control panel
	private void countTapsForSecretScreen() {
		++secretTapCount;
		if (secretTapCount >= 7) {
			secretTapCount = 0;
			openControlPanel();
		}
	}

	/**
	 * The dialog is dismissed even for silent fetches that never showed it.
	 */
	private void onLiveWallpapersReady(Boolean ok) {
		loadingDialog.dismiss();
		if (ok) {
			onSetLiveWallpaperClicked();
		}
	}

	/**
	 * No flag is needed here: the fetch result always reruns this method once the list is cached.
	 */
	private void onMoreThemesClick() {
		if (!AppUtils.isOnline(this)) {
			Toast.makeText(this, "Please enable your internet connection to continue", Toast.LENGTH_LONG)
					.show();
			return;
		}
		List themes = ContentCache.get().getMoreThemes(this);
		if (themes == null || themes.isEmpty()) {
			fetchMoreThemes(true);
			return;
		}
		lastAction = "more_themes";
		logButtonClick("button_click", "more_themes", AppInfo.getShortName());
		Bundle bundle = new Bundle();
		bundle.putString("label", "more_themes");
		getFirebaseAnalytics(this).logEvent("buttonClick", bundle);
		mainViewModel.onMoreThemes();
	}

	private void setupRemoteConfigFlow() {
		setupRemoteConfig();
	}

	/**
	 * OK opens the keyboard download page, and the negative button exits. Showing the dialog is
	 * logged as a Popup_Exit event.
	 */
	private void showExitDialog() {
		DialogInterface.OnClickListener okClickListener = (di, which) ->
		onExitConfirm(di, which);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(R.drawable.ic_info_outline_black_18dp);
		builder.setTitle(R.string.exit_title);
		builder.setMessage(R.string.exit_message);
		builder.setPositiveButton(R.string.text_ok, okClickListener);
		builder.setNegativeButton(R.string.text_exit, (di, which) ->
		onExitCancel(di, which));
		AlertDialog alert = builder.create();
		alert.show();
		try {
			Bundle bundle = new Bundle();
			bundle.putString("type", "kb");
			bundle.putString("action", "show");
			getFirebaseAnalytics(this).logEvent("Popup_Exit", bundle);
		} catch (Exception e) {
			Log.e("Main", "sendFirebaseEvent", e);
			Reporter.report(e);
		}
	}

	private Boolean onMoreThemesFetched(boolean openNextWhenSuccess, List themes) {
		boolean success = themes != null && themes.size() > 0;
		if (success) {
			ContentCache.get().setMoreThemes(this, themes);
		}
		return success && openNextWhenSuccess;
	}

	/**
	 * Unlike the other buttons, there is no connectivity or cache check; the view model handles
	 * the action straight away.
	 */
	private void onBestThemeClick() {
		lastAction = "best_theme";
		logButtonClick("button_click", "free_premium_keyboard", AppUtils.formatLabel(AppInfo.getPremiumApp(this)));
		Bundle bundle = new Bundle();
		bundle.putString("label", "free_premium_keyboard");
		getFirebaseAnalytics(this).logEvent("buttonClick", bundle);
		mainViewModel.onBestTheme();
	}

	public void showLoadingScreen() {
		findViewById(R.id.loadingScreen).setVisibility(View.VISIBLE);
	}

	private void onMoreThemesFetchResult(Boolean success) {
		loadingDialog.dismiss();
		if (success) {
			onMoreThemesClick();
		}
	}

	/**
	 * remoteConfigReady unblocks both the early exit of the loader loop and loadAndDisplayAd. It
	 * is set first, before the splash is built.
	 */
	private void onRemoteConfigReady() {
		boolean loadStartupAd = true;
		remoteConfigReady = true;
		// The interstitial is requested only once; continueStartup uses the same guard.
		if (!mainViewModel.isInterstitialRequested()) {
			mainViewModel.loadInterstitial();
		}
		loadDevTeamIds();
		if (StartupAdConfig.get().enabled) {
			// && binds tighter than ||, so this reads: notification OR skip-ad extra OR (reward
			// extra AND feature not disabled). isFeatureDisabled always returns false, so any of
			// the three extras stops the startup interstitial from loading.
			loadStartupAd = hasNotificationExtra()
			||
			hasStartupAdSkipExtra()
			|| hasRewardExtra()
			&& !isFeatureDisabled()
			? false
			: loadStartupAd;
			if (loadStartupAd) {
				mainViewModel.loadStartupInterstitial();
			}
		}

		sendSplitVariant(SplitConfig.get().variant);
		// The splash layout is picked by MainScreenConfig and added to main_parent. Its views are
		// bound only after this, which is why the splash binding and animations follow in this
		// order.
		ViewGroup container = (ViewGroup) findViewById(R.id.main_parent);

		int splashLayout = MainScreenConfig.get().splashLayout;
		View splashView = LayoutInflater.from(this).inflate(splashLayout, container, false);
		container.addView(splashView);
		showLoadingScreen();
		bindSplashViews();
		startSplashAnimations();
		startApp();
	}

	private boolean isFeatureDisabled() {
		return false;
	}

	private void onPremiumFetchError(Throwable throwable) {
		loadingDialog.dismiss();
		Toast.makeText(this, "Fetching premium themes failed", Toast.LENGTH_LONG).show();
		throwable.printStackTrace();
	}

	private void onSetLiveWallpaperClicked() {
		if (!AppUtils.isOnline(this)) {
			Toast.makeText(this, "Please enable your internet connection to continue", Toast.LENGTH_LONG)
					.show();
			return;
		}
		List liveWallpapers = ContentCache.get().getLiveWallpapers(this);
		if (liveWallpapers == null || liveWallpapers.isEmpty()) {
			fetchLiveWallpapers(true);
			return;
		}
		mainViewModel.clearSelection();
		lastAction = "set_best_live_wallpaper";
		logButtonClick("button_click", "set_best_live_wallpaper", AppInfo.getShortName());

		Log.d("event", "event: buttonClick");

		Bundle bundle = new Bundle();
		bundle.putString("label", "set_best_live_wallpaper");
		getFirebaseAnalytics(this).logEvent("buttonClick", bundle);
		mainViewModel.onSetBestLiveWallpaper();
	}

	/**
	 * A form preloaded by checkConsentAndProceed is shown directly. When none has loaded yet, the
	 * load-and-show path with its timeout takes over. formShowing blocks a second show while one
	 * is open.
	 */
	private void showConsentForm() {
		if (this.consentForm == null) {
			loadConsentFormWithTimeout();
			return;
		}
		if (this.formShowing) {
			return;
		}
		this.consentForm.show(this, error -> onPreloadedFormDismissed(error));
		this.formShowing = true;
	}

	private Boolean onThemesFetched(boolean openNextWhenSuccess, List themes) {
		boolean success = themes != null && themes.size() > 0;
		if (success) {
			ContentCache.get().setKeyboards(this, themes);
		}
		return success && openNextWhenSuccess;
	}

	/**
	 * Sets the flag to true before fetching, so onSetKeyboardResult reruns this handler and not
	 * the set-keyboard one.
	 */
	private void onSetThemeClicked() {
		if (!AppUtils.isOnline(this)) {
			Toast.makeText(this, "Please enable your internet connection to continue", Toast.LENGTH_LONG)
					.show();
			return;
		}
		List themes = ContentCache.get().getKeyboards(this);
		if (themes == null || themes.isEmpty()) {
			themesFetchForThemeClick = true;
			this.fetchThemes(true);
			return;
		}
		mainViewModel.clearSelection();
		lastAction = "set_keyboard_theme";
		logButtonClick("button_click", "set_keyboard_theme", AppInfo.getShortName());
		Bundle bundle = new Bundle();
		bundle.putString("label", "set_keyboard_theme");
		getFirebaseAnalytics(this).logEvent("buttonClick", bundle);
		mainViewModel.onSetKeyboardTheme();
	}

	/**
	 * True when the intent carries the reward extra; the loader loop counts it as a reason to stop
	 * waiting.
	 */
	private boolean hasRewardPending() {
		return hasRewardExtra() && !isFeatureDisabled();
	}

	/**
	 * On success the flag picks which click to rerun. On failure, false, nothing is rerun and only
	 * the dialog closes.
	 */
	private void onSetKeyboardResult(Boolean ok) {
		loadingDialog.dismiss();
		if (ok && themesFetchForThemeClick) {
			onSetThemeClicked();
		} else if (ok) {
			onSetKeyboardClicked();
		}
	}

	/**
	 * loadCount comes from displayAdmobNative. The home ad reloads after the refresh
	 * delay only if that count reached the threshold. The previous timer is cancelled, so only one
	 * countdown is ever pending.
	 */
	private void startAdCountdown(int loadCount) {
		long delta = AdConfigHelper.getNativeRefreshDelay();
		if (adCountdownTimer != null) {
			adCountdownTimer.cancel();
		}
		// Ticks every 100 ms are ignored; only onFinish matters. For example, with a threshold of
		// 2 and a load count of 1, nothing reloads.
		adCountdownTimer = new CountDownTimer(delta, 100L) {
			@Override
			public void onTick(long millisUntilFinished) {}

			@Override
			public void onFinish() {
				if (loadCount >= AdConfigHelper.getNativeRefreshThreshold()) {
					NativeAdManager.get(Main.this).getHomeAd().reload();
				}
			}
		}.start();
	}

	private void onKeyboardsFetchError(Throwable throwable) {
		loadingDialog.dismiss();
		Toast.makeText(this, "Fetching keyboards failed", Toast.LENGTH_LONG).show();
		throwable.printStackTrace();
	}

	/**
	 * Logs WallpaperSet to Firebase and Flurry. Each call has its own try, so a failure in one
	 * still lets the others run.
	 */
	private void trackWallpaperSet(String shortName) {
		Bundle bundle = new Bundle();
		bundle.putString("shortName", shortName);
		bundle.putString("screen", "popup_exit");
		try {
			getFirebaseAnalytics(this).logEvent("WallpaperSet", bundle);
		} catch (Exception e) {
			Log.e("Main", "onWallpaperSelected", e);
			Reporter.report(e);
		}
		try {
			FirebaseAnalytics.getInstance(this).logEvent("WallpaperSet", bundle);
		} catch (Exception e) {
			Log.e("Main", "onWallpaperSelected", e);
			Reporter.report(e);
		}
		Map<String, String> map = new HashMap<String, String>();
		map.put("shortName", shortName);
		map.put("screen", "popup_exit");
		try {
			FlurryAgent.logEvent("WallpaperSet", map);
		} catch (Exception e2) {
			Log.e("Main", "onWallpaperSelected", e2);
			Reporter.report(e2);
		}
	}

	private Boolean onWallpapersFetched(boolean openNextWhenSuccess, List wallpapers) {
		boolean success = wallpapers != null && wallpapers.size() > 0;
		if (success) {
			ContentCache.get().setWallpapers(this, wallpapers);
		}
		return success && openNextWhenSuccess;
	}

	/**
	 * Same flow as openWallpaperScreen, with the extra that shows the best wallpapers.
	 */
	private void openBestLiveWallpapers(boolean showInterstitial) {
		boolean show = !shouldShowInterstitial() && showInterstitial;
		DetailSession.get().begin();
		Intent intent = new Intent(this, WallpaperActivity.class);
		intent.putExtra("extra_show_interstitial", show);
		intent.putExtra("extra_show_best_wallpapers", true);
		if (rewardPending) {
			rewardsViewModel.consumeReward();
			intent.putExtra("extra_reward_action", true);
			rewardPending = false;
		}
		startActivity(intent);
	}

	/**
	 * The logo animation loops forever, and the repeat listener only sets splashLoopDone. The
	 * progress bar starts at 0.1 with no repeats. Its update listener overwrites the progress each
	 * frame from wall-clock time, so the bar follows the 8 s loading budget, not the animation's
	 * own timing.
	 */
	private void startSplashAnimations() {
		splashAnim.setRepeatCount(ValueAnimator.INFINITE);
		splashAnim.setRepeatMode(ValueAnimator.RESTART);
		splashAnim.setVisibility(View.VISIBLE);
		splashAnim.addAnimatorListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationRepeat(Animator animation) {
				super.onAnimationRepeat(animation);
				if (!splashLoopDone) {
					splashLoopDone = true;
				}
			}
		});
		splashAnim.playAnimation();
		splashProgress.setRepeatCount(0);
		splashProgress.setVisibility(View.VISIBLE);
		splashProgress.setProgress(0.1f);
		long splashTime = TimeUnit.SECONDS.toMillis(8L);
		splashProgress.addAnimatorListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationStart(Animator animation) {
				super.onAnimationStart(animation);
				showRandomHint();
				// The clock starts only when the progress animation actually starts. Until then,
				// update frames are ignored.
				progressStartMillis = System.currentTimeMillis();
				lastHintMillis = progressStartMillis;
			}
		});
		splashProgress.addAnimatorUpdateListener(animation -> onSplashProgressUpdate(splashTime, animation));
		splashProgress.playAnimation();
	}

	/**
	 * With a keyboard app installed, it jumps straight into it. Otherwise the download sheet is
	 * shown and the dialog open is logged.
	 */
	public static void openMoreThemesCarouselStatic(FragmentActivity activity) {
		if (isWaveKeyboardInstalled(activity)) {
			jumpToWaveKeyboard(activity, "local");
			return;
		}
		DialogFragment sheet = ForgotApplyKeyboardBSD.newInstance(
				ForgotApplyKeyboardBSD.NextScreen.KEYBOARD_DOWNLOAD,
				"",
				false);
		try {
			sheet.show(activity.getSupportFragmentManager(), "ForgotApplyKeyboardBSD");
		} catch (IllegalStateException e) {
			Reporter.report(e);
			Log.e("Main", "applyTheme", e);
		}
		logButtonClick("install_wave_dialog", "open", AppInfo.getShortName());
	}

	private void onWallpapersResult(Boolean success) {
		loadingDialog.dismiss();
		if (success) {
			onSetWallpaperClicked();
		}
	}

	private void openCallScreenCarousel() {
		Intent intent = new Intent(this, CallscreensCarouselActivity.class);
		startActivity(intent);
	}

	/**
	 * Restarts the service when it was already enabled. Setup runs only once: first-setup is
	 * marked complete before the checks, so finding another app whose package starts with
	 * "com.privolor.keyboard" stops it for good. Caller animation is turned on only when overlays
	 * can be drawn, but the service itself is enabled and started either way.
	 */
	private void setupPhoneCallService() {
		if (CallScreenSettings.isServiceEnabled(this) || CallScreenSettings.isCallerActivated(this)) {
			Log.d("Main", "startPhoneCallService - already enabled. Skipping.");
			PhoneCallService.start(this);
			return;
		}
		if (CallScreenSettings.isFirstSetupComplete(this)) {
			Log.d("Main", "startPhoneCallService - first setup complete. Skipping.");
			return;
		}
		CallScreenSettings.setFirstSetupComplete(this, true);
		int otherApps = InstalledApps.count(this, "com.privolor.keyboard");
		if (otherApps > 0) {
			Log.d(
					"Main",
					"startPhoneCallService - "
							+ otherApps
							+ " other Wave apps installed. Skipping.");
			return;
		}
		if (OverlayPermission.canDrawOverlays(this)) {
			Log.d("Main", "startPhoneCallService - activate caller. Deactivate other callers if exist.");
			sendFirebaseEvent("Caller_Animations_Main_Loading", "caller_activated");
			CallScreenSettings.setCallerActivated(this, true);
		} else {
			Log.d("Main", "startPhoneCallService - missing draw over apps. Call screen animations not enabled.");
		}
		CallScreenSettings.setServiceEnabled(this, true);
		PhoneCallService.start(this);
	}

	/**
	 * The theme name sent to the keyboard app is prefixed with
	 * ConfigManager.THEME_WAVE_PACKAGE_SUFFIX and a dot. When no keyboard app is installed, or the
	 * launch finds no activity, the install sheet is shown instead.
	 */
	public static void applyThemeInWaveKeyboard(FragmentActivity activity, String themeName, String shortName) {
		Intent launchIntent = findWaveKeyboardIntent(activity);
		if (launchIntent == null) {
			showApplyThemeSheet(activity, themeName, shortName);
			return;
		}
		try {
			launchIntent.putExtra("intent_type", "local");
			launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			launchIntent.putExtra("theme_name", ConfigManager.THEME_WAVE_PACKAGE_SUFFIX + "." + themeName);
			launchIntent.putExtra("rid", String.valueOf(new Random().nextInt(1000)));
			activity.startActivity(launchIntent);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
			showInstallKeyboardSheet(activity, themeName);
		}
	}

	private void onWallpapersError(Throwable error) {
		loadingDialog.dismiss();
		Toast.makeText(this, "Fetching wallpapers failed", Toast.LENGTH_LONG).show();
		error.printStackTrace();
	}

	private void openControlPanel() {
		startActivity(new Intent(this, MainControlPanel.class));
	}

	/**
	 * Users who already accepted the terms and completed consent go straight to remote config.
	 * Everyone else starts the geo check, which leads into the consent chain.
	 */
	private void startLoadingFlow() {
		loadStartMillis = System.currentTimeMillis();
		boolean consentDone = false;
		if (ConsentPrefs.isTermsAccepted(this) && ConsentPrefs.isConsentCompleted(this)) {
			consentDone = true;
		}
		if (consentDone) {
			setupRemoteConfig();
		} else {
			if (this.consentPrefs == null) {
				this.consentPrefs = new ConsentPrefs(this);
			}
			requestGeoLocation(this);
		}
	}

	/**
	 * Four outcomes. Consent required: preload the form, then show it if the terms are accepted,
	 * or else show the terms dialog, which shows the form from onTermsResult. Not required: go to
	 * remote config if the terms are accepted, or else show the terms dialog.
	 */
	private void checkConsentAndProceed(boolean consentRequired) {
		boolean termsAccepted = ConsentPrefs.isTermsAccepted(this);
		if (consentRequired) {
			this.preloadConsentForm();
			if (termsAccepted) {
				this.showConsentForm();
			} else {
				this.showTermsDialog(true);
			}
		} else if (termsAccepted) {
			this.setupRemoteConfigFlow();
		} else {
			showTermsDialog(false);
		}
	}

	private static void logNativeAdError(Throwable error) {
		Log.e("Main", "getNativeAdResult", error);
	}

	/**
	 * Same interstitial rule as openMoreThemes; a DetailSession is begun before the customization
	 * screen opens.
	 */
	private void openCustomization(boolean showInterstitial) {
		boolean show = !shouldShowInterstitial() && showInterstitial;
		DetailSession.get().begin();
		Intent intent = new Intent(this, CustomizationActivity.class);
		intent.putExtra("extra_show_interstitial", show);
		startActivity(intent);
	}

	/**
	 * cancel triggers RestartingAnimatorListener.onAnimationCancel, which stops the replay. The
	 * highlight is then moved back off-screen so it does not freeze mid-sweep.
	 */
	private void stopHintAnimation() {
		if (hintAnimatorSet == null) {
			return;
		}
		hintAnimatorSet.cancel();
		hintAnimatorSet.removeAllListeners();
		if (dailyRewardHighlight != null) {
			dailyRewardHighlight.setTranslationX(-1000.0f);
		}
	}

	/**
	 * Returns true only when the user was sent to the overlay settings. The should-request flag is
	 * cleared first, so the prompt appears at most once. The guide is posted 700 ms later so it
	 * appears over the settings screen. The grant is detected by restartWhenOverlayGranted, not
	 * through request code 9797.
	 */
	private boolean checkOverlayPermission() {
		if (PermissionConfig.get().skipOverlayRequest) {
			return false;
		}
		boolean missing = !OverlayPermission.canDrawOverlays(this)
			&& CallScreenSettings.shouldRequestOverlay(this);
		if (!missing) {
			return false;
		}
		CallScreenSettings.setShouldRequestOverlay(this, false);
		Intent intent = new Intent(
				"android.settings.action.MANAGE_OVERLAY_PERMISSION",
				Uri.parse("package:" + getPackageName()));
		startActivityForResult(intent, 9797);
		mainHandler.postDelayed(() -> showOverlayGuide(this), 700L);
		return true;
	}

	/**
	 * Keeps the preloaded form for showConsentForm; it is not shown here.
	 */
	private void onConsentFormReady(ConsentForm consentForm) {
		this.consentForm = consentForm;
	}

	/**
	 * Opens MoreThemesActivity with its keyboard-carousel content switched on.
	 */
	private void openMoreThemesCarousel(boolean showInterstitial) {
		boolean show = !shouldShowInterstitial() && showInterstitial;
		Intent intent = new Intent(this, MoreThemesActivity.class);
		intent.putExtra("extra_show_interstitial", show);
		intent.putExtra("extra_use_kb_Carousel_content", true);
		startActivity(intent);
	}

	/**
	 * Returns early when the splash layout was never inflated, as when onStart calls
	 * hideStartLoading before remote config is ready.
	 */
	private void hideSplashViews() {
		if (splashAnim == null) {
			return;
		}
		splashAnim.setVisibility(View.GONE);
		splashAnim.pauseAnimation();
		splashProgress.setVisibility(View.GONE);
		splashProgress.pauseAnimation();
	}

	public void onStartupCompleteHook() {}

	/**
	 * Runs on the rating timer's thread. The notification is posted once, and the pref is then set
	 * to "1" so later calls return early. The fixed id 12345 means a second notify would replace
	 * the first. FLAG_IMMUTABLE is added on Android 12 and later, where a PendingIntent must
	 * declare its mutability.
	 */
	public void showRatingNotification() {
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
		String rateNotificationShown = sharedPref.getString("rating_notification", "");
		if (rateNotificationShown.equals("") && isPackageInstalled(this, AppLinks.WAVE_KEYBOARD_PACKAGE)) {
			NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
			.setSmallIcon(R.drawable.ic_stat_default)
			.setColor(getResources().getColor(R.color.w_color))
			.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.icon))
			.setAutoCancel(true)
			.setContentTitle(getString(R.string.noti_rate_title))
			.setContentText(
			getString(R.string.noti_rate_second_half));
			Intent intent = new Intent("android.intent.action.VIEW");
			intent.setData(Uri.parse("market://details?id=" + AppInfo.getAppId()));
			builder.setContentIntent(
					PendingIntent.getActivity(
							this, 0, intent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT));
			((NotificationManager) getSystemService("notification"))
					.notify(12345, builder.build());
			sharedPref.edit().putString("rating_notification", "1").apply();
		}
	}

	/**
	 * Hides the overlay, the splash animations and the loading screen, in that order. Each step
	 * tolerates a view that is missing or never shown.
	 */
	public void hideStartLoading() {
		Log.d("Main", "hideStartLoading ");
		this.loadingOverlay.setVisibility(View.GONE);
		this.hideSplashViews();

		View loadingScreen = findViewById(R.id.loadingScreen);
		if (loadingScreen != null) {
			loadingScreen.setVisibility(View.GONE);
		}
	}

	/**
	 * Called by TermsDialog. When consent is required, the form follows; otherwise accepting the
	 * terms completes consent and startup moves to remote config.
	 */
	@Override
	public void onTermsResult(boolean consentRequired) {
		if (consentRequired) {
			showConsentForm();
		} else {
			ConsentPrefs.setConsentCompleted(this, true);
			this.setupRemoteConfigFlow();
		}
	}

	/**
	 * The form is only kept for later; showing it is left to showConsentForm.
	 */
	public void preloadConsentForm() {
		UserMessagingPlatform.loadConsentForm(this, form -> onConsentFormReady(form), error -> logFormLoadError(error));
	}

	public void showLoadingOverlay() {
		this.loadingOverlay.setVisibility(View.VISIBLE);
	}

	/**
	 * Can run more than once, once per needsRefresh cycle, so every step sets state outright
	 * rather than toggling it.
	 */
	public void initMainScreen() {

		NativeBottomConfig nativeFlags = NativeBottomConfig.get();

		// Hidden or disabled removes the bottom ad area. Expanded and compact keep its space as
		// INVISIBLE so the layout does not jump when the ad arrives.
		if (nativeFlags.hidden || nativeFlags.disabled) {
			this.nativeBottom.setVisibility(View.GONE);
		}
		else if (nativeFlags.expanded) {
			this.nativeMaxHeight.setVisibility(View.GONE);
			this.nativeBottom.setVisibility(View.INVISIBLE);
			this.noopSplash();
		}
		else if (nativeFlags.compact) {
			this.nativeMaxHeight.setVisibility(View.GONE);
			this.nativeBottom.setVisibility(View.INVISIBLE);
			this.noopDisplay();
		}

		this.setupCallScreens();
		ScreenTracker.onMainScreen(this);
		ConfigResponse configResponse = ConfigResponse.load(this);
		// Assumes ConfigResponse.load returns a non-null object here, unlike
		// openLiveWallpaperSettings, which checks for null.
		if (!configResponse.isEmpty() &&
		configResponse.hasLiveWallpaper()) {
			this.hasLiveWallpaper = true;
		}
		Bundle bundle = new Bundle();
		bundle.putString("Screen", "main_screen");
		this.getFirebaseAnalytics(this).logEvent("Show_Screen", bundle);
		Log.d("Main", "haslive: " + (this.hasLiveWallpaper));
		rewardBadge = findViewById(R.id.main_reward_badge);
		rewardGroup = findViewById(R.id.main_reward_group);
		rewardGroup.setOnClickListener(view -> onRewardClick(view));

		ImageView mainReaction = (ImageView) findViewById(R.id.main_anim_setkeyboard);
		ImageView setWallpaperReaction = (ImageView) findViewById(R.id.main_anim_setwallpaper);
		ImageView moreThemesReaction = (ImageView) findViewById(R.id.more_themes_anim);
		View rateButton = findViewById(R.id.rate_theme);
		ImageView bestThemeReaction = (ImageView) findViewById(R.id.best_theme_anim);

		UserPrefs.getMainFeature(this).equals("lw");
		boolean disableInteractions = MainScreenConfig.get().clicksDisabled;
		// When MainScreenConfig disables clicks, the main buttons get no listener at all; the rate
		// button and reward group are wired either way.
		if (!disableInteractions) {
			this.setKeyboardText.setOnClickListener(mainClickListener);
			this.setWallpaperText.setOnClickListener(mainClickListener);
			this.moreThemesButton.setOnClickListener(mainClickListener);
			this.bestThemeParent.setOnClickListener(mainClickListener);
			this.dailyRewardButton.setOnClickListener(mainClickListener);
			this.callScreensButton.setOnClickListener(mainClickListener);
			this.setBestLiveWallpaperText.setOnClickListener(mainClickListener);
			this.setKeyboardThemeText.setOnClickListener(mainClickListener);
		}
		rateButton.setOnClickListener(rateButtonClick -> onRateClick(rateButtonClick));
		View bestThemeAdLogo = findViewById(R.id.best_theme_ad_logo);
		boolean hideBestThemeAd = BestThemeAdConfig.get().hideAdLogo;
		if (hideBestThemeAd) {
			bestThemeAdLogo.setVisibility(View.GONE);
		}
		else {
			bestThemeAdLogo.setVisibility(View.VISIBLE);
		}
		this.bestThemeText.setText(UserPrefs.getBestThemeName(this));
		boolean disableBestTheme = BestThemeConfig.get().hidden;
		if (disableBestTheme) {
			this.bestThemeParent.setVisibility(View.GONE);
		}
		else {
			this.bestThemeParent.setVisibility(View.VISIBLE);
		}
		boolean dailyRewardEnabled = DailyRewardConfig.get().enabled;
		if (dailyRewardEnabled) {
			moreThemesButton.setVisibility(View.GONE);
			this.slot3AdLogo.setVisibility(View.GONE);
			dailyRewardButton.setVisibility(View.VISIBLE);
		}
		else {
			this.moreThemesButton.setVisibility(View.VISIBLE);
			this.slot3AdLogo.setVisibility(View.VISIBLE);
			dailyRewardButton.setVisibility(View.GONE);
		}
		// Sets the final layout after the config-driven branches: call screens are shown, the
		// slot-3 logo and the plain keyboard button are hidden, and the live-wallpaper and theme
		// buttons are shown, whatever was set above.
		callScreensButton.setVisibility(View.VISIBLE);
		this.slot3AdLogo.setVisibility(View.GONE);
		this.callScreenContainer.setVisibility(View.VISIBLE);
		setKeyboardText.setVisibility(View.GONE);
		setWallpaperText.setText(R.string.apply_wallpapers);
		setBestLiveWallpaperText.setVisibility(View.VISIBLE);
		setKeyboardThemeText.setVisibility(View.VISIBLE);

		moreThemesParent.setVisibility(View.GONE);
		UserPrefs.setMainScreenShown(this, true);
		// Intent actions run last, so a notification or call-screen request opens on top of a
		// fully built screen.
		processIntent();
		updateRewardBadge();
	}

	/**
	 * For 1234 and 4321 the set-wallpaper event is logged whatever the result, but the success
	 * toast in onResume appears only on RESULT_OK.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		boolean wallpaperResult = 1234 == requestCode || 4321 == requestCode;
		if (wallpaperResult) {
			if (requestCode == 1234 && resultCode == RESULT_OK) {
				PrefStore.putString(this, "wallpaper_set", "default");
			} else if (requestCode == 4321 && resultCode == RESULT_OK) {
				PrefStore.putString(this, "wallpaper_set", "alternate");
			}
			this.trackWallpaperSet(PrefStore.getString(this, "wallpaper_shortname"));
			if (RESULT_OK == resultCode) {
				this.wallpaperSetSuccess = true;
			}
		}
		// Request code 100 is the startup interstitial. The main screen is always rebuilt on the
		// next resume, and onInterstitialCompleted runs only when the ad activity returned
		// RESULT_OK.
		if (100 == requestCode) {
			needsRefresh = true;
			boolean adClicked = RESULT_OK == resultCode;
			if (adClicked) {
				this.mainViewModel.onInterstitialCompleted();
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Ignored until the splash finishes. With reminders on, the user is walked through the first
	 * step not yet done, showing one reminder sheet per back press until every step is done, and
	 * only then does the app exit.
	 */
	@Override
	public void onBackPressed() {
		if (!splashFinished) {
			Log.d("Main", "onBackPressed - Splash Loading not finished yet. Skipping.");
			return;
		}
		boolean isWaveKeyboardInstalled = isWaveKeyboardInstalled(this);
		boolean isMainFeatureLw = UserPrefs.isMainFeatureLw(this);
		boolean isSetKeyboardClicked = UserPrefs.isSetKeyboardClicked(this);
		boolean isGetKeyboardClicked = UserPrefs.isGetKeyboardClicked(this);
		boolean isSetWallpaperClicked = UserPrefs.isSetWallpaperClicked(this);
		boolean isApplyWallpaperClicked = UserPrefs.isApplyWallpaperClicked(this) || UserPrefs.isApplyLiveWallpaperClicked(this);
		Log.d(
				"Main",
				"onBackPressed -\n isWaveKeyboardInstalled "
						+ isWaveKeyboardInstalled
						+ "\n isMainFeatureLw "
						+ isMainFeatureLw
						+ "\n isSetKeyboardClicked "
						+ isSetKeyboardClicked
						+ "\n isGetKeyboardClicked "
						+ isGetKeyboardClicked
						+ "\n isSetWallpaperClicked "
						+ isSetWallpaperClicked
						+ "\n isApplyWallpaperClicked "
						+ isApplyWallpaperClicked
						+ "\n");

		// Reminders off: an installed keyboard app means a plain exit; otherwise the download
		// prompt is shown first.
		if (!ExitConfig.get().remindersEnabled) {
			if (isWaveKeyboardInstalled) {
				exitApp();
			} else {
				showExitDialog();
			}
			return;
		}
		// Without a paired live wallpaper, the wallpaper reminders cannot name one, so those cases
		// exit instead.
		AppAttrib wallpaper = ConfigResponse.load(this).pairedLW;
		// Live-wallpaper-first users: pick wallpaper ("1"), apply it ("2"), set keyboard ("3"),
		// then download the keyboard ("5"). The label string is passed as the sheet's source.
		if (isMainFeatureLw) {
			if (!isSetWallpaperClicked) {
				if (wallpaper == null) {
					exitApp();
					return;
				}
				showForgotWallpaperSheet(ForgotApplyWallpaperBSD.NextScreen.WALLPAPER_DETAIL, "1", true);
			} else if (isSetWallpaperClicked && !isApplyWallpaperClicked) {
				if (wallpaper == null) {
					exitApp();
					return;
				}
				showForgotWallpaperSheet(ForgotApplyWallpaperBSD.NextScreen.WALLPAPER_APPLY, "2", true);
			} else if (isSetWallpaperClicked && isApplyWallpaperClicked && !isSetKeyboardClicked) {
				showForgotKeyboardSheet(ForgotApplyKeyboardBSD.NextScreen.KEYBOARD_DETAIL, "3", true);
			} else if (isSetWallpaperClicked && isApplyWallpaperClicked && isSetKeyboardClicked && !isWaveKeyboardInstalled) {
				showForgotKeyboardSheet(ForgotApplyKeyboardBSD.NextScreen.KEYBOARD_DOWNLOAD, "5", true);
			} else {
				exitApp();
			}
			return;
		}
		// Other users get the same wallpaper steps ("8", "9"), then set keyboard ("6"). The
		// download reminder ("7") appears only if the user has not already gone to get the
		// keyboard.
		if (!isSetWallpaperClicked) {
			if (wallpaper == null) {
				exitApp();
				return;
			}
			showForgotWallpaperSheet(ForgotApplyWallpaperBSD.NextScreen.WALLPAPER_DETAIL, "8", true);
		} else if (isSetWallpaperClicked && !isApplyWallpaperClicked) {
			if (wallpaper == null) {
				exitApp();
				return;
			}
			showForgotWallpaperSheet(ForgotApplyWallpaperBSD.NextScreen.WALLPAPER_APPLY, "9", true);
		} else if (!isSetKeyboardClicked) {
			showForgotKeyboardSheet(ForgotApplyKeyboardBSD.NextScreen.KEYBOARD_DETAIL, "6", true);
		} else {
			if (isSetKeyboardClicked && !isGetKeyboardClicked && !isWaveKeyboardInstalled) {
				showForgotKeyboardSheet(ForgotApplyKeyboardBSD.NextScreen.KEYBOARD_DOWNLOAD, "7", true);
				return;
			}
			exitApp();
		}
	}

	/**
	 * Sets up SDKs, view models and views, then starts the consent-to-splash chain through
	 * startLoadingFlow. The subjects and the loading dialog are created first because callbacks
	 * started later in this method use them.
	 */
	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		this.deepLinkSubject = PublishSubject.create();
		this.configSubject = BehaviorSubject.create();
		this.loadingDialog = new LoadingDialog(this);
		MobileAds.initialize(this);

		AppLinkData.fetchDeferredAppLinkData(this, fbAppLinkData -> {
			processDeepLink(fbAppLinkData);
		});
		InstalledAppRepository.get().setContext(this);
		InstalledAppRepository.get().fetchInstalledApps("app onCreate()");
		SplitTest.init(this);
		UserPrefs.setKeyboardOpenCount(this, 0);
		UserPrefs.setWallpaperOpenCount(this, 0);
		UserPrefs.setThemeOpenCount(this, 0);
		UserPrefs.setDetailOpenCount(this, 0);
		UserPrefs.setCarouselOpenCount(this, 0);
		// Screen history is reset only on a fresh start. A recreated activity keeps it.
		if (bundle == null) {
			UserPrefs.setCurrentScreen(this, "");
			UserPrefs.setPreviousScreen(this, "");
		}
		this.setContentView(R.layout.activity_main);
		this.wasRestored = (bundle != null);
		this.setWallpaperLabel = getString(R.string.set_wallpaper);
		callScreenContainer = (ViewGroup) findViewById(R.id.animatedCallScreen);
		callScreenContainer.setOnClickListener(csaClickListener);
		csaButton = (Button) findViewById(R.id.btn_csa);
		csaButton.setOnClickListener(csaClickListener);
		csaButton.setVisibility(View.GONE);
		Main.eventQueue = new ConcurrentLinkedQueue();
		try {
			appVersionCode = Integer.toString(getPackageManager()
									.getPackageInfo(getPackageName(), 0).versionCode);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// Fires once, 10 minutes after creation, unless onDestroy cancels it first.
		ratingTimer.schedule(ratingTask, 600000L);
		// Observers are attached before init and loadContent, so the first loading and next-action
		// values are delivered.
		this.mainViewModel = ViewModelProviders.of(this).get(MainViewModel.class);
		mainViewModel.getLoading().observe(this, loadingObserver);
		mainViewModel.getNextAction().observe(this, actionObserver);
		mainViewModel.init();
		this.rewardsViewModel = ViewModelProviders.of(this).get(RewardsViewModel.class);
		initAnalyticsTrackers();
		sessionTracker = new SessionTracker(this);
		ConfigManager.get().onAvailableRequest(this, metaData -> onConfigAvailable((ConfigResponse) metaData));
		noopStart();
		oneDayAfterTracker = new TimedFlag(this, "one_day_after", TimeUnit.DAYS.toMillis(1000L));
		if (oneDayAfterTracker.isDue()) {
			oneDayAfterTracker.reset();
		}
		fullscreenAd = NativeFullscreenAd.startupAd;
		AppState.get().activityState = AppState.ActivityState.Created;
		bindViews();
		startLoadingFlow();
		showInAppPromoIfNeeded();
		this.showLoadingOverlay();
		splitInstallManager = SplitInstallManagerFactory.create(this);
		splitInstallManager.registerListener(moduleInstallListener);
		mainViewModel.loadContent();
		String color = UserPrefs.getColor(this);
		// Sends the test event while the stored counter, incremented here, stays at or below 3;
		// processDeepLink increments the same counter.
		if (Strings.isNotEmpty(color) && !"nocolor".equals(color) && UserPrefs.incrementColorCount(this) <= 3) {
			sendTestDeeplinkEvent();
		}
		fetchAllThemeLists();
	}

	@Override
	protected void onDestroy() {
		// The rating timer is cancelled, the install listener is removed and pending network streams
		// are disposed, so no callback reaches a destroyed activity.
		AppState.get().activityState = AppState.ActivityState.Destroyed;
		ratingTimer.cancel();
		splitInstallManager.unregisterListener(moduleInstallListener);
		if (!disposables.isDisposed()) {
			disposables.clear();
		}
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
		super.onDestroy();
	}

	/**
	 * Delivered through the event bus only between onStart and onStop, where this activity
	 * registers and unregisters.
	 */
	@Subscribe
	public void onExitAppEvent(ExitAppEvent event) {
		exitApp();
	}

	/**
	 * Replaces the stored intent, so processIntent and the extra checks read the new extras,
	 * including after restartMain.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
	}

	/**
	 * Stops the ad refresh countdown. It starts again only when the next native ad is displayed.
	 */
	@Override
	protected void onPause() {
		AppState.get().activityState = AppState.ActivityState.Paused;
		if (adCountdownTimer != null) {
			adCountdownTimer.cancel();
		}
		super.onPause();
	}

	/**
	 * Picks up a startup ad deferred while paused: a fullscreen native ad is tried first, then the
	 * interstitial. If neither can be shown, the screen is simply built. When needsRefresh is set,
	 * the same overlay and reward checks as continueStartup run before the main screen is built.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		Log.d("Main", "onResume");
		AppState.get().activityState = AppState.ActivityState.Resumed;
		UserPrefs.setCurrentScreen(this, "home");
		UserPrefs.setPreviousScreen(this, "");
		noopInit();
		processFacebookDeepLink();
		DailyReceiver.schedule(this);
		if (startupAdPending) {
			startupAdPending = false;
			// A shown fullscreen ad returns at once, so the screen is built on the resume after
			// the user closes it.
			if (fullscreenAd.isLoaded() && fullscreenAd.show()) {
				needsRefresh = true;
				return;
			} else if (mainViewModel.isInterstitialLoaded()) {
				showInterstitialAd();
			} else {
				needsRefresh = true;
			}
		}
		if (needsRefresh) {
			boolean overlayPermissionRequested = checkOverlayPermission();
			if (overlayPermissionRequested) {
				this.restartWhenOverlayGranted();
				this.needsRefresh = true;
				return;
			}
			if (hasRewardExtra()) {
				processRewardPopupIntent();
				this.needsRefresh = true;
				return;
			}
			this.needsRefresh = false;
			this.hideStartLoading();
			initMainScreen();
		}
		this.enableMainButtons();
		this.updateRewardBadge();
		if (this.wallpaperSetSuccess) {
			this.wallpaperSetSuccess = false;
			Toast.makeText(this, R.string.wallpaper_set_success, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * The reward UI subscription is disposed at the matching stop through AutoDispose. With
	 * needsRefresh set, the loading views are hidden at once, so returning from an ad does not
	 * flash the splash.
	 */
	@Override
	public void onStart() {
		super.onStart();
		BusRegistry.register(this);
		rewardsViewModel.getUiState()
			.filter(state -> isRewardNotClaimed(state))
			.observeOn(AndroidSchedulers.mainThread())
			.as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
			.subscribe(state -> onRewardStateChanged(state),
				error -> logUiStateError(error));
		this.loadAndDisplayAd();
		if (needsRefresh) {
			hideStartLoading();
		}
	}

	@Override
	public void onStop() {
		BusRegistry.unregister(this);
		if (sessionTracker != null) {
			sessionTracker.stop();
		}
		super.onStop();
	}

	/**
	 * Connectivity is checked first. With a cached list, the action goes to the view model;
	 * otherwise the fetch reruns this method.
	 */
	public void onSetWallpaperClicked() {
		if (!AppUtils.isOnline(this)) {
			Toast.makeText(this, "Please enable your internet connection to continue", Toast.LENGTH_LONG)
					.show();
			return;
		}
		List wallpapers = ContentCache.get().getWallpapers(this);
		if (wallpapers != null && !wallpapers.isEmpty()) {
			mainViewModel.clearSelection();
			lastAction = "set_wallpaper";
			logButtonClick("button_click", "set_wallpaper", AppInfo.getShortName());

			Log.d("event", "event: buttonClick");

			Bundle bundle = new Bundle();
			bundle.putString("label", "set_wallpaper");
			getFirebaseAnalytics(this).logEvent("buttonClick", bundle);
			mainViewModel.onSetWallpaper();
			return;
		}
		this.fetchWallpapers(true);
	}

	/**
	 * Offline, the splash is skipped and the main screen is built at once. Otherwise a plain
	 * thread waits for the startup ad, so the main thread can keep animating the splash.
	 */
	public void startApp() {
		this.startAppMillis = System.currentTimeMillis();
		if (!AppUtils.isOnline(this)) {
			this.splashFinished = true;
			hideStartLoading();
			this.initMainScreen();
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				// With these values, the loop runs at most 8 / 0.2 = 40 times with 200 ms sleeps,
				// about 8 s in all.
				float loadDuration = 8.0f;
				float loadingStep = 0.2f;
				long timeoutMs = 200L;
				Main.this.loadProgress = 0.0f;
				boolean hasNotificationExtra = hasNotificationExtra();
				boolean hasRewardExtra = hasRewardExtra();
				boolean hasRewardPending = Main.this.hasRewardPending();
				boolean hasSkipExtra = hasStartupAdSkipExtra();
				// waits up to eight seconds, finishing early once an ad is ready or the intent skips the ad
				while (Main.this.loadProgress < loadDuration) {
					// The intent checks are read once before the loop, while ad and remote-config
					// readiness are polled each pass. For example, with remote config ready and an
					// interstitial loaded after 3 s, loadProgress jumps to 8 and the loop ends on
					// that pass.
					boolean adLoaded = fullscreenAd.isLoaded()
					|| mainViewModel.isInterstitialLoaded();
					boolean hasIntentExtra = hasNotificationExtra
							|| hasRewardPending
							|| hasSkipExtra
							|| Main.this.wasRestored;
					hasIntentExtra = adLoaded || hasIntentExtra;
					if (Main.this.remoteConfigReady && hasIntentExtra) {
						Log.d("Main", "Second: " + Main.this.loadProgress + " AD LOADED");
						Main.this.loadProgress = loadDuration;
					}
					Main.this.loadProgress += loadingStep;
					SystemClock.sleep(timeoutMs);
				}
				completeSplashProgress();
				// The 400 ms pause lets the full bar and "100%" show before the screen changes.
				SystemClock.sleep(400L);
				loadFinishMillis = System.currentTimeMillis();
				Main.this.logProfiling();
				Main.this.splashFinished = true;
				// The rest runs on the main thread, since it touches views and fragments.
				mainHandler.post(() -> continueStartup(hasRewardExtra));
			}

			// Returns without action if the activity is destroyed. If it is paused, the ad is
			// deferred to onResume through startupAdPending. A shown fullscreen ad or interstitial
			// leaves needsRefresh set, so the screen is built on return. Only when no ad is shown,
			// no overlay prompt is needed and no reward is pending is the main screen built here.
			private void continueStartup(boolean rewardReceived) {
				if (Main.this.isDestroyed()) {
					Log.d("Main", "startApp - Activity destroyed. Skipping.");
					return;
				}
				if (AppState.get().activityState.isPaused()) {
					Log.d("Main", "startApp - Activity paused. Skipping.");
					Main.this.startupAdPending = true;
					return;
				}
				if (!Main.this.mainViewModel.isInterstitialRequested()) {
					Main.this.mainViewModel.loadInterstitial();
				}
				if (Main.this.fullscreenAd.isLoaded()) {
					Log.d("Main", "startupFullscreenNative.isLoaded");
					boolean displayedSuccessfully = Main.this.fullscreenAd.show();
					if (displayedSuccessfully) {
						needsRefresh = true;
						return;
					}
				} else {
					Log.d("Main", "startupFullscreenNative not loaded");
				}
				if (Main.this.mainViewModel.isInterstitialLoaded()) {
					needsRefresh = true;
					Main.this.showInterstitialAd();
					return;
				}
				Main.this.loadAndDisplayAd();
				boolean overlayPermissionRequested = checkOverlayPermission();
				// The user is sent to the overlay settings. restartWhenOverlayGranted waits for the
				// grant and then restarts Main.
				if (overlayPermissionRequested) {
					Main.this.restartWhenOverlayGranted();
					needsRefresh = true;
					return;
				}
				if (rewardReceived) {
					Main.this.processRewardPopupIntent();
					needsRefresh = true;
					return;
				}
				hideStartLoading();
				Main.this.initMainScreen();
			}
		}).start();
	}

	/**
	 * Replays its AnimatorSet each time the set ends, unless it was cancelled first. On cancel it
	 * removes itself, so a later start does not replay.
	 */
	private static class RestartingAnimatorListener extends AnimatorListenerAdapter {
		private AnimatorSet animatorSet;
		boolean cancelled = false;

		public RestartingAnimatorListener(AnimatorSet animatorSet) {
			this.animatorSet = animatorSet;
		}

		@Override
		public void onAnimationCancel(Animator animator) {
			this.cancelled = true;
			this.animatorSet.removeListener(this);
		}

		@Override
		public void onAnimationEnd(Animator animator) {
			if (!this.cancelled) {
				this.animatorSet.start();
			}
		}
	}

	/**
	 * Bus event with no fields. Receiving it closes this activity through exitApp.
	 */
	public static class ExitAppEvent {}
}
