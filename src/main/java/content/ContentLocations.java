/*
 * Both locations go through one helper, which falls back to the api_base_url resource when the
 * stored CDN is null or empty.
 */
package content;

import android.content.Context;
import android.text.TextUtils;

import com.privolor.keyboard.theme.fishtankanimatedkeyboard.R;

import prefs.CdnPrefs;

// Base addresses of downloadable content: the stored CDNs, else the app's own server.
public class ContentLocations {
	public static String getBaseLocation(Context ctx) {
		return folder(ctx, CdnPrefs.getResCdn(ctx));
	}

	public static String getContentLocation(Context ctx) {
		return folder(ctx, CdnPrefs.getCdn(ctx));
	}

	private static String folder(Context ctx, String cdn) {
		String url = TextUtils.isEmpty(cdn) ? ctx.getString(R.string.api_base_url) : cdn;
		// Ensures a trailing slash: a value ending in "cdn" becomes "cdn/", and one already ending
		// in "/" is kept as is.
		return url.endsWith("/") ? url : url + "/";
	}
}
