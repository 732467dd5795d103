/*
 * onCreate fetches the TelephonyManager. Each onStartCommand registers the call-state listener if
 * the phone-state permission is granted, then marks the service running in CallScreenSettings. The
 * listener shows a looping VideoView as a full-screen overlay window on RINGING and removes it on
 * any other state. onDestroy unregisters the listener, removes any overlay and clears the running
 * flag; START_STICKY asks the system to recreate the service after it is killed.
 */
package com.privolor.keyboard.theme.supercolor.callscreen;

import android.Manifest;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.WindowManager;
import android.widget.VideoView;

// Started service that keeps the call screen running: while it runs, a ringing call shows the prepared call-screen
// video over other apps (caller animations enabled, overlay access granted) until the call is answered or ends.
public class PhoneCallService extends Service {
	private TelephonyManager telephony;
	private VideoView overlay;
	/**
	 * Example: RINGING adds the overlay, and OFFHOOK on answer or IDLE on hang-up removes it.
	 */
	private final PhoneStateListener callListener = new PhoneStateListener() {
		@Override
		public void onCallStateChanged(int state, String phoneNumber) {
			if (state == TelephonyManager.CALL_STATE_RINGING) {
				showVideo();
			} else {
				hideVideo();
			}
		}
	};

	public static void start(Context context) {
		context.startService(new Intent(context, PhoneCallService.class));
	}

	@Override
	public void onCreate() {
		super.onCreate();
		telephony = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
	}

	// The call state needs the phone-state permission that the promo screen asks for; each start checks it again.
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
			// Registering the same listener again on a repeated start updates its registration
			// rather than adding a second one.
			telephony.listen(callListener, PhoneStateListener.LISTEN_CALL_STATE);
		}
		CallScreenSettings.setPhoneCallServiceRunning(this, true);
		return START_STICKY;
	}

	private void showVideo() {
		String path = CallScreenSettings.getVideoPath(this);
		// overlay != null keeps a repeated RINGING from adding a second window. Without a stored
		// path, enabled caller animations or overlay permission, nothing is shown.
		if (overlay != null || path == null || !CallScreenSettings.isCallerAnimationsEnabled(this) || !Settings.canDrawOverlays(this)) {
			return;
		}
		overlay = new VideoView(this);
		overlay.setOnPreparedListener(player -> player.setLooping(true));
		overlay.setVideoPath(path);
		// FLAG_NOT_FOCUSABLE leaves key input with the window behind; TYPE_APPLICATION_OVERLAY is
		// the type that the canDrawOverlays check above covers.
		WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
		((WindowManager) getSystemService(WINDOW_SERVICE)).addView(overlay, params);
		overlay.start();
	}

	private void hideVideo() {
		if (overlay != null) {
			overlay.stopPlayback();
			((WindowManager) getSystemService(WINDOW_SERVICE)).removeView(overlay);
			// Nulled after removal so the next ring can add a new overlay.
			overlay = null;
		}
	}

	@Override
	public void onDestroy() {
		telephony.listen(callListener, PhoneStateListener.LISTEN_NONE);
		hideVideo();
		CallScreenSettings.setPhoneCallServiceRunning(this, false);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
