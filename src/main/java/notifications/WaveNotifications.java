/*
 * Promo timing lives in one shared-prefs timestamp. shouldShowPromo seeds it on its first call and
 * compares against it afterwards, and showPromo moves it to now after showing the dialog.
 * showPromo does not check the timing itself, so callers check shouldShowPromo first.
 */
package notifications;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.fragment.app.FragmentActivity;

import com.privolor.keyboard.theme.fishtankanimatedkeyboard.R;
import com.privolor.keyboard.theme.supercolor.wavenotifications.model.WaveNotification;

import java.util.concurrent.TimeUnit;

// In-app promo at most once a day (the first a day after first launch), and the analytics bundle of a notification.
public class WaveNotifications {

	private static final String KEY_PROMO_SHOWN = "wave_promo_last_shown";

	/**
	 * Type and screen are copied from the notification and may be null; action names what the
	 * caller is reporting.
	 */
	public static Bundle eventBundle(String action, WaveNotification n) {
		Bundle bundle = new Bundle();
		bundle.putString("action", action);
		bundle.putString("type", n.action);
		bundle.putString("screen", n.screen);
		return bundle;
	}

	public static boolean shouldShowPromo(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		long now = System.currentTimeMillis();
		// The very first call only records the current time and returns false, so the first promo
		// waits a full day.
		if (!prefs.contains(KEY_PROMO_SHOWN)) {
			prefs.edit().putLong(KEY_PROMO_SHOWN, now).apply();
			return false;
		}
		// If a promo is shown at 10:00, the next one is due from 10:00 the following day.
		return now - prefs.getLong(KEY_PROMO_SHOWN, now) >= TimeUnit.DAYS.toMillis(1);
	}

	public void showPromo(FragmentActivity activity) {
		WaveNotification promo = new WaveNotification();
		promo.action = "app_screen";
		promo.screen = "more_themes";
		promo.title = activity.getString(R.string.screens_promo_title);
		promo.text = activity.getString(R.string.screens_promo_text);
		Bundle args = new Bundle();
		args.putSerializable("extra_notification_data", promo);
		WaveNotificationDialog dialog = new WaveNotificationDialog();
		dialog.setArguments(args);
		dialog.show(activity.getSupportFragmentManager(), "WaveNotificationDialog");
		// The timestamp is written right after show() is called, although the dialog appears
		// asynchronously after that.
		PreferenceManager.getDefaultSharedPreferences(activity).edit().putLong(KEY_PROMO_SHOWN, System.currentTimeMillis()).apply();
	}
}
