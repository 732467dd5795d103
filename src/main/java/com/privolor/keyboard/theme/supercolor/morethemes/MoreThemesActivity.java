/*
 * Picks one of two cached lists from the launching intent's boolean extra and hands it to
 * ContentScreenActivity's shared showNames.
 */
package com.privolor.keyboard.theme.supercolor.morethemes;

import android.os.Bundle;

import com.privolor.keyboard.theme.supercolor.ContentScreenActivity;

import common.ContentCache;

// The more-themes screen: the cached more-themes, or the cached keyboards for the keyboard carousel.
public class MoreThemesActivity extends ContentScreenActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// With the extra missing or false, the more-themes list is shown; a list that was never
		// cached reads back as null.
		showNames(getIntent().getBooleanExtra("extra_use_kb_Carousel_content", false)
				? ContentCache.get().getKeyboards(this) : ContentCache.get().getMoreThemes(this));
	}
}
