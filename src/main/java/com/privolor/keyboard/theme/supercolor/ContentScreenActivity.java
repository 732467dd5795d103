/*
 * Base of the screens Main opens. On first creation, when the intent asks for it and an
 * interstitial is waiting, it starts InterstitialAdActivity for a result. The ad is counted
 * through MainViewModel only when that activity returns RESULT_OK. Subclasses call showNames to
 * build their list.
 */
package com.privolor.keyboard.theme.supercolor;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

// A screen that Main opens: with extra_show_interstitial it first shows the loaded interstitial, counted as Main
// counts its own; a list screen shows the names of its cached items.
public abstract class ContentScreenActivity extends AppCompatActivity {
	private MainViewModel ads;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ads = new ViewModelProvider(this).get(MainViewModel.class);
		// The savedInstanceState check keeps a rotation or a restore from launching a second ad.
		if (savedInstanceState == null && getIntent().getBooleanExtra("extra_show_interstitial", false) && ads.isInterstitialLoaded()) {
			startActivityForResult(InterstitialAdActivity.createIntent(this), 100);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 100 && resultCode == RESULT_OK) {
			ads.onInterstitialCompleted();
		}
	}

	// Items are the API's maps (their "name" is shown) or plain names; none gives an empty list.
	protected ListView showNames(List<?> items) {
		List<Object> names = new ArrayList<>();
		if (items != null) {
			for (Object item : items) {
				// Example: a map whose name is "Ocean" is listed as Ocean; any other object is
				// listed by its toString.
				names.add(item instanceof Map ? ((Map<?, ?>) item).get("name") : item);
			}
		}
		ListView list = new ListView(this);
		list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
		setContentView(list);
		return list;
	}
}
