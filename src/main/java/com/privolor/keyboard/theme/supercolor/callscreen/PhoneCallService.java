package com.privolor.keyboard.theme.supercolor.callscreen;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

// Started service that keeps the call screen running; it records while it runs.
public class PhoneCallService extends Service {

	public static void start(Context context) {
		context.startService(new Intent(context, PhoneCallService.class));
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		CallScreenSettings.setPhoneCallServiceRunning(this, true);
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		CallScreenSettings.setPhoneCallServiceRunning(this, false);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
