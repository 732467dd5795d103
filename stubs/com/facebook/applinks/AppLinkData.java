package com.facebook.applinks;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

// Stand-in for Facebook app links: reads the launch intent's URI; no server, so no deferred link. Logs under "Facebook".
public final class AppLinkData {
	private final Uri targetUri;

	public interface CompletionHandler {
		void onDeferredAppLinkDataFetched(AppLinkData appLinkData);
	}

	private AppLinkData(Uri targetUri) {
		this.targetUri = targetUri;
	}

	public static AppLinkData createFromActivity(Activity activity) {
		Intent intent = activity.getIntent();
		Uri uri = intent == null ? null : intent.getData();
		Log.i("Facebook", "createFromActivity " + uri);
		// Any data URI counts here, whereas the SDK returns null unless the intent carries app
		// link data.
		return uri == null ? null : new AppLinkData(uri);
	}

	public static void fetchDeferredAppLinkData(Context context, CompletionHandler handler) {
		Log.i("Facebook", "fetchDeferredAppLinkData: no server, answering null");
		new Thread(() -> handler.onDeferredAppLinkDataFetched(null), "AppLinkData").start();
	}

	public Uri getTargetUri() {
		return targetUri;
	}
}
