/*
 * Each of the four lists is stored as one JSON string under "content_cache_" plus its name in the
 * default shared preferences. Setters overwrite that string and getters parse it back with Gson.
 * Because the lists are raw, elements come back in the form Gson gives untyped JSON, such as maps
 * for objects and doubles for numbers, rather than in any earlier class.
 */
package common;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;

import java.util.List;

// Content lists from the API, kept as JSON in prefs, so a new process still has them.
public class ContentCache {
	private static final ContentCache INSTANCE = new ContentCache();
	private final Gson gson = new Gson();

	public static ContentCache get() {
		return INSTANCE;
	}

	public List getKeyboards(Context c) {
		return read(c, "keyboards");
	}

	public void setKeyboards(Context c, List list) {
		write(c, "keyboards", list);
	}

	public List getMoreThemes(Context c) {
		return read(c, "more_themes");
	}

	public void setMoreThemes(Context c, List list) {
		write(c, "more_themes", list);
	}

	public List getWallpapers(Context c) {
		return read(c, "wallpapers");
	}

	public void setWallpapers(Context c, List list) {
		write(c, "wallpapers", list);
	}

	public List getLiveWallpapers(Context c) {
		return read(c, "live_wallpapers");
	}

	public void setLiveWallpapers(Context c, List list) {
		write(c, "live_wallpapers", list);
	}

	private List read(Context c, String name) {
		String stored = prefs(c).getString("content_cache_" + name, null);
		// Returns null when nothing was ever written under the name, so callers must handle a
		// missing list.
		return stored == null ? null : gson.fromJson(stored, List.class);
	}

	private void write(Context c, String name, List list) {
		// apply() writes to disk asynchronously, but a read in the same process right after it
		// already sees the new value.
		prefs(c).edit().putString("content_cache_" + name, gson.toJson(list)).apply();
	}

	private static SharedPreferences prefs(Context c) {
		return PreferenceManager.getDefaultSharedPreferences(c);
	}
}
