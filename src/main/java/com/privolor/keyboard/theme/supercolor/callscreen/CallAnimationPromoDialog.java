/*
 * Shows a promo screen that plays a caller-animation video preview and lets the user either
 * activate caller animations or close. On API 23+ activation first needs draw-over-apps access.
 * Tapping activate opens the system overlay settings with request 9797, starts an Rx watcher on
 * the overlay state and later shows a guide. With overlay access held, call permissions are
 * requested with code 1337, and the permission result enables animations once both are granted.
 * Closing or going back instead starts the phone call service, unless animations are on or the
 * service already runs. Each user step is logged to Firebase, with the launch location when it is
 * tracked.
 */
package com.privolor.keyboard.theme.supercolor.callscreen;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.privolor.keyboard.data.ConfigResponse;
import com.privolor.keyboard.theme.fishtankanimatedkeyboard.R;
import com.privolor.livewallpaper.util.EventsConstants.OpenLocation;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import content.ContentLocations;

import device.OverlayPermission;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.io.Serializable;

import permissions.PermissionHelper;

import util.Reporter;

public class CallAnimationPromoDialog extends FragmentActivity {

    private String videoPath;
    private Disposable permissionSubscription;
    private FirebaseAnalytics analytics;

    private final View.OnClickListener activateClickListener = this::onActivateClicked;

    /**
     * All three CallScreenSettings writes happen before finish(), so the activation is stored even
     * though the activity ends right after.
     */
    private void enableCallerAnimations() {
        sendFirebaseEvent("Caller_Animations_Dialog", "caller_activated");
        CallScreenSettings.setCallerAnimationsEnabled(getApplicationContext(), true);
        CallScreenSettings.saveActivation(getApplicationContext());
        CallScreenSettings.setPromoActivated(getApplicationContext(), true);
        onActivationDone();
        finish();
    }

    private void watchOverlayPermission() {
        // Disposing any earlier watcher first keeps repeated activate taps from leaving several
        // subscriptions running.
        disposePermissionWatcher();
        // Observable.defer makes createPermissionObservable run at each subscription, so every
        // check reads the current overlay state. Results arrive on the main thread, and
        // AutoDispose ends the subscription at ON_DESTROY.
        permissionSubscription = OverlayPermission.awaitGranted(Observable.defer(this::createPermissionObservable))
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(overlayGrantedConsumer(), permissionErrorConsumer(), this::onPermissionWatchComplete);
    }

    private void disposePermissionWatcher() {
        if (null != permissionSubscription && !permissionSubscription.isDisposed()) {
            permissionSubscription.dispose();
        }
    }

    private FirebaseAnalytics getFirebaseAnalytics(Context context) {
        // Lazily caches the analytics instance in the field on first use.
        if (null == analytics) {
            analytics = FirebaseAnalytics.getInstance(context);
        }

        return analytics;
    }

    private ObservableSource<Boolean> createPermissionObservable() {
        return Observable.just(OverlayPermission.canDrawOverlays(this));
    }

    private void onPermissionWatchComplete() {
        logPermissionEvent("permissionWatcher - complete");
    }

    private void showOverlayGuide() {
        OverlayPermission.showGuide(this);
    }


