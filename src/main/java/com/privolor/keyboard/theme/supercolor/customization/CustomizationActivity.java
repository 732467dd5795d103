/*
 * After the base class's interstitial check, lists by name the keyboards that ContentCache returns
 * for this context; a null result gives an empty list.
 */
package com.privolor.keyboard.theme.supercolor.customization;

import android.os.Bundle;

import com.privolor.keyboard.theme.supercolor.ContentScreenActivity;

import common.ContentCache;

// The keyboard screen: the cached keyboards.
public class CustomizationActivity extends ContentScreenActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showNames(ContentCache.get().getKeyboards(this));
	}
}
