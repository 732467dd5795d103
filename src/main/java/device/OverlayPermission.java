/*
 * Thin wrappers over the platform overlay check and a long toast, plus a polling stream built
 * around a check the caller supplies.
 */
package device;

import android.content.Context;
import android.provider.Settings;
import android.widget.Toast;

import com.privolor.keyboard.theme.fishtankanimatedkeyboard.R;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

// Overlay ("draw over other apps") access: check, guide toast, and waiting for the grant.
public final class OverlayPermission {

	public static boolean canDrawOverlays(Context context) {
		return Settings.canDrawOverlays(context);
	}

	public static void showGuide(Context context) {
		Toast.makeText(context, R.string.screens_overlay_guide, Toast.LENGTH_LONG).show();
	}

	// Re-runs the check every 500 ms; emits true once granted, then completes.
	public static Observable<Boolean> awaitGranted(Observable<Boolean> check) {
		// concatMap runs each tick's check only after the previous one finishes. take(1) ends the
		// interval on the first true; a check that never emits true keeps polling until the
		// subscription is disposed.
		return Observable.interval(500, TimeUnit.MILLISECONDS, Schedulers.computation())
				.concatMap(tick -> check)
				.filter(granted -> granted)
				.take(1);
	}
}
