package permissions;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import device.OverlayPermission;

import io.reactivex.Observable;

// Call-screen permissions; overlay access is delegated to OverlayPermission.
public final class PermissionHelper {

	private static final String[] REQUIRED = {
			Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CALL_LOG, Manifest.permission.READ_CONTACTS};

	public static Observable<Boolean> watch(Observable<Boolean> check) {
		return OverlayPermission.awaitGranted(check);
	}

	public static boolean checkOverlayPermission(Context context) {
		return OverlayPermission.canDrawOverlays(context);
	}

	public static void onOverlaySettingsOpened(Activity activity) {
		OverlayPermission.showGuide(activity);
	}

	public static boolean hasRequiredPermissions(Context context) {
		for (String permission : REQUIRED) {
			if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) return false;
		}
		return true;
	}

	public static void requestRequiredPermissions(Activity activity, int requestCode) {
		ActivityCompat.requestPermissions(activity, REQUIRED, requestCode);
	}
}
