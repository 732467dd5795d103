package com.google.android.play.core.listener;

// Stand-in for Play Core's generic state listener.
public interface StateUpdatedListener<S> {
	void onStateUpdate(S state);
}
