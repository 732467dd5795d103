package common;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

// Content lists from the API, in memory and as JSON (with the item class) in prefs for a new process.
public class ContentCache {
	private static final ContentCache INSTANCE = new ContentCache();
	private final Map<String, List> lists = new HashMap<>();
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

	private synchronized List read(Context c, String name) {
		List list = lists.get(name);
		String stored = list != null ? null : prefs(c).getString("content_cache_" + name, null);
		if (stored != null) {
			// Stored as "<item class>\n<json>".
			int nl = stored.indexOf('\n');
			try {
				list = gson.fromJson(stored.substring(nl + 1),
						TypeToken.getParameterized(List.class, Class.forName(stored.substring(0, nl))).getType());
				lists.put(name, list);
			} catch (ClassNotFoundException | RuntimeException e) {
				util.Reporter.report(e);
			}
		}
		return list;
	}

	private synchronized void write(Context c, String name, List list) {
		lists.put(name, list);
		String type = list.isEmpty() ? Object.class.getName() : list.get(0).getClass().getName();
		prefs(c).edit().putString("content_cache_" + name, type + "\n" + gson.toJson(list)).apply();
	}

	private static SharedPreferences prefs(Context c) {
		return PreferenceManager.getDefaultSharedPreferences(c);
	}
}
