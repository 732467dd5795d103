/*
 * Chooses one of three lists from the intent extras in priority order: a wallpaper to apply beats
 * the best-wallpapers flag, which beats the default cached list.
 */
package com.privolor.keyboard.theme.supercolor.wallpaper;

import android.os.Bundle;

import com.privolor.keyboard.theme.supercolor.ContentScreenActivity;
import com.privolor.keyboard.theme.supercolor.Main;

import java.util.Collections;

import common.ContentCache;

// The wallpaper screen: the cached wallpapers, the live ones for best wallpapers, or the one to apply, whose tap
// opens the paired live wallpaper's settings.
public class WallpaperActivity extends ContentScreenActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String apply = getIntent().getStringExtra("extra_apply_wallpaper");
		if (apply != null) {
			// A tap on the single row opens Main's live wallpaper settings rather than acting on
			// the name itself.
			showNames(Collections.singletonList(apply)).setOnItemClickListener((list, view, position, id) -> Main.openLiveWallpaperSettings(this));
		} else if (getIntent().getBooleanExtra("extra_show_best_wallpapers", false)) {
			showNames(ContentCache.get().getLiveWallpapers(this));
		} else {
			showNames(ContentCache.get().getWallpapers(this));
		}
	}
}
