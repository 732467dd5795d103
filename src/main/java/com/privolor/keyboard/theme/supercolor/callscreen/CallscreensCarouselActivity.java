/*
 * Builds on ContentScreenActivity, so super.onCreate may first launch a waiting interstitial
 * before this screen inflates its layout and wires the activate button.
 */
package com.privolor.keyboard.theme.supercolor.callscreen;

import android.content.Intent;
import android.os.Bundle;

import com.privolor.keyboard.theme.fishtankanimatedkeyboard.R;
import com.privolor.keyboard.theme.supercolor.ContentScreenActivity;
import com.privolor.livewallpaper.util.EventsConstants.OpenLocation;

// The call-screen carousel: plays the call-screen video that CallScreenSettings.prepare chose; its button opens the
// caller-animation promo screen.
public class CallscreensCarouselActivity extends ContentScreenActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_callscreens_carousel);
		// Only on first creation: after rotation the fragment manager restores the existing
		// player, so the video is not restarted in a fresh fragment. If prepare never ran, the
		// path is null and is passed through unchanged.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().replace(R.id.callscreens_video,
					ExoPlayerFragment.newInstance(CallScreenSettings.getVideoPath(this), "phone_movie_preview", 0.4861111f, -1),
					"ExoPlayerFragment").commit();
		}
		findViewById(R.id.callscreens_activate).setOnClickListener(v -> startActivity(
				new Intent(this, CallAnimationPromoDialog.class).putExtra("extra_source", OpenLocation.MAIN_SCREEN)));
	}
}
