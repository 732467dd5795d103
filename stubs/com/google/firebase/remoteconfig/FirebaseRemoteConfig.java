package com.google.firebase.remoteconfig;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.provider.FirebaseInitProvider;

import org.xmlpull.v1.XmlPullParser;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

// Stand-in for Firebase Remote Config: no server, so the values are the in-app defaults XML; logs under "Firebase".
public final class FirebaseRemoteConfig {
	private static final FirebaseRemoteConfig INSTANCE = new FirebaseRemoteConfig();
	private final Map<String, String> values = new ConcurrentHashMap<>();
	// What a fetch would have activated; it wins over the defaults. No server here, so it stays empty in a run.
	private final Map<String, String> activated = new ConcurrentHashMap<>();

	public static FirebaseRemoteConfig getInstance() {
		return INSTANCE;
	}

	public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
		Log.i("Firebase", "setConfigSettingsAsync minimumFetchInterval=" + settings.minimumFetchIntervalInSeconds + "s");
		return Tasks.forResult(null);
	}

	public Task<Void> setDefaultsAsync(int xmlRes) {
		Context context = FirebaseInitProvider.getAppContext();
		if (context == null) {
			throw new IllegalStateException("FirebaseInitProvider has not run (manifest provider; in Robolectric: Robolectric.setupContentProvider)");
		}
		try (XmlResourceParser xml = context.getResources().getXml(xmlRes)) {
			String key = null, value = null;
			for (int ev = xml.getEventType(); ev != XmlPullParser.END_DOCUMENT; ev = xml.next()) {
				if (ev == XmlPullParser.START_TAG && "key".equals(xml.getName())) {
					key = xml.nextText().trim();
				} else if (ev == XmlPullParser.START_TAG && "value".equals(xml.getName())) {
					value = xml.nextText();
				} else if (ev == XmlPullParser.END_TAG && "entry".equals(xml.getName())) {
					if (key != null && value != null) {
						values.put(key, value);
					}
					key = value = null;
				}
			}
		} catch (Exception e) {
			Log.e("Firebase", "setDefaultsAsync: bad defaults XML", e);
			return Tasks.forException(e);
		}
		Log.i("Firebase", "setDefaultsAsync " + values.size() + " defaults: " + values);
		return Tasks.forResult(null);
	}

	public Task<Boolean> fetchAndActivate() {
		Log.i("Firebase", "fetchAndActivate: no server, defaults stand");
		return Tasks.forResult(false);
	}

	public String getString(String key) {
		String v = activated.containsKey(key) ? activated.get(key) : values.get(key);
		return v == null ? "" : v;
	}

	public boolean getBoolean(String key) {
		String v = getString(key).trim();
		// Only "true" in any case and "1" count, while the SDK also accepts forms such as yes and
		// on.
		return "true".equalsIgnoreCase(v) || "1".equals(v);
	}

	public long getLong(String key) {
		try {
			return Long.parseLong(getString(key).trim());
		} catch (NumberFormatException e) {
			return 0L;
		}
	}

	public double getDouble(String key) {
		try {
			return Double.parseDouble(getString(key).trim());
		} catch (NumberFormatException e) {
			return 0.0;
		}
	}
}
