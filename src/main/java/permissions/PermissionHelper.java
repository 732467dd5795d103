/*
 * Checks and requests the same three runtime permissions as one group.
 */
package permissions;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

// Call-screen permissions; overlay access is OverlayPermission's.
public final class PermissionHelper {

	private static final String[] REQUIRED = {
			Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CALL_LOG, Manifest.permission.READ_CONTACTS};

	public static boolean hasRequiredPermissions(Context context) {
		for (String permission : REQUIRED) {
			// Any one missing permission makes the whole check fail; it returns true only when all
			// three are granted.
			if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) return false;
		}
		return true;
	}

	public static void requestRequiredPermissions(Activity activity, int requestCode) {
		// The result arrives in the activity's onRequestPermissionsResult with this requestCode,
		// and permissions already granted are requested again along with the rest.
		ActivityCompat.requestPermissions(activity, REQUIRED, requestCode);
	}
}
