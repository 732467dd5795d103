/*
 * Wraps only the target URI of a Facebook app link; the private constructor makes from() the only
 * way to build one.
 */
package common;

import android.net.Uri;

import com.facebook.applinks.AppLinkData;

// A processed deep link: its target URI, whose query holds keyboardapp, firstbutton, mainfeature, color, referrerfbad.
public class DeepLinkData {
	public final Uri targetUri;

	private DeepLinkData(Uri targetUri) {
		this.targetUri = targetUri;
	}

	public static DeepLinkData from(AppLinkData data) {
		return new DeepLinkData(data.getTargetUri());
	}
}
