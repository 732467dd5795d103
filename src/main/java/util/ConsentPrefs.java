/*
 * Stores the privacy flags as booleans in the default SharedPreferences and combines them in
 * isAnalyticsAllowed. TermsDialog writes terms acceptance here, and the GDPR, CCPA and completion
 * flags are written by whoever runs the consent flow.
 */
package util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

// Privacy state: terms, GDPR/CCPA requirement and completed consent, in the default SharedPreferences.
public class ConsentPrefs {
	/**
	 * Keeps nothing. All state lives in preferences reached through the static methods.
	 */
	public ConsentPrefs(Context context) {
	}

	private static SharedPreferences p(Context c) {
		return PreferenceManager.getDefaultSharedPreferences(c);
	}

	public static void setCcpaRequired(Context c, boolean value) {
		p(c).edit().putBoolean("ccpa_required", value).apply();
	}

	public static void setGdprRequired(Context c, boolean value) {
		p(c).edit().putBoolean("gdpr_required", value).apply();
	}

	public static void setConsentCompleted(Context c, boolean value) {
		p(c).edit().putBoolean("consent_completed", value).apply();
	}

	public static boolean isConsentCompleted(Context c) {
		return p(c).getBoolean("consent_completed", false);
	}

	public static void setTermsAccepted(Context c, boolean value) {
		p(c).edit().putBoolean("terms_accepted", value).apply();
	}

	public static boolean isTermsAccepted(Context c) {
		return p(c).getBoolean("terms_accepted", false);
	}

	// Terms accepted, and where GDPR applies, the consent form completed.
	public static boolean isAnalyticsAllowed(Context c) {
		// Terms not accepted always gives false. With terms accepted and gdpr_required unset, it
		// gives true even though consent was never completed.
		return isTermsAccepted(c) && (isConsentCompleted(c) || !p(c).getBoolean("gdpr_required", false));
	}
}
