/*
 * Requests the config for this app's id on the I/O scheduler. ConfigResponse.save writes it to
 * preferences on that same thread, and only then is it delivered to the listener on the main
 * thread. A failed request is logged and the listener is not called.
 */
package com.privolor.keyboard.data;

import android.content.Context;
import android.util.Log;

import api.ServiceFactory;
import common.AppInfo;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import retrofit2.http.GET;
import retrofit2.http.Query;

// Fetches the app's config from its own server, saves it and hands it over on the main thread.
public class ConfigManager {
	public static final String THEME_WAVE_PACKAGE_SUFFIX = "com.privolor.keyboard.theme";
	private static final ConfigManager INSTANCE = new ConfigManager();

	interface ConfigService {
		@GET("config")
		Observable<ConfigResponse> getConfig(@Query("app_id") String appId);
	}

	public static ConfigManager get() {
		return INSTANCE;
	}

	public void onAvailableRequest(Context ctx, Consumer<Object> listener) {
		// Only this application context is captured by the save step, so the calling activity is
		// not referenced while the request is in flight.
		Context app = ctx.getApplicationContext();
		ServiceFactory.create(ConfigService.class).getConfig(AppInfo.getAppId())
				.subscribeOn(Schedulers.io())
				.doOnNext(config -> config.save(app))
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(listener, e -> Log.w("ConfigManager", "config request failed", e));
	}
}