    private void onActivateClicked(View view) {
        sendFirebaseEvent("Caller_Animations_Dialog", "activation_dialog_click_ok");
        // The watcher starts before the settings screen opens, so a grant can be seen without
        // waiting for onActivityResult. The guide is posted 700 ms later through the clicked view.
        // Otherwise, missing call permissions are requested, or animations are enabled at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(CallAnimationPromoDialog.this)) {
            watchOverlayPermission();
            startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName())), 9797);
            view.postDelayed(this::showOverlayGuide, 700);
        } else {

            if (!PermissionHelper.hasRequiredPermissions(this)) {
                requestCallPermissions();
            } else {
                enableCallerAnimations();
            }
        }

    }

    private void onOverlayPermissionResult(Boolean granted) {
        logPermissionEvent("permissionWatcher - Granted draw over apps " + granted);
        // Brings this activity back to the front before asking for call permissions, so the
        // request is made with the dialog showing.
        restartPromoDialog();
        if (!PermissionHelper.hasRequiredPermissions(this)) {
            requestCallPermissions();
        }
    }

    private static void logPermissionError(Throwable e) {
        Log.e("CallAnimationPromo", "permissionWatcher", e);
    }

    private void onCloseClicked(View view) {
        // Closing logs the event, starts the service when needed and finishes without changing any
        // caller-animation setting.
        sendFirebaseEvent("Caller_Animations_Dialog", "activation_dialog_click_close");
        startPhoneCallService();
        finish();
    }

    private void logPermissionEvent(String logMsg) {
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the overlay settings request is handled. If overlay access is still missing on
        // return, or the device is below API 23, nothing happens and the dialog stays open.
        if (9797 == requestCode) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Settings.canDrawOverlays(this)) {
                if (!PermissionHelper.hasRequiredPermissions(this)) {
                    requestCallPermissions();
                } else {
                    enableCallerAnimations();
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back behaves like the close button before the default back handling finishes the
        // activity.
        sendFirebaseEvent("Caller_Animations_Dialog", "activation_dialog_click_close");
        startPhoneCallService();
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Defaults to the bundled default caller video under callerthemes/. A non-empty config
        // with a paired CSA replaces it with that config's video under videos/.
        videoPath = ContentLocations.getBaseLocation(this) + "callerthemes/" + getString(R.string.csa_default_video) + ".mp4";
        ConfigResponse config = ConfigResponse.load(this);
        if (!config.isEmpty() && config.hasPairedCSA()) {
            videoPath = ContentLocations.getContentLocation(this) + "videos/" + config.pairedCSA.video_url;
        }
        Log.d("CallAnimationPromo", videoPath);
        setContentView(R.layout.first_time_call_animation_promo_dialog);
        setFinishOnTouchOutside(false);
        // Only a fresh start adds the player fragment; after recreation the fragment manager
        // restores the existing one, so no second player is created.
        if (null == savedInstanceState) {
            ExoPlayerFragment playerFragment = ExoPlayerFragment.newInstance(videoPath, "phone_movie_preview", 0.4861111f, -1);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.dialog_caller_promo_video_preview, playerFragment, "ExoPlayerFragment")
                    .commit();
        }
        setupClickListeners();
        sendFirebaseEvent("Caller_Animations_Dialog", "activation_dialog_show");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposes the watcher explicitly as well, on top of the AutoDispose scope.
        disposePermissionWatcher();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Logs one event per permission in the result, reading permissions and grantResults by the
        // same index.
        for (int i = 0; i < grantResults.length; i++) {
            String permission = permissions[i];
            boolean accepted = grantResults[i] == PackageManager.PERMISSION_GRANTED;
            sendPermissionEvent("Caller_Animations_Dialog", accepted ? "permission_accepted" : "permission_denied", permission);
        }

        // Activation here needs overlay access and all the call permissions.
        boolean canEnableAnimations;
        // The request code isn't checked, so any permission result reaches this test. Below API 23
        // animations are enabled without checking anything.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            canEnableAnimations = Settings.canDrawOverlays(this) && PermissionHelper.hasRequiredPermissions(this);
        } else {
            canEnableAnimations = true;
        }
        if (canEnableAnimations) {
            enableCallerAnimations();
        }

    }

    private Consumer overlayGrantedConsumer() {
        // The Consumer is raw, so the emitted item is cast to Boolean here.
        return granted -> onOverlayPermissionResult((Boolean) granted);
    }

    private Consumer permissionErrorConsumer() {
        return error -> logPermissionError((Throwable) error);
    }

    private OpenLocation getOpenLocation() {
        Intent intent = getIntent();
        Serializable location = intent.getSerializableExtra("extra_source");
        // Falls back to OpenLocation.NONE when the extra_source extra is missing or of another
        // type, so callers never get null.
        if (null == location) return OpenLocation.NONE;
        if (!(location instanceof OpenLocation)) return OpenLocation.NONE;
        return (OpenLocation) location;
    }

    private void requestCallPermissions() {
        PermissionHelper.requestRequiredPermissions(this, 1337);
    }

    private void restartPromoDialog() {
        Intent intent = new Intent(this, CallAnimationPromoDialog.class);
        // SINGLE_TOP with CLEAR_TOP brings an existing instance of this activity back to the front
        // and clears activities above it, instead of stacking a new copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    private void sendFirebaseEvent(String type, String action) {
        // Any exception while building or logging the event is caught, logged and reported, so
        // analytics failures do not crash the dialog.
        try {
            Bundle params = new Bundle();
            params.putString("action", action);
            OpenLocation location = getOpenLocation();
            if (location.isTracked()) {
                params.putString("location", location.getEventValue());
            }
            getFirebaseAnalytics(this).logEvent(type, params);
        } catch (Exception e) {
            Log.e("CallAnimationPromo", "sendFirebaseEvent", e);
            Reporter.report(e);
        }
    }

    private void sendPermissionEvent(String type, String action, String permission) {
        // Works like sendFirebaseEvent, with an extra permission parameter naming the permission
        // the result applies to.
        try {
            Bundle params = new Bundle();
            params.putString("action", action);
            params.putString("permission", permission);
            OpenLocation location = getOpenLocation();
            if (location.isTracked()) {
                params.putString("location", location.getEventValue());
            }
            getFirebaseAnalytics(this).logEvent(type, params);
        } catch (Exception e) {
            Log.e("CallAnimationPromo", "sendFirebaseEvent", e);
            Reporter.report(e);
        }
    }

    private void setupClickListeners() {
        findViewById(R.id.dialog_caller_promo_close).setOnClickListener(this::onCloseClicked);
        findViewById(R.id.dialog_caller_promo_activate_animations).setOnClickListener(activateClickListener);
    }

    private void onActivationDone() {
    }

    private void startPhoneCallService() {
        // The service starts only when animations are off and it isn't already running, so closing
        // never launches a second instance.
        if (CallScreenSettings.isCallerAnimationsEnabled(this)) return;
        if (CallScreenSettings.isPhoneCallServiceRunning(this)) return;
        PhoneCallService.start(this);
    }
}
