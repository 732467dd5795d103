/*
 * The path travels in the arguments bundle, so a recreated fragment gets it back. Each view
 * creation builds a fresh VideoView, sets it to loop once prepared, and starts it.
 */
package com.privolor.keyboard.theme.supercolor.callscreen;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import androidx.fragment.app.Fragment;

// Plays the call-screen video at a path in a loop with the framework's VideoView (name, ratio and n are unused here).
public class ExoPlayerFragment extends Fragment {

	public static ExoPlayerFragment newInstance(String videoPath, String name, float ratio, int n) {
		ExoPlayerFragment fragment = new ExoPlayerFragment();
		Bundle args = new Bundle();
		args.putString("video_path", videoPath);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		VideoView video = new VideoView(requireContext());
		// Looping is set in the prepared callback because the MediaPlayer exists only once the
		// video is prepared.
		video.setOnPreparedListener(player -> player.setLooping(true));
		video.setVideoPath(requireArguments().getString("video_path"));
		video.start();
		return video;
	}
}
