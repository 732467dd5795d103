/*
 * Deserialises and serialises itself with Gson under one preferences key. load falls back to an
 * empty object, so callers always get a non-null instance and check isEmpty or the has methods
 * before reading paired items.
 */
package com.privolor.keyboard.data;

import android.content.Context;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.privolor.livewallpaper.data.AppAttrib;

// The app's server config, kept as JSON in the default SharedPreferences.
public class ConfigResponse {
	private static final String KEY = "config_response";
	private static final Gson GSON = new Gson();

	public AppAttrib pairedLW;
	public AppAttrib pairedCSA;
	private String cdn;
	private String res_cdn;
	private boolean live_wallpaper;

	public static ConfigResponse load(Context ctx) {
		// With nothing stored, the default "{}" parses to an instance whose fields are all null or
		// false, which isEmpty reports as true.
		ConfigResponse c = GSON.fromJson(PreferenceManager.getDefaultSharedPreferences(ctx).getString(KEY, "{}"), ConfigResponse.class);
		// fromJson can return null, for example for an empty string, so a new empty instance
		// stands in.
		return c != null ? c : new ConfigResponse();
	}

	void save(Context ctx) {
		PreferenceManager.getDefaultSharedPreferences(ctx).edit().putString(KEY, toString()).apply();
	}

	public boolean isEmpty() {
		return pairedLW == null && pairedCSA == null && cdn == null && res_cdn == null && !live_wallpaper;
	}

	public boolean hasPairedCSA() {
		// A paired call screen counts only with a non-empty video_url, which
		// CallScreenSettings.prepare appends to the content location.
		return pairedCSA != null && !TextUtils.isEmpty(pairedCSA.video_url);
	}

	public boolean hasPairedLW() {
		return pairedLW != null && !TextUtils.isEmpty(pairedLW.shortname);
	}

	public AppAttrib getPairedWallpaper() {
		return pairedLW;
	}

	public boolean hasLiveWallpaper() {
		return live_wallpaper;
	}

	public String getCdn() {
		return cdn;
	}

	public String getResCdn() {
		return res_cdn;
	}

	@Override
	public String toString() {
		return GSON.toJson(this);
	}
}
